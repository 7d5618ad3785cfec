package com.quanetro.pwp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that loads org.apache.http.* from the test class path (httpclient 4.5,
 * used by the AWS SDK for Java and Volley) instead of from android-all, whose few legacy
 * org.apache.http classes otherwise shadow them (NoSuchFieldError INSTANCE in
 * SSLConnectionSocketFactory).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
