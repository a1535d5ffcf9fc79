package com.elraro.joke;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Robolectric runner for tests whose code uses Apache's DefaultHttpClient (uploads, the Weibo
 * token). android-all carries a few old org.apache.http classes (conn.ssl.SSLSocketFactory...) that
 * the sandbox would load in place of httpclient's, so DefaultHttpClient fails with an
 * IncompatibleClassChangeError; here org.apache.http comes from the class path, where httpclient
 * is listed before android-all (pom.xml).
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

	public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The class too: Robolectric shares a sandbox between equal configurations, and their
		// equality looks at the classes not to acquire, not at the packages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient").build();
	}
}
