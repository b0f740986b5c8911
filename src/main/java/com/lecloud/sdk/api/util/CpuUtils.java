/*
 * Reads cpu0's maximum frequency by running cat on its sysfs file through runCommand and caches
 * the text in the public static maxFreq. runCommand starts the process and returns its stdout and
 * stderr streams in a map under "input" and "error", or null if the start fails. readMaxCpuFreq
 * reads all of stdout and closes the readers. The other flag and value fields are not touched by
 * this code.
 */
package com.lecloud.sdk.api.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CpuUtils {

	public static boolean flagOne = false;
	public static String valueOne;
	
	public static boolean flagTwo = false;
	private static String valueTwo;
	
	public static boolean flagThree = false;
	public static String maxFreq;

	// reads cpu0's maximum frequency and caches the result
	public static String readMaxCpuFreq() throws Exception {

		InputStream inputstream = null;
		InputStreamReader inputstreamreader = null;
		BufferedReader bufferedreader = null;
		StringBuilder stringbuilder = new StringBuilder();
		// Once maxFreq is set it is returned without running the command again; the failure texts
		// below are also stored in maxFreq, so they are cached too.
		if (!TextUtils.isEmpty(maxFreq)) {
			return maxFreq;
		}
		Map<String, Object> resultMap = runCommand("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		try {
			if (resultMap != null) {
				inputstream = (InputStream) resultMap.get("input");
				inputstreamreader = new InputStreamReader(inputstream);
				bufferedreader = new BufferedReader(inputstreamreader);
				String str = "";
				// Lines are joined with no separator, so a single-line value comes back exactly as
				// written in the file.
				while ((str = bufferedreader.readLine()) != null) {
					stringbuilder.append(str);
				}
	
				maxFreq = stringbuilder.toString();
				return maxFreq;
			} else {
				// A null map means the process could not be started, and this text is stored and
				// returned instead of a frequency.
				maxFreq = "Sorry, Run Cmd Failure !!!";
				return maxFreq;
			}
		} catch (Exception exception) {
			maxFreq = "Read InputStream Failure !!!";
			return maxFreq;
		} finally {
			// Each close is tried on its own, so a failure closing one reader does not stop the
			// others from being closed.
			try {
				if (bufferedreader != null) {
					bufferedreader.close();
				}
			} catch (IOException e) {
			}
			try {
				if (inputstreamreader != null) {
					inputstreamreader.close();
				}
			} catch (IOException e) {
			}
			try {
				if (inputstream != null) {
					inputstream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	public static Map<String,Object> runCommand(String command){  
        Process process = null;  
        Map<String,Object> resultMap = new HashMap<String, Object>();  
  
        try{  
            // Runtime.exec splits the command string on whitespace and runs it directly, without a
            // shell; the process is not waited for, and the caller reads its output streams
            // instead.
            process = Runtime.getRuntime().exec(command);  
              
            InputStream input = process.getInputStream();  
            resultMap.put("input", input);  
              
            InputStream error = process.getErrorStream();  
            resultMap.put("error", error);  
              
              
        }catch(Exception e){  
            
            return null;  
        }  
          
        return resultMap;  
    }  
}
