/*
 * Stub API server (stand-in): the in-memory store of the 微学 API server's data, loaded from
 * stubs/server/seed.json (path relative to the working directory, i.e. the project root under Maven).
 * In the seed, {d}, {d+N} and {d-N} stand for today's date, N days later or earlier (yyyy-MM-dd).
 */
package cn.britenor.weixue.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the seeded data as one Gson JsonObject whose top-level arrays act as tables, searched by
 * linear scans; the helpers i, d, s and b read a field as 0, 0, "" or false when the key is
 * missing or JSON null. load turns each {d…} placeholder into an ISO date before parsing. t adds a
 * missing table as an empty array and returns a new list of its rows, so add and remove must
 * change the array itself. Ids count up from 30000 in memory. userJson builds each user answer,
 * working out fans, publish, integral, banner and the friend, attention and vip flags from the
 * viewer's side, where a null viewer counts as uid 0.
 */
public class Store {
	public static final String SEED = "stubs/server/seed.json";
	final JsonObject db;
	/** Validation codes by mobile, as printed on the console. */
	public final Map<String, String> codes = new HashMap<>();
	/** Uploaded files by path (/files/...). */
	public final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 30000;

	private Store(JsonObject db) {
		this.db = db;
	}

	static Store load() {
		try {
			String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("\\{d([+-]\\d+)?\\}").matcher(text);
			StringBuilder sb = new StringBuilder();
			while (m.find()) {
				LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
				m.appendReplacement(sb, d.toString());
			}
			m.appendTail(sb);
			return new Store(JsonParser.parseString(sb.toString()).getAsJsonObject());
		} catch (IOException e) {
			throw new IllegalStateException("stub server: cannot read " + Paths.get(SEED).toAbsolutePath(), e);
		}
	}

	/** The rows of a table (users, friends, requests, attentions, schedules, tips, patientbooks, ...). */
	public List<JsonObject> t(String name) {
		List<JsonObject> l = new ArrayList<>();
		if (!db.has(name)) db.add(name, new JsonArray());
		for (JsonElement e : db.getAsJsonArray(name)) l.add(e.getAsJsonObject());
		return l;
	}

	public void add(String table, JsonObject row) {
		t(table);
		db.getAsJsonArray(table).add(row);
	}

	void remove(String table, JsonObject row) {
		db.getAsJsonArray(table).remove(row);
	}

	JsonObject find(String table, String key, int id) {
		for (JsonObject o : t(table)) if (i(o, key) == id) return o;
		return null;
	}

	int id() {
		return nextId++;
	}

	public JsonObject user(int uid) {
		return find("users", "uid", uid);
	}

	JsonObject userByMobile(String mobile) {
		for (JsonObject u : t("users")) if (s(u, "mobile").equals(mobile)) return u;
		return null;
	}

	JsonObject userByToken(String token) {
		if (token == null || token.isEmpty()) return null;
		for (JsonObject u : t("users")) if (s(u, "token").equals(token)) return u;
		return null;
	}

	String newToken(JsonObject u) {
		String tk = UUID.randomUUID().toString().replace("-", "");
		u.addProperty("token", tk);
		return tk;
	}

	boolean isFriend(int a, int b) {
		for (JsonObject f : t("friends"))
			if (i(f, "a") == a && i(f, "b") == b || i(f, "a") == b && i(f, "b") == a) return true;
		return false;
	}

	void makeFriends(int a, int b) {
		if (isFriend(a, b)) return;
		JsonObject f = new JsonObject();
		f.addProperty("a", a);
		f.addProperty("b", b);
		add("friends", f);
	}

	List<JsonObject> friendsOf(int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject f : t("friends")) {
			int other = i(f, "a") == uid ? i(f, "b") : i(f, "b") == uid ? i(f, "a") : 0;
			JsonObject u = user(other);
			if (u != null) l.add(u);
		}
		return l;
	}

	JsonObject attention(int uid, int target) {
		for (JsonObject a : t("attentions")) if (i(a, "uid") == uid && i(a, "target") == target) return a;
		return null;
	}

	JsonObject vip(int teacher, int patient) {
		for (JsonObject v : t("vips")) if (i(v, "teacherUid") == teacher && i(v, "patientUid") == patient) return v;
		return null;
	}

	int count(String table, String key, int value) {
		int n = 0;
		for (JsonObject o : t(table)) if (i(o, key) == value) n++;
		return n;
	}

	int sum(String table, int uid, String key, String datePrefix) {
		int n = 0;
		for (JsonObject o : t(table))
			if (i(o, "uid") == uid && (datePrefix == null || s(o, "createTime").startsWith(datePrefix))) n += i(o, key);
		return n;
	}

	/** A user as every user-shaped answer carries it (User, UserInfo, Profile, Request, RemindPatient, ...). */
	JsonObject userJson(JsonObject u, JsonObject me) {
		JsonObject o = new JsonObject();
		int uid = i(u, "uid"), my = me == null ? 0 : i(me, "uid");
		o.addProperty("uid", uid);
		for (String k : new String[]{"token", "mobile", "nickname", "realname", "headUrl", "birthday", "city", "school",
				"office", "jobTitle", "ability", "honor", "IDCardNo", "credentialsNo", "practisingNo", "practisingPic"})
			o.addProperty(k, s(u, k));
		o.addProperty("iDCardNo", s(u, "IDCardNo"));
		o.addProperty("hospital", s(u, "school"));
		for (String k : new String[]{"sex", "userType", "loginTimes", "checkStatus", "workStatus"}) o.addProperty(k, i(u, k));
		o.addProperty("age", age(s(u, "birthday")));
		o.addProperty("fans", count("attentions", "target", uid));
		o.addProperty("publish", count("articles", "uid", uid));
		o.addProperty("integral", sum("jifen", uid, "jifen", null));
		o.addProperty("banner", sum("banners", uid, "amount", null));
		o.addProperty("friend", isFriend(my, uid));
		o.addProperty("attention", attention(my, uid) != null);
		o.addProperty("vip", vip(my, uid) != null);
		return o;
	}

	static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int i(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static double d(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean b(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}
}
