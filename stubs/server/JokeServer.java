package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's servers, which can't be had: one HTTP server on port 80 of this
 * machine ("localhost") that answers by path whatever host name the app asks for (stubs/hosts maps
 * those names here). Each path of the joke backend is answered from the state in {@link Store};
 * other names are served from the files in stubs/www (the update APK, pictures, avatars).
 */
public class JokeServer implements HttpHandler {

	/** One path of the backend; its answer is a JSON value, a String, or the bytes of a file. */
	public interface Path {
		Object answer(Request request) throws Exception;
	}

	private static HttpServer sServer;

	private static final Map<String, Path> PATHS = new HashMap<String, Path>();

	static final File WWW = new File("stubs/www");

	/** Starts the server once per process; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		Store store = new Store(new File("stubs/data.json"));
		FeedPaths.register(PATHS, store);
		FindPaths.register(PATHS, store);
		LegacyPaths.register(PATHS, store);
		ContributePaths.register(PATHS, store);
		AccountPaths.register(PATHS, store);
		ShopPaths.register(PATHS, store);
		try {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 0);
		} catch (BindException e) {
			// Another copy of this class (another Robolectric sandbox of this process) serves.
			return;
		}
		sServer.createContext("/", new JokeServer());
		sServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		sServer.start();
		AccountPaths.serveSignInServices(new JokeServer());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		int status = 200;
		try {
			Path answer = PATHS.get(name);
			Object value = answer == null ? null : answer.answer(new Request(exchange));
			if (value instanceof byte[]) {
				body = (byte[]) value;
			} else if (value instanceof String) {
				body = ((String) value).getBytes(StandardCharsets.UTF_8);
			} else if (value != null) {
				body = JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8);
			} else if (file(name).isFile()) {
				body = Files.readAllBytes(file(name).toPath());
			} else {
				status = 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static File file(String name) {
		return new File(WWW, name);
	}

	/** The list answer most paths give: {"total":n,"items":[...]}. */
	public static JSONObject items(List<?> items, int total) {
		JSONObject answer = new JSONObject();
		answer.put("total", total);
		answer.put("items", items);
		return answer;
	}

	/** The result answer: {"result":"1"} or {"result":"0","errMsg":...}. */
	public static JSONObject result(boolean ok, String errMsg) {
		JSONObject answer = new JSONObject();
		answer.put("result", ok ? "1" : "0");
		if (!ok) {
			answer.put("errMsg", errMsg);
		}
		return answer;
	}
}
