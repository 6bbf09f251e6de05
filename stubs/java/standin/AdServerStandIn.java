/*
 * Stand-in for the ad servers the SDK talks to: the ad server (com.norlarex.adv.connection.Syncronizer)
 * and the conversion server (com.dorrador.sdk.Syncronizer). An ad service can't be had here, so this
 * is a plain stand-in on 127.0.0.1 that records each request (method, path with query, body) and
 * answers it:
 * - the ad server's POSTs with 200 and a short JSON body, /Sync with the ads of the given file,
 *   whose "{standin}" becomes this server's address;
 * - /imagen/... with the placeholder image ad.png beside the ads file;
 * - ConfirmApp2 and ConfirmS2S with {"Response":[{"status":1,"message":...}]} naming the id.
 * Run: java standin.AdServerStandIn [port] [ads file], by default 18089 and stubs/ads.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdServerStandIn {

	private static final List<String> POSTS = Arrays.asList("Registro", "push", "Extra", "Notify",
			"PushNotification", "logErrors", "Recibido", "Corte");

	/** One request as it was received. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String body;

		Request(String method, String path, String body) {
			this.method = method;
			this.path = path;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + path + (body.isEmpty() ? "" : " " + body);
		}
	}

	private final HttpServer server;
	private final File adsFile;
	private final List<Request> requests = new ArrayList<Request>();

	public AdServerStandIn(int port, File adsFile) throws IOException {
		this.adsFile = adsFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public AdServerStandIn start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests received so far, in order. */
	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		synchronized (this) {
			requests.add(new Request(exchange.getRequestMethod(), query == null ? path : path + "?" + query, body));
		}

		String name = path.substring(path.lastIndexOf('/') + 1);
		String type = "application/json";
		byte[] reply;
		if (path.startsWith("/imagen/")) {
			type = "image/png";
			reply = Files.readAllBytes(new File(adsFile.getAbsoluteFile().getParentFile(), "ad.png").toPath());
		} else if (name.equals("Sync")) {
			String address = "127.0.0.1:" + server.getAddress().getPort();
			reply = Files.readString(adsFile.toPath()).replace("{standin}", address).getBytes(StandardCharsets.UTF_8);
		} else if (name.equals("ConfirmApp2") || name.equals("ConfirmS2S")) {
			String id = parameter(query, name.equals("ConfirmApp2") ? "app_id" : "trx_id");
			JsonObject entry = new JsonObject();
			entry.addProperty("status", 1);
			entry.addProperty("message", name + " confirmed for " + id);
			JsonArray response = new JsonArray();
			response.add(entry);
			JsonObject json = new JsonObject();
			json.add("Response", response);
			reply = json.toString().getBytes(StandardCharsets.UTF_8);
		} else if (POSTS.contains(name) && exchange.getRequestMethod().equals("POST")) {
			reply = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static String parameter(String query, String key) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(key + "=")) {
					return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		File ads = new File(args.length > 1 ? args[1] : "stubs/ads.json");
		new AdServerStandIn(port, ads).start();
		System.out.println("Ad server stand-in on http://127.0.0.1:" + port + "/ with the ads of " + ads);
	}
}
