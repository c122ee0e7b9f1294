/*
 * Stub API server (stand-in): the /api/... paths of the 微学 API server, each doing its work on the Store.
 * Answers are {"code":0,"msg":"...","data":...}; an unknown token gets code 40001, a refused request code 1.
 */
package cn.britenor.weixue.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static cn.britenor.weixue.stubserver.Store.b;
import static cn.britenor.weixue.stubserver.Store.i;
import static cn.britenor.weixue.stubserver.Store.s;

class Api {
	static class Upload {
		final String name, filename;
		final byte[] data;

		Upload(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class Req {
		final Map<String, String> p = new HashMap<>();
		final List<Upload> files = new ArrayList<>();
		Store s;
		String msg = "成功";
		private JsonObject me;

		String get(String... keys) {
			for (String k : keys) if (p.get(k) != null) return p.get(k).trim();
			return null;
		}

		String need(String msg, String... keys) {
			String v = get(keys);
			if (v == null || v.isEmpty()) throw fail(msg);
			return v;
		}

		int i(int def, String... keys) {
			String v = get(keys);
			if (v == null || v.isEmpty()) return def;
			try {
				return (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				throw fail("参数格式错误：" + keys[0]);
			}
		}

		boolean bool(String... keys) {
			String v = get(keys);
			return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
		}

		JsonObject me() {
			if (me == null) me = s.userByToken(p.get("token"));
			if (me == null) throw new Fail(40001, "登录已过期，请重新登录");
			return me;
		}

		int my() {
			return Store.i(me(), "uid");
		}
	}

	interface H {
		JsonElement run(Req q);
	}

	private static final Map<String, H> ROUTES = new LinkedHashMap<>();
	private static final Random RND = new Random();
	static final String[] PERIODS = {"无", "每日", "每周", "每月", "每半年"};
	static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	static Fail fail(String msg) {
		return new Fail(1, msg);
	}

	static JsonObject call(Store s, String path, Req q) {
		H h = ROUTES.get(path);
		if (h == null) return null;
		q.s = s;
		JsonObject out = new JsonObject();
		try {
			JsonElement data = h.run(q);
			out.addProperty("code", 0);
			out.addProperty("msg", q.msg);
			if (data != null) out.add("data", data);
		} catch (Fail f) {
			out.addProperty("code", f.code);
			out.addProperty("msg", f.getMessage());
		}
		return out;
	}

	static void r(String path, H h) {
		ROUTES.put("/api/" + path, h);
	}

	static JsonArray page(List<JsonObject> l, Req q) {
		int page = q.i(0, "page"), size = q.i(0, "pagesize");
		if (page > 0 && size > 0) l = l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size));
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}

	static List<JsonObject> newest(List<JsonObject> l, String key) {
		l.sort(Comparator.comparing((JsonObject o) -> s(o, key)).reversed());
		return l;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
			else if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
			else if (v != null) o.addProperty((String) kv[k], v.toString());
		}
		return o;
	}

	static String date(Req q, String msg) {
		String d = q.need(msg, "date", "dateTime");
		try {
			return LocalDate.parse(d.length() > 10 ? d.substring(0, 10) : d).toString();
		} catch (RuntimeException e) {
			throw fail("日期格式应为yyyy-MM-dd");
		}
	}

	static String week(String date) {
		try {
			return WEEK[LocalDate.parse(date).getDayOfWeek().getValue() - 1];
		} catch (RuntimeException e) {
			return "";
		}
	}

	static String name(Store s, int uid) {
		JsonObject u = s.user(uid);
		return u == null ? "" : s(u, "realname");
	}

	static JsonObject mine(Store s, String table, String key, int id, int my, String ownerKey, String missing) {
		JsonObject o = s.find(table, key, id);
		if (o == null || i(o, ownerKey) != my) throw fail(missing);
		return o;
	}

	static JsonObject workbench(Store s, int my) {
		int reservations = 0, invites = 0, applies = 0, notices = 0, gained = 0;
		for (JsonObject o : s.t("reservations")) if (i(o, "teacherUid") == my && i(o, "status") == 0) reservations++;
		for (JsonObject o : s.t("invites")) if (i(o, "toUid") == my && i(o, "status") == 0) invites++;
		for (JsonObject o : s.t("vipApplies")) if (i(o, "teacherUid") == my && i(o, "status") == 0) applies++;
		for (JsonObject o : s.t("notices")) if (noticeFor(o, my) && !readBy(o, my)) notices++;
		for (JsonObject o : s.t("jifen"))
			if (i(o, "uid") == my && i(o, "jifen") > 0 && s(o, "createTime").startsWith(Store.today())) gained += i(o, "jifen");
		List<Integer> tipped = new ArrayList<>();
		for (JsonObject o : s.t("tips"))
			if (i(o, "ownerUid") == my && i(o, "status") != 3 && !tipped.contains(i(o, "patientId"))) tipped.add(i(o, "patientId"));
		return obj("vipCount", s.count("vips", "teacherUid", my), "vipApplyCount", applies, "reservationCount", reservations,
				"inviteCount", invites, "tipsPatientCount", tipped.size(), "notice", notices,
				"integral", s.sum("jifen", my, "jifen", null), "banner", s.sum("banners", my, "amount", null),
				"integralAdd", gained,
				"bannerAdd", s.sum("banners", my, "amount", Store.today()));
	}

