/*
 * Starts with an empty list, so an answer with no positions gives an empty list, never null.
 */
package com.letv.recorder.bean;

import java.util.ArrayList;

/** The machine positions of a cloud live activity. */
public class MachineInfo {
    public ArrayList<LiveInfo> livesInfos = new ArrayList<LiveInfo>();
}
