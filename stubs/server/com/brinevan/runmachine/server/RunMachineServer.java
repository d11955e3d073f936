// A small working replacement of the app's server, written from the app's calls (the paths and
// parameters RequestClient sends). It keeps all data in memory while it runs.
// Start: java RunMachineServer.java <port>   (0 = a free port; it listens on 127.0.0.1 only)
package com.brinevan.runmachine.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

public class RunMachineServer {

	private static class User {
		String userId, phone, password, userName, token, weight, height, email, address, sex, age, selfIcons;
		String registSource, sourceId;
	}

	private static class Run {
		String userId, speed, heartbeat;
		LocalDateTime time;
		int step;
		double distance, calories, stime;
	}

	/** One element of a records reply: the runs of one day, week or month added up. */
	private static class Sum {
		int steps;
		double distance, calories, stime;
	}

	private static final DateTimeFormatter SUB_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;
	private final List<User> users = new ArrayList<User>();
	private final List<Run> runs = new ArrayList<Run>();
	private final List<String[]> feedbacks = new ArrayList<String[]>(); // userId, comment, mobile
	private final Map<String, String> codes = new HashMap<String, String>(); // mobile -> code not yet used
	private final Map<String, String> sent = new HashMap<String, String>(); // mobile -> last code sent
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1;

	public RunMachineServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to this mobile, or null. */
	public synchronized String lastSmsCode(String mobile) {
		return sent.get(mobile);
	}

