// Stand-in for the MobiFine server: the REST services the app calls, the operator's SMS entry and the map
// tiles, on the JDK's com.sun.net.httpserver, listening on the loopback address.
package mobifine.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Start with {@code MobiFineServer.start(port)}, stop with {@link #stop()}. Data come from the folder named by the
 * system property {@code mobifine.server.data}, else {@code stubs/server/data} or {@code data} under the working
 * folder. {@code main} takes an optional port (80) and {@code --unidentified}.
 */
public class MobiFineServer {

	/** Subscription plans, days:price in dirhams. */
	private static final String PLANS = "7:5,30:20";
	private static final Object NO_BODY = new Object();
	private static final Pattern TILE = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)\\.png");

	/** A telephone line of the operator. */
	private static final class Line {
		final String number;
		String nickName = "";
		double[] lastPos;
		boolean subscribed;
		int logOns;

		Line(String number) {
			this.number = number;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Geo geo;
	private final Map<String, Line> lines = new HashMap<>();
	/** The line each client address connects through, as the operator's network sees it. */
	private final Map<String, Line> lineOfAddress = new HashMap<>();
	private final Map<String, Line> sessions = new HashMap<>();
	/** SMS received: sender's number, text. */
	private final List<String[]> sms = new ArrayList<>();
	/** Numbers invited by talkAboutFinJa, in international form, as the operator would text them. */
	private final List<String> invitations = new ArrayList<>();
	private final Map<Integer, List<Map<String, Object>>> comments = new HashMap<>();
	private final Map<Integer, byte[]> tiles = new ConcurrentHashMap<>();
	private int lineCount, commentCount;
	private volatile boolean lineUnidentified;

	protected MobiFineServer(int port, Path data) throws IOException {
		geo = new Geo(data);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static MobiFineServer start(int port) throws IOException {
		return new MobiFineServer(port, dataFolder());
	}

	protected static Path dataFolder() throws IOException {
		String dir = System.getProperty("mobifine.server.data");
		for (String c : dir != null ? new String[] {dir} : new String[] {"stubs/server/data", "data"}) {
			if (Files.isDirectory(Paths.get(c))) {
				return Paths.get(c);
			}
		}
		throw new IOException("MobiFine server data folder not found (set -Dmobifine.server.data)");
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** When set, createNewUser cannot tell the line and answers a non-zero status: the app then goes the SMS way. */
	public void setLineUnidentified(boolean unidentified) {
		lineUnidentified = unidentified;
	}

	/** An SMS reaching the server, as the operator's gateway posts it (also POST /sms with from and text). */
	public synchronized void deliverSms(String from, String text) {
		String number = phone(from);
		if (number.isEmpty()) {
			throw new IllegalArgumentException("no sender number: " + from);
		}
		sms.add(new String[] {number, text});
	}

	/** The numbers invited so far. */
	public synchronized List<String> invitations() {
		return new ArrayList<>(invitations);
	}

	public static void main(String[] args) throws IOException {
		int port = 80;
		boolean unidentified = false;
		for (String a : args) {
			if (a.equals("--unidentified")) {
				unidentified = true;
			} else {
				port = Integer.parseInt(a);
			}
		}
		start(port).setLineUnidentified(unidentified);
		System.out.println("MobiFine server stand-in on localhost:" + port + (unidentified ? ", lines unidentified" : ""));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher m = TILE.matcher(path);
			if (m.matches()) {
				int z = Integer.parseInt(m.group(1));
				long n = 1L << Math.min(z, 40);
				if (z > 22 || Long.parseLong(m.group(2)) >= n || Long.parseLong(m.group(3)) >= n) {
					send(ex, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/png", tiles.computeIfAbsent(z, MobiFineServer::tile));
				}
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals("/sms")) {
				Map<String, Object> in = form(ex.getRequestURI().getRawQuery());
				in.putAll(body.trim().startsWith("{") ? map(Json.parse(body)) : form(body));
				deliverSms(str(in, "from"), str(in, "text"));
				send(ex, 200, "text/plain", phone(str(in, "from")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> in = body.isBlank() ? new HashMap<>() : map(Json.parse(body));
			String op = path.substring(path.lastIndexOf('/') + 1);
			Object out;
			synchronized (this) {
				out = call(path, in, ex.getRemoteAddress().getAddress().getHostAddress());
			}
			if (out == null) {
				send(ex, 404, "text/plain", ("unknown operation " + path).getBytes(StandardCharsets.UTF_8));
			} else if (out == NO_BODY) {
				ex.sendResponseHeaders(204, -1);
			} else {
				send(ex, 200, "application/json; charset=utf-8", Json.write(Json.obj(op + "Result", out)).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}

	private Object call(String path, Map<String, Object> in, String address) {
		Line line = sessions.get(str(in, "sessId"));
		switch (path) {
		case "/ws/init/createNewUser":
			// The network tells the line the request comes through; the request itself carries no number.
			Line l = lineUnidentified ? null : lineOfAddress.computeIfAbsent(address, a -> newLine(String.format("2126%08d", 10000000 + ++lineCount)));
			if (l != null && !str(in, "nickName").isEmpty()) {
				l.nickName = str(in, "nickName");
			}
			return newUser(in, l);
		case "/ws/init/getNewUser":
			String uid = str(in, "uid");
			for (String[] s : sms) {
				if (!uid.isEmpty() && s[1].contains(uid)) {
					return newUser(in, lines.containsKey(s[0]) ? lines.get(s[0]) : newLine(s[0]));
				}
			}
			return newUser(in, null);
		case "/ws/init/MobileAppsLogOn":
			Map<String, Object> p = map(in.get("param"));
			String number = String.valueOf(((Number) p.get("phoneNumber")).longValue());
			l = lines.get(number);
			if (l != null) {
				sessions.put(str(p, "sessId"), l);
				l.logOns++;
			}
			return Json.obj("Increm", l == null ? 0 : l.logOns, "ValidUser", l != null, "FirstConnection", l != null && l.logOns == 1,
					"NewVersion", 0, "URLNewVersion", "", "Message", l == null ? "Ligne inconnue : " + number : "",
					"Applications", l == null ? List.of() : List.of(applications(l, str(p, "curVersion"))));
		case "/ws/user/chargeAccount2":
			// Billing stand-in: no payment goes through, nothing grants days.
			number = String.valueOf(((Number) in.get("phoneNumber")).longValue());
			int days = ((Number) in.get("numDays")).intValue();
			String price = null;
			for (String plan : PLANS.split(",")) {
				if (plan.startsWith(days + ":")) price = plan.substring(plan.indexOf(':') + 1);
			}
			if (line == null || !line.number.equals(number)) {
				return "Ligne inconnue : " + number;
			}
			return price == null ? "Forfait de " + days + " jours inconnu."
					: "Paiement refusé : le forfait de " + days + " jours (" + price + " DH) n'a pas pu être débité de la ligne " + number + ".";
		case "/ws/user/autoSubscribe":
			if (bool(in, "subscribe")) {
				return NO_BODY;
			}
			if (line != null) line.subscribed = false;
			return "";
		case "/ws/user/talkAboutFinJa":
			Set<String> invited = new LinkedHashSet<>();
			for (Object o : (List<?>) in.get("phones")) {
				if (phone(String.valueOf(o)).length() >= 9) invited.add(phone(String.valueOf(o)));
			}
			invitations.addAll(invited);
			return invited.size();
		case "/ws/user/updateNickName":
			if (line == null) {
				return "Session inconnue";
			}
			line.nickName = str(in, "nickName");
			return "";
		case "/ws/map/getLocalisation":
			return loco(position(map(in.get("adress")), line, true));
		case "/ws/itimap/getListComplemAdress":
			List<Object> found = new ArrayList<>();
			for (Geo.Place s : geo.streets(str(in, "cityName"), str(in, "adress"))) {
				found.add(Json.obj("Name", s.name, "La", s.la, "Lo", s.lo));
			}
			return found;
		case "/ws/itimap/geoCodePos":
			return geo.address(num(in, "La"), num(in, "Lo"));
		case "/ws/iti/getItiResult":
			Map<String, Object> sa = map(in.get("startAdress")), aa = map(in.get("arrAdress"));
			double[] a = position(sa, line, true), b = position(aa, line, false);
			return geo.route(a, name(sa, a), b, name(aa, b), (int) num(in, "itiType"), bool(in, "toll"));
		case "/ws/poi/getPOIs":
			a = position(map(in.get("adress")), line, true);
			List<Geo.Place> pois = new ArrayList<>();
			for (Geo.Place q : geo.pois) {
				if (Geo.dist(q, a[0], a[1]) < 50000 && matches(q, str(in, "quoi"), str(in, "sousQuoi"), str(in, "key"))) pois.add(q);
			}
			return Json.obj("POIs", pois(pois, a, false), "Loco", loco(a));
		case "/ws/poi/getPhGarde":
			Map<String, Object> adr = map(in.get("adress"));
			Geo.Place city = geo.city(str(in, "city").isEmpty() ? str(adr, "Name") : str(in, "city"));
			a = city != null && num(adr, "La") == 0 && num(adr, "Lo") == 0 ? new double[] {city.la, city.lo, 5000} : position(adr, line, true);
			if (city == null) city = Geo.nearest(geo.cities, a[0], a[1]);
			List<Geo.Place> on = new ArrayList<>();
			for (Geo.Place q : geo.pharmacies) {
				if (q.city.equals(city.name)) on.add(q);
			}
			return Json.obj("POIs", pois(on, a, true), "Loco", loco(a));
		case "/ws/poi/addComment":
			int id = (int) num(in, "piId");
			if (geo.pois.stream().noneMatch(q -> q.id == id) && geo.pharmacies.stream().noneMatch(q -> q.id == id)) {
				return "POI inconnu : " + id;
			}
			comments.computeIfAbsent(id, k -> new ArrayList<>()).add(Json.obj("Id", ++commentCount,
					"NickName", line == null || line.nickName.isEmpty() ? "Anonyme" : line.nickName, "Note", (int) num(in, "note"),
					"Comment", str(in, "comment"), "comDate", LocalDate.now(Geo.ZONE).format(Geo.DAY)));
			return "";
		case "/ws/poi/getComments":
			return comments.getOrDefault((int) num(in, "piId"), List.of());
		case "/ws/poi/getNotes":
			List<Object> notes = new ArrayList<>();
			for (Object o : (List<?>) in.get("Ids")) {
				int pid = ((Number) o).intValue();
				notes.add(Json.obj("Note", note(pid), "Avis", comments.getOrDefault(pid, List.of()).size()));
			}
			return notes;
		case "/ws/meteo/getMeteoFromMyPos":
			if (line == null) {
				return Json.obj("Result", "Position inconnue : session non reconnue.", "Meteo", List.of());
			}
			return meteo(locate(line, ""));
		case "/ws/meteo/getCityMeteo":
			city = geo.city(str(in, "cityName"));
			return city == null ? Json.obj("Result", "Ville inconnue : " + str(in, "cityName"), "Meteo", List.of())
					: meteo(new double[] {city.la, city.lo});
		case "/ws/culte/getPrayerTime":
			adr = map(in.get("adress"));
			String cityName = str(in, "city");
			if (cityName.isEmpty()) {
				a = position(adr, line, true);
				cityName = Geo.nearest(geo.cities, a[0], a[1]).name;
			} else if (num(adr, "La") != 0 || num(adr, "Lo") != 0) {
				a = new double[] {num(adr, "La"), num(adr, "Lo")};
			} else if (geo.city(cityName) != null) {
				a = new double[] {geo.city(cityName).la, geo.city(cityName).lo};
			} else {
				return "Ville inconnue : " + cityName;
			}
			LocalDate today = LocalDate.now(Geo.ZONE);
			double[] h = Geo.prayerHours(today, a[0], a[1]);
			return "HORAIRES DE PRIERE " + cityName.replaceAll("\\d", "").trim().toUpperCase(Locale.FRENCH) + " " + today.format(Geo.DAY)
					+ ": Fajr: " + Geo.hhmm(h[0], "h") + " Shorouk: " + Geo.hhmm(h[1], "h") + " Dohr: " + Geo.hhmm(h[2], "h")
					+ " Asr: " + Geo.hhmm(h[3], "h") + " Maghreb: " + Geo.hhmm(h[4], "h") + " Ichae: " + Geo.hhmm(h[5], "h");
		default:
			return null;
		}
	}

	private Line newLine(String number) {
		Line l = new Line(number);
		lines.put(number, l);
		return l;
	}

	/** Ties the session to the line (when there is one) and gives the new-user reply. */
	private Map<String, Object> newUser(Map<String, Object> in, Line l) {
		if (l == null) {
			return Json.obj("Status", 1, "PhoneNumber", "", "Applications", List.of());
		}
		sessions.put(str(in, "sessId"), l);
		return Json.obj("Status", 0, "PhoneNumber", l.number, "Applications", List.of(applications(l, str(in, "curVersion"))));
	}

	/** MobiFine;number;version;paid or trial days left;auto-renewal;0;plans. */
	private String applications(Line l, String version) {
		return "MobiFine;" + l.number + ";" + version + ";" + daysLeft(l.number) + ";" + l.subscribed + ";0;" + PLANS;
	}

	/** Paid or trial days left on a line: this billing stand-in answers unpaid. */
	protected int daysLeft(String number) {
		return 0;
	}

	/** A number in international form without '+': 06... becomes 2126..., 00212... becomes 212... */
	private static String phone(String s) {
		String d = s == null ? "" : s.replaceAll("\\D", "");
		return d.startsWith("00") ? d.substring(2) : d.startsWith("0") ? "212" + d.substring(1) : d;
	}

	/**
	 * The position a LocAdress stands for (latitude, longitude, accuracy in metres): its own coordinates, else
	 * (phone or cell, or no coordinates) where the network places the line.
	 */
	private double[] position(Map<String, Object> adr, Line line, boolean mine) {
		double la = num(adr, "La"), lo = num(adr, "Lo");
		int type = (int) num(adr, "Type");
		if (type != 3 && type != 4 && (la != 0 || lo != 0)) {
			if (mine && type == 1 && line != null) line.lastPos = new double[] {la, lo};
			return new double[] {la, lo, 50};
		}
		return locate(line, type == 4 ? str(adr, "Name") : "");
	}

	/** The line's last position sent, else its cell's city, else the operator's default cell (the first city). */
	private double[] locate(Line line, String cell) {
		if (line != null && line.lastPos != null) {
			return new double[] {line.lastPos[0], line.lastPos[1], 100};
		}
		Geo.Place c = geo.cities.get(cell.matches("\\d{1,9}") ? Integer.parseInt(cell) % geo.cities.size() : 0);
		return new double[] {c.la, c.lo, 5000};
	}

	private String name(Map<String, Object> adr, double[] p) {
		return str(adr, "Name").isEmpty() ? geo.address(p[0], p[1]) : str(adr, "Name");
	}

	private static Map<String, Object> loco(double[] p) {
		return Json.obj("Center", Json.obj("La", p[0], "Lo", p[1]), "Accuracy", p.length > 2 ? p[2] : 0.0);
	}

	private static boolean matches(Geo.Place p, String quoi, String sousQuoi, String key) {
		String q = Geo.norm(quoi), s = Geo.norm(sousQuoi), text = Geo.norm(p.name + " " + p.address + " " + p.sub + " " + p.category);
		boolean kind = s.isEmpty() ? q.isEmpty() || q.equals(Geo.norm(p.category)) || q.equals(Geo.norm(p.sub)) : s.equals(Geo.norm(p.sub));
		for (String word : Geo.norm(key).split("\\s+")) {
			kind &= text.contains(word);
		}
		return kind;
	}

	/** POIs sorted by distance from the position, at most 30. */
	private List<Object> pois(List<Geo.Place> list, double[] from, boolean night) {
		list.sort(Comparator.comparingDouble(q -> Geo.dist(q, from[0], from[1])));
		List<Object> out = new ArrayList<>();
		for (Geo.Place q : list.subList(0, Math.min(30, list.size()))) {
			out.add(Json.obj("Id", q.id, "Title", q.name, "Adress", q.address, "Tel", q.tel, "Fax", q.fax, "Email", q.email,
					"WebSite", q.web, "Info", q.info, "La", q.la, "Lo", q.lo, "Distance", (int) Math.round(Geo.dist(q, from[0], from[1])),
					"Note", note(q.id), "Avis", comments.getOrDefault(q.id, List.of()).size(), "IsPiRow", true, "IsNightPharmacy", night));
		}
		return out;
	}

	/** Average of the notes given to a POI, 0 without any. */
	private double note(int id) {
		double sum = 0;
		List<Map<String, Object>> list = comments.getOrDefault(id, List.of());
		for (Map<String, Object> c : list) {
			sum += (Integer) c.get("Note");
		}
		return list.isEmpty() ? 0.0 : Math.round(sum / list.size() * 100) / 100.0;
	}

	private Map<String, Object> meteo(double[] p) {
		Geo.Place st = Geo.nearest(geo.stations, p[0], p[1]);
		return Json.obj("Result", "", "Meteo", geo.meteo(st, Geo.dist(st, p[0], p[1])));
	}

	/** A plain tile: one colour per zoom level, a grid line on its top and left edges. */
	private static byte[] tile(int z) {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		int fill = Color.HSBtoRGB(z * 0.13f % 1, 0.25f, 0.95f), grid = Color.HSBtoRGB(z * 0.13f % 1, 0.5f, 0.6f);
		for (int y = 0; y < 256; y++) {
			for (int x = 0; x < 256; x++) {
				img.setRGB(x, y, x == 0 || y == 0 ? grid : fill);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		if (!(o instanceof Map)) throw new IllegalArgumentException("JSON object expected");
		return (Map<String, Object>) o;
	}

	private static Map<String, Object> form(String s) {
		Map<String, Object> m = new HashMap<>();
		if (s != null && !s.isBlank()) {
			for (String kv : s.trim().split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	private static double num(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v instanceof Number ? ((Number) v).doubleValue() : v == null || v.toString().isBlank() ? 0 : Double.parseDouble(v.toString());
	}

	private static boolean bool(Map<String, Object> m, String k) {
		return Boolean.parseBoolean(str(m, k));
	}
}