	static boolean noticeFor(JsonObject n, int my) {
		return i(n, "uid") == 0 || i(n, "uid") == my;
	}

	static boolean readBy(JsonObject n, int my) {
		if (!n.has("readBy")) n.add("readBy", new JsonArray());
		for (JsonElement e : n.getAsJsonArray("readBy")) if (e.getAsInt() == my) return true;
		return false;
	}

	static JsonObject scheduleJson(Store s, JsonObject o) {
		return obj("scheduleId", i(o, "scheduleId"), "title", s(o, "title"), "dateTime", s(o, "dateTime"),
				"week", week(s(o, "dateTime")), "partTime", s(o, "partTime"), "remark", s(o, "remark"),
				"linkman", name(s, i(o, "patientId")), "linkmanUid", i(o, "patientId"), "remind", b(o, "remind"), "type", i(o, "type"));
	}

	static JsonObject tipJson(Store s, JsonObject o) {
		return obj("scheduleId", i(o, "scheduleId"), "uid", i(o, "patientId"), "realname", name(s, i(o, "patientId")),
				"title", s(o, "title"), "remark", s(o, "remark"), "dateTime", s(o, "dateTime"), "partTime", s(o, "partTime"),
				"periodType", i(o, "periodType"), "times", i(o, "times"), "readStatus", i(o, "readStatus"),
				"status", i(o, "status"), "remind", b(o, "remind"));
	}

	static JsonObject bookJson(JsonObject o) {
		JsonObject j = obj("patientBookId", i(o, "patientBookId"), "uid", i(o, "patientUid"), "title", s(o, "title"),
				"contents", s(o, "contents"), "createTime", s(o, "createTime"), "checkContents", s(o, "checkContents"),
				"checkTime", s(o, "checkTime"), "hasCheck", b(o, "hasCheck"));
		if (!s(o, "checkVoiceUrl").isEmpty()) j.addProperty("checkVoiceUrl", s(o, "checkVoiceUrl"));
		JsonArray items = new JsonArray();
		if (o.has("itemList")) for (JsonElement e : o.getAsJsonArray("itemList")) {
			JsonObject it = e.getAsJsonObject(), c = obj("jiuzhenTime", s(it, "jiuzhenTime"), "contents", s(it, "contents"));
			for (String k : new String[]{"picUrl", "voiceUrl"}) if (!s(it, k).isEmpty()) c.addProperty(k, s(it, k));
			items.add(c);
		}
		j.add("itemList", items);
		return j;
	}

	static JsonObject inviteJson(Store s, JsonObject o, boolean received) {
		JsonObject other = s.user(i(o, received ? "fromUid" : "toUid"));
		return obj("doctorInviteId", i(o, "doctorInviteId"), "doctorUid", i(other, "uid"), "doctor", s(other, "realname"),
				"headUrl", s(other, "headUrl"), "patient", name(s, i(o, "patientUid")), "patientUid", i(o, "patientUid"),
				"dateTime", s(o, "dateTime"), "week", week(s(o, "dateTime")), "partTime", s(o, "partTime"),
				"sectionTime", s(o, "sectionTime"), "status", i(o, "status"), "rejectNote", s(o, "rejectNote"),
				"readStatus", i(o, "readStatus"));
	}

	static JsonObject articleJson(Store s, JsonObject o) {
		JsonObject u = s.user(i(o, "uid"));
		return obj("healthArticleId", i(o, "healthArticleId"), "uid", i(o, "uid"), "realname", s(u, "realname"),
				"headUrl", s(u, "headUrl"), "title", s(o, "title"), "contents", s(o, "contents"), "createTime", s(o, "createTime"));
	}