	public static void main(String[] args) throws IOException {
		RunMachineServer s = new RunMachineServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("RunMachineServer listening on http://127.0.0.1:" + s.getPort() + "/");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String reply;
		try {
			reply = answer(ex.getRequestURI().getPath().substring(1), p);
		} catch (RuntimeException e) { // a number or date that does not parse
			reply = reply(1001, "bad parameter: " + e, null);
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The reply for one request, or null for an unknown path. */
	private String answer(String path, Map<String, String> p) {
		String mobile = p.get("mobile");
		switch (path) {
		case "appuser/getRegistersms.do":
			if (byPhone(mobile) != null) {
				return reply(2001, "user exists", null);
			}
			sendCode(mobile);
			return reply(1, "code sent", null);
		case "appuser/saveOrUpdate.do": {
			String m = p.get("Mobile");
			if (codes.get(m) == null) {
				return reply(1007, "get a code first", null);
			}
			if (!codes.get(m).equals(p.get("smsCode"))) {
				return reply(7002, "wrong code", null);
			}
			if (byPhone(m) != null) {
				return reply(2001, "user exists", null);
			}
			codes.remove(m);
			User u = newUser();
			u.phone = m;
			u.password = p.get("Password");
			return reply(1, "registered", null);
		}
		case "appuser/applogin.do": {
			String password = p.get("password");
			if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
				return reply(1001, "empty parameter", null);
			}
			User u = byPhone(mobile);
			if (u == null) {
				return reply(3001, "no such user", null);
			}
			if (!password.equals(u.password)) {
				return reply(1002, "wrong password", null);
			}
			u.token = newToken();
			return reply(1, "ok", userJson(u));
		}
		case "appuser/register.do": { // third-party sign-in
			User u = find(x -> x.registSource != null && x.registSource.equals(p.get("registSource"))
					&& Objects.equals(x.sourceId, p.get("sourceId")));
			if (u == null) {
				u = newUser();
				u.registSource = p.get("registSource");
				u.sourceId = p.get("sourceId");
				u.userName = p.get("userName");
			}
			u.token = newToken();
			return reply(1, "ok", userJson(u));
		}
		case "appuser/getsms.do":
			if (byPhone(mobile) == null) {
				return reply(3001, "no such user", null);
			}
			sendCode(mobile);
			return reply(1, "code sent", null);
		case "appuser/resetpassword.do": {
			User u = byPhone(mobile);
			if (u == null) {
				return reply(3001, "no such user", null);
			}
			if (codes.get(mobile) == null || !codes.get(mobile).equals(p.get("smsCode"))) {
				return reply(7002, "wrong code", null);
			}
			codes.remove(mobile);
			u.password = p.get("newPassword");
			return reply(1, "password changed", null);
		}
		case "appuser/get_appuser.do": {
			User u = find(x -> x.userId.equals(p.get("userId")) && x.token != null && x.token.equals(p.get("token")));
			return u == null ? reply(5001, "no permission", null) : reply(1, "ok", userJson(u));
		}
		case "appuser/update.do": {
			User u = find(x -> x.userId.equals(p.get("userId")));
			if (u == null) {
				return reply(5001, "no permission", null);
			}
			// registSource only says how the user signed in; the account is known by userId
			u.userName = p.getOrDefault("userName", u.userName);
			u.selfIcons = p.getOrDefault("selfIcons", u.selfIcons);
			u.sex = p.getOrDefault("sex", u.sex);
			u.age = p.getOrDefault("age", u.age);
			u.height = p.getOrDefault("height", u.height);
			u.weight = p.getOrDefault("weight", u.weight);
			u.phone = p.getOrDefault("mobile", u.phone);
			return reply(1, "updated", null);
		}
		case "appstep/saveOrUpdate.do": {
			if (find(x -> x.userId.equals(p.get("userId"))) == null) {
				return reply(5001, "no permission", null);
			}
			Run r = new Run();
			r.userId = p.get("userId");
			r.time = LocalDateTime.parse(p.get("subTime"), SUB_TIME);
			r.step = Integer.parseInt(p.get("step"));
			r.speed = p.get("speed");
			r.heartbeat = p.get("heartbeat");
			r.distance = Double.parseDouble(p.get("distance"));
			r.calories = Double.parseDouble(p.get("calories"));
			r.stime = Double.parseDouble(p.get("stime"));
			runs.add(r);
			return reply(1, "saved", null);
		}
		case "appstep/get_steps_by_day.do":
			return records(p, "day", r -> r.time.getDayOfMonth(), k -> String.valueOf(k), true);
		case "appstep/get_steps_by_week.do":
			// weeks of the month by day number: days 1-7 are week 1, 8-14 week 2, and so on
			return records(p, "week", r -> (r.time.getDayOfMonth() - 1) / 7 + 1, k -> "第" + k + "周", true);
		case "appstep/get_steps_by_month.do":
			return records(p, "month", r -> r.time.getMonthValue(), k -> String.valueOf(k), false);
		case "appfeedback/upload.do": {
			User u = byToken(p.get("token"));
			if (u == null) {
				return reply(5001, "no permission", null);
			}
			feedbacks.add(new String[] { u.userId, p.get("comment"), mobile });
			return reply(1, "thank you", null);
		}
		default:
			return null;
		}
	}

	/**
	 * The token's user's runs of the year sent (and of its month, 0-based as Calendar gives it,
	 * when inMonth), added up per key in key order, each element labelled under the given name.
	 */
	private String records(Map<String, String> p, String label, Function<Run, Integer> key,
			Function<Integer, String> name, boolean inMonth) {
		User u = byToken(p.get("token"));
		if (u == null) {
			return reply(5001, "no permission", null);
		}
		int year = Integer.parseInt(p.get("year"));
		int month = inMonth ? Integer.parseInt(p.get("month")) + 1 : 0;
		TreeMap<Integer, Sum> sums = new TreeMap<Integer, Sum>();
		for (Run r : runs) {
			if (r.userId.equals(u.userId) && r.time.getYear() == year && (!inMonth || r.time.getMonthValue() == month)) {
				Sum s = sums.computeIfAbsent(key.apply(r), k -> new Sum());
				s.steps += r.step;
				s.distance += r.distance;
				s.calories += r.calories;
				s.stime += r.stime;
			}
		}
		StringBuilder b = new StringBuilder("[");
		for (Map.Entry<Integer, Sum> e : sums.entrySet()) {
			Sum s = e.getValue();
			b.append(b.length() > 1 ? "," : "").append(json("steps", s.steps, label, name.apply(e.getKey()),
					"distance", two(s.distance), "calories", two(s.calories), "stime", two(s.stime)));
		}
		return reply(1, "ok", b.append("]").toString());
	}

	private User newUser() {
		User u = new User();
		u.userId = String.valueOf(nextUserId++);
		users.add(u);
		return u;
	}

	private User find(Predicate<User> test) {
		for (User u : users) {
			if (test.test(u)) {
				return u;
			}
		}
		return null;
	}

	private User byPhone(String mobile) {
		return mobile == null ? null : find(u -> mobile.equals(u.phone));
	}

	private User byToken(String token) {
		return token == null ? null : find(u -> token.equals(u.token));
	}

	private String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The SMS gateway cannot be reached: the code it would send is printed instead. */
	private void sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		sent.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	/** The user as UserModel reads it, with the totals computed from the user's runs. The password is not sent back. */
	private String userJson(User u) {
		int steps = 0;
		double distance = 0;
		Set<LocalDate> days = new HashSet<LocalDate>();
		for (Run r : runs) {
			if (r.userId.equals(u.userId)) {
				steps += r.step;
				distance += r.distance;
				days.add(r.time.toLocalDate());
			}
		}
		return json("userId", u.userId, "phone", u.phone, "userName", u.userName, "token", u.token,
				"weight", u.weight, "height", u.height, "email", u.email, "address", u.address, "sex", u.sex,
				"age", u.age, "selfIcons", u.selfIcons, "totalStep", steps, "totalDay", days.size(),
				"totalDistance", two(distance));
	}

	private static String reply(int statusCode, String message, String data) {
		String head = json("statusCode", statusCode, "message", message);
		return data == null ? head : head.substring(0, head.length() - 1) + ",\"data\":" + data + "}";
	}

	/** A JSON object from name, value pairs; a value is a String (quoted), a number, or null (left out). */
	private static String json(Object... pairs) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v != null) {
				b.append(b.length() > 1 ? "," : "").append(quote((String) pairs[i])).append(':')
						.append(v instanceof String ? quote((String) v) : v.toString());
			}
		}
		return b.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		return b.append('"').toString();
	}

	private static String two(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}
