/*
 * Stand-in for the app's configuration server (HttpUtils.DOMAIN, http://api.example:9080/service/),
 * which can't be had here. It is not part of the app: it listens on 127.0.0.1:9080 and answers
 * GET /service/get, whatever the query, with the JSON held in the file named on its command line.
 * The file is read again at each request, so an edit shows at the app's next poll.
 *
 * Run: java stubs/ConfigServer.java config.json
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {
	public static void main(String[] args) throws Exception {
		final Path file = Paths.get(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9080), 0);
		server.createContext("/service/get", exchange -> {
			byte[] body;
			int status = 200;
			if (!"GET".equals(exchange.getRequestMethod())) {
				status = 405;
				body = new byte[0];
			} else {
				try {
					body = Files.readAllBytes(file);
				} catch (java.io.IOException e) {
					status = 500;
					body = e.toString().getBytes("UTF-8");
				}
			}
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Serving " + file.toAbsolutePath() + " at http://127.0.0.1:9080/service/get");
	}
}
