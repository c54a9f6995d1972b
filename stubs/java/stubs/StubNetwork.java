/*
 * Stand-in network for runs and tests: sends every http and https URL of this JVM to the stub
 * server (StubServer) on 127.0.0.1, as http://127.0.0.1:<port>/<original host><original path and
 * query>. The port is this run's setting (install(port)); the app's URLs stay as they are.
 */
package stubs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public final class StubNetwork {

	/*
	 * The factory can be set once per JVM, while this class may be loaded more than once (the
	 * Robolectric sandbox has its own class loader), so the state lives in system properties.
	 */
	static final String PORT = "stubs.network.port";
	static final String INSTALLED = "stubs.network.installed";

	private StubNetwork() {
	}

	/**
	 * Sends all http and https requests to the stub server on this port from now on. The first
	 * call installs the URL stream handler factory; later calls (also from another class loader)
	 * only change the port.
	 */
	public static void install(int port) {
		synchronized (URL.class) {
			System.setProperty(PORT, String.valueOf(port));
			if (System.getProperty(INSTALLED) != null)
				return;
			URL base;
			try {
				// Made before the factory is set, so it keeps the JDK's own http handler.
				base = new URL("http://127.0.0.1/");
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
			try {
				URL.setURLStreamHandlerFactory(new Factory(base));
			} catch (Error e) {
				throw new IllegalStateException("another URLStreamHandlerFactory is set in this JVM", e);
			}
			System.setProperty(INSTALLED, "true");
		}
	}

	public static boolean isInstalled() {
		return System.getProperty(INSTALLED) != null;
	}

	/** The port requests go to, or -1 before install. */
	public static int getPort() {
		return Integer.parseInt(System.getProperty(PORT, "-1"));
	}

	/**
	 * The stub server's URL for u. A URL made relative to base keeps base's JDK handler, so this
	 * does not come back here. Spaces, which the app leaves in some queries, are escaped.
	 */
	static URL target(URL base, URL u) throws MalformedURLException {
		String file = u.getFile().replace(" ", "%20");
		return new URL(base, "http://127.0.0.1:" + getPort() + "/" + u.getHost() + (file.startsWith("/") ? "" : "/") + file);
	}

	static class Factory implements URLStreamHandlerFactory {
		final URL base;

		Factory(URL base) {
			this.base = base;
		}

		@Override
		public URLStreamHandler createURLStreamHandler(String protocol) {
			if (!protocol.equals("http") && !protocol.equals("https"))
				return null;
			return new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return target(base, u).openConnection();
				}

				@Override
				protected URLConnection openConnection(URL u, Proxy p) throws IOException {
					return target(base, u).openConnection(p);
				}

				@Override
				protected int getDefaultPort() {
					return protocol.equals("https") ? 443 : 80;
				}
			};
		}
	}
}
