// Stand-in for the app's backend server and the IP-lookup service (JDK HttpServer, state in memory).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One handler instance serves every path, so all accounts, photos, works, notices and uploaded
 * images live only in these fields and are lost when the process stops. The JDK server is started
 * without an executor, so requests run one at a time on its own thread; that is why plain HashMaps
 * and ArrayLists are shared without locking.
 */
public class StandInServer implements HttpHandler {
	// 分享类型 → 积分：2 作品分享到微信，01 活动作品分享给微信好友，11 活动作品分享到朋友圈，3 分享到QQ
	static final String[][] POINTS = { { "2", "5" }, { "01", "5" }, { "11", "10" }, { "3", "5" } };
	/**
	 * L is ISO-8859-1, which maps each byte to one char and back unchanged, so read can split a
	 * multipart body as a String without corrupting binary file data; U is used for every text
	 * field and for JSON output.
	 */
	static final Charset U = Charset.forName("UTF-8"), L = Charset.forName("ISO-8859-1");
	/**
	 * Run from the project root this resolves to stubs/server, otherwise to the working directory;
	 * iplookup.txt and the /activityAnd/ files are looked up under it.
	 */
	static final File DIR = new File("stubs/server").isDirectory() ? new File("stubs/server") : new File(".");
	Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();
	/**
	 * blocks is keyed by "blockerId targetId" with the type string sent by blockUser as value; a
	 * later call for the same pair overwrites the earlier type.
	 */
	Map<String, String> phones = new HashMap<String, String>(), blocks = new HashMap<String, String>();
	/**
	 * Records are appended in creation order, so the list endpoints walk them backwards to return
	 * the newest first.
	 */
	List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>(), works = new ArrayList<Map<String, Object>>(),
			notices = new ArrayList<Map<String, Object>>(), reports = new ArrayList<Map<String, Object>>(),
			feedback = new ArrayList<Map<String, Object>>();
	/**
	 * Keyed by the generated name from store, such as "img12.jpg", and served back under /upload/
	 * by handle.
	 */
	Map<String, byte[]> images = new HashMap<String, byte[]>();
	/**
	 * One counter feeds every id: users, photos, works, notices and image names, so no two records
	 * of any kind share an id.
	 */
	int seq = 0;

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	public static void start(int port) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
			s.createContext("/", new StandInServer());
			s.start();
			System.out.println("stand-in server on port " + port);
		} catch (BindException e) {
			System.out.println("port " + port + " in use: stand-in server already running");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void handle(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath();
		System.out.println("stand-in " + x.getRequestMethod() + " " + x.getRequestURI());
		try {
			File file = new File(DIR, p);
			// Checks run in order: uploaded images first, then static files under /activityAnd/,
			// then the JSON API. substring(8) drops the "/upload/" prefix to get the image name.
			if (p.startsWith("/upload/") && images.containsKey(p.substring(8))) {
				send(x, "image/jpeg", images.get(p.substring(8)));
			} else if (p.startsWith("/activityAnd/") && !p.contains("..") && file.isFile()) {
				String type = URLConnection.guessContentTypeFromName(p);
				send(x, type == null ? "application/octet-stream" : type.startsWith("text/") ? type + "; charset=UTF-8" : type,
						Files.readAllBytes(file.toPath()));
			} else {
				Map<String, String> f = new HashMap<String, String>();
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				read(x, f, files);
				// api returns null for any path it does not know, which is answered with 404 and
				// no body.
				String r = api(x, p, f, files);
				if (r == null) {
					x.sendResponseHeaders(404, -1);
					x.close();
					return;
				}
				x.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
				send(x, "application/json; charset=UTF-8", r.getBytes(U));
			}
		} catch (Exception e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
			x.close();
		}
	}

	String api(HttpExchange x, String p, Map<String, String> f, Map<String, byte[]> files) throws IOException {
		// Image URLs are built from the request's Host header, so stored links point back at
		// whatever host and port the client used.
		String base = "http://" + x.getRequestHeaders().getFirst("Host") + "/upload/";
		if (p.equals("/iplookup/iplookup.php")) {
			String ip = x.getRemoteAddress().getAddress().getHostAddress();
			for (String line : Files.readAllLines(new File(DIR, "iplookup.txt").toPath(), U)) {
				// Appending " - -" gives every line at least three tokens, and "-" is later turned
				// into "". Example: "10.0. CN" becomes [10.0., CN, -, -], giving country "CN" and
				// city "". The first line whose prefix starts the caller's address wins.
				String[] w = (line + " - -").trim().split("\\s+");
				if (ip.startsWith(w[0]))
					return json(map("country", w[1].replace("-", ""), "city", w[2].replace("-", "")));
			}
			return json(map("country", "", "city", ""));
		}
		if (p.equals("/api/index/getServerTime"))
			return md5(f.get("timestamp")).equals(f.get("sign")) ? ok(map("time", "" + System.currentTimeMillis() / 1000)) : err(1, "签名错误");
		if (p.equals("/api/account/login")) {
			if (!signed(f, null))
				return err(1, "签名错误");
			// An unknown phone registers a new user on the spot, and the password sent with that
			// first login becomes the stored one. invite_code is 100000 plus the id, so user "7"
			// gets "100007".
			String id = phones.get(f.get("phone"));
			if (id == null) {
				id = next();
				phones.put(f.get("phone"), id);
				users.put(id, map("id", id, "password", f.get("password"), "token", UUID.randomUUID().toString().replace("-", ""),
						"nickname", "", "head_img", "", "sex", "1", "signature", "", "show_signature", "1", "point", "0",
						"invite_code", "" + (100000 + Integer.parseInt(id))));
				notice(id, "欢迎加入", "欢迎注册！拍下旅途中的风景，做成明信片，分享给朋友吧。");
			}
			Map<String, Object> u = users.get(id);
			if (!u.get("password").equals(f.get("password")))
				return err(1, "密码错误");
			Map<String, Object> d = pub(u);
			// The token is returned only here; pub leaves out both token and password.
			d.put("token", u.get("token"));
			return ok(d);
		}
		if (p.equals("/api/photo/list")) {
			List<Object> l = new ArrayList<Object>();
			for (int i = photos.size() - 1; i >= 0; i--) {
				Map<String, Object> ph = photos.get(i);
				String o = (String) ph.get("uid"), v = f.get("uid"), owner = f.get("owner");
				// a is what the viewer set against the photo's owner and b what the owner set
				// against the viewer; the photo is hidden when a is "2" or "3" or b is "1" or "3".
				String a = blocks.get(v + " " + o), b = blocks.get(o + " " + v);
				if ((owner == null || owner.equals("") || owner.equals(o)) && !"2".equals(a) && !"3".equals(a) && !"1".equals(b) && !"3".equals(b))
					l.add(photo(ph));
			}
			if ("1".equals(f.get("featured")))
				Collections.sort(l, new Comparator<Object>() {
					public int compare(Object a, Object b) {
						return used(b) - used(a);
					}
				});
			return ok(l);
		}
		if (p.equals("/api/photo/detail")) {
			Map<String, Object> ph = find(photos, "id", f.get("photo_id"));
			return ph == null ? err(2, "图片不存在") : ok(photo(ph));
		}
		if (p.equals("/api/activity/works")) {
			List<Object> l = new ArrayList<Object>();
			for (int i = works.size() - 1; i >= 0; i--) {
				Map<String, Object> w = works.get(i);
				if (match(f.get("activity_id"), w.get("activity_id")) && match(f.get("uid"), w.get("uid")))
					l.add(work(w));
			}
			return ok(l);
		}
		if (p.equals("/api/activity/work")) {
			Map<String, Object> w = find(works, "id", f.get("id"));
			return w == null ? err(2, "作品不存在") : ok(work(w));
		}
		// Only the account endpoints named here go on; every path tested above needs no uid or
		// token.
		if (!p.matches("/api/account/(hasNewNotice|profile|noticeDetail|blockUser|setProfile|postPhoto|postCreation|addPoint|report|feedback|notices)"))
			return null;
		String uid = f.get("uid");
		Map<String, Object> u = users.get(uid);
		// These calls must be signed with the user's token added as an extra "token" field, so an
		// unknown uid or a wrong sign gives the same error.
		if (u == null || !signed(f, (String) u.get("token")))
			return err(1, "签名错误");
		// 13 is the length of "/api/account/", leaving just the endpoint name.
		String name = p.substring(13);
		if (name.equals("profile"))
			return ok(pub(u));
		if (name.equals("hasNewNotice")) {
			int n = 0;
			for (Map<String, Object> m : notices)
				if (m.get("uid").equals(uid) && m.get("read").equals(0))
					n++;
			return ok(map("new_notice", "" + n));
		}
		if (name.equals("notices")) {
			List<Object> l = new ArrayList<Object>();
			for (int i = notices.size() - 1; i >= 0; i--)
				if (notices.get(i).get("uid").equals(uid)) {
					// The list omits content; photo_id and uid are added only for notices that
					// postPhoto attached a photo to.
					Map<String, Object> m = notices.get(i), n = map("id", m.get("id"), "title", m.get("title"), "read", m.get("read"));
					if (m.containsKey("photo_id"))
						n.putAll(map("photo_id", m.get("photo_id"), "uid", uid));
					l.add(n);
				}
			return ok(l);
		}
		if (name.equals("noticeDetail")) {
			Map<String, Object> m = find(notices, "id", f.get("notice_id"));
			if (m == null || !m.get("uid").equals(uid))
				return err(2, "通知不存在");
			// Opening a notice marks it read, which lowers the count that hasNewNotice reports.
			m.put("read", 1);
			return ok(map("title", m.get("title"), "content", m.get("content")));
		}
		if (name.equals("blockUser")) {
			blocks.put(uid + " " + f.get("target_user_id"), f.get("type"));
			return ok(map());
		}
		if (name.equals("setProfile")) {
			for (String k : new String[] { "nickname", "sex", "signature", "show_signature" })
				if (f.containsKey(k))
					u.put(k, f.get(k));
			if (files.containsKey("head_img"))
				u.put("head_img", base + store(files.get("head_img")));
			return ok(pub(u));
		}
		if (name.equals("postPhoto")) {
			String id = next();
			photos.add(map("id", id, "image", base + store(files.get("image")), "text", f.get("text"), "uid", uid));
			// notice returns the stored map itself, so put adds photo_id to the record kept in
			// notices.
			notice(uid, "照片已发布", "你的照片已发布，可以去看看。").put("photo_id", id);
			return ok(map("id", id));
		}
		if (name.equals("postCreation")) {
			int n = 0;
			for (Map<String, Object> w : works)
				if (w.get("uid").equals(uid))
					n++;
			// The limit of five counts works across all activities, and is checked before next so
			// a rejected post uses no id.
			if (n >= 5)
				return err(2, "作品数量已经超过五个");
			String id = next();
			Map<String, Object> w = map("id", id, "image", base + store(files.get("image")), "photo_id", f.get("photo_id"), "uid", uid,
					"activity_id", f.get("activity_id"), "template_id", f.get("template_id"));
			works.add(w);
			return ok(map("id", id, "image", w.get("image")));
		}
		if (name.equals("addPoint")) {
			for (String[] r : POINTS)
				if (r[0].equals(f.get("type"))) {
					// point is kept as a String and parsed each time; the type must match exactly,
					// so "01" and "1" differ. Example: point "0" with type "11" becomes "10".
					u.put("point", "" + (Integer.parseInt((String) u.get("point")) + Integer.parseInt(r[1])));
					notice(uid, "积分到账", "分享作品获得" + r[1] + "积分，现在共有" + u.get("point") + "积分。");
					return ok(map("point", u.get("point")));
				}
			return err(2, "分享类型错误");
		}
		(name.equals("report") ? reports : feedback).add(new HashMap<String, Object>(f));
		return ok(map());
	}

	String next() {
		return "" + ++seq;
	}

	/**
	 * A missing upload is stored as zero bytes under a fresh name, and the name uses an id from
	 * the shared counter.
	 */
	String store(byte[] b) {
		String name = "img" + next() + ".jpg";
		images.put(name, b == null ? new byte[0] : b);
		return name;
	}

	Map<String, Object> notice(String uid, String title, String content) {
		notices.add(map("id", next(), "uid", uid, "title", title, "content", content, "read", 0));
		return notices.get(notices.size() - 1);
	}

	int used(Object photo) {
		int n = 0;
		for (Map<String, Object> w : works)
			if (((Map<?, ?>) photo).get("id").equals(w.get("photo_id")))
				n++;
		return n;
	}

	/**
	 * Copies only the public profile fields, leaving out password and token.
	 */
	Map<String, Object> pub(Map<String, Object> u) {
		Map<String, Object> d = map();
		for (String k : new String[] { "id", "nickname", "head_img", "sex", "signature", "show_signature", "point", "invite_code" })
			d.put(k, u.get(k));
		return d;
	}

	Map<String, Object> photo(Map<String, Object> ph) {
		// A copy is made so adding nickname and head_img does not change the stored photo record.
		Map<String, Object> d = new LinkedHashMap<String, Object>(ph);
		d.put("nickname", users.get(ph.get("uid")).get("nickname"));
		d.put("head_img", users.get(ph.get("uid")).get("head_img"));
		return d;
	}

	Map<String, Object> work(Map<String, Object> w) {
		return map("id", w.get("id"), "image", w.get("image"), "photo_id", w.get("photo_id"), "uid", w.get("uid"), "nickname",
				users.get(w.get("uid")).get("nickname"));
	}

	static boolean match(String want, Object have) {
		// A null or empty filter matches anything, so works filtered by uid alone span every
		// activity.
		return want == null || want.equals("") || want.equals(have);
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
		for (Map<String, Object> m : l)
			if (m.get(k).equals(v))
				return m;
		return null;
	}

	// sign = md5(按键名排序的 key=value&…)，字段为除 sign 外所发的全部文字字段，再加上 token
	static boolean signed(Map<String, String> f, String token) {
		// TreeMap orders keys by natural String order, and values are used as decoded, without URL
		// encoding. Example: fields b=x, uid=3 and sign with token T give "b=x&token=T&uid=3". A
		// client field named token is replaced by the real one, and with no sign field the result
		// is false.
		TreeMap<String, String> t = new TreeMap<String, String>(f);
		String sign = t.remove("sign");
		if (token != null)
			t.put("token", token);
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : t.entrySet())
			b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		return md5(b.toString()).equals(sign);
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte c : MessageDigest.getInstance("MD5").digest(s.getBytes(U)))
				b.append(String.format("%02x", c & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void read(HttpExchange x, Map<String, String> f, Map<String, byte[]> files) throws IOException {
		// Query fields are read first, so a body field with the same name overrides them.
		form(x.getRequestURI().getRawQuery(), f);
		InputStream in = x.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		// String.valueOf turns a missing header into "null", which is not multipart, so such a
		// body is parsed as a URL-encoded form.
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!type.startsWith("multipart/") || !m.find()) {
			form(new String(bo.toByteArray(), U), f);
			return;
		}
		for (String part : new String(bo.toByteArray(), L).split(Pattern.quote("--" + m.group(1)))) {
			// The space before name=" keeps it from matching inside filename="; the preamble and
			// the closing "--" piece have no header and are skipped.
			int h = part.indexOf("\r\n\r\n"), n = part.indexOf(" name=\"");
			if (h < 0 || n < 0 || n > h)
				continue;
			String head = part.substring(0, h), key = head.substring(n + 7, head.indexOf('"', n + 7));
			// length - 2 drops the CRLF that comes before the next boundary line.
			byte[] value = part.substring(h + 4, part.length() - 2).getBytes(L);
			if (head.contains("filename="))
				files.put(key, value);
			else
				f.put(key, new String(value, U));
		}
	}

	static void form(String s, Map<String, String> f) throws IOException {
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				// Pairs with no '=' or an empty key are dropped, and a repeated key keeps its last
				// value.
				if (i > 0)
					f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
	}

	static void send(HttpExchange x, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/**
	 * Every success shares the envelope code 0 with the payload under data; err uses the same
	 * shape with an empty data object.
	 */
	static String ok(Object data) {
		return "{\"code\":0,\"msg\":\"成功\",\"data\":" + json(data) + "}";
	}

	static String err(int code, String msg) {
		return "{\"code\":" + code + ",\"msg\":" + json(msg) + ",\"data\":{}}";
	}

	/**
	 * Takes alternating keys and values; LinkedHashMap keeps them in that order, so JSON fields
	 * come out in the order given.
	 */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Number)
			return o.toString();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		for (char c : String.valueOf(o).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
		return "\"" + b + "\"";
	}
}
