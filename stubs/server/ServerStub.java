// Stand-in for the app's backend server (accounts, IM relay for the RongIM stand-in, doctors, service packs,
// card payments, content, health data): a JDK HttpServer on loopback at the port of -Dlanrovex.server
// (default http://localhost:18080), state in memory, reference data from stubs/server/seed.json.
// Every answer is HTTP 200 with a code in the body. Card payments stay unpaid unless a test replaces `payment`.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Plays the whole backend in one process. handle reads the request fields, route dispatches on the
 * path under this instance's lock, and each answer is JSON, a generated PNG or a small HTML page.
 * Accounts, sessions (auths), IM tokens and inboxes, orders and uploaded tables live in the maps
 * below, and only requests or the static test hooks change them; the hooks lock the same instance.
 * One seq counter numbers users, messages, orders, rows and files. start() must run before
 * lastCode, rows or addUser, since all three go through the running instance.
 */
public class ServerStub implements HttpHandler {

	/** Decides a card payment (quickPay form fields); refuses unless a test replaces it. */
	public static volatile Predicate<Map<String, String>> payment = p -> false;

	/**
	 * A system property outlives a class loader, so a server that another loader started, whose
	 * own running field this code cannot see, can still be found here and stopped.
	 */
	private static final String KEY = "lanrovex.server.instance";
	/**
	 * Null until start() succeeds; it is per class loader, which is why KEY is needed as well.
	 */
	private static ServerStub running;

	final String base = System.getProperty("lanrovex.server", "http://localhost:18080");
	final JSONObject seed;
	final Random random = new Random();
	/**
	 * Keyed by userid; insertion order (seed first, then registrations and addUser) decides the
	 * order of doctor search results and of the my doctor page.
	 */
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final Map<String, JSONObject> groups = new LinkedHashMap<>();
	/**
	 * auths maps a login auth to a userid, imTokens maps an IM token to a userid, and imOnline
	 * maps a userid to the token it last connected with.
	 */
	final Map<String, String> auths = new HashMap<>(), imTokens = new HashMap<>(), imOnline = new HashMap<>();
	/**
	 * codes holds each phone's pending verification code, which one successful check consumes; sms
	 * keeps the last text sent to a phone and is never cleared, so tests can read it through
	 * lastCode.
	 */
	final Map<String, String> codes = new HashMap<>(), sms = new HashMap<>();
	/**
	 * smsCount is keyed "phone@yyyy-MM-dd" and counts that day's sends; comboTurns counts how many
	 * combos each userid has been served.
	 */
	final Map<String, Integer> smsCount = new HashMap<>(), comboTurns = new HashMap<>();
	/**
	 * Phones that passed /common/checkCodeExist; each passport call that needs one removes the
	 * phone, so one successful check allows one action.
	 */
	final Set<String> verified = new HashSet<>();
	/**
	 * Key "source:third_user_id", value the local userid, in the same format for seed binds,
	 * thirdLogin and bindThird.
	 */
	final Map<String, String> binds = new HashMap<>();
	/**
	 * Messages waiting for each userid; /im/poll takes the whole list away.
	 */
	final Map<String, List<JSONObject>> inbox = new HashMap<>();
	/**
	 * photos is keyed by the logged-in userid, while cards is keyed by the userId request field
	 * with no auth check.
	 */
	final Map<String, List<JSONObject>> photos = new HashMap<>(), cards = new HashMap<>();
	/**
	 * Card orders are keyed by merOrderId and WeChat orders by prepay id; once a card order is
	 * paid, the same object is also stored under its refNo.
	 */
	final Map<String, JSONObject> orders = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Table name to rows; each row is a request's field map, sometimes with uid, id or create_time
	 * added.
	 */
	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	/**
	 * A single counter for all kinds of id, so no two ids of any kind are equal; the first one
	 * issued is 1000.
	 */
	int seq = 1000;

	/**
	 * The seed must hold users, groups and binds arrays whose entries have the keys read here;
	 * org.json's getString throws if a key is missing, and start() then fails.
	 */
	ServerStub(JSONObject seed) throws Exception {
		this.seed = seed;
		// Seed objects are stored as they are, so later requests change these same objects.
		for (JSONObject u : list(seed.getJSONArray("users"))) users.put(u.getString("userid"), u);
		for (JSONObject g : list(seed.getJSONArray("groups"))) groups.put(g.getString("gid"), g);
		for (JSONObject b : list(seed.getJSONArray("binds"))) binds.put(b.getString("source") + ":" + b.getString("third_user_id"), b.getString("userid"));
	}

