// Stand-in for the app's server (stubs/server); see the class comment below.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (part of stubs/server): what it holds while it runs and its answer
 * to every code the app posts to /mishu. Users, bound phones and sent verification codes, friends
 * and friend requests, follows, groups with members and notes, topics with replies, photos,
 * voices, and click and listen records live in memory; the operators' content (subscription
 * channels and items, adverts, rings, the app version, weather and places) comes from the data
 * file. Every reply carries Recode (1 = success) and Remsg. URLs kept as "/files/..." are given
 * out as full URLs on the address the app called.
 */
final class Codes {
	/** How long a verification code stays valid. */
	static final long CODE_LIFETIME = 5 * 60 * 1000L;

	static final class User {
		int id, sex;
		String code, pwd, imei = "", telType = "", phone = "", nick, desc = "";
		double lat, lng;
		long regTime, loginTime;
	}

	static final class Photo {
		int id, userId;
		String name, path;
	}

	static final class Voice {
		int id, userId, model;
		String name, path, modelName;
		boolean shared;
		long time;
	}

	static final class Group {
		int id, creator;
		String code, name = "群聊";
		long created;
		Set<Integer> members = new LinkedHashSet<>();
		Map<Integer, String> notes = new HashMap<>();
	}

	static final class Topic {
		int id, groupId, creator;
		String title, content, time;
		List<Reply> replies = new ArrayList<>();
	}

	static final class Reply {
		int userId;
		String text;
		long time;
	}

	static final class Sent {
		String code;
		int userId;
		long expires;
	}

	private final Map<String, Object> data;
	private final Random random = new Random();
	private final Map<Integer, User> users = new TreeMap<>();
	private final Map<String, Sent> sent = new HashMap<>(); // "bind:phone", "find:phone", "unbind:phone"
	private final Map<String, String> lastCode = new HashMap<>(); // phone -> last code sent
	private final Set<Integer> recovered = new HashSet<>(); // passed 008 type 2, may set a password
	private final Set<String> friends = new HashSet<>(); // "small:big"
	private final Map<Integer, Set<Integer>> requests = new HashMap<>(); // to -> from
	private final Map<Integer, Set<Integer>> follows = new HashMap<>(); // follower -> followed
	private final Map<Integer, Group> groups = new TreeMap<>();
	private final Map<Integer, Topic> topics = new TreeMap<>();
	private final Map<Integer, Photo> photos = new TreeMap<>();
	private final Map<Integer, Voice> voices = new TreeMap<>();
	private final List<String[]> clicks = new ArrayList<>(); // user, order id, time
	private final List<String[]> listens = new ArrayList<>(); // user, speech id, time
	final Map<String, byte[]> files = new HashMap<>(); // uploads by stored name
	private int userSeq, groupSeq, topicSeq, photoSeq, voiceSeq;

	Codes(Map<String, Object> data) {
		this.data = data;
		for (Map<String, Object> r : list("rings")) {
			voiceSeq = Math.max(voiceSeq, num(r.get("id"), 0)); // uploaded voices follow the rings
		}
	}

	// ---- helpers ----

