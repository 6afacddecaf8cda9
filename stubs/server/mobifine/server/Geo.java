// Stand-in for the MobiFine server: its data files (cities, streets, POIs, night pharmacies, weather stations)
// and the computations on them (distances, reverse geocoding, routes, sun and prayer times, weather).
package mobifine.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Geo {

	static final ZoneId ZONE = ZoneId.of("Africa/Casablanca");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final String[] CARDINAL = {"nord", "nord-est", "est", "sud-est", "sud", "sud-ouest", "ouest", "nord-ouest"};

	/** A city, street, POI, night pharmacy or weather station. */
	static final class Place {
		int id;
		String category = "", sub = "", city = "", name, address = "", tel = "", info = "", fax = "", email = "", web = "";
		double la, lo;
		String[] fields;
	}

	final List<Place> cities = new ArrayList<>(), streets = new ArrayList<>(), pois = new ArrayList<>(),
			pharmacies = new ArrayList<>(), stations = new ArrayList<>();

	Geo(Path dir) throws IOException {
		for (String[] f : read(dir, "cities.txt")) {
			cities.add(place(f[0], f[1], f[2]));
		}
		for (String[] f : read(dir, "streets.txt")) {
			Place p = place(f[1], f[2], f[3]);
			p.city = f[0];
			streets.add(p);
		}
		for (String[] f : read(dir, "pois.txt")) {
			Place p = place(f[3], f[6], f[7]);
			p.id = Integer.parseInt(f[0]);
			p.category = f[1];
			p.sub = f[2];
			p.address = f[4];
			p.tel = f[5];
			p.info = f[8];
			if (f.length > 11) {
				p.fax = f[9];
				p.email = f[10];
				p.web = f[11];
			}
			pois.add(p);
		}
		for (String[] f : read(dir, "pharmacies.txt")) {
			Place p = place(f[2], f[5], f[6]);
			p.id = Integer.parseInt(f[0]);
			p.city = f[1];
			p.address = f[3];
			p.tel = f[4];
			p.info = "Pharmacie de garde cette nuit, de 20h à 9h";
			pharmacies.add(p);
		}
		for (String line : Files.readAllLines(dir.resolve("meteo.txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("[;|]");
			Place p = place(f[0], f[1], f[2]);
			p.fields = f;
			stations.add(p);
		}
	}

	private static List<String[]> read(Path dir, String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(";", -1));
		}
		return rows;
	}

	private static Place place(String name, String la, String lo) {
		Place p = new Place();
		p.name = name;
		p.la = Double.parseDouble(la);
		p.lo = Double.parseDouble(lo);
		return p;
	}

	/** Great-circle distance in metres. */
	static double dist(double la1, double lo1, double la2, double lo2) {
		double p1 = Math.toRadians(la1), p2 = Math.toRadians(la2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static double dist(Place p, double la, double lo) {
		return dist(p.la, p.lo, la, lo);
	}

	/** Initial bearing in degrees from a to b. */
	static double bearing(double[] a, double[] b) {
		double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** Lower case without accents, for comparing names. */
	static String norm(String s) {
		return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	static Place nearest(List<Place> list, double la, double lo) {
		Place best = null;
		for (Place p : list) {
			if (best == null || dist(p, la, lo) < dist(best, la, lo)) best = p;
		}
		return best;
	}

	Place city(String name) {
		for (Place c : cities) {
			if (norm(c.name).equals(norm(name))) return c;
		}
		return null;
	}

	/** Streets of a city having a word that starts with the typed prefix. */
	List<Place> streets(String city, String prefix) {
		List<Place> found = new ArrayList<>();
		String pre = norm(prefix);
		for (Place s : streets) {
			if (norm(s.city).equals(norm(city)) && (" " + norm(s.name).replace('\'', ' ')).contains(" " + pre)) found.add(s);
		}
		return found;
	}

	/** The nearest known address of a position. */
	String address(double la, double lo) {
		Place s = nearest(streets, la, lo);
		double d = dist(s, la, lo);
		return (d > 1000 ? "À " + fmtDist(d) + " de " : "") + s.name + ", " + s.city;
	}

	static String fmtDist(double m) {
		return m < 1000 ? Math.round(m) + " m" : String.format(Locale.FRANCE, "%.1f km", m / 1000);
	}

	static String fmtTime(long min) {
		return min < 60 ? min + " min" : String.format("%d h %02d min", min / 60, min % 60);
	}

	private static double round6(double v) {
		return Math.round(v * 1e6) / 1e6;
	}

	/**
	 * The route from a to b: straight legs through one mid point (shortest, pedestrian) or two (fastest, the
	 * middle leg being the main road), great-circle distances, time by the route type's speed.
	 */
	Map<String, Object> route(double[] a, String aName, double[] b, String bName, int type, boolean toll) {
		List<Object> rows = new ArrayList<>(), points = new ArrayList<>();
		Map<String, Object> res = Json.obj("ColumnsName", Arrays.asList("Etape", "Direction", "Feuille de route",
				"Distance", "Distance cumulée", "Temps", "Temps cumulé"), "Rows", rows, "Points", points,
				"Start", aName, "Arrival", bName, "TotDistance", "", "TotTime", "", "Error", "");
		if (dist(a[0], a[1], b[0], b[1]) < 10) {
			res.put("Error", "Le départ et l'arrivée sont au même endroit.");
			return res;
		}
		List<double[]> nodes = new ArrayList<>();
		nodes.add(a);
		if (type == 0) {
			double mid = (a[0] + b[0]) / 2;
			nodes.add(new double[] {mid, a[1]});
			nodes.add(new double[] {mid, b[1]});
		} else {
			// Mid point pushed aside by 15% of the way.
			nodes.add(new double[] {(a[0] + b[0]) / 2 - 0.15 * (b[1] - a[1]), (a[1] + b[1]) / 2 + 0.15 * (b[0] - a[0])});
		}
		nodes.add(b);
		for (int i = nodes.size() - 2; i > 0; i--) {
			if (dist(nodes.get(i)[0], nodes.get(i)[1], nodes.get(i - 1)[0], nodes.get(i - 1)[1]) < 30
					|| dist(nodes.get(i)[0], nodes.get(i)[1], nodes.get(i + 1)[0], nodes.get(i + 1)[1]) < 30) {
				nodes.remove(i);
			}
		}
		for (double[] n : nodes) {
			n[0] = round6(n[0]);
			n[1] = round6(n[1]);
		}
		int last = nodes.size() - 1;
		double[] len = new double[last], speed = new double[last];
		for (int i = 0; i < last; i++) {
			len[i] = dist(nodes.get(i)[0], nodes.get(i)[1], nodes.get(i + 1)[0], nodes.get(i + 1)[1]);
			speed[i] = type == 2 ? 5 : type == 1 ? 60 : (toll && i == 1 && len[i] > 20000) ? 110 : 80;
		}
		double cumD = 0, cumT = 0;
		for (int i = 0; i <= last; i++) {
			double[] n = nodes.get(i);
			double legD = i == 0 ? 0 : len[i - 1], legT = i == 0 ? 0 : len[i - 1] / 1000 / speed[i - 1] * 60;
			cumD += legD;
			cumT += legT;
			String direction, text;
			if (i == 0) {
				direction = "Depart";
				text = "<B>Départ</B> : " + aName + "<BR>Prenez la direction <B>" + cardinal(bearing(n, nodes.get(1))) + "</B> sur " + fmtDist(len[0]);
			} else if (i == last) {
				direction = "Arrivee";
				text = "<B>Arrivée</B> : " + bName;
			} else {
				double turn = (bearing(n, nodes.get(i + 1)) - bearing(nodes.get(i - 1), n) + 540) % 360 - 180;
				direction = turn > 20 ? "droite" : turn < -20 ? "gauche" : "tout droit";
				text = (direction.equals("tout droit") ? "Continuez <B>tout droit</B>" : "Tournez à <B>" + direction + "</B>")
						+ ", direction <B>" + cardinal(bearing(n, nodes.get(i + 1))) + "</B>, sur " + fmtDist(len[i]);
				if (type == 0 && i == 1 && len[i] > 20000) {
					if (toll) {
						direction = "Peage";
						text += "<BR>Péage : entrée sur l'<B>autoroute</B>";
					} else {
						text += "<BR>Par la <B>route nationale</B> (sans péage)";
					}
				}
			}
			rows.add(Json.obj("Step", i + 1, "Direction", direction, "RoadMap", text, "Distance", fmtDist(legD),
					"CumDistance", fmtDist(cumD), "Time", fmtTime(Math.round(legT)), "CumTime", fmtTime(Math.round(cumT)),
					"ChangeRowColor", i % 2 == 1, "dCumDist", Math.round(cumD), "dCumTime", Math.round(cumT), "La", n[0], "Lo", n[1]));
			if (i < last) {
				// Points every kilometre or so along the leg, at most 20.
				int k = (int) Math.min(20, Math.ceil(len[i] / 1000));
				for (int j = 0; j < k; j++) {
					points.add(Json.obj("La", round6(n[0] + (nodes.get(i + 1)[0] - n[0]) * j / k), "Lo", round6(n[1] + (nodes.get(i + 1)[1] - n[1]) * j / k)));
				}
			} else {
				points.add(Json.obj("La", n[0], "Lo", n[1]));
			}
		}
		res.put("TotDistance", fmtDist(cumD));
		res.put("TotTime", fmtTime(Math.round(cumT)));
		return res;
	}

	private static String cardinal(double bearing) {
		return CARDINAL[(int) Math.round(bearing / 45) % 8];
	}

	/**
	 * Local times (hours) of Fajr, sunrise, Dhuhr, Asr, Maghrib and Isha: sun declination and equation of time
	 * of the day, Fajr at 19° and Isha at 17° below the horizon, Asr at a shadow ratio of 1.
	 */
	static double[] prayerHours(LocalDate date, double la, double lo) {
		double d = date.toEpochDay() + 2440588.0 - lo / 360 - 2451545.0;
		double g = Math.toRadians(357.529 + 0.98560028 * d);
		double q = (280.459 + 0.98564736 * d) % 360;
		double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double e = Math.toRadians(23.439 - 0.00000036 * d);
		double ra = (Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) + 360) % 360 / 15;
		double decl = Math.asin(Math.sin(e) * Math.sin(l));
		double eqt = ((q / 15 - ra) % 24 + 36) % 24 - 12;
		double tz = ZonedDateTime.of(date, LocalTime.NOON, ZONE).getOffset().getTotalSeconds() / 3600.0;
		double noon = 12 + tz - lo / 15 - eqt;
		double phi = Math.toRadians(la);
		double asrAlt = Math.atan(1 / (1 + Math.tan(Math.abs(phi - decl))));
		return new double[] {noon - hourAngle(-19, phi, decl), noon - hourAngle(-0.833, phi, decl), noon,
				noon + hourAngle(Math.toDegrees(asrAlt), phi, decl), noon + hourAngle(-0.833, phi, decl), noon + hourAngle(-17, phi, decl)};
	}

	/** Hours from noon until the sun is at the given altitude (degrees). */
	private static double hourAngle(double alt, double phi, double decl) {
		double c = (Math.sin(Math.toRadians(alt)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, c)))) / 15;
	}

	static String hhmm(double h, String sep) {
		long m = Math.round(h * 60);
		return String.format("%02d%s%02d", m / 60 % 24, sep, m % 60);
	}

	/** Current observation then 3 forecast days of a station. */
	List<Object> meteo(Place st, double distM) {
		String[] f = st.fields;
		ZonedDateTime now = ZonedDateTime.now(ZONE);
		List<Object> list = new ArrayList<>();
		for (int day = 0; day < 4; day++) {
			LocalDate date = now.toLocalDate().plusDays(day);
			double[] sun = prayerHours(date, st.la, st.lo);
			int k = day == 0 ? 6 : 9 + 3 * day;
			list.add(Json.obj("Station", st.name, "DistToStation", Math.round(distM / 1000) + " km",
					"ObservedTime", date.format(DAY) + (day == 0 ? String.format(" %02d:00", now.getHour()) : ""),
					"CurrentTemperature", day == 0 ? f[3] : f[k + 2], "MaxTemperature", f[day == 0 ? 5 : k + 2],
					"MinTemperature", f[day == 0 ? 4 : k + 1], "Image", f[k], "WindDirection", f[7], "WindSpeed", f[8],
					"Visibility", f[9], "Pressure", f[10], "Humidity", f[11],
					"Sunset", hhmm(sun[4], ":"), "Sunrise", hhmm(sun[1], ":")));
		}
		return list;
	}
}
