/*
 * Runs an HTTP server on loopback. handle routes each path to an XML feed, detail or package list
 * built from games and acts read once from games.txt, or to a file under the data folder, or to a
 * counter of device reports, or else to account calls. Account calls change a user list that is
 * written back to users.properties after each change. start keeps one server per JVM, and stop
 * clears it so a later start makes a new one. Feed and detail times are worked out from the clock
 * on each request. The counter and account calls lock the server because requests run on a thread
 * pool.
 */
package com.kf.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server, which can't be had here. It listens on loopback and
 * builds the feed, detail and package list from its data folder (games.txt, icons/, imgs/, apk/),
 * answers the account calls from a users file in a state folder, and counts the device reports.
 */
public class BackendServer implements HttpHandler {

	private static final String XML = "text/xml; charset=UTF-8";
	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日", "每天"};
	/** Points added to a user on their first login of a day. */
	private static final int REWARD = 10;

	private static BackendServer running;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final int port;
	private final File dataDir;
	private final File usersFile;
	/** One map of key=value per game, in the order of games.txt. */
	private final List<Map<String, String>> games = new ArrayList<Map<String, String>>();
	/** One array per act: package, type, acttype, actid, HH:mm, name, join. */
	private final List<String[]> acts = new ArrayList<String[]>();
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
	private int reports;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
		start(port, dataDir, new File(args.length > 2 ? args[2] : "target/backend-state"));
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
	}

	/** Starts the server, or returns the one already running in this JVM. */
	public static synchronized BackendServer start(int port, File dataDir, File stateDir) throws IOException {
		if (running == null) {
			running = new BackendServer(port, dataDir, stateDir);
		}
		return running;
	}

	private BackendServer(int port, File dataDir, File stateDir) throws IOException {
		this.dataDir = dataDir;
		readGames(new File(dataDir, "games.txt"));
		stateDir.mkdirs();
		usersFile = new File(stateDir, "users.properties");
		readUsers();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
		this.port = server.getAddress().getPort();
	}

	public void stop() {
		synchronized (BackendServer.class) {
			server.stop(0);
			executor.shutdown();
			if (running == this) {
				running = null;
			}
		}
	}

	/** The number of device reports received. */
	public synchronized int startReports() {
		return reports;
	}

	private void readGames(File file) throws IOException {
		Map<String, String> game = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("package")) {
				game = new HashMap<String, String>();
				games.add(game);
			}
			if (key.equals("act")) {
				String[] parts = value.split("\\|", -1);
				String[] act = new String[parts.length + 1];
				act[0] = game.get("package");
				System.arraycopy(parts, 0, act, 1, parts.length);
				acts.add(act);
			} else {
				game.put(key, value);
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
		try {
			if (path.equals("/index.xml") || path.equals("/homepage.xml")) {
				send(ex, 200, XML, feed(null, base));
			} else if (path.equals("/game")) {
				send(ex, 200, XML, feed(q.getOrDefault("packagename", ""), base));
			} else if (path.equals("/detail") && game(q.get("packagename")) != null) {
				send(ex, 200, XML, detail(game(q.get("packagename"))));
			} else if (path.equals("/packages.xml")) {
				StringBuilder names = new StringBuilder();
				for (Map<String, String> game : games) {
					names.append(names.length() > 0 ? "," : "").append(game.get("package"));
				}
				send(ex, 200, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<packages>" + names + "</packages>\n");
			} else if (path.equals("/start")) {
				synchronized (this) {
					reports++;
				}
				send(ex, 200, "text/plain; charset=UTF-8", "ok");
			} else if ((path.startsWith("/icons/") || path.startsWith("/imgs/") || path.startsWith("/apk/"))
					&& !path.contains("..") && new File(dataDir, path.substring(1)).isFile()) {
				sendFile(ex, new File(dataDir, path.substring(1)));
			} else {
				String json = account(path.substring(1), q);
				if (json != null) {
					send(ex, 200, "application/json; charset=UTF-8", json);
				} else {
					send(ex, 404, "text/plain", "not found");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error: " + e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private Map<String, String> game(String packageName) {
		for (Map<String, String> game : games) {
			if (game.get("package").equals(packageName)) {
				return game;
			}
		}
		return null;
	}

	// ---- feed and detail ----

	/** The list XML of all games, or of one package's games when packageName is not null. */
	private String feed(String packageName, String base) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<index>\n");
		for (Map<String, String> g : games) {
			if (packageName != null && !packageName.equals(g.get("package"))) {
				continue;
			}
			String url = base + "detail?packagename=" + g.get("package");
			for (String type : g.get("conts").split(",")) {
				sb.append("<cont type=\"").append(type.trim()).append("\">");
				tag(sb, "appId", g.get("appId"));
				tag(sb, "conturl", url);
				tag(sb, "conticon", g.get("icon"));
				tag(sb, "conttime", openTime(g.get("open")));
				tag(sb, "contname", g.get("name"));
				tag(sb, "contserver", g.get("server"));
				tag(sb, "conttype", g.get("kind"));
				tag(sb, "contco", g.get("co"));
				tag(sb, "downurl", g.get("apk"));
				tag(sb, "version", g.get("version"));
				tag(sb, "packagename", g.get("package"));
				tag(sb, "serverversion", g.get("serverversion"));
				tag(sb, "contgift", g.get("gift"));
				sb.append("</cont>\n");
			}
			for (String[] act : acts) {
				if (act[0].equals(g.get("package"))) {
					sb.append("<act type=\"").append(act[1]).append("\">");
					tag(sb, "conticon", g.get("icon"));
					tag(sb, "conturl", url);
					tag(sb, "conttime", WEEK[Integer.parseInt(act[2]) - 1] + " " + act[4]);
					tag(sb, "contname", act[5]);
					tag(sb, "downurl", g.get("apk"));
					tag(sb, "packagename", act[0]);
					tag(sb, "actjoin", act[6]);
					tag(sb, "acttype", act[2]);
					tag(sb, "actid", act[3]);
					sb.append("</act>\n");
				}
			}
		}
		return sb.append("</index>\n").toString();
	}

	private String detail(Map<String, String> g) {
		String[] act = null;
		for (String[] each : acts) {
			if (act == null && each[0].equals(g.get("package"))) {
				act = each;
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<detail>\n");
		tag(sb, "kftime", openTime(g.get("open")));
		tag(sb, "kfserver", g.get("server"));
		tag(sb, "actname", act == null ? "" : act[5].split(" ")[0]);
		tag(sb, "acttime", act == null ? "" : actTime(Integer.parseInt(act[2]), act[4]));
		tag(sb, "actserver", act == null ? "" : g.get("server"));
		tag(sb, "contintro", g.get("intro"));
		sb.append("<contact>");
		for (String line : g.get("contact").split("\\|")) {
			tag(sb, "br", line);
		}
		sb.append("</contact>\n<contimgs>");
		for (String img : g.get("imgs").split(",")) {
			tag(sb, "contimg", img.trim());
		}
		sb.append("</contimgs>\n");
		tag(sb, "serverversion", g.get("serverversion"));
		return sb.append("</detail>\n").toString();
	}

	private static void tag(StringBuilder sb, String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
	}

	/**
	 * "days HH:mm" from games.txt as "M月d日 HH:mm" from today. Today's time is moved to an hour
	 * from now (at most 23:59) when it has passed, and dates stay in this year, since the app reads
	 * them in the current year.
	 */
	private static String openTime(String open) {
		String[] parts = open.trim().split(" +");
		int days = Integer.parseInt(parts[0]);
		int at = minutes(parts[1]);
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		if (days == 0 && at <= now) {
			at = Math.min(now + 60, 23 * 60 + 59);
		}
		int year = c.get(Calendar.YEAR);
		c.add(Calendar.DATE, days);
		if (c.get(Calendar.YEAR) != year) {
			c.set(year, Calendar.DECEMBER, 31);
		}
		return date(c, at);
	}

	/** The next time, after now, that an act of acttype (1-7 Monday-Sunday, 8 every day) starts. */
	private static String actTime(int acttype, String hhmm) {
		Calendar c = Calendar.getInstance();
		int at = minutes(hhmm);
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		int days = acttype == 8 ? 0 : (acttype - today + 7) % 7;
		if (days == 0 && at <= now) {
			days = acttype == 8 ? 1 : 7;
		}
		c.add(Calendar.DATE, days);
		return date(c, at);
	}

	private static int minutes(String hhmm) {
		String[] hm = hhmm.split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	private static String date(Calendar c, int minutes) {
		return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日 "
				+ String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	// ---- files ----

	/**
	 * The whole file (200), or with "Range: bytes=N-" or "bytes=N-M" the bytes from N (206). With a
	 * query in the URL it ignores Range, as some servers do.
	 */
	private void sendFile(HttpExchange ex, File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		String type = file.getName().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=") || ex.getRequestURI().getQuery() != null) {
			send(ex, 200, type, bytes);
			return;
		}
		String[] fromTo = range.substring(6).split("-", -1);
		int from = Integer.parseInt(fromTo[0].trim());
		int to = bytes.length - 1;
		// An end before the start means the rest of the file.
		if (fromTo.length > 1 && !fromTo[1].trim().isEmpty() && Integer.parseInt(fromTo[1].trim()) >= from) {
			to = Math.min(to, Integer.parseInt(fromTo[1].trim()));
		}
		if (from >= bytes.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		send(ex, 206, type, Arrays.copyOfRange(bytes, from, to + 1));
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	// ---- accounts ----

	/** The JSON reply of an account call, or null when the path names none. */
	private synchronized String account(String call, Map<String, String> q) throws IOException {
		String name = q.getOrDefault("loginname", "");
		String sign = q.getOrDefault("sign", "");
		String devsign = q.getOrDefault("devsign", "");
		Map<String, String> user = find("loginname", name);
		if (call.equals("register")) {
			if (name.isEmpty() || sign.isEmpty()) {
				return reply(1002, "用户名和密码不能为空", 0, null);
			}
			if (user != null) {
				return reply(1001, "用户名已存在", 0, null);
			}
			user = newUser(name, sign, "");
			return reply(1000, "注册成功", 0, user);
		} else if (call.equals("login")) {
			if (user == null) {
				return reply(2003, "用户不存在", 0, null);
			}
			if (sign.isEmpty() || !sign.equals(user.get("sign"))) {
				return reply(2002, "密码错误", 0, null);
			}
			return login(user);
		} else if (call.equals("fastlogin")) {
			if (devsign.isEmpty()) {
				return reply(2002, "无法识别设备", 0, null);
			}
			user = find("imei", devsign);
			if (user == null) {
				int n = users.size() + 1;
				while (find("loginname", "g" + n) != null) {
					n++;
				}
				user = newUser("g" + n, "", devsign);
			}
			return login(user);
		} else if (call.equals("repwd")) {
			if (user == null) {
				return reply(4002, "用户不存在", 0, null);
			}
			String email = q.getOrDefault("email", "");
			if (email.isEmpty() || !email.equalsIgnoreCase(user.get("email")) || sign.isEmpty()) {
				return reply(4001, "用户名与邮箱不匹配", 0, null);
			}
			user.put("sign", sign);
			saveUsers();
			return reply(4000, "密码已重置，请重新登录", 0, user);
		} else if (call.equals("setinfo")) {
			// A guest made by fastlogin on this device is bound first, else the user of that name.
			Map<String, String> guest = find("imei", devsign);
			if (guest != null && guest.get("loginname").length() >= 5) {
				guest = null;
			}
			if (name.isEmpty()) {
				return reply(5001, "用户名不能为空", 0, null);
			}
			if (guest != null && user != null && user != guest) {
				return reply(5001, "用户名已存在", 0, null);
			}
			user = guest != null ? guest : user;
			if (user == null) {
				return reply(5001, "用户不存在", 0, null);
			}
			user.put("loginname", name);
			if (!sign.isEmpty()) {
				user.put("sign", sign);
			}
			user.put("email", q.getOrDefault("email", ""));
			saveUsers();
			return reply(5000, "资料修改成功", 0, user);
		} else if (call.equals("downgamepoint")) {
			if (name.isEmpty()) {
				user = find("imei", q.getOrDefault("imei", ""));
			}
			if (user == null) {
				return reply(6001, "用户不存在", 0, null);
			}
			return reply(6000, "查询成功", 0, user);
		}
		return null;
	}

	/** 2000 with the day's reward on the first login of a day, 2001 on later ones. */
	private String login(Map<String, String> user) throws IOException {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.equals(user.get("day"))) {
			return reply(2001, "登录成功", 0, user);
		}
		user.put("day", today);
		user.put("point", String.valueOf(Integer.parseInt(user.get("point")) + REWARD));
		saveUsers();
		return reply(2000, "登录成功，今日首次登录获得" + REWARD + "积分", REWARD, user);
	}

	private Map<String, String> newUser(String name, String sign, String imei) throws IOException {
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("loginname", name);
		user.put("sign", sign);
		user.put("imei", imei);
		user.put("email", "");
		user.put("point", "0");
		user.put("coin", "0");
		users.add(user);
		saveUsers();
		return user;
	}

	private Map<String, String> find(String key, String value) {
		for (Map<String, String> user : users) {
			if (!value.isEmpty() && value.equals(user.get(key))) {
				return user;
			}
		}
		return null;
	}

	private static String reply(int resultId, String msg, int point, Map<String, String> user) {
		String data = "\"\"";
		if (user != null) {
			data = "{\"user_coin\":" + user.get("coin")
					+ ",\"user_email\":" + quote(user.get("email"))
					+ ",\"user_headimage\":\"\""
					+ ",\"user_imei\":" + quote(user.get("imei"))
					+ ",\"user_loginname\":" + quote(user.get("loginname"))
					+ ",\"user_point\":" + user.get("point")
					+ ",\"user_res1\":\"\",\"user_res2\":\"\",\"user_res3\":\"\"}";
		}
		return "{\"resultId\":" + resultId + ",\"msg\":" + quote(msg) + ",\"point\":" + point + ",\"data\":" + data + "}";
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : (s == null ? "" : s).toCharArray()) {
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

	/** Users are kept as "N.key=value" lines, N counting from 0. */
	private void readUsers() throws IOException {
		if (!usersFile.isFile()) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(usersFile)) {
			props.load(in);
		}
		for (String key : props.stringPropertyNames()) {
			int dot = key.indexOf('.');
			int i = Integer.parseInt(key.substring(0, dot));
			while (users.size() <= i) {
				users.add(new LinkedHashMap<String, String>());
			}
			users.get(i).put(key.substring(dot + 1), props.getProperty(key));
		}
	}

	private void saveUsers() throws IOException {
		Properties props = new Properties();
		for (int i = 0; i < users.size(); i++) {
			for (Map.Entry<String, String> e : users.get(i).entrySet()) {
				props.setProperty(i + "." + e.getKey(), e.getValue());
			}
		}
		try (OutputStream out = new FileOutputStream(usersFile)) {
			props.store(out, "Backend stand-in users");
		}
	}
}
