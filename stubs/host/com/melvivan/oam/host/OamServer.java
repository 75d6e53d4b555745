// Stands in for the OAM web server: GET / (link check) and the .ashx handlers the app's managers call, on 127.0.0.1.
// Its state is seeded from seed.txt beside this file, and every reply is computed from that state and the request.
package com.melvivan.oam.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OamServer implements HttpHandler {

	private static final String SEED = "stubs/host/com/melvivan/oam/host/seed.txt";
	// The server's clock is Beijing time: "@<millis>@" carries that wall clock read as GMT, as the beans expect.
	private static final long OFFSET = 8 * 3600 * 1000L;
	// Paged lists give this many items after the cursor (the last item's time or id) the app sends.
	private static final int PAGE = 5;
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	/** A stored upload (photo.ashx, with its file), scan (rw), location (gps) or sent announcement (xtgg). */
	public static class Received {
		public final Map<String, String> params;
		public final byte[] file;

		Received(Map<String, String> params, byte[] file) {
			this.params = params;
			this.file = file;
		}
	}

	private static class Channel {
		String ipch, station, name, unit;
		int element;
		long[] times;
		String[] values;
	}

	private static class Alarm {
		int id, level;
		Channel channel;
		long time;
		String value, solution;
		boolean confirmed;
	}

	private static class Announce {
		int id;
		long time;
		String sender, title, content;
		List<String> rec;
		boolean read;
	}

	private static class Access {
		long time;
		String door, name;
	}

	private static class Push {
		String id, user, content;
		boolean confirmed;
	}

	private HttpServer server;
	private List<String[]> users = new ArrayList<String[]>(); // seed line: user|id|login|password|name|stations
	private List<String[]> contacts = new ArrayList<String[]>(); // id, name
	private Map<String, String> stations = new LinkedHashMap<String, String>();
	private Map<Integer, String> elements = new LinkedHashMap<Integer, String>();
	private Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
	private List<Alarm> alarms = new ArrayList<Alarm>();
	private Map<String, List<String>> follows = new HashMap<String, List<String>>();
	private List<String> doors = new ArrayList<String>();
	private List<Access> accesses = new ArrayList<Access>();
	private List<Announce> announces = new ArrayList<Announce>();
	private List<Push> pushes = new ArrayList<Push>();
	private Map<String, List<Received>> received = new HashMap<String, List<Received>>();

	public static OamServer start(int port) throws IOException {
		OamServer s = new OamServer();
		s.load();
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("OAM server stand-in at " + start(Integer.parseInt(args[0])).address());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The form the app keeps in preference_key_server_address. */
	public String address() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** What photo.ashx, rw.ashx, gps.ashx and xtgg.ashx (t=2) have stored, oldest first; handler is "photo", "rw", "gps" or "xtgg"; "read" for announcements marked read (xtgg.ashx t=5). */
	public synchronized List<Received> received(String handler) {
		List<Received> list = received.get(handler);
		return list == null ? new ArrayList<Received>() : new ArrayList<Received>(list);
	}

	private static long now() {
		return (System.currentTimeMillis() + OFFSET) / 1000 * 1000;
	}

	private void load() throws IOException {
		long now = now();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(SEED), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if ("user".equals(f[0])) {
					users.add(f);
					contacts.add(new String[] { f[1], f[4] });
				} else if ("contact".equals(f[0])) {
					contacts.add(new String[] { f[1], f[2] });
				} else if ("station".equals(f[0])) {
					stations.put(f[1], f[2]);
				} else if ("element".equals(f[0])) {
					elements.put(Integer.valueOf(f[1]), f[2]);
				} else if ("channel".equals(f[0])) {
					Channel c = new Channel();
					c.ipch = f[1];
					c.station = f[2];
					c.name = f[3];
					c.element = Integer.parseInt(f[4]);
					c.unit = f[5];
					c.values = f[6].split(" ");
					c.times = new long[c.values.length];
					for (int i = 0; i < c.values.length; i++) {
						c.times[i] = now - (c.values.length - 1 - i) * 3600 * 1000L;
					}
					channels.put(c.ipch, c);
				} else if ("alarm".equals(f[0])) {
					Alarm a = new Alarm();
					a.id = Integer.parseInt(f[1]);
					a.channel = channels.get(f[2]);
					a.level = Integer.parseInt(f[3]);
					a.time = ago(now, f[4]);
					a.value = f[5];
					a.solution = f[6];
					a.confirmed = "1".equals(f[7]);
					alarms.add(a);
				} else if ("follow".equals(f[0])) {
					follows.put(f[1], new ArrayList<String>(Arrays.asList(f[2].split(","))));
				} else if ("door".equals(f[0])) {
					doors.add(f[1]);
				} else if ("access".equals(f[0])) {
					Access a = new Access();
					a.time = ago(now, f[1]);
					a.door = f[2];
					a.name = f[3];
					accesses.add(a);
				} else if ("announce".equals(f[0])) {
					Announce a = new Announce();
					a.id = Integer.parseInt(f[1]);
					a.time = ago(now, f[2]);
					a.sender = f[3];
					a.rec = Arrays.asList(f[4].split(","));
					a.title = f[5];
					a.content = f[6];
					announces.add(a);
				} else if ("push".equals(f[0])) {
					Push p = new Push();
					p.id = f[1];
					p.user = f[2];
					p.content = f[3];
					pushes.add(p);
				}
			}
		} finally {
			in.close();
		}
		Collections.sort(alarms, new Comparator<Alarm>() {
			public int compare(Alarm a, Alarm b) {
				return Long.compare(a.time, b.time);
			}
		});
		Collections.sort(accesses, new Comparator<Access>() {
			public int compare(Access a, Access b) {
				return Long.compare(a.time, b.time);
			}
		});
		Collections.sort(announces, new Comparator<Announce>() {
			public int compare(Announce a, Announce b) {
				return Long.compare(a.time, b.time);
			}
		});
	}

	// "-20m", "-3h", "-2d" from now
	private static long ago(long now, String s) {
		char unit = s.charAt(s.length() - 1);
		long n = Long.parseLong(s.substring(0, s.length() - 1));
		return now + n * (unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String reply = null;
		if ("/".equals(path)) {
			reply = "OAM";
		} else if ("/photo.ashx".equals(path)) {
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			Map<String, String> fields = multipart(ex, file);
			store("photo", fields, file.toByteArray());
			reply = "1";
		} else if (path.endsWith(".ashx")) {
			reply = ashx(path.substring(1, path.length() - 5) + (q.get("t") == null ? "" : q.get("t")), q);
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// handler name followed by its "t"; null for none (404)
	private String ashx(String handler, Map<String, String> q) {
		String u = q.get("u");
		List<String> seen = stationsOf(u);
		List<String> items = new ArrayList<String>();
		if ("login".equals(handler)) {
			for (String[] user : users) {
				if (user[2].equals(u) && user[3].equals(q.get("p"))) {
					return user[1];
				}
			}
			return "-1";
		} else if ("cualarm1".equals(handler) || "cualarm5".equals(handler)) {
			boolean all = "cualarm5".equals(handler);
			long after = all ? Long.MIN_VALUE : time(q.get("time"));
			for (Alarm a : alarms) {
				if (seen.contains(a.channel.station) && a.time > after && (all || !a.confirmed && items.size() < PAGE)) {
					items.add(json("station", stations.get(a.channel.station), "name", a.channel.name, "value", a.value,
							"ipch", a.channel.ipch, "unit", a.channel.unit, "alarmid", String.valueOf(a.id), "time",
							"@" + a.time + "@", "level", a.level, "ys", a.channel.element));
				}
			}
		} else if ("cualarm2".equals(handler)) {
			Alarm found = null;
			for (Alarm a : alarms) {
				if (seen.contains(a.channel.station) && a.channel.ipch.equals(q.get("ipch"))) {
					found = a;
				}
			}
			// the app shows "start" as it comes, so it is already formatted
			return found == null ? "" : json("start", format("yyyy-MM-dd HH:mm:ss").format(found.time), "bf", found.solution);
		} else if ("cualarm3".equals(handler)) {
			for (Alarm a : alarms) {
				if (seen.contains(a.channel.station) && !a.confirmed && String.valueOf(a.id).equals(q.get("alarmid"))) {
					a.confirmed = true;
					return "1";
				}
			}
			return "0";
		} else if ("cualarm4".equals(handler)) {
			List<Alarm> confirmed = new ArrayList<Alarm>();
			for (Alarm a : alarms) {
				if (seen.contains(a.channel.station) && a.confirmed && a.id > Integer.parseInt(q.get("id"))) {
					confirmed.add(a);
				}
			}
			Collections.sort(confirmed, new Comparator<Alarm>() {
				public int compare(Alarm a, Alarm b) {
					return a.id - b.id;
				}
			});
			for (Alarm a : confirmed.subList(0, Math.min(PAGE, confirmed.size()))) {
				items.add(json("station", stations.get(a.channel.station), "name", a.channel.name, "value", a.value,
						"unit", a.channel.unit, "time", "@" + a.time + "@", "ys", a.channel.element, "id", a.id));
			}
		} else if ("iguard1".equals(handler) || "iguard4".equals(handler)) {
			for (String[] c : contacts) {
				items.add("iguard1".equals(handler) ? json("name", c[1]) : json("name", c[1], "id", c[0]));
			}
		} else if ("iguard2".equals(handler)) {
			for (String door : doors) {
				items.add(json("name", door));
			}
		} else if ("iguard3".equals(handler)) {
			long start = time(q.get("start")), end = time(q.get("end")), after = time(q.get("time"));
			for (Access a : accesses) {
				if (a.time >= start && a.time <= end && a.time > after && items.size() < PAGE
						&& ("-1".equals(q.get("user")) || a.name.equals(q.get("user")))
						&& ("-1".equals(q.get("door")) || a.door.equals(q.get("door")))) {
					items.add(json("door", a.door, "time", "@" + a.time + "@", "name", a.name));
				}
			}
		} else if ("real1".equals(handler)) {
			for (String id : seen) {
				items.add(json("station", stations.get(id), "id", id));
			}
		} else if ("real2".equals(handler)) {
			for (Channel c : channels.values()) {
				if (seen.contains(c.station) && c.station.equals(q.get("id"))) {
					items.add(channel(c));
				}
			}
		} else if ("real3".equals(handler)) {
			Channel c = channels.get(q.get("ipch"));
			// newest first: the app turns the list round
			for (int i = c == null || !seen.contains(c.station) ? -1 : c.values.length - 1; i >= 0; i--) {
				items.add(json("value", c.values[i], "time", "@" + c.times[i] + "@"));
			}
		} else if ("real4".equals(handler) || "real5".equals(handler)) {
			Channel c = channels.get(q.get("ipch"));
			if (!follows.containsKey(u)) {
				follows.put(u, new ArrayList<String>());
			}
			List<String> mine = follows.get(u);
			if ("real4".equals(handler)) {
				return mine.remove(q.get("ipch")) ? "1" : "0";
			}
			if (c == null || !seen.contains(c.station) || mine.contains(c.ipch)) {
				return "0";
			}
			mine.add(c.ipch);
			return "1";
		} else if ("mygz1".equals(handler)) {
			if (follows.containsKey(u)) {
				for (String ipch : follows.get(u)) {
					items.add(channel(channels.get(ipch)));
				}
			}
		} else if ("tx1".equals(handler)) {
			for (String id : seen) {
				int num = 0;
				for (Alarm a : alarms) {
					num += !a.confirmed && a.channel.station.equals(id) ? 1 : 0;
				}
				items.add(json("station", stations.get(id), "num", num));
			}
		} else if ("tx2".equals(handler)) {
			for (Map.Entry<Integer, String> e : elements.entrySet()) {
				int num = 0;
				for (Alarm a : alarms) {
					num += !a.confirmed && seen.contains(a.channel.station) && a.channel.element == e.getKey() ? 1 : 0;
				}
				items.add(json("station", e.getValue(), "num", num));
			}
		} else if ("alarm1".equals(handler)) {
			int[] n = counts(seen);
			for (int type = 0; type < n.length; type++) {
				items.add(json("type", String.valueOf(type), "num", n[type]));
			}
		} else if ("alarm2".equals(handler)) {
			// risk index from the open alarms: urgent 20, major 10, normal 5, undefined 2 each, at most 100
			int[] n = counts(seen);
			return "风险指数 " + Math.min(100, 20 * n[1] + 10 * n[2] + 5 * n[3] + 2 * n[0]) + "%|" + now();
		} else if ("xtgg1".equals(handler)) {
			long after = time(q.get("time"));
			for (Announce a : announces) {
				if (a.time > after && items.size() < PAGE && (a.rec.contains("-1") || a.rec.contains(u) || a.sender.equals(u))) {
					items.add(json("id", a.id, "title", a.title, "content", a.content, "time", "@" + a.time + "@", "user",
							nameOf(a.sender)));
				}
			}
		} else if ("xtgg2".equals(handler)) {
			if (nameOf(u) == null) {
				return "0";
			}
			Announce a = new Announce();
			for (Announce other : announces) {
				a.id = Math.max(a.id, other.id + 1);
			}
			a.time = now();
			a.sender = u;
			a.rec = Arrays.asList(q.get("rec").split(","));
			a.title = q.get("title");
			a.content = q.get("content");
			announces.add(a);
			store("xtgg", q, null);
			return "1";
		} else if ("xtgg3".equals(handler)) {
			for (Push p : pushes) {
				if (p.user.equals(u) && !p.confirmed) {
					items.add(json("id", p.id, "content", p.content));
				}
			}
		} else if ("xtgg4".equals(handler)) {
			for (Push p : pushes) {
				if (p.user.equals(u) && !p.confirmed && p.id.equals(q.get("id"))) {
					p.confirmed = true;
					return "1";
				}
			}
			return "0";
		} else if ("xtgg5".equals(handler)) {
			for (Announce a : announces) {
				if (String.valueOf(a.id).equals(q.get("id"))) {
					a.read = true;
					store("read", q, null);
					return "1";
				}
			}
			return "0";
		} else if ("rw".equals(handler) || "gps".equals(handler)) {
			store(handler, q, null);
			return "1";
		} else {
			return null;
		}
		StringBuilder sb = new StringBuilder("[");
		for (String item : items) {
			sb.append(sb.length() > 1 ? "," : "").append(item);
		}
		return sb.append("]").toString();
	}

	private List<String> stationsOf(String u) {
		for (String[] user : users) {
			if (user[1].equals(u)) {
				return Arrays.asList(user[5].split(","));
			}
		}
		return new ArrayList<String>();
	}

	private String nameOf(String id) {
		for (String[] c : contacts) {
			if (c[0].equals(id)) {
				return c[1];
			}
		}
		return null;
	}

	// open alarms by level: 0 undefined, 1 urgent, 2 major, 3 normal, 4 all
	private int[] counts(List<String> seen) {
		int[] n = new int[5];
		for (Alarm a : alarms) {
			if (!a.confirmed && seen.contains(a.channel.station)) {
				n[a.level]++;
				n[4]++;
			}
		}
		return n;
	}

	private String channel(Channel c) {
		return json("station", stations.get(c.station), "name", c.name, "value", c.values[c.values.length - 1], "ipch",
				c.ipch, "unit", c.unit, "ys", c.element);
	}

	private void store(String handler, Map<String, String> params, byte[] file) {
		if (!received.containsKey(handler)) {
			received.put(handler, new ArrayList<Received>());
		}
		received.get(handler).add(new Received(params, file));
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	// "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" in server time; anything else means no bound
	private static long time(String s) {
		if (s != null) {
			try {
				return format("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
			} catch (ParseException e) {
				try {
					return format("yyyy-MM-dd").parse(s).getTime();
				} catch (ParseException e2) {
				}
			}
		}
		return Long.MIN_VALUE;
	}

	private static String json(Object... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(quote((String) pairs[i])).append(':');
			sb.append(pairs[i + 1] instanceof Number ? pairs[i + 1].toString() : quote(String.valueOf(pairs[i + 1])));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	// the form PhotoManagement posts: text parts u, title, content and one part with a filename
	private static Map<String, String> multipart(HttpExchange ex, ByteArrayOutputStream file) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (String part : new String(bytes.toByteArray(), "ISO-8859-1").split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find()) {
				continue;
			}
			byte[] data = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes("ISO-8859-1");
			if (part.substring(0, head).contains("filename=")) {
				file.write(data);
			} else {
				fields.put(name.group(1), new String(data, "UTF-8"));
			}
		}
		return fields;
	}
}