	/** Starts the server once per class loader; a server left by another class loader is stopped first. */
	public static synchronized void start() throws Exception {
		// A second call in the same class loader keeps the first server and does not read the seed
		// again.
		if (running != null) return;
		// The path is relative to the working directory first; if the file is not there, it is
		// looked up two folders above the compiled classes' location.
		File f = new File("stubs/server/seed.json");
		if (!f.exists()) {
			f = new File(new File(ServerStub.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
					"../../stubs/server/seed.json");
		}
		ServerStub stub = new ServerStub(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		Object old = System.getProperties().get(KEY);
		// Stopping the old server first frees the port before this one binds to it.
		if (old instanceof HttpServer) ((HttpServer) old).stop(0);
		int port = URI.create(stub.base).getPort();
		// Only the loopback address is bound; URI.getPort gives -1 when base names no port, and
		// that becomes 80.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port < 0 ? 80 : port), 0);
		server.createContext("/", stub);
		// Handler threads are daemons named ServerStub.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ServerStub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		// Stored only after the server has started, so a failed start leaves running null and a
		// later call tries again.
		System.getProperties().put(KEY, server);
		running = stub;
	}

	/** What the last SMS to this phone said: a verification code or a new password. */
	public static String lastCode(String phone) {
		// Holds the same lock as route, so the read cannot interleave with a request; it returns
		// null for a phone that has had no SMS.
		synchronized (running) {
			return running.sms.get(phone);
		}
	}

	/** The rows a request stored in a table (e.g. "report"). */
	public static List<Map<String, String>> rows(String table) {
		synchronized (running) {
			// The list is copied so the caller can iterate it without the lock, but the row maps
			// inside are the live ones; an unknown name creates an empty table.
			return new ArrayList<>(running.table(table));
		}
	}

	/** Adds an account (e.g. more doctors than one page of a search holds). */
	public static void addUser(JSONObject u) throws Exception {
		synchronized (running) {
			// A userid that already exists is replaced, not merged.
			running.users.put(u.getString("userid"), u);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("ServerStub listening at " + running.base);
	}

	// ---------------------------------------------------------------- transport

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// Every outcome, including an exception, is sent as HTTP 200; clients tell success from
		// failure by the code in the body.
		Object out;
		String type = "application/json; charset=utf-8";
		try {
			// Fields are read before the lock is taken; only route runs under it.
			Map<String, String> p = params(ex);
			synchronized (this) {
				out = route(ex.getRequestURI().getPath(), p);
			}
		} catch (Exception e) {
			// The JSON is built by hand and carries only the exception's class name.
			out = "{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		// The content type follows the result: bytes are sent as PNG, a string starting with "<"
		// as HTML, and anything else as JSON through toString.
		if (out instanceof byte[]) type = "image/png";
		if (out instanceof String && ((String) out).startsWith("<")) type = "text/html; charset=utf-8";
		byte[] body = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		// The body length is known here, so the response is sent with a fixed length rather than
		// chunked.
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Query string, url-encoded form and multipart fields; an uploaded file is kept and its field holds its URL. */
	Map<String, String> params(HttpExchange ex) throws IOException {
		// Query fields go in first and body fields second, so a body field replaces a query field
		// of the same name.
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!ct.startsWith("multipart/")) {
			// ISO-8859-1 maps each byte to one char, so the url-encoded text is split byte for
			// byte before percent-decoding.
			form(new String(body, StandardCharsets.ISO_8859_1), p);
			return p;
		}
		String s = new String(body, StandardCharsets.ISO_8859_1);
		// The parts are split on "--" plus the boundary; the 9 skipped characters are "boundary=".
		// The preamble and the closing "--" segment have no blank line, so the head check below
		// drops them.
		for (String part : s.split("--" + ct.substring(ct.indexOf("boundary=") + 9))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String h = part.substring(0, head);
			// If the header has no name="…", the regex does not match, and the whole header text
			// becomes the field name.
			String name = h.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			// Four chars skip the blank line, and the last two dropped are the CRLF before the
			// next boundary.
			byte[] v = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (h.contains("filename=")) {
				// Each uploaded file gets a fresh id; its field then holds "/files/fN", which
				// url() later turns into an absolute link served from files.
				String id = "f" + (seq++);
				files.put(id, v);
				p.put(name, "/files/" + id);
			} else {
				// Text parts go back to raw bytes and are decoded as UTF-8.
				p.put(name, new String(v, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/**
	 * Null or empty input adds nothing. A pair without '=' or with an empty key is skipped, and a
	 * repeated key keeps its last value: "a=1&b&=2&a=3" gives only a=3.
	 */
	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Order matters: binary and HTML paths are answered first, then the health and IM paths, which
	 * use their own ids or tokens, and only then is the caller looked up by auth.
	 */
	Object route(String path, Map<String, String> p) throws Exception {
		// Any /img/ path gets a generated image, so every icon URL resolves.
		if (path.startsWith("/img/")) return png(path);
		// An id with no upload behind it still answers with a generated image.
		if (path.startsWith("/files/")) return files.containsKey(path.substring(7)) ? files.get(path.substring(7)) : png(path);
		// A download is a few text bytes naming the requested path, with no file behind them.
		if (path.startsWith("/download/")) return ("LANROVEX " + path.substring(10)).getBytes(StandardCharsets.UTF_8);
		// the account pages need a valid auth (my doctor needs none); without one they send the browser to the login page
		if (path.startsWith("/web/") && !path.equals("/web/mydoctor") && !auths.containsKey(p.get("auth")))
			return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=/account/login\"></head></html>";
		// my doctor comes without auth: each doctor with 发消息, which calls LanrovexWebActivity's me.startChat(id, name)
		if (path.equals("/web/mydoctor")) {
			// The list holds every account whose modelid is "12", in users order.
			StringBuilder b = new StringBuilder("<html><body><h3>" + path + "</h3>");
			for (JSONObject d : users.values())
				if (isDoctor(d.getString("userid"))) b.append("<p>" + d.getString("nickname") + " <button onclick=\"me.startChat('"
						+ d.getString("userid") + "', '" + d.getString("nickname") + "')\">发消息</button></p>");
			return b.append("</body></html>").toString();
		}
		// the plan page (#/tab/me/plan/<code>) offers 加入, which calls ServicePackDetailsActivity's Device.joinIn()
		if (path.equals("/h5/patient/index.html")) return "<html><body><h3>" + path + "</h3><script>if (location.hash.indexOf('#/tab/me/plan/') == 0)"
				+ " document.write('<button onclick=\"Device.joinIn()\">加入</button>');</script></body></html>";
		// A /web/ page that gets here has passed the auth check above.
		if (path.startsWith("/web/") || path.startsWith("/h5/") || path.equals("/account/login")) return "<html><body><h3>" + path + "</h3></body></html>";
		// The prefix is cut to keep the leading slash: "/shouhuan/getReport" becomes "/getReport",
		// and "/im/poll" below becomes "/poll".
		if (path.startsWith("/shouhuan/")) return health(path.substring(9), p);
		if (path.startsWith("/im/")) return im(path.substring(3), p);
		// u is null when auth is missing or unknown, because HashMap.get(null) gives null; each
		// case that needs a login checks it.
		JSONObject u = users.get(auths.get(p.get("auth")));
		// Two client generations name the phone field differently, and telphone wins when both are
		// sent.
		String phone = p.containsKey("telphone") ? p.get("telphone") : p.get("mobile");
		switch (path) {
		// ---- accounts
		case "/api/login":
			JSONObject lu = byPhone(p.get("phone"));
			// Unknown user and wrong password get the same answer.
			if (lu == null || !pwOk(lu, p.get("password"))) return j("code", 201, "message", "用户名或密码错误");
			return loginReply(lu);
		case "/appApi/phone_code.json":
		case "/common/getMobileCheckCode":
			if (!sendCode(phone)) return j("code", 502, "message", "今日短信次数已达上限");
			// The same send serves both client generations; only the success code differs, 0 for
			// /common and 200 for /appApi.
			return j("code", path.startsWith("/common") ? 0 : 200, "message", "验证码已发送");
		case "/appApi/retrieve_code.json":
			if (byPhone(phone) == null) return j("code", 201, "message", "该手机号未注册");
			if (!sendCode(phone)) return j("code", 307, "message", "今日短信次数已达上限");
			return j("code", 200, "message", "验证码已发送至" + phone);
		case "/appApi/register.json":
			if (byPhone(phone) != null) return j("code", 205, "message", "用户已存在");
			if (!codeOk(phone, p.get("code"))) return j("code", 201, "message", "验证码错误");
			// New accounts always get modelid "10", so isDoctor never accepts them; the default
			// aide is read from the seed.
			JSONObject nu = j("userid", String.valueOf(seq++), "username", phone, "password", p.get("password"), "modelid", "10",
					"nickname", p.get("nickname"), "realname", p.get("realname"), "sex", p.get("sex"),
					"birthday", p.get("birthday"), "disease", p.get("disease"), "is_own", p.get("is_own"),
					"header", "普通会员", "remark", "", "email", "", "balance", "0", "is_buy", "0",
					"aideid", seed.getString("defaultAide"), "create_time", now());
			// The icon path contains the userid, so each user's generated avatar gets its own
			// colour.
			nu.put("icon", "/img/avatar" + nu.getString("userid") + ".png");
			users.put(nu.getString("userid"), nu);
			return j("code", 200, "message", "注册成功");
		case "/appApi/reset_pwd.json":
			JSONObject ru = byPhone(phone);
			if (ru == null || !codeOk(phone, p.get("code"))) return j("code", 201, "message", "验证码错误");
			// The old password stops working at once; the new one reaches the user only through
			// sms, which lastCode reads.
			ru.put("password", newPassword(phone));
			return j("code", 200, "message", "新密码已通过短信发送");
		case "/api/password":
			if (u == null) return noAuth();
			if (!pwOk(u, p.get("old_password"))) return j("code", 201, "message", "原密码错误");
			u.put("password", p.get("password"));
			return j("code", 200, "message", "密码修改成功");
		case "/passport/login":
			JSONObject pu = byPhone(p.get("login_name"));
			// The passport calls succeed with code 0, unlike the 200 of the /api calls.
			if (pu == null || !pwOk(pu, p.get("password"))) return j("code", 1, "message", "用户名或密码错误");
			return j("code", 0, "user_id", pu.getString("userid"));
		case "/lanrovex/thirdLogin":
			String bk = p.get("UserThirdLogin[source]") + ":" + p.get("UserThirdLogin[third_user_id]");
			// the first login of an account from a source it has no bind for is new; an unknown id gets a new account
			boolean fresh = !binds.containsKey(bk), known = users.containsKey(p.get("UserThirdLogin[third_user_id]"));
			if (fresh) {
				// A third_user_id equal to an existing userid binds to that account; any other id
				// gets a new account with the next seq.
				String id = known ? p.get("UserThirdLogin[third_user_id]") : String.valueOf(seq++);
				if (!known) users.put(id, j("userid", id, "username", "", "password", "", "modelid", "10",
						"nickname", p.get("UserThirdLogin[nick_name]"), "realname", "", "balance", "0", "is_buy", "0",
						"header", "普通会员", "icon", "/img/avatar" + id + ".png", "create_time", now()));
				binds.put(bk, id);
			}
			// For example, the first login of source 2 with an unknown id creates an account and
			// answers new_user true; the same login again finds "2:id" in binds and answers the
			// same user_id with new_user false.
			return j("code", 0, "result", j("user_id", binds.get(bk), "new_user", fresh));
		case "/passport/checkUserExist":
			return j("code", 0, "result", byPhone(p.get("login_name")) != null);
		case "/passport/register":
			// Both conditions are evaluated in this order, so a phone that already has an account
			// fails without using up its verification.
			if (byPhone(phone) != null || !verified.remove(phone)) return j("code", 1, "message", "注册失败");
			String rid = String.valueOf(seq++);
			users.put(rid, j("userid", rid, "username", phone, "password", p.get("password"), "modelid", "10", "nickname", p.get("nickname"),
					"header", "普通会员", "balance", "0", "is_buy", "0", "icon", "/img/avatar" + rid + ".png", "create_time", now()));
			return j("code", 0, "user_id", rid);
		case "/passport/bindList":
			JSONArray bl = new JSONArray();
			for (Map.Entry<String, String> e : binds.entrySet())
				if (e.getValue().equals(p.get("user_id"))) bl.put(j("source", Integer.parseInt(e.getKey().split(":")[0])));
			return j("code", 0, "bind", bl);
		case "/passport/bindThird":
			// The same source and id pair is moved to the new user if it was bound before.
			binds.put(p.get("source") + ":" + p.get("third_user_id"), p.get("user_id"));
			return j("code", 0, "result", true);
		case "/passport/removeBindThird":
			// Every bind of that user from that source is dropped; the result is true only when at
			// least one was.
			boolean removed = binds.entrySet().removeIf(e -> e.getValue().equals(p.get("user_id")) && e.getKey().startsWith(p.get("source") + ":"));
			return j("code", 0, "result", removed);
		case "/common/checkCodeExist":
			// The code is matched across all phones, and the first phone in HashMap order whose
			// pending code matches is marked verified.
			for (Map.Entry<String, String> e : codes.entrySet()) {
				if (e.getValue().equals(p.get("check_code"))) {
					verified.add(e.getKey());
					// Removing from the map while iterating would normally break the loop, so the
					// return right after it is required.
					codes.remove(e.getKey());
					return j("code", 0, "result", true);
				}
			}
			return j("code", 0, "result", false, "message", "验证码错误");
		case "/passport/findBackPassword":
			JSONObject fu = byPhone(p.get("login_name"));
			// The verification is used up only when the account exists; it is gone even if the two
			// passwords then differ.
			if (fu == null || !verified.remove(p.get("login_name")) || !p.get("password").equals(p.get("conform_password")))
				return j("code", 1, "result", false, "message", "找回密码失败");
			fu.put("password", p.get("password"));
			return j("code", 0, "result", true);
		case "/passport/thirdFirstSet":
		case "/passport/modifyCellPhone":
			JSONObject mu = users.get(p.get("user_id"));
			// The verification is removed before the ownership test, so a phone owned by another
			// account still uses it up; a phone the same user already owns passes.
			if (mu == null || !verified.remove(phone) || (byPhone(phone) != null && byPhone(phone) != mu))
				return j("code", 1, "result", false, "message", "手机号验证失败");
			// Login and byPhone both find an account by its username, so the phone becomes the
			// login name.
			mu.put("username", phone);
			if (p.containsKey("password")) mu.put("password", p.get("password"));
			return j("code", 0, "result", true);
		// ---- profile
		case "/index.php/api/getuserinfo":
			return userInfo(u);
		case "/index.php/api/updateuserinfo":
			// This older endpoint answers with status instead of code, and each of its text fields
			// must be sent.
			if (u == null) return j("status", "fail");
			if (!p.get("username").isEmpty()) u.put("nickname", p.get("username"));
			// birthday arrives in epoch seconds and is stored as a local yyyy-MM-dd date.
			if (!p.get("birthday").isEmpty()) u.put("birthday", day(Long.parseLong(p.get("birthday"))));
			if (!p.get("avatar").isEmpty()) u.put("icon", p.get("avatar"));
			// These three are always overwritten; org.json's put with a null value removes the key
			// instead.
			u.put("sex", p.get("gender")).put("weight", p.get("weight")).put("height", p.get("height"));
			return j("status", "ok");
		case "/api/avatar":
			if (u == null) return noAuth();
			u.put("icon", p.get("avatar"));
			// The avatar field usually holds the "/files/fN" path that params stored, and it is
			// sent back absolute.
			return j("code", 200, "avatar", url(p.get("avatar")));
		case "/api/gold":
			if (u == null) return noAuth();
			return j("code", 200, "nickname", u.optString("nickname"), "balance", u.optString("balance"), "header", u.optString("header"));
		case "/api/issuingtime":
			if (u == null) return noAuth();
			// The date is parsed in the default time zone and stored as epoch seconds in a string.
			u.put("nextissuingtime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(p.get("time")).getTime() / 1000));
			return j("code", 200, "message", "修改成功");
		// ---- IM directory
		case "/api/token":
		case "/index.php/api/gettoken":
			if (u == null) return noAuth();
			// Each call issues a new token, and earlier tokens stay valid; the token appears both
			// at the top level and under data.
			String tok = imToken(u);
			return j("code", 200, "status", 1, "token", tok, "data", j("token", tok));
		case "/api/iminfo":
			if (u == null) return noAuth();
			// Type "2" looks up a group, and anything else a user.
			JSONObject info = "2".equals(p.get("type")) ? groupEntry(groups.get(p.get("id"))) : person(users.get(p.get("id")));
			return info == null ? j("code", 404, "message", "不存在") : j("code", 200, "data", info);
		case "/api/members":
			if (u == null) return noAuth();
			JSONObject g = groups.get(p.get("gid"));
			if (g == null) return j("code", 404, "message", "群组不存在");
			JSONArray ms = new JSONArray();
			for (int i = 0; i < g.getJSONArray("members").length(); i++) ms.put(person(users.get(g.getJSONArray("members").getString(i))));
			return j("code", 200, "data", ms);
		case "/api/immessage":
			if (u == null) return noAuth();
			JSONArray infos = new JSONArray();
			// The indexes are read from 0 upward and stop at the first gap, so list[0], list[2]
			// yields only entry 0.
			for (int i = 0; p.containsKey("list[" + i + "][id]"); i++) {
				String id = p.get("list[" + i + "][id]");
				infos.put("2".equals(p.get("list[" + i + "][type]")) ? groupEntry(groups.get(id)) : person(users.get(id)));
			}
			return j("code", 200, "data", infos);
		case "/api/automessage":
			if (u == null) return noAuth();
			// The welcome text is queued in the patient's own inbox, and deliver makes its target
			// the doctor, so it shows as a chat from the doctor; the doctor account must exist.
			if (!u.optString("doctorid").isEmpty())
				deliver(u.getString("userid"), msg(u.getString("doctorid"), 1, u.getString("userid"), "text",
						"您好，我是您的签约医生" + users.get(u.getString("doctorid")).optString("nickname") + "，有问题可以随时咨询我。", ""));
			return j("code", 200);
		// ---- health
		case "/api/treatment":
			return treatment(p);
		case "/index.php/api/getfoodcombobyrandom":
			if (u == null) return j("status", 0, "message", "登录已失效");
			JSONArray combos = seed.getJSONArray("combos");
			// each user gets the combos in turn, so 换一换 always shows another menu
			int turn = comboTurns.merge(u.getString("userid"), 1, Integer::sum) - 1;
			return j("status", 1, "combo", combos.getJSONObject(turn % combos.length()));
		case "/index.php/api/uploadfoodrecord":
			if (u == null) return j("status", 0, "message", "登录已失效");
			// The request's own field map is stored as the row, with the owner and time added to
			// it.
			p.put("uid", u.getString("userid"));
			p.put("create_time", now());
			table("FoodRecord").add(p);
			return j("status", 1);
		case "/index.php/api/logout":
			// The auth stays in auths, so it keeps working after logout.
			return j("code", 200);
		// ---- case photos
		case "/api/photos":
			if (u == null) return noAuth();
			JSONObject months = new JSONObject();
			int count = 0;
			for (JSONObject ph : photos.getOrDefault(u.getString("userid"), Collections.emptyList())) {
				// inputtime is in seconds; each photo is grouped under its two-digit month when
				// its year equals the year field.
				String ym = new SimpleDateFormat("yyyy-MM").format(ph.getLong("inputtime") * 1000);
				if (!ym.startsWith(p.get("year") + "-")) continue;
				if (!months.has(ym.substring(5))) months.put(ym.substring(5), new JSONArray());
				months.getJSONArray(ym.substring(5)).put(ph);
				count++;
			}
			return j("code", 200, "count", count, "list", months, "data", j("list", months));
		case "/api/photo":
			if (u == null) return noAuth();
			JSONObject img = j("url", url(p.get("image")));
			// One img object serves as both the full and the small image.
			photos.computeIfAbsent(u.getString("userid"), k -> new ArrayList<>()).add(j("id", String.valueOf(seq++),
					"images", img, "small", img, "inputtime", now(), "description", p.get("description")));
			// The reply calls the photo's URL avatar.
			return j("code", 200, "message", "上传成功", "data", j("avatar", url(p.get("image"))));
		// ---- doctors
		case "/api/cities":
			JSONArray regions = new JSONArray();
			for (JSONObject r : list(seed.getJSONArray("regions"))) if (r.getString("pid").equals(p.get("pid"))) regions.put(r);
			return j("code", 200, "list", regions);
		case "/api/hospitals":
			JSONArray hs = new JSONArray();
			for (JSONObject h : list(seed.getJSONArray("hospitals")))
				if (h.getString("city_id").equals(p.get("city_id")) && h.getString("name").contains(p.get("name"))) hs.put(h);
			return j("code", 200, "list", hs);
		case "/api/doctors":
			List<JSONObject> ds = new ArrayList<>();
			for (JSONObject d : users.values()) {
				// Only modelid "12" counts. An empty hospital_id accepts any hospital, while
				// hospital and name are substring filters, where an empty value also matches every
				// doctor.
				if (d.getString("modelid").equals("12") && (p.get("hospital_id").isEmpty() || p.get("hospital_id").equals(d.getString("hospital_id")))
						&& d.getString("hospital").contains(p.get("hospital")) && d.getString("realname").contains(p.get("name")))
					ds.add(d);
			}
			// Pages start at 1: pagesize 10 and page 2 give doctors 10 to 19, clipped to the list,
			// so a page past the end is empty.
			int size = Integer.parseInt(p.get("pagesize")), from = (Integer.parseInt(p.get("page")) - 1) * size;
			JSONArray page = new JSONArray();
			for (JSONObject d : ds.subList(Math.min(from, ds.size()), Math.min(from + size, ds.size())))
				page.put(j("userid", d.getString("userid"), "realname", d.getString("realname"), "icon", url(d.getString("icon")),
						"hospital", d.getString("hospital"), "profession", d.getString("profession")));
			return j("code", 200, "list", page);
		case "/api/selectdoctor":
			if (u == null) return noAuth();
			if (!isDoctor(p.get("doctorid"))) return j("code", 404, "message", "医生不存在");
			// bindDoctor also rebuilds the patient's team group around the new doctor.
			bindDoctor(u, p.get("doctorid"));
			return j("code", 200, "message", "选择医生成功");
		case "/api/nearby":
			double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject h : list(seed.getJSONArray("hospitals"))) {
				JSONArray docs = new JSONArray();
				for (JSONObject d : users.values())
					if (h.getString("hospital_id").equals(d.optString("hospital_id")))
						docs.put(j("userid", d.getString("userid"), "nickname", d.getString("nickname"),
								"profession", d.getString("profession"), "avatar", url(d.getString("icon"))));
				// Every hospital is listed, even one with no doctors, and the distance is plain
				// Euclidean in degrees, not kilometres.
				near.add(j("lat", h.getString("lat"), "lng", h.getString("lng"), "doctor", docs,
						"distance", Math.hypot(h.getDouble("lat") - lat, h.getDouble("lng") - lng)));
			}
			near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
			// the map screen shows the three nearest places
			return j("code", 200, "data", new JSONArray(near.subList(0, Math.min(3, near.size()))));
		// ---- service packs
		case "/api/packs":
			return j("code", 200, "data", seed.getJSONArray("packs"));
		case "/api/pack/add":
		case "/api/pack/change":
			if (u == null) return noAuth();
			JSONObject pack = null;
			// The last pack with a matching productCode wins.
			for (JSONObject k : list(seed.getJSONArray("packs"))) if (k.getString("productCode").equals(p.get("productCode"))) pack = k;
			if (pack == null || !isDoctor(p.get("doctorid"))) return j("code", 1, "data", "服务包或医生不存在");
			// Choosing the pack the user already holds costs nothing: for example, a balance of
			// "100.00" and a price of 30 leave "70.00", but re-adding the same pack leaves 100.00.
			double price = pack.getString("productCode").equals(u.optString("pack")) ? 0 : pack.getDouble("price");
			double balance = Double.parseDouble(u.optString("balance", "0"));
			if (balance < price) return j("code", 1, "data", "健康券余额不足，请先充值");
			u.put("balance", money(balance - price)).put("pack", pack.getString("productCode")).put("is_buy", "1");
			// The first purchase sets the next issuing time 30 days ahead; later purchases keep
			// it.
			if (u.optString("nextissuingtime").isEmpty()) u.put("nextissuingtime", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400));
			bindDoctor(u, p.get("doctorid"));
			return j("code", 0, "data", (path.endsWith("add") ? "已加入" : "已更换为") + pack.getString("productName"));
		// ---- payments
		case "/api/banks":
			// The banks are grouped under their card type, and a seed bank with a type other than
			// "00" or "01" makes this call fail with code 500.
			JSONObject banks = j("00", new JSONArray(), "01", new JSONArray());
			for (JSONObject b : list(seed.getJSONArray("banks"))) banks.getJSONArray(b.getString("bankCardType")).put(b);
			return j("code", 200, "data", banks);
		case "/api/cards":
			return j("code", 200, "data", new JSONArray(cards.getOrDefault(p.get("userId"), Collections.emptyList())));
		case "/api/card/add":
			List<JSONObject> cl = cards.computeIfAbsent(p.get("userId"), k -> new ArrayList<>());
			// A card number added again replaces its old entry and moves to the end.
			cl.removeIf(c -> c.optString("bankCard").equals(p.get("cardNo")));
			cl.add(j("bankCode", p.get("bankCode"), "bankName", p.get("bankName"), "isCredit", p.get("isCredit"),
					"mobile", p.get("mobile"), "custName", p.get("custName"), "bankCard", p.get("cardNo")));
			return j("code", 200);
		case "/api/pay/message":
			// The userId must be known, the card number present, and cash positive; num gives 0
			// for text it cannot parse, and the negated test also rejects NaN.
			if (!users.containsKey(p.get("userId")) || p.get("cardNo").isEmpty() || !(num(p.get("cash")) > 0))
				return j("code", 200, "data", j("respCode", "E000000001", "respMsg", "支付信息不完整"));
			String order = "M" + (seq++), token = Long.toHexString(random.nextLong());
			// The result is not checked: past ten texts that day, the order is still created but
			// no fresh code is stored.
			sendCode(phone);
			orders.put(order, j("merOrderId", order, "phoneToken", token, "mobile", phone, "userId", p.get("userId"),
					"amount", money(num(p.get("cash")))));
			return j("code", 200, "data", j("respCode", "C000000000", "merOrderId", order, "phoneToken", token, "respMsg", "短信已发送"));
		case "/api/pay":
			JSONObject o = orders.get(p.get("merOrderId"));
			// A correct SMS code is consumed here, before the paid and payment checks, so after a
			// refusal a new order's code is needed to try again.
			if (o == null || !o.getString("phoneToken").equals(p.get("phoneToken")) || !codeOk(o.getString("mobile"), p.get("smsCode")))
				return j("code", 200, "data", j("respCode", "E000000002", "respMsg", "短信验证码错误"));
			if (o.has("refNo")) return j("code", 200, "data", j("respCode", "E000000005", "respMsg", "订单已支付"));
			if (!payment.test(p))
				return j("code", 200, "data", j("respCode", "E000000003", "respMsg", "支付未完成"));
			o.put("refNo", "R" + (seq++)).put("paid_time", now());
			// Storing the order under its refNo lets /api/pay/result and userInfo find it by that
			// key.
			orders.put(o.getString("refNo"), o);
			JSONObject payer = users.get(o.getString("userId"));
			// The paid amount is added to the balance of the user who created the order.
			payer.put("balance", money(Double.parseDouble(payer.optString("balance", "0")) + o.getDouble("amount")));
			return j("code", 200, "data", j("respCode", "C000000000", "refNo", o.getString("refNo"), "respMsg", "支付成功"));
		case "/api/pay/result":
			JSONObject r = orders.get(p.get("refNo"));
			// An order is found only once it has a refNo; a merOrderId key works too after
			// payment, since it holds the same object.
			if (r == null || !r.has("refNo")) return j("code", 200, "data", j("respCode", "E000000004", "respMsg", "订单不存在"));
			return j("code", 200, "data", j("respCode", "C000000000", "merOrderId", r.getString("merOrderId"), "amount", r.getString("amount")));
		case "/api/wxpay/order":
			if (u == null) return noAuth();
			if (!(num(p.get("cash")) > 0)) return j("code", 1, "message", "充值金额有误");
			String prepay = "wx" + (seq++);
			orders.put(prepay, j("outTradeNo", prepay, "userId", u.getString("userid"), "amount", money(num(p.get("cash")))));
			return j("code", 200, "prepay_id", prepay);
		case "/api/wxpay/status":
			// WeChat's own payment is not available here, so no order is ever paid.
			JSONObject w = orders.getOrDefault(p.get("prepay_id"), j("outTradeNo", p.get("prepay_id"), "amount", "0"));
			return j("code", 200, "tradeState", "NOTPAY", "outTradeNo", w.getString("outTradeNo"), "totalNum", w.getString("amount"), "totalFee", w.getString("amount"));
		// ---- content
		case "/api/slides":
			JSONObject slides = seed.getJSONObject("slides");
			return j("code", "0", "data", slides.has(p.get("type")) ? slides.getJSONArray(p.get("type")) : new JSONArray());
		case "/api/adverts":
			return j("code", "0", "data", seed.getJSONArray("adverts"));
		case "/api/found":
			JSONArray found = new JSONArray();
			// Only title and link are kept, and the link is made absolute.
			for (JSONObject fo : list(seed.getJSONArray("found"))) found.put(j("title", fo.getString("title"), "link", url(fo.getString("link"))));
			return j("code", "0", "data", found);
		// ---- logs and feedback
		case "/api/record":
			table("Record").add(p);
			return j("code", 200);
		case "/api/score":
		case "/api/report":
			if (u == null) return noAuth();
			p.put("uid", u.getString("userid"));
			// The table is named after the path, "score" or "report", which is the name rows()
			// reads.
			table(path.substring(5)).add(p);
			return j("code", 200, "message", "提交成功");
		// ---- versions
		case "/version.json":
			// The seed object is copied so the URL rewrite does not change the seed.
			JSONObject v = new JSONObject(seed.getJSONObject("version").toString());
			return j("code", 200, "android_patient", v.put("apkDownloadUrl", url(v.getString("apkDownloadUrl"))));
		case "/common/updateRomVersion":
			JSONObject rom = seed.getJSONObject("rom");
			// A missing or unparseable version_code counts as 0, so an update is offered unless
			// the seed's version_code is 0 or less.
			if ((int) num(p.get("version_code")) >= rom.getInt("version_code")) return j("code", 1, "message", "已是最新版本");
			return j("code", 0, "app_address", url(rom.getString("app_address")), "version", rom.getString("version"),
					"version_code", rom.getInt("version_code"), "force_update", rom.getBoolean("force_update"));
		default:
			return j("code", 404, "message", "unknown request " + path);
		}
	}

	// ---------------------------------------------------------------- accounts

	JSONObject byPhone(String phone) {
		// An empty phone never matches, so accounts with an empty username cannot be found this
		// way; a null phone matches no one, since equals(null) is false.
		for (JSONObject u : users.values()) if (u.optString("username").equals(phone) && !phone.isEmpty()) return u;
		return null;
	}

	/** The app sends the password as typed (login) or as its SHA1 (passport calls). */
	boolean pwOk(JSONObject u, String given) throws Exception {
		// An empty stored password never matches, which shuts out the third-party accounts created
		// with "". Otherwise three forms pass: the same text, given as the SHA1 hex of stored, or
		// stored as the SHA1 hex of given, in either letter case.
		String stored = u.optString("password");
		return given != null && !stored.isEmpty() && (stored.equals(given) || sha1(stored).equalsIgnoreCase(given) || stored.equalsIgnoreCase(sha1(given)));
	}

	static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The result is 40 lower-case hex chars.
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	boolean sendCode(String phone) {
		// Sends are counted per phone per local calendar day; the count rises even for a refused
		// send, so the 11th and every later one that day return false.
		String key = phone + "@" + day(System.currentTimeMillis() / 1000);
		if (smsCount.merge(key, 1, Integer::sum) > 10) return false;
		// The code is zero-padded to six digits, so 42 becomes "000042".
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		sms.put(phone, code);
		return true;
	}

	boolean codeOk(String phone, String code) {
		// A correct code is removed, so it works once; a wrong code leaves the pending one in
		// place.
		return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
	}

	String newPassword(String phone) {
		String pwd = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, pwd);
		return pwd;
	}

	String imToken(JSONObject u) throws Exception {
		// The two hex longs are not padded, so the token has at most 32 chars.
		String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		imTokens.put(t, u.getString("userid"));
		return t;
	}

	JSONObject loginReply(JSONObject u) throws Exception {
		// Each login issues a new auth, and older auths stay valid.
		String auth = Long.toHexString(random.nextLong());
		auths.put(auth, u.getString("userid"));
		JSONObject doctor = users.get(u.optString("doctorid"));
		JSONObject user = j("userid", u.getString("userid"), "username", u.getString("username"), "modelid", u.getString("modelid"),
				"nickname", u.optString("nickname"), "realname", u.optString("realname"), "icon", url(u.optString("icon")),
				"auth", auth, "is_buy", u.optString("is_buy", "0"), "im_token", imToken(u), "balance", u.optString("balance", "0"),
				"doctorid", u.optString("doctorid"), "docname", doctor == null ? "" : doctor.getString("nickname"),
				"header", u.optString("header"), "nextissuingtime", u.optString("nextissuingtime"), "aideid", u.optString("aideid"));
		JSONArray im = new JSONArray();
		// The doctor and the aide are listed only if they exist, followed by every group that has
		// this user as a member.
		for (String id : new String[] { u.optString("doctorid"), u.optString("aideid") }) if (users.containsKey(id)) im.put(person(users.get(id)));
		for (JSONObject g : groups.values()) if (members(g).contains(u.getString("userid"))) im.put(groupEntry(g));
		return j("code", 200, "message", "登录成功", "user", user, "im_list", im, "userid", u.getString("userid"),
				"nickname", u.optString("nickname"), "avatar", url(u.optString("icon")), "telphone", u.getString("username"),
				"auth", auth, "email", u.optString("email"), "modelid", u.getString("modelid"), "callback", new JSONArray());
	}

	JSONObject userInfo(JSONObject u) throws Exception {
		if (u == null) return noAuth();
		// The birthday becomes epoch seconds at local midnight, or 0 when none is set.
		long birth = u.optString("birthday").isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd").parse(u.getString("birthday")).getTime() / 1000;
		JSONObject data = j("birthday", u.optString("birthday"), "username", u.optString("nickname"), "realname", u.optString("realname"),
				"nextissuingtime", u.optString("nextissuingtime"), "header", u.optString("header"), "sex", (int) num(u.optString("sex")),
				"telphone", u.getString("username"), "avatar", url(u.optString("icon")));
		JSONObject old = j("birthday", birth, "username", u.optString("nickname"), "weight", (int) num(u.optString("weight")),
				"height", (int) num(u.optString("height")), "gender", (int) num(u.optString("sex")),
				"create_time", u.optString("create_time", "0"), "update_time", now(), "end_time", u.optString("nextissuingtime", "0"),
				"free_registration_number", 0, "mobile", u.getString("username"), "avatar", url(u.optString("icon")));
		JSONArray paid = new JSONArray();
		// Paid card orders are stored under two keys; listing only the entries keyed by their own
		// refNo shows each one once.
		for (Map.Entry<String, JSONObject> e : orders.entrySet())
			if (e.getKey().equals(e.getValue().optString("refNo")) && e.getValue().getString("userId").equals(u.getString("userid")))
				paid.put(j("payment_type", "27", "total_fee", e.getValue().getString("amount"), "payment_time", e.getValue().getString("paid_time")));
		// The answer carries two profile shapes, data and the older result, along with the
		// DeviceBind rows uploaded through the health paths.
		return j("code", 200, "data", data, "result", j("data", new JSONArray().put(old)), "patient_device", j("data", new JSONArray(select("DeviceBind", u.getString("userid"), null, null))),
				"payment_records", j("data", paid));
	}

	boolean isDoctor(String id) {
		return users.containsKey(id) && users.get(id).optString("modelid").equals("12");
	}

	/** The patient's team group: patient, doctor and aide. */
	void bindDoctor(JSONObject u, String doctorId) throws Exception {
		u.put("doctorid", doctorId);
		// The group id is derived from the patient, so choosing another doctor replaces the team
		// group rather than adding one.
		String gid = "g" + u.getString("userid");
		JSONArray m = new JSONArray().put(u.getString("userid")).put(doctorId);
		if (users.containsKey(u.optString("aideid"))) m.put(u.getString("aideid"));
		// optString falls back to the nickname only when the realname key is missing; an empty
		// realname gives a name with no person in it.
		groups.put(gid, j("gid", gid, "name", u.optString("realname", u.optString("nickname")) + "的健康团队", "userid", doctorId,
				"icon", "/img/group" + u.getString("userid") + ".png", "members", m));
	}

	JSONObject person(JSONObject x) throws Exception {
		if (x == null) return null;
		JSONObject doctor = users.get(x.optString("doctorid"));
		return j("userid", x.getString("userid"), "username", x.optString("username"), "nickname", x.optString("nickname"),
				"realname", x.optString("realname"), "modelid", x.optString("modelid"), "balance", x.optString("balance", "0"),
				"sex", x.optString("sex"), "header", x.optString("header"), "remark", x.optString("remark"), "icon", url(x.optString("icon")),
				"must", !x.getString("modelid").equals("10"), "fixation", !x.getString("modelid").equals("10"), "type", "1",
				"docname", doctor == null ? "" : doctor.getString("nickname"));
	}

	JSONObject groupEntry(JSONObject g) throws Exception {
		if (g == null) return null;
		// num is the member count, sent as a string.
		return j("gid", g.getString("gid"), "name", g.getString("name"), "show", true, "num", String.valueOf(members(g).size()),
				"userid", g.getString("userid"), "icon", url(g.getString("icon")), "must", true, "fixation", true, "type", "2");
	}

	List<String> members(JSONObject g) throws Exception {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getJSONArray("members").length(); i++) l.add(g.getJSONArray("members").getString(i));
		return l;
	}

	// ---------------------------------------------------------------- IM relay

	Object im(String path, Map<String, String> p) throws Exception {
		// Each IM call needs a token issued by imToken; the user it maps to acts as the sender.
		String me = imTokens.get(p.get("token"));
		if (me == null) return j("code", 401, "message", "token无效");
		switch (path) {
		case "/connect":
			// A new connect makes this token the online one, and any older token's poll then gets
			// 409.
			imOnline.put(me, p.get("token"));
			return j("code", 200, "userid", me);
		case "/send":
			int type = Integer.parseInt(p.get("type"));
			JSONObject m = msg(me, type, p.get("target"), p.get("kind"), p.get("content"), p.get("extra"));
			// A private message needs an existing user; a group message needs the sender to be a
			// member. Anything else answers 404, and nothing is delivered.
			if (type == 1 && users.containsKey(p.get("target"))) {
				deliver(p.get("target"), m);
			} else if (type == 2 && groups.containsKey(p.get("target")) && members(groups.get(p.get("target"))).contains(me)) {
				// Each group member except the sender gets a copy.
				for (String id : members(groups.get(p.get("target")))) if (!id.equals(me)) deliver(id, m);
			} else {
				return j("code", 404, "message", "接收方不存在");
			}
			return j("code", 200, "id", m.getLong("id"), "time", m.getLong("time"));
		case "/poll":
			if (!p.get("token").equals(imOnline.get(me))) return j("code", 409, "message", "已在其他设备登录");
			// Removing the list means each message is handed out once.
			List<JSONObject> l = inbox.remove(me);
			return j("code", 200, "messages", new JSONArray(l == null ? Collections.emptyList() : l));
		default:
			return j("code", 404, "message", "unknown request " + path);
		}
	}

	JSONObject msg(String sender, int type, String target, String kind, String content, String extra) throws Exception {
		// The time is in milliseconds, unlike now(), which gives seconds.
		return j("id", seq++, "sender", sender, "type", type, "target", target, "kind", kind, "content", content,
				"extra", extra == null ? "" : extra, "time", System.currentTimeMillis());
	}

	/** A private message is seen by its recipient with the sender as target; a group message keeps the group id. */
	void deliver(String to, JSONObject m) throws Exception {
		// Each recipient gets its own copy, so changing the target for one does not touch the
		// others.
		JSONObject copy = new JSONObject(m.toString());
		// For example, when A sends a private message to B, B's copy has target A, the
		// conversation B sees.
		if (m.getInt("type") == 1) copy.put("target", m.getString("sender"));
		inbox.computeIfAbsent(to, k -> new ArrayList<>()).add(copy);
	}

	// ---------------------------------------------------------------- health data

	/** Uploads append the posted Table[field] / Table[i][field] rows; reads select rows of the same table. */
	Object health(String path, Map<String, String> p) throws Exception {
		// Keys are split on brackets: "UserStatLog[uid]" goes to row "", and "UserStatLog[0][uid]"
		// goes to row "0". TreeMap orders rows by index text, so "10" comes before "2".
		Map<String, Map<String, String>> rows = new TreeMap<>();
		String name = null;
		for (Map.Entry<String, String> e : p.entrySet()) {
			String[] k = e.getKey().split("\\[|\\]\\[|\\]");
			// Keys without brackets, such as auth, are ignored.
			if (k.length < 2) continue;
			// If several table prefixes are posted, the one HashMap iteration reaches last names
			// the table.
			name = k[0];
			rows.computeIfAbsent(k.length > 2 ? k[1] : "", x -> new HashMap<>()).put(k[k.length - 1], e.getValue());
		}
		if (name == null) return j("code", 1, "message", "参数错误");
		// Paths that do not start with get or check are uploads.
		if (!path.startsWith("/get") && !path.startsWith("/check")) {
			List<Map<String, String>> t = table(name);
			JSONArray ids = new JSONArray();
			for (Map<String, String> row : rows.values()) {
				// UserSetting keeps one row per uid, the latest.
				if (name.equals("UserSetting")) t.removeIf(old -> old.get("uid").equals(row.get("uid")));
				JSONObject pu = name.equals("UserInfo") ? users.get(row.get("uid")) : null;
				// An uploaded UserInfo row also updates the account, turning its epoch-second
				// birthday into a date.
				if (pu != null) pu.put("sex", row.get("gender")).put("weight", row.get("weight")).put("height", row.get("height"))
						.put("birthday", day(Long.parseLong(row.get("birthday"))));
				row.put("id", String.valueOf(seq++));
				// A create_time sent by the client is kept; otherwise the upload time is used.
				row.putIfAbsent("create_time", now());
				t.add(row);
				ids.put(row.get("id"));
			}
			// A single row's id comes back as a scalar, and several as an array.
			return j("code", 0, "result", j("id", ids.length() == 1 ? ids.get(0) : ids));
		}
		// Reads take their filters from the plain Table[field] keys, never the indexed ones.
		Map<String, String> q = rows.get("");
		String uid = q.get("uid");
		switch (path) {
		case "/getNewHealthPlan":
			List<Map<String, String>> plans = select("HealthPlan", uid, null, null);
			if (plans.isEmpty()) return j("code", 8, "message", "暂无健康方案");
			// Rows are appended, so the last one is the newest plan.
			Map<String, String> plan = plans.get(plans.size() - 1);
			JSONObject po = new JSONObject(plan);
			JSONArray detail = new JSONArray();
			// Detail entries go in category order 3, 1, 2, each taken only from the newest plan.
			for (String cat : new String[] { "3", "1", "2" })
				for (Map<String, String> d : select("HealthPlanDetail", uid, null, cat))
					if (plan.get("id").equals(d.get("health_plan_id"))) detail.put(j("health_action_cat_id", Integer.parseInt(cat), "target_count", d.get("target_count")));
			po.put("detail", detail).put("state", "1").put("update_time", plan.get("create_time"));
			JSONObject owner = users.getOrDefault(uid, new JSONObject());
			po.put("height", (int) num(owner.optString("height"))).put("weight", (int) num(owner.optString("weight")));
			// The duration is in whole days, from the plan's begin and end seconds.
			po.put("time_duration", ((long) num(plan.get("end_time")) - (long) num(plan.get("begin_time"))) / 86400);
			return j("code", 0, "result", j("data", new JSONArray().put(po)));
		case "/getEventLog":
		case "/getStatLog":
			JSONArray logs = new JSONArray();
			// create_time acts as an inclusive lower bound, and the category as an exact match,
			// each only when sent.
			for (Map<String, String> row : select(name, uid, q.get("create_time"), q.get("health_action_cat_id")))
				logs.put(j("create_time", Long.parseLong(row.get("create_time")), "health_action_cat_id", (int) num(row.get("health_action_cat_id")),
						"provider_id", (int) num(row.get("provider_id")), "detail", row.get("detail")));
			return j("code", 0, "result", logs);
		case "/getUserSetting":
			JSONArray settings = new JSONArray();
			for (Map<String, String> row : select(name, uid, null, null)) settings.put(j("setting", row.get("setting")));
			return j("code", 0, "result", j("data", settings));
		case "/getReport":
			long end = Long.parseLong(q.get("date_time"));
			// The report covers the 7 days before date_time.
			JSONObject week = summary(uid, end - 7 * 86400, end);
			return j("code", 0, "result", new JSONArray().put(week));
		case "/getTrend":
		case "/checkTrend":
			long to = Long.parseLong(q.get("date_time"));
			// Keys "1", "2" and "3" are windows of 7, 30 and 90 days ending at date_time.
			return j("code", 0, "result", j("1", summary(uid, to - 7 * 86400, to), "2", summary(uid, to - 30 * 86400, to), "3", summary(uid, to - 90 * 86400, to)));
		default:
			return j("code", 404, "message", "unknown request " + path);
		}
	}

	List<Map<String, String>> table(String name) {
		// An unknown name creates an empty table on first use.
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	List<Map<String, String>> select(String name, String uid, String since, String cat) {
		// uid must not be null. An empty or null since disables the time filter, otherwise
		// create_time >= since, and a null cat accepts every category.
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : table(name))
			if (uid.equals(row.get("uid")) && (since == null || since.isEmpty() || Long.parseLong(row.get("create_time")) >= Long.parseLong(since))
					&& (cat == null || cat.equals(row.get("health_action_cat_id")))) out.add(row);
		return out;
	}

	/** Sport, sleep and diet figures of [from, to) from the stat logs, sleep events and the plan targets. */
	JSONObject summary(String uid, long from, long to) throws Exception {
		// days is the window length, 7 for a weekly report.
		int days = (int) ((to - from) / 86400), steps = 0, kcal = 0, maxKcal = 0, sportDone = 0, diet = 0, dietDone = 0, sleepDays = 0;
		double sleep = 0, deep = 0, half = 0, km = 0;
		Map<String, String> target = new HashMap<>();
		// Later plan rows overwrite earlier ones per category, so the newest plan's targets win.
		for (Map<String, String> d : select("HealthPlanDetail", uid, null, null)) target.put(d.get("health_action_cat_id"), d.get("target_count"));
		int sportTarget = (int) num(target.get("2")), dietTarget = (int) num(target.get("1"));
		double sleepTarget = num(target.get("3"));
		JSONArray items = new JSONArray();
		for (Map<String, String> row : select("UserStatLog", uid, String.valueOf(from), null)) {
			// Stat logs count from from inclusive to to exclusive.
			if (Long.parseLong(row.get("create_time")) >= to) continue;
			JSONObject d = new JSONObject(row.get("detail"));
			// sport is "kcal:steps": "320:5400" gives k 320 and s 5400; a row without it counts as
			// zero.
			String[] sport = d.optString("sport", "0:0").split(":");
			int k = (int) num(sport[0]), s = sport.length > 1 ? (int) num(sport[1]) : 0, di = (int) num(d.optString("diet"));
			double sl = num(d.optString("morning_sleep")) + num(d.optString("night_sleep"));
			steps += s;
			kcal += k;
			maxKcal = Math.max(maxKcal, k);
			diet += di;
			sleep += sl;
			// A sport day counts when its kcal reaches a positive target, and a diet day when
			// intake stays at or under a positive target.
			if (k >= sportTarget && sportTarget > 0) sportDone++;
			if (di <= dietTarget && dietTarget > 0) dietDone++;
			items.put(j("date_time", row.get("create_time"), "steps", s, "kcal", k, "sleep", sl, "diet", di));
		}
		for (Map<String, String> row : select("UserEventLog", uid, String.valueOf(from), null)) {
			JSONObject d = new JSONObject(row.get("detail"));
			km += num(d.optString("kilometre"));
			// An event counts as a sleep day only if it has a deep sleep duration.
			if (d.has("deep_sleep_time_duration")) {
				deep += num(d.optString("deep_sleep_time_duration"));
				half += num(d.optString("shallow_sleep_time_duration"));
				sleepDays++;
			}
		}
		Map<String, Double> meals = new HashMap<>();
		// Each meal period adds count times the combo's energy for that period.
		for (Map<String, String> row : select("FoodRecord", uid, String.valueOf(from), null))
			meals.merge(row.get("period"), num(row.get("count")) * mealKcal(row.get("combo_id"), row.get("period")), Double::sum);
		// n and sd are at least 1, so the averages below never divide by zero.
		int n = Math.max(items.length(), 1), sd = Math.max(sleepDays, 1);
		double avgSleep = sleep / n;
		// An average of 7 hours or more rates best, 6 to under 7 second, and less than 6 last.
		String sleepRank = avgSleep >= 7 ? "优" : avgSleep >= 6 ? "良" : "差";
		// Completion is an integer percent of the window's days: 5 done days in 7 give 71.
		JSONObject sportReport = j("target", sportTarget, "completion", sportDone * 100 / Math.max(days, 1), "total_running", (int) km,
				"energy_total", kcal, "total_steps", steps, "other_energy_consume", 0);
		JSONObject sleepReport = j("avg_deep_time", deep / sd, "avg_half_time", half / sd, "sleep_rank", sleepRank, "target", sleepTarget, "avg_sleep_time", avgSleep);
		JSONObject dietReport = j("target", dietTarget, "completion", dietDone * 100 / Math.max(days, 1),
				"avg_breakfast_energy", (int) (meals.getOrDefault("breakfast", 0.0) / Math.max(days, 1)),
				"avg_lunch_energy", (int) (meals.getOrDefault("lunch", 0.0) / Math.max(days, 1)),
				"avg_supper_energy", (int) (meals.getOrDefault("dinner", 0.0) / Math.max(days, 1)), "total_intake", diet);
		// The three reports and items are nested as JSON text strings, not objects. The food
		// suggestion compares the integer average intake per logged day with the diet target.
		return j("sport_report", sportReport.toString(), "sleep_report", sleepReport.toString(), "diet_report", dietReport.toString(),
				"items", items.toString(), "sport_rank", sportRank(uid, from, to, kcal) + "%", "energy_daily", String.valueOf(kcal / Math.max(days, 1)),
				"energy_total", String.valueOf(kcal), "unfinish_days", String.valueOf(Math.max(days, 1) - sportDone),
				"energy_max_daily", String.valueOf(maxKcal),
				"food_suggestion", dietTarget > 0 && diet / n > dietTarget ? "摄入偏多，请减少主食和油脂" : "饮食均衡，请继续保持");
	}

	/** Energy of one portion of a combo's meal: the combo's daily energy (nutrition "1") times the meal's energy rate. */
	double mealKcal(String comboId, String period) throws Exception {
		// For example, a combo whose nutrition "1" has quantity 1800 and breakfast_energy_rate 30
		// gives 540 for a breakfast portion; an unknown combo gives 0.
		for (JSONObject c : list(seed.getJSONArray("combos")))
			for (JSONObject n : list(c.getJSONArray("nutritions")))
				if (c.getString("id").equals(comboId) && n.getString("id").equals("1"))
					return num(n.getString("quantity")) * num(c.optString(period + "_energy_rate")) / 100;
		return 0;
	}

	/** Share of users whose energy use in the period is below this user's. */
	int sportRank(String uid, long from, long to, int kcal) throws Exception {
		// Sums each uid's kcal over its stat rows in [from, to).
		Map<String, Integer> all = new HashMap<>();
		for (Map<String, String> row : table("UserStatLog")) {
			long t = Long.parseLong(row.get("create_time"));
			if (t >= from && t < to) all.merge(row.get("uid"), (int) num(new JSONObject(row.get("detail")).optString("sport", "0:0").split(":")[0]), Integer::sum);
		}
		int below = 0;
		for (Map.Entry<String, Integer> e : all.entrySet()) if (!e.getKey().equals(uid) && e.getValue() < kcal) below++;
		// This gives the share of other users below: with 5 users and 3 below, 3 * 100 / 4 = 75; a
		// lone user gets 100.
		return all.size() <= 1 ? 100 : below * 100 / (all.size() - 1);
	}

	/** Daily energy from Mifflin-St Jeor; advice lines "n，text\r" as the app parses them. */
	JSONObject treatment(Map<String, String> p) throws Exception {
		// A missing or non-positive weight, height or age falls back to 60 kg, 165 cm and 40
		// years.
		double w = num(p.get("weight")) > 0 ? num(p.get("weight")) : 60, h = num(p.get("height")) > 0 ? num(p.get("height")) : 165;
		double age = num(p.get("age")) > 0 ? num(p.get("age")) : 40, bmi = w / Math.pow(h / 100, 2);
		// For example, sex "1", 70 kg, 175 cm and age 40 give 700 + 1093.75 - 200 + 5 = 1598.75;
		// sex "2" adds -161 instead of 5.
		double bmr = 10 * w + 6.25 * h - 5 * age + ("2".equals(p.get("sex")) ? -161 : 5);
		StringBuilder sb = new StringBuilder("关于饮食的建议\r");
		// BMI of 24 or more gets the reduce list, under 18.5 the gain list, and anything else the
		// balanced list; 70 kg at 175 cm gives 22.9, the balanced list.
		String[] advice = bmi >= 24 ? new String[] { "控制每日总热量，主食减量", "多吃蔬菜，少吃油炸食品", "晚餐七分饱" }
				: bmi < 18.5 ? new String[] { "适当增加优质蛋白", "少量多餐", "保证早餐" } : new String[] { "主食粗细搭配", "多吃蔬菜水果", "清淡少盐" };
		for (int i = 0; i < advice.length; i++) sb.append(i + 1).append('，').append(advice[i]).append('\r');
		sb.append("关于增加运动量的建议\r1，每天步行6000步以上\r");
		// With the example above, InCalorie is (int) (1598.75 * 1.3) = 2078 and OutCalorie is
		// (int) (1598.75 * 0.25) = 399.
		return j("UserID", p.get("phone"), "InCalorie", (int) (bmr * 1.3), "OutCalorie", (int) (bmr * (bmi >= 24 ? 0.35 : 0.25)),
				"TreatRemark", sb.toString());
	}

	// ---------------------------------------------------------------- helpers

	static double num(String s) {
		// Null or unparseable text gives 0, since parseDouble's NullPointerException and
		// NumberFormatException are both caught.
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Formats in the default time zone.
	 */
	static String day(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd").format(sec * 1000);
	}

	/**
	 * Balances and amounts are kept as two-decimal strings.
	 */
	static String money(double v) {
		return String.format("%.2f", v);
	}

	String url(String path) {
		// Absolute URLs and empty strings pass through unchanged.
		return path.startsWith("/") ? base + path : path;
	}

	static JSONObject noAuth() throws Exception {
		return j("code", 202, "message", "登录已失效，请重新登录");
	}

	static JSONObject j(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		// Arguments alternate key and value; keys must be Strings, and a null value is stored as
		// "" because org.json's put with null would drop the key.
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	/** A 48x48 PNG in one colour picked from the path, for every image URL the server hands out. */
	static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		// The hue comes from the low 16 bits of the path's hash, so the same path always gets the
		// same colour.
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
