/*
 * Stand-in for the maker's four https hosts, which can't be had here:
 *   www.mobileapps.example      the app data of an app code
 *   www.content-host.example    logo, images, section icons, RSS feed, vouchers of an app code
 *   forms.example               form answers, delivered to the form's e-mail address
 *   api.voucher-server.example  voucher redeeming
 * All four are served on 127.0.0.1:443 over TLS (PKCS12 keystore: system property stub.keystore,
 * default target/stub-tls.p12, password stub.keystorePassword, default stubpass) and told apart
 * by the Host header. The app reaches it by a hosts file (-Djdk.net.hosts.file=stubs/hosts).
 *
 * Everything is read from the data folder (system property stub.data, default stubs/data):
 *   <N>/app.json               app data of app code N, as the app reads it
 *   <N>/vouchers.json          {"vouchers":[...]} of app code N; each voucher's "kod" stays here
 *   app-data/..., app-manager/img/...   files of www.content-host.example under the same paths
 * and written to it:
 *   outbox/<address>.txt       form answers, appended as a mail stand-in would
 *   <N>/uplatnene.txt          ids of the redeemed vouchers of app code N, one a line
 * System property stub.typMenu (optional) makes the served typMenu that number.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	//reply of one request
	static class Odpoved {
		int status;
		String typ;
		byte[] data;

		Odpoved(int status, String typ, byte[] data) {
			this.status = status;
			this.typ = typ;
			this.data = data;
		}

		Odpoved(int status, String typ, String text) {
			this(status, typ, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final String JSON = "application/json; charset=utf-8";
	static final String TEXT = "text/plain; charset=utf-8";

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 0 ? args[0] : System.getProperty("stub.data", "stubs/data"));
		start(data);
		System.out.println("StubServer: 127.0.0.1:443, data " + data.getAbsolutePath());
	}

	//start on the data folder of the system property stub.data
	public static HttpsServer start() throws Exception {
		return start(new File(System.getProperty("stub.data", "stubs/data")));
	}

	public static HttpsServer start(final File dataDir) throws Exception {
		char[] heslo = System.getProperty("stub.keystorePassword", "stubpass").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
			ks.load(in, heslo);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, heslo);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// No executor: requests are handled one by one, so the files written need no locking.
		server.createContext("/", exchange -> {
			try {
				handle(exchange, dataDir);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void stop(HttpsServer server) {
		server.stop(0);
	}

	static void handle(HttpExchange exchange, File dataDir) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = parseForm(body);

		Odpoved o;
		try {
			if (host.equals("www.mobileapps.example") && path.equals("/app-manager/device-data-loader/get-app-data-1-v3.php")) {
				o = appData(dataDir, form);
			} else if (host.equals("www.content-host.example") && path.equals("/app-manager/device-data-loader/get-vouchers.php")) {
				o = vouchers(dataDir, form);
			} else if (host.equals("www.content-host.example")) {
				o = soubor(dataDir, path);
			} else if (host.equals("forms.example") && path.equals("/app-manager/device-data-loader/send-app-form.php")) {
				o = formular(dataDir, form);
			} else if (host.equals("api.voucher-server.example") && path.equals("/app-manager/device-data-loader/uplatni-voucher.php")) {
				o = uplatni(dataDir, form);
			} else {
				o = new Odpoved(404, TEXT, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			o = new Odpoved(500, TEXT, "");
		}

		System.out.println("[stub] " + exchange.getRequestMethod() + " " + host + path
				+ (body.isEmpty() ? "" : " " + (body.length() > 120 ? body.substring(0, 120) + "..." : body))
				+ " -> " + o.status + " (" + o.data.length + " B)");
		exchange.getResponseHeaders().set("Content-Type", o.typ);
		exchange.sendResponseHeaders(o.status, o.data.length == 0 ? -1 : o.data.length);
		if (o.data.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(o.data);
			}
		}
	}

	//app data of app code N: <N>/app.json
	static Odpoved appData(File dataDir, Map<String, String> form) throws IOException {
		File f = appFile(dataDir, form.get("app-code"), "app.json");
		if (f == null) {
			return new Odpoved(404, TEXT, "");
		}
		String typMenu = System.getProperty("stub.typMenu", "");
		if (typMenu.isEmpty()) {
			return new Odpoved(200, JSON, Files.readAllBytes(f.toPath()));
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> app = (Map<String, Object>) Json.parse(read(f));
		app.put("typMenu", Long.valueOf(typMenu));
		return new Odpoved(200, JSON, Json.write(app));
	}

	//vouchers of app code N without their codes: <N>/vouchers.json
	@SuppressWarnings("unchecked")
	static Odpoved vouchers(File dataDir, Map<String, String> form) throws IOException {
		File f = appFile(dataDir, form.get("app-code"), "vouchers.json");
		if (f == null) {
			return new Odpoved(404, TEXT, "");
		}
		Map<String, Object> json = (Map<String, Object>) Json.parse(read(f));
		for (Object v : (List<Object>) json.get("vouchers")) {
			((Map<String, Object>) v).remove("kod");
		}
		return new Odpoved(200, JSON, Json.write(json));
	}

	//files of the content host: /app-data/... and /app-manager/img/... under the data folder
	static Odpoved soubor(File dataDir, String path) throws IOException {
		if ((path.startsWith("/app-data/") || path.startsWith("/app-manager/img/")) && !path.contains("..")) {
			File f = new File(dataDir, path.substring(1));
			if (f.isFile()) {
				String typ = URLConnection.guessContentTypeFromName(f.getName());
				return new Odpoved(200, typ != null ? typ : "application/octet-stream", Files.readAllBytes(f.toPath()));
			}
		}
		return new Odpoved(404, TEXT, "");
	}

	//form answers (zprava, sekce): delivered to the form's e-mail address, into outbox/<address>.txt
	@SuppressWarnings("unchecked")
	static Odpoved formular(File dataDir, Map<String, String> form) throws IOException {
		String sekce = form.get("sekce");
		File[] slozky = dataDir.listFiles();
		for (int i = 0; sekce != null && slozky != null && i < slozky.length; i++) {
			File f = appFile(dataDir, slozky[i].getName(), "app.json");
			if (f == null) {
				continue;
			}
			Map<String, Object> app = (Map<String, Object>) Json.parse(read(f));
			for (Object s : (List<Object>) app.get("sekce")) {
				Map<String, Object> sek = (Map<String, Object>) s;
				if (sekce.equals(String.valueOf(sek.get("id"))) && "Formulář".equals(sek.get("typ"))) {
					String email = String.valueOf(sek.get("email"));
					String zprava = "From: " + app.get("nazev") + " (app-code " + slozky[i].getName() + ")\n"
							+ "To: " + email + "\n"
							+ "Date: " + ZonedDateTime.now().format(DateTimeFormatter.RFC_1123_DATE_TIME) + "\n"
							+ "Subject: " + sek.get("jmeno") + " (sekce " + sekce + ")\n"
							+ "Content-Type: text/html; charset=UTF-8\n\n"
							+ form.get("zprava") + "\n\n";
					File outbox = new File(dataDir, "outbox");
					outbox.mkdirs();
					Files.write(new File(outbox, email.replaceAll("[^A-Za-z0-9@._-]", "_") + ".txt").toPath(),
							zprava.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					return new Odpoved(200, TEXT, "ok");
				}
			}
		}
		return new Odpoved(404, TEXT, "");
	}

	//voucher redeeming (app-code, voucher-code = voucher id, confirm-code): {"uplatnen":1} or
	//{"uplatnen":0,"errorMessage":...}
	@SuppressWarnings("unchecked")
	static Odpoved uplatni(File dataDir, Map<String, String> form) throws IOException {
		File f = appFile(dataDir, form.get("app-code"), "vouchers.json");
		if (f == null) {
			return new Odpoved(404, TEXT, "");
		}
		String id = form.get("voucher-code");
		Map<String, Object> voucher = null;
		for (Object v : (List<Object>) ((Map<String, Object>) Json.parse(read(f))).get("vouchers")) {
			if (String.valueOf(((Map<String, Object>) v).get("id")).equals(id)) {
				voucher = (Map<String, Object>) v;
			}
		}
		File zaznam = new File(f.getParentFile(), "uplatnene.txt");
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("uplatnen", 0L);
		if (voucher == null) {
			reply.put("errorMessage", "Tento APP Kupón neexistuje.");
		} else if (zaznam.isFile() && Files.readAllLines(zaznam.toPath()).contains(id)) {
			reply.put("errorMessage", "Tento APP Kupón již byl uplatněn.");
		} else if (!String.valueOf(voucher.get("kod")).equals(form.get("confirm-code"))) {
			reply.put("errorMessage", "Zadaný kód není správný.");
		} else {
			Files.write(zaznam.toPath(), (id + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			reply.put("uplatnen", 1L);
		}
		return new Odpoved(200, JSON, Json.write(reply));
	}

	//<N>/<name> of a numeric app code, or null
	static File appFile(File dataDir, String appCode, String name) {
		if (appCode == null || !appCode.matches("\\d+")) {
			return null;
		}
		File f = new File(dataDir, appCode + "/" + name);
		return f.isFile() ? f : null;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	//minimal JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double
	static class Json {
		String s;
		int i;

		static Object parse(String text) {
			Json j = new Json();
			j.s = text;
			return j.value();
		}

		Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				space();
				if (s.charAt(i) == '}') {
					i++;
					return map;
				}
				do {
					space();
					String key = (String) value();
					space();
					i++; // ':'
					map.put(key, value());
					space();
				} while (s.charAt(i++) == ',');
				return map;
			} else if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				space();
				if (s.charAt(i) == ']') {
					i++;
					return list;
				}
				do {
					list.add(value());
					space();
				} while (s.charAt(i++) == ',');
				return list;
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						switch (c) {
							case 'n': sb.append('\n'); break;
							case 'r': sb.append('\r'); break;
							case 't': sb.append('\t'); break;
							case 'b': sb.append('\b'); break;
							case 'f': sb.append('\f'); break;
							case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
							default: sb.append(c);
						}
					} else {
						sb.append(c);
					}
				}
				return sb.toString();
			} else if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			} else if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			} else if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(start, i);
			if (n.matches("-?\\d+")) {
				return Long.valueOf(n);
			}
			return Double.valueOf(n);
		}

		void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		static byte[] write(Object o) {
			StringBuilder sb = new StringBuilder();
			write(o, sb);
			return sb.toString().getBytes(StandardCharsets.UTF_8);
		}

		@SuppressWarnings("unchecked")
		static void write(Object o, StringBuilder sb) {
			if (o instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(e.getKey(), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append('}');
			} else if (o instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object v : (List<Object>) o) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(v, sb);
				}
				sb.append(']');
			} else if (o instanceof String) {
				sb.append('"');
				for (char c : ((String) o).toCharArray()) {
					if (c == '"' || c == '\\') {
						sb.append('\\').append(c);
					} else if (c == '\n') {
						sb.append("\\n");
					} else if (c == '\r') {
						sb.append("\\r");
					} else if (c == '\t') {
						sb.append("\\t");
					} else if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
				sb.append('"');
			} else {
				sb.append(o);
			}
		}
	}
}
