/*
 * A Robolectric runner whose class loader leaves three push-streaming and GL classes
 * uninstrumented. Their native methods are therefore called as real JNI methods instead of being
 * replaced by Robolectric.
 */
package com.zenvator;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, leaving the classes that load and call the push SDK's native libraries as they
 * are, so that their native methods reach the stand-in libraries of stubs/native.
 */
public class NativeRunner extends RobolectricTestRunner {

    public NativeRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default per-method configuration and adds only these three exclusions.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("com.letv.media.StreamPublisher")
                .doNotInstrumentClass("com.le.share.streaming.rtmp.RtmpPublisher")
                .doNotInstrumentClass("com.le.utils.gles.EglObject")
                .build();
    }
}
