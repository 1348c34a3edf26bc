package org.mitarex.avesha.vcicore;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every Robolectric test here: it keeps org.apache.http out of the sandbox, so the
 * AWS SDK clients load the class path's HttpClient, not android-all's old copy.
 */
public class VciTestRunner extends RobolectricTestRunner {
    public VciTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
