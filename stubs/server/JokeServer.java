package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Replacement for the app's servers, which can't be had: one HTTP server on 127.0.0.1:80 that
 * answers by path whatever host name the app asks for (stubs/hosts maps those names here). It
 * serves the files under stubs/www by their name, such as the update APK.
 */
public class JokeServer implements HttpHandler {

	private static HttpServer sServer;

	private final File mRoot;

	private JokeServer(File root) {
		mRoot = root;
	}

	/** Starts the server once per process; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			sServer.createContext("/", new JokeServer(new File("stubs/www")));
			sServer.start();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(mRoot, path.substring(path.lastIndexOf('/') + 1));
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
