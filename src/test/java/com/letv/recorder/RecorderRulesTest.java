/*
 * Checks two recorder parts on their own under Robolectric: the statistics reporter, whose start
 * and stop reports reach AppRun's test server through the JVM's HTTP proxy properties, and the
 * file logger, whose marked-up output is read back from disk. The proxy properties are cleared
 * after each test, and the logger is closed before and after its test, so neither carries over
 * into other tests.
 */
package com.letv.recorder;

import com.zenvator.AppRun;
import com.letv.recorder.config.CameraSettings;
import com.letv.recorder.log.Logger;
import com.letv.statistics.StatisticsReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

/** The recorder's statistics and its file log, on their own. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
    @Rule
    public final TestRule closing = AppRun.closing();

    /**
     * JUnit runs this even when a test fails, so a proxy aimed at one test's server never
     * redirects a later test's HTTP.
     */
    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void aPushUrlIsSplitIntoDomainAppAndStream() throws Exception {
        AppRun run = new AppRun();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(run.server.port()));
        StatisticsReporter reporter = new StatisticsReporter(AppRun.app());
        reporter.sendStart("rtmp://push.example:1935/live/east/s1?token=x", new CameraSettings(), false);
        // The test polls for the pushStats array rather than reading server state right after the
        // call.
        AppRun.waitFor("the start report", () -> run.server.state.optJSONArray("pushStats") != null);
        JSONObject start = run.server.state.getJSONArray("pushStats").getJSONObject(0);
        // Worked split of the URL: host and port become the domain, the path between the host and
        // the last segment becomes the app name, the last segment becomes the stream name, and the
        // query is dropped.
        assertEquals("push.example:1935", start.getString("domain"));
        assertEquals("live/east", start.getString("appname"));
        assertEquals("s1", start.getString("streamname"));
        assertEquals("标准直播", start.getString("livetype"));
        assertEquals("640*480", start.getString("resolution"));
        // A stop after it reports failure as 1, and keeps the start's stream.
        reporter.sendStop(false);
        AppRun.waitFor("the stop report", () -> run.server.state.optJSONArray("pushStats").length() == 2);
        JSONObject stop = run.server.state.getJSONArray("pushStats").getJSONObject(1);
        assertEquals("1", stop.getString("stopstatus"));
        assertEquals("s1", stop.getString("streamname"));
    }

    @Test
    public void theFileLogEscapesMarkupButKeepsLineBreaks() throws Exception {
        Logger.close();
        Logger.init(AppRun.app());
        Logger.info("a<b> c<br>d");
        Logger.error("failed");
        // Reading waits on the later error line; the null check keeps Paths.get from running
        // before the logger has a file.
        AppRun.waitFor("the log file", () -> Logger.getLogFilePath() != null && read().contains("failed"));
        String log = read();
        assertEquals(true, log.startsWith("<header>"));
        // For the input above, angle brackets become entities and the space becomes &nbsp;, but
        // the literal <br> is kept and the line is closed by </p>.
        assertEquals(true, log.contains("a&lt;b&gt;&nbsp;c<br>d</p>"));
        assertEquals(true, log.contains("<font color =\"red\">"));
        Logger.close();
    }

    /** The recorder's log file, the open one or the one closed last. */
    public static String read() {
        try {
            return new String(Files.readAllBytes(Paths.get(Logger.getLogFilePath())), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Only IOException is caught, so a file not yet readable becomes an empty string that
            // waitFor simply polls again.
            return "";
        }
    }
}