	static String str(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
			return String.valueOf(((Double) o).longValue());
		}
		return o.toString().trim();
	}

	static int num(Object o, int def) {
		try {
			return (int) Double.parseDouble(str(o));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double dbl(Object o) {
		try {
			return Double.parseDouble(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	static Map<String, Object> reply(int recode, String msg, Object... kv) {
		Map<String, Object> m = obj("Recode", recode, "Remsg", msg);
		m.putAll(obj(kv));
		return m;
	}

	static String time(String pattern, long t) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> list(String key) {
		Object v = data.get(key);
		List<Map<String, Object>> l = new ArrayList<>();
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				l.add((Map<String, Object>) o);
			}
		}
		return l;
	}

	/** A "/files/..." path as a full URL on the address the app called; other values as they are. */
	private static String url(String base, Object path) {
		String p = str(path);
		return p.startsWith("/") ? base + p : p;
	}

	/** One page (CurrentPage from 1) of a list. */
	private static <T> List<T> page(List<T> all, Map<String, Object> req) {
		int size = num(req.get("PageSize"), all.size());
		int cur = Math.max(1, num(req.get("CurrentPage"), 1));
		if (size <= 0) {
			return all;
		}
		int from = Math.min(all.size(), (cur - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private User user(Object id) {
		return users.get(num(id, -1));
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (!phone.isEmpty() && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private String avatar(User u, String base) {
		String pic = "";
		for (Photo p : photos.values()) {
			if (p.userId == u.id) {
				pic = url(base, p.path); // the newest photo is the avatar
			}
		}
		return pic;
	}

	private Map<String, Object> person(User u, String base) {
		return obj("USERID", u.id, "USERCODE", u.code, "USERNICK", u.nick, "USERDESC", u.desc,
				"USERPIC", avatar(u, base), "LASTLOGINTIME", time("yyyy-MM-dd HH:mm:ss", u.loginTime),
				"LASTLOGINLONGITUDE", String.valueOf(u.lng), "LASTLOGINLATITUDE", String.valueOf(u.lat));
	}

	private List<Integer> ids(Object csv) {
		List<Integer> l = new ArrayList<>();
		for (String s : str(csv).split(",")) {
			int id = num(s, -1);
			if (users.containsKey(id) && !l.contains(id)) {
				l.add(id);
			}
		}
		return l;
	}

	private static String pair(int a, int b) {
		return Math.min(a, b) + ":" + Math.max(a, b);
	}

	/** Keeps a new 6-digit code for the phone and prints it, in place of the SMS. */
	private void send(String purpose, String phone, int userId) {
		Sent s = new Sent();
		s.code = String.format("%06d", random.nextInt(1000000));
		s.userId = userId;
		s.expires = System.currentTimeMillis() + CODE_LIFETIME;
		sent.put(purpose + ":" + phone, s);
		lastCode.put(phone, s.code);
		System.out.println("[mishu-server] 短信验证码 " + s.code + " -> " + phone + " (" + purpose + ", 用户 "
				+ userId + ")");
	}

	/** 0 = right and valid (and used up), 1 = wrong or none, 2 = expired. */
	private int check(String purpose, String phone, int userId, String code) {
		Sent s = sent.get(purpose + ":" + phone);
		if (s == null || s.userId != userId || !s.code.equals(code)) {
			return 1;
		}
		if (System.currentTimeMillis() > s.expires) {
			return 2;
		}
		sent.remove(purpose + ":" + phone);
		return 0;
	}

	synchronized String codeFor(String phone) {
		return lastCode.get(phone);
	}

	synchronized void expireCodes() {
		for (Sent s : sent.values()) {
			s.expires = 0;
		}
	}

	/** A posted time like "2015-6-9 8:5" or "2015-06-09 08:05" as "yyyy/MM/dd HH:mm". */
	private static String topicTime(String posted) {
		Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)").matcher(posted);
		if (!m.find()) {
			return posted;
		}
		return String.format("%04d/%02d/%02d %02d:%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
				Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
	}

	// ---- the codes ----

	synchronized Map<String, Object> answer(String code, Map<String, Object> q, String fileName, byte[] file,
			String base) {
		long now = System.currentTimeMillis();
		switch (code) {
		case "001": { // register this device: a new account with its own code and password
			User u = new User();
			u.id = ++userSeq;
			u.code = String.valueOf(10000000 + u.id);
			u.pwd = String.format("%06d", random.nextInt(1000000));
			u.nick = u.code;
			u.imei = str(q.get("USERIMEI"));
			u.telType = str(q.get("USERTELTYPE"));
			u.lng = dbl(q.get("LASTLOGINLONGITUDE"));
			u.lat = dbl(q.get("LASTLOGINLATITUDE"));
			u.regTime = u.loginTime = now;
			users.put(u.id, u);
			return reply(1, "注册成功", "USERID", String.valueOf(u.id), "USERCODE", u.code, "USERPASSWORD", u.pwd);
		}
		case "002": { // log in by account code or bound phone
			String name = str(q.get("USERCODE"));
			User u = byPhone(name);
			for (User v : users.values()) {
				if (v.code.equals(name)) {
					u = v;
				}
			}
			if (u == null) {
				return reply(2, "该用户名不存在");
			}
			if (!u.pwd.equals(str(q.get("USERPASSWORD")))) {
				return reply(3, "密码错误");
			}
			u.imei = str(q.get("USERIMEI"));
			u.lng = dbl(q.get("LASTLOGINLONGITUDE"));
			u.lat = dbl(q.get("LASTLOGINLATITUDE"));
			u.loginTime = now;
			return reply(1, "登录成功", "USERID", String.valueOf(u.id), "USERCODE", u.code);
		}
		case "003": { // send a code to bind a phone
			User u = user(q.get("USERID"));
			String phone = str(q.get("USERTEL"));
			User owner = byPhone(phone);
			if (u == null) {
				return reply(2, "该用户不存在");
			}
			if (owner != null && owner != u) {
				return reply(3, "该号码已绑定");
			}
			if (!u.phone.isEmpty()) {
				return reply(4, "该用户已绑定手机");
			}
			if (phone.isEmpty()) {
				return reply(5, "手机号码为空");
			}
			send("bind", phone, u.id);
			return reply(1, "验证码已发送");
		}
		case "004": { // check the code and bind the phone
			User u = user(q.get("USERID"));
			String phone = str(q.get("USERTEL"));
			int c = check("bind", phone, u == null ? -1 : u.id, str(q.get("USERTELCODE")));
			if (c == 1) {
				return reply(2, "验证码错误");
			}
			if (c == 2) {
				return reply(4, "验证码已超时");
			}
			User owner = byPhone(phone);
			if (owner != null && owner != u) {
				return reply(3, "该号码已绑定");
			}
			u.phone = phone;
			return reply(1, "绑定成功");
		}
		case "006": { // change nickname, signature and gender
			User u = user(q.get("USERID"));
			if (u == null) {
				return reply(2, "用户不存在");
			}
			if (q.containsKey("USERNICK")) {
				u.nick = str(q.get("USERNICK"));
			}
			if (q.containsKey("USERDESC")) {
				u.desc = str(q.get("USERDESC"));
			}
			if (q.containsKey("USERSEX")) {
				u.sex = num(q.get("USERSEX"), 0);
			}
			return reply(1, "修改成功");
		}
		case "008": { // find the password: 1 send a code to the phone, 2 check it, 3 set the new password
			int type = num(q.get("type"), 0);
			String phone = str(q.get("USERTEL"));
			if (type == 1 || type == 2) {
				User u = byPhone(phone);
				if (u == null) {
					return reply(2, "该手机尚未注册", "Userid", "");
				}
				if (type == 1) {
					send("find", phone, u.id);
					return reply(1, "验证码已发送", "Userid", "");
				}
				int c = check("find", phone, u.id, str(q.get("USERTELCODE")));
				if (c == 1) {
					return reply(4, "验证码错误");
				}
				if (c == 2) {
					return reply(6, "验证码已超时");
				}
				recovered.add(u.id);
				return reply(1, "验证成功", "Userid", String.valueOf(u.id));
			}
			if (type == 3) {
				User u = user(q.get("USERID"));
				String pwd = str(q.get("userpassword"));
				if (u == null || !recovered.contains(u.id) || pwd.isEmpty()) {
					return reply(2, "密码设置失败", "Userid", "");
				}
				recovered.remove(u.id);
				u.pwd = pwd;
				return reply(1, "新密码设置成功", "Userid", String.valueOf(u.id));
			}
			return reply(0, "类型错误", "Userid", "");
		}
		case "009": { // change the password (old and new), or send the recovery code again (phone)
			if (q.containsKey("userpassword0")) {
				User u = user(q.get("USERID"));
				String pwd = str(q.get("userpassword"));
				if (u == null || pwd.isEmpty()) {
					return reply(2, "密码设置失败");
				}
				if (!u.pwd.equals(str(q.get("userpassword0")))) {
					return reply(3, "原密码错误");
				}
				u.pwd = pwd;
				return reply(1, "新密码设置成功");
			}
			String phone = str(q.get("USERTEL"));
			User u = byPhone(phone);
			if (u == null) {
				return reply(2, "该用户不存在");
			}
			send("find", phone, u.id);
			return reply(1, "验证码已发送");
		}
		case "010": { // a user's profile with photos and voices
			User u = user(q.get("USERID"));
			if (u == null) {
				return reply(2, "用户不存在");
			}
			List<Object> mp3 = new ArrayList<>();
			for (Voice v : voices.values()) {
				if (v.userId == u.id) {
					mp3.add(obj("SPEECHID", String.valueOf(v.id), "SPEECHNAME", v.name, "SPEECHMODELNAME",
							v.modelName, "SPEECHFILE", url(base, v.path), "addtime",
							time("yyyy-MM-dd HH:mm", v.time)));
				}
			}
			List<Object> pics = new ArrayList<>();
			for (Photo p : photos.values()) {
				if (p.userId == u.id) {
					pics.add(obj("PHOTOID", String.valueOf(p.id), "PHOTONAME", p.name, "PHOTOFILE", url(base, p.path)));
				}
			}
			return reply(1, "", "USERID", String.valueOf(u.id), "USERCODE", u.code, "USERPIC", avatar(u, base),
					"USERNICK", u.nick, "USERSEX", u.sex, "USERDESC", u.desc, "USERTEL", u.phone, "USERTIME", "",
					"IS_TEL", u.phone.isEmpty() ? 0 : 1, "LASTLOGINLATITUDE", String.valueOf(u.lat),
					"LASTLOGINLONGITUDE", String.valueOf(u.lng), "mp3list", mp3, "piclist", pics);
		}
		case "011": { // upload a picture (UpLoadImg): one more photo, and the newest photo is the avatar
			User u = user(q.get("USERID"));
			if (u == null || file == null) {
				return reply(2, "上传失败");
			}
			Photo p = new Photo();
			p.id = ++photoSeq;
			p.userId = u.id;
			p.name = fileName;
			p.path = store("p" + p.id, fileName, file);
			photos.put(p.id, p);
			return reply(1, "上传成功", "PHOTOID", String.valueOf(p.id), "PHOTOFILE", url(base, p.path), "USERPIC",
					url(base, p.path));
		}
		case "014": { // upload a voice (UploadVoice); IS_TOP 1 also puts it in the ring library
			User u = user(q.get("ADDUSERID"));
			if (u == null || file == null) {
				return reply(2, "上传失败");
			}
			Voice v = new Voice();
			v.id = ++voiceSeq;
			v.userId = u.id;
			v.name = str(q.get("SPEECHNAME"));
			v.model = num(q.get("SPEECHMODELLID"), 0);
			v.modelName = str(q.get("SPEECHMODELNAME"));
			v.shared = num(q.get("IS_TOP"), 0) == 1;
			v.time = now;
			v.path = store("v" + v.id, fileName, file);
			voices.put(v.id, v);
			return reply(1, "上传成功", "SPEECHID", String.valueOf(v.id), "SPEECHFILE", url(base, v.path));
		}
		case "012": // the items of a channel or sub-category
		case "050": { // the top items (adverts) of a channel
			int type = num(q.get("TypeID"), -1);
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> o : list("orders")) {
				if ((num(o.get("type"), 0) == type || num(o.get("type2"), 0) == type)
						&& (code.equals("012") || num(o.get("top"), 0) == 1)) {
					l.add(order(o, base, false));
				}
			}
			return reply(1, "", "TotalNum", l.size(), "OrderList", page(l, q));
		}
		case "013": { // one item in full
			Map<String, Object> o = findOrder(num(q.get("OrderID"), -1));
			if (o == null) {
				return reply(2, "没有该订阅");
			}
			Map<String, Object> r = reply(1, "");
			r.putAll(order(o, base, true));
			return r;
		}
		case "052": { // the catalogue: the sub-categories of a channel (0: the channels), each with its items
			int type = num(q.get("TypeID"), 0);
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> t : list("types")) {
				if (num(t.get("parent"), 0) == type) {
					Map<String, Object> g = type(t, base);
					g.put("OrderList", orders(num(t.get("id"), 0), base));
					l.add(g);
				}
			}
			return reply(1, "", "OrderClassList", page(l, q));
		}
		case "053": { // one sub-category's items; DingYueActivity sends the id of its first item here
			int id = num(q.get("TypeID"), -1);
			Map<String, Object> t = findType(id);
			if (t == null && findOrder(id) != null) {
				Map<String, Object> o = findOrder(id);
				t = findType(num(o.get("type2"), 0) != 0 ? num(o.get("type2"), 0) : num(o.get("type"), 0));
			}
			if (t == null) {
				return reply(2, "没有该分类", "TYPENAME", "", "TYPEPIC", "", "OrderList", new ArrayList<>());
			}
			return reply(1, "", "TYPENAME", str(t.get("name")), "TYPEPIC", url(base, t.get("pic")), "OrderList",
					page(orders(num(t.get("id"), 0), base), q));
		}
		case "054": { // a click (subscribe) on an item
			int id = num(q.get("CHLIDID"), -1);
			if (findOrder(id) == null) {
				return reply(2, "没有该订阅");
			}
			clicks.add(new String[] { str(q.get("USERID")), String.valueOf(id), String.valueOf(now) });
			return reply(1, "");
		}
		case "055": { // the subscription channels
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> t : list("types")) {
				if (num(t.get("parent"), 0) == 0) {
					l.add(type(t, base));
				}
			}
			return reply(1, "", "OrderClassList", l);
		}
		case "016": { // rings of a category, paged: the library's and the voices users shared to it
			int type = num(q.get("TypeID"), -1);
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> r : list("rings")) {
				if (num(r.get("type"), 0) == type) {
					int id = num(r.get("id"), 0);
					l.add(obj("SpeechID", String.valueOf(id), "SpeechName", str(r.get("name")), "AddUserNick",
							str(r.get("user")), "AddUserPic", url(base, r.get("userpic")), "SpeechSacn",
							String.valueOf(num(r.get("listen"), 0) + listened(id)), "SpeechFile", url(base, r.get("file"))));
				}
			}
			for (Voice v : voices.values()) {
				User u = users.get(v.userId);
				if (v.shared && v.model == type && u != null) {
					l.add(obj("SpeechID", String.valueOf(v.id), "SpeechName", v.name, "AddUserNick", u.nick,
							"AddUserPic", avatar(u, base), "SpeechSacn", String.valueOf(listened(v.id)), "SpeechFile",
							url(base, v.path)));
				}
			}
			return reply(1, "", "TotalNum", l.size(), "SpeechList", page(l, q));
		}
		case "017": { // delete one's own voice
			Voice v = voices.get(num(q.get("SpeechID"), -1));
			User u = user(q.get("UserID"));
			if (v == null || u == null || v.userId != u.id) {
				return reply(2, "删除失败");
			}
			voices.remove(v.id);
			files.remove(v.path.substring("/files/".length())); // its file goes with it
			return reply(1, "删除成功");
		}
		case "043": { // a listen to a ring
			listens.add(new String[] { str(q.get("UserID")), str(q.get("SpeechID")), String.valueOf(now) });
			return reply(1, "");
		}
		case "020": { // banner adverts
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> a : list("adverts")) {
				int id = num(q.get("ADVERTEID"), 0);
				if (num(a.get("post"), 0) == num(q.get("ADVERTPOSTID"), 0)
						&& num(a.get("type"), 0) == num(q.get("ADVERTTYPEID"), 0) && (id == 0 || id == num(a.get("id"), 0))) {
					l.add(obj("ADVERTID", str(a.get("id")), "ADVERTNAME", str(a.get("name")), "ADVERTNOTE",
							url(base, a.get("pic"))));
				}
			}
			return reply(1, "", "AdvertList", l);
		}
		case "042": { // the current app version
			@SuppressWarnings("unchecked")
			Map<String, Object> v = (Map<String, Object>) data.get("version");
			return reply(1, "", "VersionCode", str(v.get("code")), "VersionFile", url(base, v.get("file")));
		}
		case "021": { // follow (TypeID 1) or unfollow (2)
			User me = user(q.get("UserID")), f = user(q.get("FriendID"));
			if (me == null || f == null || me == f) {
				return reply(2, "操作失败");
			}
			Set<Integer> s = follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
			if (num(q.get("TypeID"), 0) == 1) {
				s.add(f.id);
				return reply(1, "关注成功");
			}
			return s.remove(f.id) ? reply(1, "已取消关注") : reply(2, "尚未关注");
		}
		case "022": { // whom a user follows (list2) and who follows the user (list1)
			User u = user(q.get("USERID"));
			if (u == null) {
				return reply(2, "用户不存在");
			}
			List<Object> l2 = new ArrayList<>(), l1 = new ArrayList<>();
			for (int id : follows.getOrDefault(u.id, Collections.emptySet())) {
				l2.add(obj("USERID", String.valueOf(id), "USERPHOTO", avatar(users.get(id), base)));
			}
			for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
				if (e.getValue().contains(u.id)) {
					l1.add(obj("USERID", String.valueOf(e.getKey()), "USERPHOTO", avatar(users.get(e.getKey()), base)));
				}
			}
			return reply(1, "", "list2", l2, "list1", l1);
		}
		case "023": { // friends, and the number of friend requests waiting
			User u = user(q.get("USERID"));
			List<Object> l = new ArrayList<>();
			if (u == null) {
				return reply(2, "用户不存在", "RECOUNT", 0, "FriendList", l);
			}
			for (User f : users.values()) {
				if (friends.contains(pair(u.id, f.id))) {
					l.add(person(f, base));
				}
			}
			return reply(1, "", "RECOUNT", requests.getOrDefault(u.id, Collections.emptySet()).size(), "FriendList", l);
		}
		case "024": { // search users by account, phone or nickname
			User me = user(q.get("USERID"));
			String key = str(q.get("Key"));
			List<Object> l = new ArrayList<>();
			for (User f : users.values()) {
				if (f != me && !key.isEmpty()
						&& (f.code.contains(key) || key.equals(f.phone) || f.nick.contains(key))) {
					l.add(person(f, base));
				}
			}
			return reply(1, "", "FriendList", l);
		}
		case "025": { // ask to be friends
			User me = user(q.get("USERID")), f = user(q.get("RUSERID"));
			if (me == null || f == null || me == f) {
				return reply(2, "用户不存在");
			}
			if (friends.contains(pair(me.id, f.id))) {
				return reply(3, "已经是好友");
			}
			requests.computeIfAbsent(f.id, k -> new LinkedHashSet<>()).add(me.id);
			return reply(1, "请求已发送");
		}
		case "026": { // friend requests waiting for a user
			User u = user(q.get("USERID"));
			List<Object> l = new ArrayList<>();
			if (u != null) {
				for (int id : requests.getOrDefault(u.id, Collections.emptySet())) {
					l.add(person(users.get(id), base));
				}
			}
			return reply(u == null ? 2 : 1, "", "FriendList", l);
		}
		case "027": { // accept (USERTALK 1) or refuse (2) a request
			User me = user(q.get("USERID")), f = user(q.get("RUSERID"));
			Set<Integer> s = me == null ? null : requests.get(me.id);
			if (f == null || s == null || !s.remove(f.id)) {
				return reply(2, "没有该请求");
			}
			if (num(q.get("USERTALK"), 0) == 1) {
				friends.add(pair(me.id, f.id));
				requests.getOrDefault(f.id, new HashSet<>()).remove(me.id);
				return reply(1, "已添加好友");
			}
			return reply(1, "已拒绝");
		}
		case "039": { // delete a friend
			User me = user(q.get("USERID")), f = user(q.get("RUSERID"));
			if (me == null || f == null || !friends.remove(pair(me.id, f.id))) {
				return reply(2, "删除失败");
			}
			return reply(1, "删除成功");
		}
		case "028": { // create a group (GROUPUSERIDS: the creator, then the members)
			User me = user(q.get("USERID"));
			if (me == null) {
				return reply(2, "用户不存在");
			}
			Group g = new Group();
			g.id = ++groupSeq;
			g.creator = me.id;
			g.code = str(q.get("GROUPCODE"));
			g.created = now;
			g.members.add(me.id);
			g.members.addAll(ids(q.get("GROUPUSERIDS")));
			groups.put(g.id, g);
			return reply(1, "创建成功", "GROUPID", String.valueOf(g.id));
		}
		case "029": { // add members
			Group g = groups.get(num(q.get("GROUPID"), -1));
			if (g == null) {
				return reply(2, "群组不存在");
			}
			g.members.addAll(ids(q.get("GROUPUSERIDS")));
			return reply(1, "添加成功");
		}
		case "030": { // leave a group (the last one out removes it)
			Group g = groups.get(num(q.get("GROUPID"), -1));
			if (g == null) {
				return reply(2, "群组不存在");
			}
			g.members.removeAll(ids(q.get("GROUPUSERIDS")));
			if (g.members.isEmpty()) {
				groups.remove(g.id);
				topics.values().removeIf(t -> t.groupId == g.id);
			}
			return reply(1, "已退出");
		}
		case "031": { // a group and its members
			Group g = groups.get(num(q.get("GROUPID"), -1));
			if (g == null) {
				return reply(2, "群组不存在");
			}
			List<Object> l = new ArrayList<>();
			for (int id : g.members) {
				User m = users.get(id);
				l.add(obj("USERID", String.valueOf(id), "USERNICK", m.nick, "USERPIC", avatar(m, base)));
			}
			return reply(1, "", "GROUPID", String.valueOf(g.id), "GROUPNAME", g.name, "GROUPCODE", g.code,
					"MemberList", l);
		}
		case "032": { // the groups a user is in (GROUPID and KEYWORDS narrow it)
			User u = user(q.get("USERID"));
			int only = num(q.get("GROUPID"), 0);
			String key = str(q.get("KEYWORDS"));
			List<Object> l = new ArrayList<>();
			for (Group g : groups.values()) {
				String note = u == null ? "" : g.notes.getOrDefault(u.id, "");
				if (u != null && g.members.contains(u.id) && (only == 0 || only == g.id)
						&& (g.name.contains(key) || note.contains(key))) {
					User c = users.get(g.creator);
					l.add(obj("GROUPID", String.valueOf(g.id), "GROUPCODE", g.code, "GROUPNAME", g.name, "CREATETIME",
							time("yyyy/MM/dd HH:mm:ss", g.created), "GROUPIMG", "", "GROUPNOTE", note, "GROUPNUM",
							String.valueOf(g.members.size()), "CREATENAME", c == null ? "" : c.nick));
				}
			}
			return reply(1, "", "GroupList", l);
		}
		case "041": { // a user's note on a group
			Group g = groups.get(num(q.get("GROUPID"), -1));
			User u = user(q.get("USERID"));
			if (g == null || u == null) {
				return reply(2, "设置失败");
			}
			g.notes.put(u.id, str(q.get("GROUPNOTE")));
			return reply(1, "设置成功");
		}
		case "033": { // publish a topic in a group
			Group g = groups.get(num(q.get("GROUPID"), -1));
			User u = user(q.get("USERID"));
			if (g == null || u == null) {
				return reply(2, "发布失败");
			}
			Topic t = new Topic();
			t.id = ++topicSeq;
			t.groupId = g.id;
			t.creator = u.id;
			t.title = str(q.get("REMINDTITTLE"));
			t.content = str(q.get("REMINDCONTER"));
			t.time = topicTime(str(q.get("REMINDTIME")));
			topics.put(t.id, t);
			return reply(1, "发布成功", "REMINDID", String.valueOf(t.id));
		}
		case "034": { // a group's topics, newest first
			int gid = num(q.get("GROUPID"), -1);
			List<Object> l = new ArrayList<>();
			for (Topic t : topics.values()) {
				User c = users.get(t.creator);
				if (t.groupId == gid && c != null) {
					Set<Integer> who = new HashSet<>();
					for (Reply r : t.replies) {
						who.add(r.userId);
					}
					l.add(0, obj("REMINDID", String.valueOf(t.id), "REMINDTITTLE", t.title, "REMINDCONTER", t.content,
							"REMINDTIME", t.time, "CREATEID", String.valueOf(t.creator), "USERNICK", c.nick, "USERPIC",
							avatar(c, base), "USERNUM", String.valueOf(who.size())));
				}
			}
			return reply(1, "", "RemindList", l);
		}
		case "035": { // reply to a topic
			Topic t = topics.get(num(q.get("REMINDID"), -1));
			User u = user(q.get("USERID"));
			if (t == null || u == null) {
				return reply(2, "回复失败");
			}
			Reply r = new Reply();
			r.userId = u.id;
			r.text = str(q.get("DYMICCONTER"));
			r.time = now;
			t.replies.add(r);
			return reply(1, "回复成功");
		}
		case "040": { // a topic's replies
			Topic t = topics.get(num(q.get("REMINDID"), -1));
			List<Object> l = new ArrayList<>();
			if (t != null) {
				for (Reply r : t.replies) {
					User u = users.get(r.userId);
					l.add(obj("CREATEID", String.valueOf(r.userId), "USERNICK", u == null ? "" : u.nick, "USERPIC",
							u == null ? "" : avatar(u, base), "DYNAMICCONTER", r.text, "ADDTIME",
							time("yyyy/MM/dd HH:mm", r.time)));
				}
			}
			return reply(t == null ? 2 : 1, "", "TalkList", l);
		}
		case "045": { // edit a topic
			Topic t = topics.get(num(q.get("REMINDID"), -1));
			if (t == null) {
				return reply(2, "修改失败");
			}
			t.title = str(q.get("REMINDTITTLE"));
			t.content = str(q.get("REMINDCONTER"));
			t.time = topicTime(str(q.get("REMINDTIME")));
			return reply(1, "修改成功");
		}
		case "046": { // delete a topic of a group (its creator only)
			Topic t = topics.get(num(q.get("REMINDID"), -1));
			if (t == null || t.groupId != num(q.get("GROUPID"), -1)) {
				return reply(2, "删除失败");
			}
			if (t.creator != num(q.get("USERID"), -1)) {
				return reply(3, "不是创建人，无权删除");
			}
			topics.remove(t.id);
			return reply(1, "删除成功");
		}
		case "036": { // delete one's own photo
			Photo p = photos.get(num(q.get("PHOTOID"), -1));
			if (p == null || p.userId != num(q.get("USERID"), -1)) {
				return reply(2, "删除失败");
			}
			photos.remove(p.id);
			return reply(1, "删除成功");
		}
		case "037": { // send a code to the bound phone, to unbind it
			User u = user(q.get("USERID"));
			if (u == null) {
				return reply(3, "用户不存在");
			}
			if (u.phone.isEmpty()) {
				return reply(2, "尚未绑定手机");
			}
			send("unbind", u.phone, u.id);
			return reply(1, "验证码已发送");
		}
		case "038": { // check the code and unbind
			User u = user(q.get("USERID"));
			if (u == null) {
				return reply(3, "用户不存在");
			}
			int c = check("unbind", u.phone, u.id, str(q.get("USERTELCODE")));
			if (c == 1) {
				return reply(2, "验证码错误");
			}
			if (c == 2) {
				return reply(4, "验证码已超时");
			}
			u.phone = "";
			return reply(1, "解绑成功");
		}
		default:
			return reply(0, "未知的接口 " + code);
		}
	}

	private int listened(int speechId) {
		int n = 0;
		for (String[] l : listens) {
			if (l[1].equals(String.valueOf(speechId))) {
				n++;
			}
		}
		return n;
	}

	/** Keeps an uploaded file under a name of its own, with the upload's extension. */
	private String store(String name, String fileName, byte[] file) {
		int dot = fileName.lastIndexOf('.');
		String ext = dot >= 0 && fileName.length() - dot <= 5 ? fileName.substring(dot).toLowerCase() : "";
		files.put(name + ext, file);
		return "/files/" + name + ext;
	}

	Map<String, Object> findOrder(int id) {
		for (Map<String, Object> o : list("orders")) {
			if (num(o.get("id"), 0) == id) {
				return o;
			}
		}
		return null;
	}

	private Map<String, Object> findType(int id) {
		for (Map<String, Object> t : list("types")) {
			if (num(t.get("id"), 0) == id) {
				return t;
			}
		}
		return null;
	}

	private List<Object> orders(int type, String base) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> o : list("orders")) {
			if (num(o.get("type2"), 0) == type || num(o.get("type"), 0) == type) {
				l.add(order(o, base, false));
			}
		}
		return l;
	}

	private Map<String, Object> type(Map<String, Object> t, String base) {
		int n = 0;
		for (Map<String, Object> o : list("orders")) {
			if (num(o.get("type2"), 0) == num(t.get("id"), 0) || num(o.get("type"), 0) == num(t.get("id"), 0)) {
				n++;
			}
		}
		return obj("TYPEID", num(t.get("id"), 0), "TYPENAME", str(t.get("name")), "TYPEICON", url(base, t.get("icon")),
				"TYPENOTE", str(t.get("note")), "TYPEPIC", url(base, t.get("pic")), "ORDERNUM", String.valueOf(n));
	}

	/**
	 * An item as the app reads it. Its time is in the form its time type takes ("yyyy/MM/dd HH:mm",
	 * "HH:mm|...", "weekday,HH:mm|...", "day,HH:mm|..."), given in ORDERTIME, which the catalogue
	 * screens read for every type, and in the field of its type, which the lists read.
	 */
	private Map<String, Object> order(Map<String, Object> o, String base, boolean full) {
		int id = num(o.get("id"), 0);
		int tt = num(o.get("timetype"), 1);
		String time = str(o.get("time"));
		Map<String, Object> t2 = findType(num(o.get("type2"), 0));
		int clicked = 0;
		for (String[] c : clicks) {
			if (c[1].equals(String.valueOf(id))) {
				clicked++;
			}
		}
		Map<String, Object> m = obj("ORDERID", id, "ORDERTITTLE", str(o.get("title")), "ORDERDESC", str(o.get("desc")),
				"ORDERICON", url(base, o.get("icon")), "ORDERPIC", url(base, o.get("pic")), "ORDERNUM",
				String.valueOf(num(o.get("num"), 0) + clicked), "ORDERTYPEID", str(o.get("type")), "ORDERTYPEID2",
				str(o.get("type2")), "ORDERTYPENAME2", t2 == null ? "" : str(t2.get("name")), "IS_TOP",
				String.valueOf(num(o.get("top"), 0)), "ORDERTIMETYPE", String.valueOf(tt), "ORDERTIME", time,
				"ORDERNOTE", tt == 2 ? time : "", "ORDERWEEKTIME", tt == 3 ? time : "", "ORDERMONTHTIME",
				tt == 4 ? time : "");
		if (full) {
			m.put("ORDERCONTER", str(o.get("content")));
			m.put("ORDERURL", base + "/order/" + id);
			m.put("ORDERURLNAME", str(o.get("urlname")));
		}
		return m;
	}
}
