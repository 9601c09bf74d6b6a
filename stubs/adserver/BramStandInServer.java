// Stand-in for the Bram ad server: a small HTTP server on this machine (127.0.0.1, a free port)
// answering POST /api/v1/ad in the reply format BramAdProvider parses, with ads made from the request.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class BramStandInServer {
	public static final String AD_PATH = "/api/v1/ad";
	private static final String IMAGE_PATH = "/images/ad.png";
	/** Header of an app vector: version, schema, index timestamp, missed apps. */
	private static final int VECTOR_HEADER = 4 + 4 + 8 + 4;
	/** A 1x1 PNG, served as every ad's image, whatever size is asked for. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg==");

	private final List<JSONObject> requests = new ArrayList<JSONObject>();
	private HttpServer server;

	/** Listens on 127.0.0.1 at a free port. */
	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(AD_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answerAd(exchange);
			}
		});
		server.createContext(IMAGE_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, 200, "image/png", PNG);
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The ad endpoint, the value for the "bramUrl" setting. */
	public String url() {
		return base() + AD_PATH;
	}

	/** The ad requests received so far, in order. */
	public synchronized List<JSONObject> requests() {
		return new ArrayList<JSONObject>(requests);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * One ad for the requesting device, or as many as the request's "count" asks for (0: no fill).
	 * A request that is not JSON, or names a method other than "ad", gets a plain-text error.
	 */
	private void answerAd(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			sendText(exchange, 405, "POST only");
			return;
		}
		JSONObject request;
		try {
			request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			sendText(exchange, 400, "request is not JSON");
			return;
		}
		String method = request.optString("method", "ad");
		if (!"ad".equals(method)) {
			sendText(exchange, 400, "unknown method " + method);
			return;
		}
		int number;
		synchronized (this) {
			requests.add(request);
			number = requests.size();
		}
		int knownApps = knownApps(request.optString("app_vector_installed", null));
		try {
			JSONObject bram = new JSONObject();
			bram.put("request", number);
			bram.put("locale", request.optString("locale"));
			bram.put("device", request.optString("device"));
			bram.put("known_apps", knownApps);

			JSONArray ads = new JSONArray();
			int count = request.optInt("count", 1);
			for (int i = 0; i < count; i++) {
				JSONArray images = new JSONArray();
				for (int size : new int[] { 48, 96 }) {
					images.put(new JSONObject().put("imageUrl", base() + IMAGE_PATH + "?size=" + size));
				}
				JSONObject ad = new JSONObject();
				ad.put("title", "Ad for " + request.optString("model", "your phone"));
				ad.put("description", "Picked for " + request.optString("locale") + " and " + knownApps + " known apps");
				ad.put("targetUrl", base() + "/click?request=" + number + "&ad=" + i);
				ad.put("images", images);
				ads.put(ad);
			}

			JSONObject reply = new JSONObject();
			reply.put("_bram", bram);
			reply.put("ads", ads);
			send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			sendText(exchange, 500, e.toString());
		}
	}

	/** Number of apps in a Base64 app vector (little-endian header, then two shorts per app). */
	private static int knownApps(String vector) {
		if (vector == null) {
			return 0;
		}
		try {
			ByteBuffer buf = ByteBuffer.wrap(Base64.getDecoder().decode(vector)).order(ByteOrder.LITTLE_ENDIAN);
			return buf.remaining() < VECTOR_HEADER ? 0 : (buf.remaining() - VECTOR_HEADER) / 4;
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
