package com.weltatra.example;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Runs each test in a sandbox of its own, as in a new app process: the SDK's singletons start afresh. */
public class NewProcessRunner extends RobolectricTestRunner {
    public NewProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric reuses a sandbox for an equal configuration. Naming a class unique to each
        // test method makes every configuration differ, so each test gets its own sandbox and
        // class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try { // the process ends: the services it runs stop
            // Phone must be loaded through the test's sandbox loader. Phone.class here is the
            // runner's copy, not the one the test used. endProcess is static, so it is invoked on
            // null.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Phone.class.getName()).getMethod("endProcess").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
