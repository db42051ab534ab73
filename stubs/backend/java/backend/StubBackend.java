/*
 * Stub backend: a small working replacement for the phone book's server, which can't be had here.
 * It serves the requests the app makes from the JSON files in stubs/backend/data and the images in
 * stubs/backend/images, over http on 127.0.0.1:80 and https on 127.0.0.1:443. The app's host names
 * reach it through the hosts file given to the JVM (-Djdk.net.hosts.file=stubs/hosts); the https
 * key is the trust store given as -Djavax.net.ssl.trustStore (made by the build under target/).
 * Tests and the start command call start(), which runs it in a JVM of its own.
 * Bodies are UTF-8 bytes sent with no charset, as the real server sends them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubBackend {
	private static final Path DIR = Paths.get("stubs", "backend");
	private static final Path MESSAGES = Paths.get("target", "stub-backend-messages.txt");

	private StubBackend() {
	}

	/**
	 * Starts the backend in a JVM of its own, unless one is already listening, and waits for it.
	 * Robolectric's security providers in the test JVM would break the JDK's https server there.
	 */
	public static synchronized void start() throws Exception {
		if (listening())
			return;
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		final Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
				"-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
				StubBackend.class.getName()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-backend.log"))).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 200 && !listening(); i++)
			Thread.sleep(50);
	}

	private static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void main(String[] args) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StubBackend::handle);
		http.start();

		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubBackend::handle);
		https.start();
		System.out.println("Stub backend listening on 127.0.0.1:80 and 127.0.0.1:443");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		boolean post = exchange.getRequestMethod().equals("POST");
		String[] parts = path.split("/");
		byte[] body;
		String type = "application/json";
		int status = 200;
		if (post && path.equals("/kontakt")) {
			body = contact(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} else if (path.equals("/apiclient/category/parentsonly.json")) {
			body = categories(null);
		} else if (path.startsWith("/apiclient/category/childsof/") && parts.length == 5) {
			body = categories(parts[4].replace(".json", ""));
		} else if (path.startsWith("/apiclient/query/") && parts.length == 10) {
			body = query(parts[3], URLDecoder.decode(parts[4], "UTF-8"), Double.parseDouble(parts[5]),
					Double.parseDouble(parts[6]), Integer.parseInt(parts[7]), parts[8].equals("1"));
		} else if (path.equals("/apiclient/akcije.json")) {
			body = discounts();
		} else if (path.equals("/apiclient/page/o_nama/data.json")) {
			JsonArray page = new JsonArray();
			page.add(read("data/o_nama.html"));
			body = utf8(page);
		} else if (path.startsWith("/images/") && Files.exists(DIR.resolve(path.substring(1)))) {
			body = Files.readAllBytes(DIR.resolve(path.substring(1)));
			type = "image/png";
		} else {
			body = new byte[0];
			status = 404;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] categories(String parentId) throws IOException {
		JsonArray result = new JsonArray();
		for (JsonElement category : array("data/categories.json")) {
			JsonElement parent = category.getAsJsonObject().get("parent_id");
			String id = parent == null || parent instanceof JsonNull ? null : parent.getAsString();
			if (parentId == null ? id == null : parentId.equals(id))
				result.add(category);
		}
		return utf8(result);
	}

	/**
	 * Companies of the category ("0" any) whose name or an activity holds the query ("0" none),
	 * within the radius of lat/lng, each with its distance. A company with no position is not held
	 * back by the radius; an unknown position (0/0) applies none. Nothing found gives an empty body,
	 * or with showNearest the nearest matching company whatever the radius.
	 */
	static byte[] query(String categoryId, String query, double lat, double lng, int radius, boolean showNearest)
			throws IOException {
		boolean positionKnown = lat != 0 || lng != 0;
		String needle = query.toLowerCase(Locale.ROOT);
		JsonArray found = new JsonArray();
		JsonObject nearest = null;
		for (JsonElement element : array("data/companies.json")) {
			JsonObject company = element.getAsJsonObject();
			if (!categoryId.equals("0") && !company.getAsJsonArray("categories").toString().contains('"' + categoryId + '"'))
				continue;
			if (!query.equals("0") && !matches(company, needle))
				continue;
			boolean hasPosition = company.has("latitude");
			int distance = positionKnown && hasPosition
					? (int) Math.round(metres(lat, lng, company.get("latitude").getAsDouble(), company.get("longitude").getAsDouble()))
					: 0;
			company.addProperty("distance", distance);
			if (!positionKnown || !hasPosition || distance <= radius)
				found.add(company);
			else if (nearest == null || distance < nearest.get("distance").getAsInt())
				nearest = company;
		}
		if (found.size() == 0 && showNearest && nearest != null)
			found.add(nearest);
		return found.size() == 0 ? new byte[0] : utf8(found);
	}

	private static boolean matches(JsonObject company, String needle) {
		if (company.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle))
			return true;
		for (JsonElement activity : company.getAsJsonArray("activities"))
			if (activity.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle))
				return true;
		return false;
	}

	// Great-circle distance in metres.
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static byte[] discounts() throws IOException {
		Map<String, JsonObject> companies = new HashMap<String, JsonObject>();
		for (JsonElement company : array("data/companies.json"))
			companies.put(company.getAsJsonObject().get("id").getAsString(), company.getAsJsonObject());
		JsonArray result = array("data/discounts.json");
		for (JsonElement discount : result) {
			JsonObject object = discount.getAsJsonObject();
			object.add("company", companies.get(object.remove("company_id").getAsString()));
		}
		return utf8(result);
	}

	/** Records a complete "sendmail" message under target/ and answers Success; else an error. */
	private static byte[] contact(String form) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		JsonObject answer = new JsonObject();
		boolean complete = "sendmail".equals(fields.get("action"));
		for (String key : new String[] { "name", "email", "message" })
			complete &= fields.get(key) != null && !fields.get(key).trim().isEmpty();
		if (complete) {
			Files.createDirectories(MESSAGES.getParent());
			Files.write(MESSAGES, (fields.get("name") + " <" + fields.get("email") + ">: " + fields.get("message") + "\n")
					.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		answer.addProperty("status", complete ? "Success" : "Error");
		return utf8(answer);
	}

	private static JsonArray array(String file) throws IOException {
		return JsonParser.parseString(read(file)).getAsJsonArray();
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(DIR.resolve(file)), StandardCharsets.UTF_8);
	}

	private static byte[] utf8(JsonElement json) {
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
