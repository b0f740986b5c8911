package com.le.publish.params;

import com.le.capture.CameraConfig;

/** The camera's settings for one publish. */
public class PublishParams extends CameraConfig {
}
