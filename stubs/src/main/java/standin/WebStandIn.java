// Stands in for the web servers the plug-in names: the mail relay (mailrelay.example), the build server (ci.builds.example) and the project page (dev.bukkit.org).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP program on a loopback port, reached as the JVM's HTTP proxy, so requests name their
 * host. It tells the three web servers apart by host and path; anything else answers 404.
 */
public class WebStandIn {

	private static final String BUILD = "/job/NorteTro/lastSuccessfulBuild/";
	private static final String DOWNLOAD = "/media/files/NorteTro.jar";

	private final HttpServer server;
	private final Integer build;
	private final File buildJar;
	private final String pageVersion;
	private final File pageFile;

	/** Registered mailmen by mmid: the parameters they registered with, plus "server" (address:port). */
	private final Map<String, Map<String, String>> mailmen = new LinkedHashMap<String, Map<String, String>>();
	/** Letters by key; each names the receiving mailman as "mmid". */
	private final Map<String, JSONObject> letters = new LinkedHashMap<String, JSONObject>();
	private int lastId = 0;

	private WebStandIn(HttpServer server, Integer build, File buildJar, String pageVersion, File pageFile) {
		this.server = server;
		this.build = build;
		this.buildJar = buildJar;
		this.pageVersion = pageVersion;
		this.pageFile = pageFile;
	}

	/** Starts listening on 127.0.0.1:port (0 = any free port); null values are not offered (404). */
	public static WebStandIn start(int port, Integer build, File buildJar, String pageVersion, File pageFile) throws IOException {
		WebStandIn w = new WebStandIn(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), build, buildJar, pageVersion, pageFile);
		w.server.createContext("/", w::handle);
		w.server.start();
		return w;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = uri.getPath();
		Object reply = null; // a JSONObject, a File or null (404)
		if (host.equals("mailrelay.example") && path.matches("(/api)?/\\w+\\.php")) {
			reply = relay(path.replaceAll(".*/|\\.php", ""), query(uri), ex.getRemoteAddress().getAddress().getHostAddress());
		} else if (host.equals("ci.builds.example") && path.equals(BUILD + "api/json") && build != null) {
			reply = new JSONObject().put("number", build);
		} else if (host.equals("ci.builds.example") && path.equals(BUILD + "artifact/NorteTro.jar")) {
			reply = buildJar;
		} else if (host.equals("dev.bukkit.org") && path.equals("/bukkit-plugins/nortetro") && pageVersion != null) {
			reply = new JSONObject().put("version", pageVersion).put("download", "http://dev.bukkit.org" + DOWNLOAD);
		} else if (host.equals("dev.bukkit.org") && path.equals(DOWNLOAD)) {
			reply = pageFile;
		}
		byte[] body = reply instanceof File ? Files.readAllBytes(((File) reply).toPath()) : reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The mail relay's call named call, from the server at address with the query's port; null = no such call. */
	private JSONObject relay(String call, Map<String, String> q, String address) {
		String me = address + ":" + q.get("port");
		JSONObject r = new JSONObject();
		switch (call) {
		case "register_mailman":
			if (q.get("esid") == null || !q.get("esid").matches("\\d{1,3}(\\.\\d{1,3}){3}")) return r.put("error", "INVALID_IP_ADDRESS");
			for (Map.Entry<String, Map<String, String>> e : mailmen.entrySet()) {
				Map<String, String> m = e.getValue();
				if (m.get("server").equals(me) && m.get("npcid").equals(q.get("npcid"))) {
					return r.put("error", "ALREADY_REGISTERED").put("mmid", e.getKey()).put("linked", partner(e.getKey()) != null)
							.put("enpcid", m.get("enpcid")).put("esid", m.get("esid")).put("epn", m.get("epn"));
				}
			}
			q.put("server", me);
			mailmen.put(String.valueOf(++lastId), q);
			return r.put("mmid", String.valueOf(lastId));
		case "unregister_mailman":
			if (mailmen.get(q.get("mmid")) == null || !mailmen.get(q.get("mmid")).get("server").equals(me)) return r.put("error", "INVALID_MMID");
			mailmen.remove(q.get("mmid"));
			letters.values().removeIf(l -> l.getString("mmid").equals(q.get("mmid")));
			return r.put("response", "UNREGISTERED");
		case "is_mailman_linked":
			if (q.get("mmids") == null || q.get("mmids").isEmpty()) return r.put("error", "LK403 No MMIDs given");
			for (String mmid : q.get("mmids").split("\\.")) r.put(mmid, partner(mmid) != null);
			return r;
		case "send_mail":
			String to = partner(q.get("mmid"));
			if (to == null) return r.put("response", "INVALID_MMID");
			letters.put(String.valueOf(++lastId), new JSONObject().put("mmid", to).put("message", q.get("message")).put("player_to", q.get("eplayer"))
					.put("player_from", q.get("player")).put("ip_from", me).put("status", "unread"));
			return r.put("response", "SENT");
		case "check_mail_server":
			letters.forEach((key, l) -> { if (mailmen.get(l.getString("mmid")).get("server").equals(me)) r.put(key, l); });
			return r.put("messages", r.length() == 0 ? "none" : String.valueOf(r.length()));
		}
		return null;
	}

	/** The mmid of the mailman linked with mmid (each names the other), or null. */
	private String partner(String mmid) {
		Map<String, String> a = mailmen.get(mmid);
		if (a == null) return null;
		for (Map.Entry<String, Map<String, String>> e : mailmen.entrySet()) {
			if (names(a, e.getValue()) && names(e.getValue(), a)) return e.getKey();
		}
		return null;
	}

	/** Whether mailman a names mailman b: esid:epn is b's server and enpcid is b's npcid. */
	private static boolean names(Map<String, String> a, Map<String, String> b) {
		return b.get("server").equals(a.get("esid") + ":" + a.get("epn")) && b.get("npcid").equals(a.get("enpcid"));
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() == null) return q;
		for (String kv : uri.getRawQuery().split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/** Options: --port N (default 8080), --build B --build-jar FILE, --page-version V --page-file FILE. */
	public static void main(String[] args) throws IOException {
		Map<String, String> o = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
		WebStandIn w = start(Integer.parseInt(o.getOrDefault("--port", "8080")), o.containsKey("--build") ? Integer.valueOf(o.get("--build")) : null,
				file(o.get("--build-jar")), o.get("--page-version"), file(o.get("--page-file")));
		System.out.println("WebStandIn listening on port " + w.getPort());
	}

	private static File file(String name) {
		return name == null ? null : new File(name);
	}
}
