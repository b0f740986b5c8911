/*
 * Holds the audio's settings. The defaults leave the volume unchanged.
 */
package com.letv.recorder.config;

/** The audio's settings: the volume gain, and whether it may be changed. */
public class AudioSettings {
    /**
     * There is no setter, so it stays false.
     */
    private boolean enableVolumeGain;
    /**
     * 1.0 means no gain; 2.0 would double the level.
     */
    private float volumeGain = 1.0f;

    public boolean isEnableVolumeGain() {
        return enableVolumeGain;
    }

    public float getVolumeGain() {
        return volumeGain;
    }

    public void setVolumeGain(float volumeGain) {
        this.volumeGain = volumeGain;
    }
}
