package org.ralvoto.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, leaving org.apache.http to the class path: android-all carries old copies
 * of Apache HttpClient's classes that would win over httpclient 4.5. The app's crash handler ends
 * the process on an uncaught exception, as a device restarts the app; here the process is the
 * whole test run, so each test runs with the JVM's own handler. As on a device, the app's package
 * carries a signing certificate (src/test/resources/signing.pem, made with keytool).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}

	@Override
	protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> testClass) throws InitializationError {
		return new HelperTestRunner(testClass) {
			@Override
			protected Statement methodInvoker(FrameworkMethod method, Object test) {
				final Statement invoker = super.methodInvoker(method, test);
				return new Statement() {
					@Override
					public void evaluate() throws Throwable {
						Thread.setDefaultUncaughtExceptionHandler(null);
						invoker.evaluate();
					}
				};
			}
		};
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Signed.class;
	}

	public static class Signed extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			Application app = RuntimeEnvironment.getApplication();
			try {
				byte[] cert = CertificateFactory.getInstance("X.509")
						.generateCertificate(Signed.class.getResourceAsStream("/signing.pem")).getEncoded();
				shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
						new Signature[] { new Signature(cert) };
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
