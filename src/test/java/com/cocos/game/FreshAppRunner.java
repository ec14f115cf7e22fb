package com.cocos.game;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * Robolectric's runner with a new sandbox (class loader) for each test method, so that each test
 * starts the app in a fresh process: the app's and the stand-ins' static state (singletons, script
 * listeners, once-only SDK starts) is not carried from one test into the next.
 */
public class FreshAppRunner extends RobolectricTestRunner {
    /**
     * Robolectric calls this once for each test method; the base configuration is copied first, so
     * the runner's own instrumentation rules stay in force.
     */
    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * AppActivity is listed as instrumented because Robolectric rewrites intercepted calls only
     * inside instrumented classes. Without it, AppActivity's System.loadLibrary call would still
     * run.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A package name of its own per method makes the configuration, and so the sandbox, differ.
        // A native library loads into one class loader only: AppActivity's System.loadLibrary (of the
        // empty libfmod stand-in) is let do nothing in these sandboxes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("fresh.process." + method.getName())
                .addInstrumentedClass(AppActivity.class.getName())
                .addInterceptedMethod(new MethodRef("java/lang/System", "loadLibrary"))
                .build();
    }
}