	static JsonObject reservationJson(Store s, JsonObject o, int my) {
		JsonObject u = s.user(i(o, "patientUid"));
		JsonArray dates = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("dates")) {
			JsonObject d = e.getAsJsonObject();
			dates.add(obj("dateTime", s(d, "dateTime"), "week", week(s(d, "dateTime")), "sectionTime", s(d, "sectionTime")));
		}
		return obj("reservationId", i(o, "reservationId"), "uid", i(u, "uid"), "realname", s(u, "realname"),
				"headUrl", s(u, "headUrl"), "description", s(o, "description"), "dates", dates, "chooseDate", -1,
				"vip", s.vip(my, i(u, "uid")) != null, "status", i(o, "status"), "createTime", s(o, "createTime"));
	}

	static void record(Store s, int my, int reservationId, int status, String contents) {
		s.add("records", obj("id", s.id(), "teacherUid", my, "reservationId", reservationId, "status", status,
				"contents", contents, "dateTime", Store.now().substring(0, 16)));
	}

	static void schedule(Store s, int my, int patient, String title, String date, String part, String remark, boolean remind, int type) {
		s.add("schedules", obj("scheduleId", s.id(), "ownerUid", my, "patientId", patient, "title", title, "dateTime", date,
				"partTime", part, "remark", remark, "remind", remind, "type", type));
	}

	static void checkCode(Store s, String mobile, String code) {
		if (!code.equals(s.codes.get(mobile))) throw fail("验证码错误");
		s.codes.remove(mobile);
	}

	static JsonObject upload(Req q, String key) {
		q.me();
		if (q.files.isEmpty()) throw fail("请选择要上传的文件");
		Api.Upload f = q.files.get(0);
		String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : "";
		String path = "/files/up/" + q.s.id() + ext;
		q.s.files.put(path, f.data);
		return obj(key, StubServer.BASE + path);
	}

	static {
		// user
		r("user/getValidateCode", q -> {
			String m = q.need("请填写手机号", "mobile");
			if (!m.matches("1\\d{10}")) throw fail("请正确填写手机号");
			int type = q.i(1, "type");
			if (type == 1 && q.s.userByMobile(m) != null) throw fail("该手机号已注册");
			if (type == 2 && q.s.userByMobile(m) == null) throw fail("该手机号未注册");
			String code = String.format("%06d", RND.nextInt(1000000));
			q.s.codes.put(m, code);
			System.out.println("[stub-server] validation code for " + m + ": " + code);
			q.msg = "验证码已发送";
			return null;
		});
		r("user/register", q -> {
			String m = q.need("请填写手机号", "mobile"), pw = q.need("请填写密码", "password"), code = q.need("请填写验证码", "code");
			if (q.s.userByMobile(m) != null) throw fail("该手机号已注册");
			checkCode(q.s, m, code);
			if (pw.length() < 6) throw fail("密码至少6位");
			JsonObject u = obj("uid", q.s.id(), "mobile", m, "password", pw, "userType", q.i(2, "userType"), "nickname", m,
					"realname", "", "sex", 1, "headUrl", "", "loginTimes", 1, "checkStatus", 0, "workStatus", 1, "vipPrice", 0,
					"inviteCode", q.get("inviteCode"));
			q.s.newToken(u);
			q.s.add("users", u);
			q.msg = "注册成功";
			return q.s.userJson(u, u);
		});
		r("user/login", q -> {
			String m = q.need("请填写手机号", "mobile"), pw = q.need("请填写密码", "password");
			JsonObject u = q.s.userByMobile(m);
			if (u == null || !s(u, "password").equals(pw)) throw fail("手机号或密码错误");
			if (q.get("type") != null && q.i(0, "type") != i(u, "userType")) throw fail("该账号不是老师账号");
			u.addProperty("loginTimes", i(u, "loginTimes") + 1);
			q.s.newToken(u);
			q.msg = "登录成功";
			return q.s.userJson(u, u);
		});
		r("user/resetPassword", q -> {
			String m = q.need("请填写手机号", "mobile"), code = q.need("请填写验证码", "validateCode", "code");
			String pw = q.need("请填写新密码", "password");
			JsonObject u = q.s.userByMobile(m);
			if (u == null) throw fail("该手机号未注册");
			checkCode(q.s, m, code);
			if (pw.length() < 6) throw fail("密码至少6位");
			u.addProperty("password", pw);
			q.msg = "密码已重置，请重新登录";
			return null;
		});
		r("user/updatePassword", q -> {
			JsonObject me = q.me();
			String old = q.need("请填写原密码", "oldPassword"), pw = q.need("请填写新密码", "newPassword");
			if (!s(me, "password").equals(old)) throw fail("原密码错误");
			if (pw.length() < 6) throw fail("密码至少6位");
			me.addProperty("password", pw);
			q.msg = "密码已修改";
			return null;
		});
		r("user/completeDoctorInfo", q -> {
			JsonObject me = q.me();
			if ("".equals(q.get("realname"))) throw fail("请填写真实姓名");
			for (String k : new String[]{"realname", "city", "office", "jobTitle", "practisingNo", "credentialsNo",
					"practisingPic", "headUrl", "ability", "honor"})
				if (q.get(k) != null) me.addProperty(k, q.get(k));
			if (q.get("sex") != null) me.addProperty("sex", q.i(1, "sex"));
			q.msg = "资料已保存";
			return q.s.userJson(me, me);
		});
		r("user/saveHonor", q -> {
			JsonObject me = q.me();
			for (String k : new String[]{"ability", "honor"}) if (q.get(k) != null) me.addProperty(k, q.get(k));
			q.msg = "保存成功";
			return q.s.userJson(me, me);
		});
		r("user/info", q -> {
			JsonObject me = q.me(), u = q.s.userByMobile(q.get("uid"));
			if (u == null) u = q.s.user(q.i(0, "uid"));
			if (u == null) throw fail("用户不存在");
			return q.s.userJson(u, me);
		});
		r("user/profile", q -> q.s.userJson(q.me(), q.me()));
		r("user/updateWorkStatus", q -> {
			int st = q.i(0, "workStatus");
			if (st < 1 || st > 3) throw fail("工作状态不正确");
			q.me().addProperty("workStatus", st);
			return workbench(q.s, q.my());
		});
		r("user/getWorkbenchData", q -> workbench(q.s, q.my()));
		r("user/feedback", q -> {
			int my = q.my();
			String c = q.need("请填写反馈内容", "content", "contents");
			q.s.add("feedback", obj("id", q.s.id(), "uid", my, "content", c, "createTime", Store.now()));
			q.msg = "感谢您的反馈";
			return null;
		});
		r("user/vip/getMyVipPrice", q -> obj("price", Store.d(q.me(), "vipPrice")));
		r("user/vip/setPrice", q -> {
			JsonObject me = q.me();
			double price;
			try {
				price = Double.parseDouble(q.need("请填写价格", "price"));
			} catch (NumberFormatException e) {
				throw fail("价格格式不正确");
			}
			if (price < 0 || price > 5000) throw fail("价格须在0到5000元之间");
			me.addProperty("vipPrice", price);
			q.msg = "价格设置成功";
			return obj("price", price);
		});
		r("user/vip/getPriceTemplateList", q -> {
			double mine = Store.d(q.me(), "vipPrice");
			JsonArray a = new JsonArray();
			for (JsonObject t : q.s.t("templates"))
				a.add(obj("id", i(t, "id"), "jobTitle", s(t, "jobTitle"), "price", Store.d(t, "price"),
						"choose", Store.d(t, "price") == mine));
			return a;
		});
		r("user/vip/getVipApplyPatient", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("vipApplies"), "createTime"))
				if (i(o, "teacherUid") == my && i(o, "status") == 0) {
					JsonObject u = q.s.user(i(o, "patientUid"));
					l.add(obj("vipApplyId", i(o, "vipApplyId"), "uid", i(u, "uid"), "realname", s(u, "realname"),
							"headUrl", s(u, "headUrl"), "month", i(o, "month"), "hcoin", i(o, "hcoin"), "createTime", s(o, "createTime")));
				}
			return page(l, q);
		});
		r("user/vip/disposeApply", q -> {
			int my = q.my(), st = q.i(0, "status");
			JsonObject o = mine(q.s, "vipApplies", "vipApplyId", q.i(0, "vipApplyId"), my, "teacherUid", "会员申请不存在");
			if (i(o, "status") != 0) throw fail("该申请已处理");
			if (st != 1 && st != 2) throw fail("处理状态不正确");
			o.addProperty("status", st);
			if (st == 1) {
				q.s.add("vips", obj("teacherUid", my, "patientUid", i(o, "patientUid"), "month", i(o, "month"), "startDate", Store.today()));
				q.s.makeFriends(my, i(o, "patientUid"));
			}
			q.msg = st == 1 ? "已同意会员申请" : "已拒绝会员申请";
			return null;
		});

		// relationship
		r("relationship/getFriends", q -> {
			JsonObject me = q.me();
			int type = q.i(0, "userType");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject u : q.s.friendsOf(q.my())) if (type == 0 || i(u, "userType") == type) l.add(q.s.userJson(u, me));
			l.sort(Comparator.comparingInt(o -> i(o, "uid")));
			return page(l, q);
		});
		r("relationship/getWaitToConfirmList", q -> {
			JsonObject me = q.me();
			int my = q.my(), ftype = q.i(0, "ftype");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("requests"), "createTime"))
				if (i(o, "toUid") == my && i(o, "status") == 0 && (ftype == 0 || i(o, "ftype") == ftype)) {
					JsonObject u = q.s.userJson(q.s.user(i(o, "fromUid")), me);
					u.addProperty("requestId", i(o, "requestId"));
					u.addProperty("ftype", i(o, "ftype"));
					u.addProperty("recommender", name(q.s, i(o, "recommenderUid")));
					u.addProperty("createTime", s(o, "createTime"));
					l.add(u);
				}
			return page(l, q);
		});
		r("relationship/getWaitToConfirmCount", q -> {
			int my = q.my();
			int[] n = new int[4];
			for (JsonObject o : q.s.t("requests")) if (i(o, "toUid") == my && i(o, "status") == 0) n[i(o, "ftype") & 3]++;
			return obj("selfCount", n[1], "recommendCount", n[2], "doctorCount", n[3]);
		});
		r("relationship/applyFriend", q -> {
			int my = q.my(), to = q.i(0, "friendUid", "uid");
			if (q.s.user(to) == null) throw fail("用户不存在");
			if (to == my) throw fail("不能添加自己为好友");
			if (q.s.isFriend(my, to)) throw fail("你们已经是好友了");
			for (JsonObject o : q.s.t("requests"))
				if (i(o, "status") == 0 && i(o, "fromUid") == to && i(o, "toUid") == my) {
					o.addProperty("status", 1);
					q.s.makeFriends(my, to);
					q.msg = "已添加为好友";
					return null;
				} else if (i(o, "status") == 0 && i(o, "fromUid") == my && i(o, "toUid") == to) {
					q.msg = "好友申请已发送，请等待对方确认";
					return null;
				}
			// ftype 1 is the applicant's own request: a teacher's reaches the other side as a new teacher (3)
			int ftype = q.i(1, "ftype") == 1 && i(q.me(), "userType") == 2 ? 3 : q.i(1, "ftype");
			q.s.add("requests", obj("requestId", q.s.id(), "fromUid", my, "toUid", to, "ftype", ftype, "status", 0,
					"createTime", Store.now()));
			q.msg = "好友申请已发送";
			return null;
		});
		r("relationship/checkFriend", q -> {
			int my = q.my(), from = q.i(0, "uid"), st = q.i(0, "status");
			if (st != 1 && st != 2) throw fail("处理状态不正确");
			for (JsonObject o : q.s.t("requests"))
				if (i(o, "status") == 0 && i(o, "fromUid") == from && i(o, "toUid") == my) {
					o.addProperty("status", st);
					if (st == 1) q.s.makeFriends(my, from);
					q.msg = st == 1 ? "已添加为好友" : "已忽略";
					return null;
				}
			throw fail("该好友申请不存在或已处理");
		});
		r("relationship/remove", q -> {
			int my = q.my(), uid = q.i(0, "uid");
			if (!q.s.isFriend(my, uid)) throw fail("对方不是你的好友");
			for (JsonObject f : q.s.t("friends"))
				if (i(f, "a") == my && i(f, "b") == uid || i(f, "a") == uid && i(f, "b") == my) q.s.remove("friends", f);
			q.msg = "已删除";
			return null;
		});
		r("relationship/addAttention", q -> {
			int my = q.my(), uid = q.i(0, "uid");
			if (q.s.user(uid) == null) throw fail("用户不存在");
			if (q.s.attention(my, uid) == null) q.s.add("attentions", obj("uid", my, "target", uid));
			q.msg = "关注成功";
			return null;
		});
		r("relationship/removeAttention", q -> {
			JsonObject a = q.s.attention(q.my(), q.i(0, "uid"));
			if (a == null) throw fail("你还没有关注对方");
			q.s.remove("attentions", a);
			q.msg = "已取消关注";
			return null;
		});
		r("relationship/isVipRelation", q -> obj("vip", q.s.vip(q.my(), q.i(0, "targetUid", "uid")) != null));
		r("relationship/getVipPatients", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject v : q.s.t("vips"))
				if (i(v, "teacherUid") == my) {
					JsonObject u = q.s.user(i(v, "patientUid"));
					l.add(obj("uid", i(u, "uid"), "realname", s(u, "realname"), "headUrl", s(u, "headUrl"),
							"month", i(v, "month"), "startDate", s(v, "startDate")));
				}
			return page(l, q);
		});

		// schedule
		r("schedule/list", q -> {
			int my = q.my();
			String d = date(q, "请选择日期");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : q.s.t("schedules"))
				if (i(o, "ownerUid") == my && s(o, "dateTime").equals(d)) l.add(scheduleJson(q.s, o));
			l.sort(Comparator.comparing(o -> s(o, "partTime")));
			return page(l, q);
		});
		r("schedule/getMonthScheduleCount", q -> {
			int my = q.my();
			String month = q.need("请选择月份", "month");
			Map<String, Integer> days = new TreeMap<>();
			for (JsonObject o : q.s.t("schedules"))
				if (i(o, "ownerUid") == my && s(o, "dateTime").startsWith(month)) days.merge(s(o, "dateTime"), 1, Integer::sum);
			JsonArray a = new JsonArray();
			days.forEach((d, n) -> a.add(obj("date", d, "count", n)));
			return a;
		});
		r("schedule/detail", q -> scheduleJson(q.s, mine(q.s, "schedules", "scheduleId", q.i(0, "scheduleId"), q.my(), "ownerUid", "日程不存在")));
		r("schedule/remove", q -> {
			q.s.remove("schedules", mine(q.s, "schedules", "scheduleId", q.i(0, "scheduleId"), q.my(), "ownerUid", "日程不存在"));
			q.msg = "日程已取消";
			return null;
		});
		r("schedule/save", q -> {
			int my = q.my(), patient = q.i(0, "patientId", "uid");
			String title = q.need("请填写标题", "title"), d = date(q, "请选择日期"), part = q.need("请选择时间段", "partTime", "time");
			if (patient != 0 && q.s.user(patient) == null) throw fail("学生不存在");
			int id = q.i(0, "scheduleId");
			if (id != 0) q.s.remove("schedules", mine(q.s, "schedules", "scheduleId", id, my, "ownerUid", "日程不存在"));
			else id = q.s.id();
			JsonObject o = obj("scheduleId", id, "ownerUid", my, "patientId", patient, "title", title, "dateTime", d,
					"partTime", part, "remark", q.get("remark"), "remind", q.bool("isRemind", "remind"), "type", 1);
			q.s.add("schedules", o);
			q.msg = "日程已保存";
			return scheduleJson(q.s, o);
		});
		r("schedule/tipsUserlist", q -> {
			int my = q.my();
			Map<Integer, JsonObject> by = new LinkedHashMap<>();
			List<JsonObject> tips = newest(q.s.t("tips"), "dateTime");
			for (JsonObject o : tips)
				if (i(o, "ownerUid") == my) {
					int p = i(o, "patientId");
					JsonObject u = q.s.user(p), e = by.get(p);
					if (e == null) by.put(p, e = obj("uid", p, "linkmanUid", p, "realname", s(u, "realname"), "headUrl",
							s(u, "headUrl"), "scheduleId", i(o, "scheduleId"), "tipCount", 0, "sureorno", true));
					e.addProperty("tipCount", i(e, "tipCount") + 1);
					if (i(o, "readStatus") != 2) e.addProperty("sureorno", false);
				}
			for (JsonObject e : by.values()) e.addProperty("totalCount", by.size());
			return page(new ArrayList<>(by.values()), q);
		});
		r("schedule/userTipslist", q -> {
			int my = q.my(), uid = q.i(0, "uid", "patientId");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("tips"), "dateTime"))
				if (i(o, "ownerUid") == my && i(o, "patientId") == uid) l.add(tipJson(q.s, o));
			return page(l, q);
		});
		r("schedule/userTipsDetail", q -> tipJson(q.s, mine(q.s, "tips", "scheduleId", q.i(0, "scheduleId", "tipsId"), q.my(), "ownerUid", "提醒不存在")));
		r("schedule/removeTips", q -> {
			q.s.remove("tips", mine(q.s, "tips", "scheduleId", q.i(0, "scheduleId", "tipsId"), q.my(), "ownerUid", "提醒不存在"));
			q.msg = "提醒已取消";
			return null;
		});
		r("schedule/saveTips", q -> {
			int my = q.my(), patient = q.i(0, "patientId", "uid");
			if (q.s.user(patient) == null) throw fail("请选择学生");
			String title = q.need("请填写提醒事项", "title"), d = date(q, "请选择日期"), part = q.need("请选择时间段", "partTime");
			String per = q.get("period", "periodType");
			int period = per == null || per.isEmpty() ? 0 : Arrays.asList(PERIODS).indexOf(per);
			if (period < 0) period = q.i(0, "period", "periodType");
			int id = q.i(0, "tipsId", "scheduleId");
			if (id != 0) q.s.remove("tips", mine(q.s, "tips", "scheduleId", id, my, "ownerUid", "提醒不存在"));
			else id = q.s.id();
			JsonObject o = obj("scheduleId", id, "ownerUid", my, "patientId", patient, "title", title, "dateTime", d,
					"partTime", part, "periodType", period, "times", q.i(1, "times"), "remark", q.get("remark"),
					"remind", q.bool("isRemind", "remind"), "readStatus", 1, "status", 1);
			q.s.add("tips", o);
			q.msg = "提醒已保存";
			return tipJson(q.s, o);
		});

		// patientbook (homework) and patientvisit (follow-up records)
		r("patientbook/list", q -> {
			int my = q.my(), uid = q.i(0, "uid", "patientUid");
			String kw = q.get("keywords");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("patientbooks"), "createTime"))
				if (i(o, "teacherUid") == my && i(o, "patientUid") == uid
						&& (kw == null || s(o, "title").contains(kw) || s(o, "contents").contains(kw)))
					l.add(obj("patientBookId", i(o, "patientBookId"), "title", s(o, "title"), "content", s(o, "contents"),
							"createTime", s(o, "createTime"), "hasCheck", b(o, "hasCheck")));
			return page(l, q);
		});
		r("patientbook/savePatientBook", q -> {
			int my = q.my(), uid = q.i(0, "patientUid", "uid");
			String title = q.need("请填写作业标题", "title"), contents = q.need("请填写作业内容", "contents");
			if (title.length() > 20) throw fail("标题不能超过20个字");
			if (q.s.user(uid) == null) throw fail("学生不存在");
			int id = q.i(0, "patientBookId");
			JsonObject o;
			if (id != 0) o = mine(q.s, "patientbooks", "patientBookId", id, my, "teacherUid", "作业不存在");
			else q.s.add("patientbooks", o = obj("patientBookId", q.s.id(), "teacherUid", my, "patientUid", uid,
					"createTime", Store.now(), "itemList", new JsonArray(), "hasCheck", false));
			o.addProperty("title", title);
			o.addProperty("contents", contents);
			q.msg = "保存成功";
			return bookJson(o);
		});
		r("patientbook/getPatientBookDetails", q -> bookJson(mine(q.s, "patientbooks", "patientBookId", q.i(0, "patientBookId"), q.my(), "teacherUid", "作业不存在")));
		r("patientbook/checkPatientBook", q -> {
			JsonObject o = mine(q.s, "patientbooks", "patientBookId", q.i(0, "patientBookId"), q.my(), "teacherUid", "作业不存在");
			String c = q.get("checkContents"), v = q.get("checkVoiceUrl");
			if ((c == null || c.isEmpty()) && (v == null || v.isEmpty())) throw fail("请填写批改内容");
			o.addProperty("checkContents", c == null ? "" : c);
			o.addProperty("checkVoiceUrl", v == null ? "" : v);
			o.addProperty("checkTime", Store.now());
			o.addProperty("hasCheck", true);
			q.msg = "批改成功";
			return null;
		});
		r("patientvisit/list", q -> {
			int my = q.my(), uid = q.i(0, "patientUid", "uid");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("visits"), "createTime"))
				if (i(o, "teacherUid") == my && i(o, "patientUid") == uid) {
					JsonObject j = obj("itemId", i(o, "itemId"), "contents", s(o, "contents"), "createTime", s(o, "createTime"));
					if (!s(o, "picUrl").isEmpty()) j.addProperty("picUrl", s(o, "picUrl"));
					l.add(j);
				}
			return page(l, q);
		});
		r("patientvisit/save", q -> {
			int my = q.my(), uid = q.i(0, "patientUid", "uid");
			if (q.s.user(uid) == null) throw fail("学生不存在");
			String c = q.get("contents"), pic = q.get("picUrl");
			if ((c == null || c.isEmpty()) && (pic == null || pic.isEmpty())) throw fail("请填写回访内容或添加图片");
			q.s.add("visits", obj("itemId", q.s.id(), "teacherUid", my, "patientUid", uid, "contents", c, "picUrl", pic,
					"createTime", Store.now()));
			q.msg = "保存成功";
			return null;
		});
		r("patientvisit/remove", q -> {
			q.s.remove("visits", mine(q.s, "visits", "itemId", q.i(0, "itemId"), q.my(), "teacherUid", "记录不存在"));
			q.msg = "删除成功";
			return null;
		});

		// invite (joint teaching)
		r("invite/list", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("invites"), "createTime")) if (i(o, "toUid") == my) l.add(inviteJson(q.s, o, true));
			return page(l, q);
		});
		r("invite/myInvitelist", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("invites"), "createTime")) if (i(o, "fromUid") == my) l.add(inviteJson(q.s, o, false));
			return page(l, q);
		});
		r("invite/updateReadStatus", q -> {
			mine(q.s, "invites", "doctorInviteId", q.i(0, "doctorInviteId"), q.my(), "toUid", "邀请不存在").addProperty("readStatus", 1);
			return null;
		});
		r("invite/dispose", q -> {
			int my = q.my(), st = q.i(0, "status");
			JsonObject o = mine(q.s, "invites", "doctorInviteId", q.i(0, "doctorInviteId"), my, "toUid", "邀请不存在");
			if (i(o, "status") != 0) throw fail("该邀请已处理");
			if (st != 1 && st != 2) throw fail("处理状态不正确");
			o.addProperty("status", st);
			o.addProperty("readStatus", 1);
			if (st == 2) o.addProperty("rejectNote", q.get("rejectNote") == null ? "" : q.get("rejectNote"));
			else schedule(q.s, my, i(o, "patientUid"), "联合教学", s(o, "dateTime"), s(o, "sectionTime"),
					name(q.s, i(o, "fromUid")) + "老师邀请的联合教学", true, 3);
			q.msg = st == 1 ? "已接受邀请" : "已婉拒邀请";
			return inviteJson(q.s, o, true);
		});
		r("invite/send", q -> {
			int my = q.my();
			JsonObject res = mine(q.s, "reservations", "reservationId", q.i(0, "reservationId"), my, "teacherUid", "预约不存在");
			String uids = q.need("请选择邀请的老师", "doctorIds", "uids", "friendUid", "uid");
			JsonObject slot = res.getAsJsonArray("dates").get(0).getAsJsonObject();
			String d = q.get("dateTime") != null ? q.get("dateTime") : s(slot, "dateTime");
			String sec = q.get("sectionTime") != null ? q.get("sectionTime") : s(slot, "sectionTime");
			List<String> names = new ArrayList<>();
			for (String u : uids.split("[,;\\s]+")) {
				JsonObject t = q.s.user(Integer.parseInt(u));
				if (t == null || i(t, "userType") != 2) throw fail("只能邀请老师");
				q.s.add("invites", obj("doctorInviteId", q.s.id(), "fromUid", my, "toUid", i(t, "uid"), "patientUid",
						i(res, "patientUid"), "dateTime", d, "partTime", sec, "sectionTime", sec, "status", 0, "readStatus", 0,
						"createTime", Store.now()));
				names.add(s(t, "realname"));
			}
			record(q.s, my, i(res, "reservationId"), 3, "邀请" + String.join("、", names) + "老师联合辅导" + name(q.s, i(res, "patientUid")));
			q.msg = "邀请已发送";
			return null;
		});

		// reservation (students' appointment requests)
		r("reservation/list", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("reservations"), "createTime"))
				if (i(o, "teacherUid") == my && i(o, "status") == 0) l.add(reservationJson(q.s, o, my));
			return page(l, q);
		});
		r("reservation/recordList", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("records"), "dateTime"))
				if (i(o, "teacherUid") == my)
					l.add(obj("reservationId", i(o, "reservationId"), "status", i(o, "status"), "contents", s(o, "contents"), "dateTime", s(o, "dateTime")));
			return page(l, q);
		});
		r("reservation/confirm", q -> {
			int my = q.my();
			JsonObject o = mine(q.s, "reservations", "reservationId", q.i(0, "reservationId"), my, "teacherUid", "预约不存在");
			if (i(o, "status") != 0) throw fail("该预约已处理");
			JsonObject slot = o.getAsJsonArray("dates").get(0).getAsJsonObject();
			String d = q.get("dateTime") != null ? q.get("dateTime") : s(slot, "dateTime");
			String sec = q.get("sectionTime", "partTime") != null ? q.get("sectionTime", "partTime") : s(slot, "sectionTime");
			o.addProperty("status", 1);
			String who = name(q.s, i(o, "patientUid"));
			schedule(q.s, my, i(o, "patientUid"), "预约辅导", d, sec, s(o, "description"), true, 2);
			record(q.s, my, i(o, "reservationId"), 1, "已确认" + who + "的预约：" + d + " " + sec);
			q.msg = "预约已确认";
			return null;
		});
		r("reservation/refuse", q -> {
			int my = q.my();
			JsonObject o = mine(q.s, "reservations", "reservationId", q.i(0, "reservationId"), my, "teacherUid", "预约不存在");
			if (i(o, "status") != 0) throw fail("该预约已处理");
			String note = q.get("reason", "rejectNote") == null ? "" : q.get("reason", "rejectNote");
			o.addProperty("status", 2);
			o.addProperty("rejectNote", note);
			record(q.s, my, i(o, "reservationId"), 2, "已婉拒" + name(q.s, i(o, "patientUid")) + "的预约" + (note.isEmpty() ? "" : "：" + note));
			q.msg = "已婉拒预约";
			return null;
		});
		r("reservation/recommendDoctor", q -> {
			int my = q.my(), to = q.i(0, "recommendUid");
			JsonObject o = mine(q.s, "reservations", "reservationId", q.i(0, "reservationId"), my, "teacherUid", "预约不存在");
			JsonObject t = q.s.user(to);
			if (t == null || i(t, "userType") != 2) throw fail("请选择推荐的老师");
			if (i(o, "status") != 0) throw fail("该预约已处理");
			o.addProperty("teacherUid", to);
			o.addProperty("recommenderUid", my);
			q.msg = "已推荐给" + s(t, "realname") + "老师";
			return null;
		});

		// notice, purse
		r("notice/list", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("notices"), "createTime"))
				if (noticeFor(o, my)) l.add(obj("noticeId", i(o, "noticeId"), "title", s(o, "title"), "contents", s(o, "contents"),
						"createTime", s(o, "createTime"), "readStatus", readBy(o, my) ? 1 : 0));
			return page(l, q);
		});
		r("notice/updateReadStatus", q -> {
			int my = q.my();
			JsonObject o = q.s.find("notices", "noticeId", q.i(0, "noticeId"));
			if (o == null || !noticeFor(o, my)) throw fail("消息不存在");
			if (!readBy(o, my)) o.getAsJsonArray("readBy").add(my);
			return null;
		});
		r("purse/jifenRecordList", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("jifen"), "createTime"))
				if (i(o, "uid") == my) l.add(obj("id", i(o, "id"), "fromUser", s(o, "fromUser"), "jifen", i(o, "jifen"),
						"note", s(o, "note"), "createTime", s(o, "createTime")));
			return page(l, q);
		});
		r("purse/bannerRecordList", q -> {
			int my = q.my();
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("banners"), "createTime"))
				if (i(o, "uid") == my) l.add(obj("id", i(o, "id"), "fromUser", s(o, "fromUser"), "amount", i(o, "amount"),
						"note", s(o, "note"), "createTime", s(o, "createTime")));
			return page(l, q);
		});
		r("purse/exchange", q -> {
			int my = q.my(), n = q.i(0, "jifen", "amount");
			if (n <= 0) throw fail("请填写兑换的积分");
			int have = q.s.sum("jifen", my, "jifen", null);
			if (n > have) throw fail("积分不足");
			String note = q.get("note");
			q.s.add("jifen", obj("id", q.s.id(), "uid", my, "fromUser", "积分兑换", "jifen", -n,
					"note", note == null || note.isEmpty() ? "积分兑换" : note, "createTime", Store.now()));
			q.msg = "兑换成功";
			return new JsonPrimitive(have - n);
		});

		// health (articles), param
		r("health/list", q -> {
			JsonObject me = q.me();
			int uid = q.i(0, "uid"), seen = i(me, "articleSeen");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : newest(q.s.t("articles"), "createTime"))
				if (uid == 0 || i(o, "uid") == uid) {
					l.add(articleJson(q.s, o));
					seen = Math.max(seen, i(o, "healthArticleId"));
				}
			me.addProperty("articleSeen", seen);
			return page(l, q);
		});
		r("health/hasNewArticle", q -> {
			JsonObject me = q.me();
			boolean has = false;
			for (JsonObject o : q.s.t("articles"))
				has |= i(o, "uid") != i(me, "uid") && i(o, "healthArticleId") > i(me, "articleSeen");
			return obj("hasNewArticle", has);
		});
		r("health/publishArticle", q -> {
			int my = q.my();
			String title = q.need("请填写标题", "title"), c = q.need("请填写内容", "contents");
			if (title.length() > 30) throw fail("标题不能超过30个字");
			JsonObject o = obj("healthArticleId", q.s.id(), "uid", my, "title", title, "contents", c, "createTime", Store.now());
			q.s.add("articles", o);
			q.msg = "发表成功";
			return articleJson(q.s, o);
		});
		r("health/remove", q -> {
			int my = q.my();
			JsonObject o = q.s.find("articles", "healthArticleId", q.i(0, "healthArticleId"));
			if (o == null) throw fail("文章不存在");
			if (i(o, "uid") != my) throw fail("只能删除自己的文章");
			q.s.remove("articles", o);
			q.msg = "删除成功";
			return null;
		});
		r("param/getAgreement", q -> obj("title", "微学用户服务协议", "contents", q.s.db.get("agreement").getAsString()));
		r("param/getOfficeList", q -> {
			int pid = q.i(-1, "pid");
			JsonArray a = new JsonArray();
			for (JsonObject o : q.s.t("offices")) if (i(o, "pid") == pid) a.add(o);
			return a;
		});
		r("param/getJobList", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject o : q.s.t("jobs")) a.add(o);
			return a;
		});
		r("param/getFaqList", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject o : q.s.t("faqs")) a.add(o);
			return a;
		});

		// image
		r("image/uploadImage", q -> upload(q, "picUrl"));
		r("image/uploadVoice", q -> upload(q, "voiceUrl"));
	}
}
