// Stand-in for the developer's app-list server (get_dev_ad_list.php), which can't be had here.
// It listens on 127.0.0.1, answers a POST of the form field pid with the apps of a catalog file
// ("package name" a line) but the one whose package is pid, and serves their icons from icons/.
package devserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListServer {

	public static final Path HOME = Paths.get("stubs/server");

	final HttpServer server;
	final Path catalog;
	/** How many app lists were asked for. */
	public volatile int posts;

	public AppListServer(Path catalog) throws IOException {
		this.catalog = catalog;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/get_dev_ad_list.php", this::list);
		server.createContext("/icons/", this::icon);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	void list(HttpExchange ex) throws IOException {
		posts++;
		String pid = "";
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			if (pair.startsWith("pid=")) {
				pid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
			}
		}
		try {
			JSONArray apps = new JSONArray();
			for (String line : Files.readAllLines(catalog)) {
				String[] app = line.split(" ", 2);
				if (app.length == 2 && !app[0].equals(pid)) {
					apps.put(new JSONObject().put("app_name", app[1]).put("package_name", app[0])
							.put("icon_url", url("/icons/" + app[0] + ".png")));
				}
			}
			JSONObject answer = new JSONObject().put("success", apps.length() > 0 ? 1 : 0);
			if (apps.length() > 0) {
				answer.put("app_list", apps);
			}
			send(ex, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	void icon(HttpExchange ex) throws IOException {
		Path file = HOME.resolve("icons").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
		if (Files.isRegularFile(file)) {
			send(ex, "image/png", Files.readAllBytes(file));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
