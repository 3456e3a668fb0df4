package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the company's backend, which can't be had here. It answers the app's requests
 * (POST /phone/terminal with the form field jsonparam, multipart when a file goes along) from the
 * state it keeps in memory, stores uploaded files and serves them back at their relative path under
 * any host name, as it serves the app's two web pages. Every host the app names resolves to this
 * machine through stubs/hosts.
 *
 * Run on its own: see README ("The backend replacement").
 */
public class Backend {

	/** Answers one request key; returns the reply object (common_return and return_info). */
	public interface Handler {
		JSONObject handle(Request request) throws Exception;
	}

	/** One decoded request: its head, its body under request_key, the caller and the uploaded files. */
	public static class Request {
		public String key;
		public JSONObject head;
		public Object body;
		/** The logged-in user the token names, or null. */
		public JSONObject user;
		/** Form file parts: part name to the stored relative path. */
		public Map<String, String> files = new HashMap<>();

		public JSONObject body() {
			return body instanceof JSONObject ? (JSONObject) body : new JSONObject();
		}
	}

	/**
	 * One kind of to-do ("report", "task", "appr", "xjtask"): what waits for the user, as the to-do
	 * list shows it (an array, or an object of arrays); its count is the number of items.
	 */
	public interface ToDo {
		Object items(JSONObject user) throws Exception;
	}

	/** Keys that go out before a session exists, or without a token at all. */
	private static final String[] OPEN_KEYS = { "sw_login_info", "sw_reg_info", "event_report_info" };

	public static final int PORT = Integer.getInteger("backend.port", 80);

	private static Backend running;

	public final Store store = new Store();
	private final Map<String, Handler> handlers = new HashMap<>();
	public final Map<String, ToDo> todos = new LinkedHashMap<>();
	private final Path files;
	private HttpServer server;

	public Backend() throws IOException {
		files = Files.createTempDirectory("backend-files");
		Accounts.register(this);
		Members.register(this);
		Profile.register(this);
		Events.register(this);
		Locations.register(this);
		Tasks.register(this);
		Approvals.register(this);
		Customers.register(this);
		Inspections.register(this);
		Voice.register(this);
	}

	/** The number of items a to-do kind holds for the user. */
	public int todoCount(String kind, JSONObject user) throws Exception {
		Object items = todos.containsKey(kind) ? todos.get(kind).items(user) : new JSONArray();
		if (items instanceof JSONArray) {
			return ((JSONArray) items).length();
		}
		int count = 0;
		for (Iterator<String> keys = ((JSONObject) items).keys(); keys.hasNext();) {
			count += ((JSONObject) items).getJSONArray(keys.next()).length();
		}
		return count;
	}

	public void on(String key, Handler handler) {
		handlers.put(key, handler);
	}

	/** The handler answering a key (null when none does). */
	public Handler handler(String key) {
		return handlers.get(key);
	}

	/**
	 * Starts the replacement in this JVM unless one already answers on the port (another session's,
	 * whose state is then shared). Returns the one started here, or null when another answers.
	 */
	public static synchronized Backend ensureRunning() throws IOException {
		if (running != null) {
			return running;
		}
		if (answers()) {
			return null;
		}
		Backend backend = new Backend();
		backend.start();
		running = backend;
		return backend;
	}

	private static boolean answers() {
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::exchange);
		server.start();
		Voice.start(this);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/phone/terminal")) {
				byte[] reply = terminal(ex).toString().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				send(ex, 200, reply);
			} else {
				serveFile(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject terminal(HttpExchange ex) throws Exception {
		Request request = new Request();
		String jsonparam = readForm(ex, request);
		JSONObject json = new JSONObject(jsonparam);
		request.key = json.optString("request_key");
		request.head = json;
		request.body = json.opt(request.key);
		request.user = store.userOfToken(json.optString("token_id"));
		boolean open = false;
		for (String key : OPEN_KEYS) {
			open |= key.equals(request.key);
		}
		if (!open && request.user == null) {
			return Store.reply("1002");
		}
		Handler handler = handlers.get(request.key);
		if (handler == null) {
			return Store.reply("未知的请求:" + request.key);
		}
		synchronized (store) {
			return handler.handle(request);
		}
	}

	/** Reads jsonparam from a urlencoded or multipart body; stores file parts. */
	private String readForm(HttpExchange ex, Request request) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String jsonparam = null;
			for (Multipart.Part part : Multipart.parse(body, type)) {
				if (part.filename != null) {
					request.files.put(part.name, saveFile(part.filename, part.data));
				} else if ("jsonparam".equals(part.name)) {
					jsonparam = new String(part.data, StandardCharsets.UTF_8);
				}
			}
			return jsonparam;
		}
		String text = new String(body, StandardCharsets.UTF_8);
		if (!text.startsWith("jsonparam=")) {
			throw new IOException("no jsonparam");
		}
		return URLDecoder.decode(text.substring("jsonparam=".length()), "UTF-8");
	}

	/** Keeps an uploaded file; returns the relative path it is served back at. */
	public String saveFile(String filename, byte[] data) throws IOException {
		String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";
		String relative = "upload/" + UUID.randomUUID().toString().replace("-", "") + ext;
		Path target = files.resolve(relative);
		Files.createDirectories(target.getParent());
		Files.write(target, data);
		return relative;
	}

	public Path file(String relative) {
		return files.resolve(relative);
	}

	/** The app's two web pages (使用帮助 and 用户协议), at the paths its screens load them from, under any host name. */
	private static final Map<String, String> PAGES = Map.of(
			"phone/help/1.html", """
					<html><head><title>使用帮助</title></head><body>
					<h1>使用帮助</h1>
					<p>工作: 上报、签到、考勤、任务、请假、报销、审批、客户和巡检, 各从工作页的图标进入。</p>
					<p>同事: 管理员从手机通讯录添加同事, 同事用手机号和初始密码登录。</p>
					<p>待办: 要看的上报、未完成的任务、待审批的申请和未做的巡检。</p>
					</body></html>""",
			"phone/help/user_agree.html", """
					<html><head><title>用户协议</title></head><body>
					<h1>外勤OA用户协议</h1>
					<p>使用本应用即表示您同意本协议。</p>
					<p>您上报的位置、照片和内容只对您所在企业的同事可见。</p>
					<p>请妥善保管您的账号和密码。</p>
					</body></html>""");

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String relative = path.replaceAll("^/+", "");
		String page = PAGES.get(relative);
		if (page != null) {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			send(ex, 200, page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path target = files.resolve(relative).normalize();
		if (!target.startsWith(files) || !Files.isRegularFile(target)) {
			send(ex, 404, new byte[0]);
			return;
		}
		send(ex, 200, Files.readAllBytes(target));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws Exception {
		if (ensureRunning() == null) {
			System.out.println("backend: port " + PORT + " already answers");
			return;
		}
		System.out.println("backend: listening on 127.0.0.1:" + PORT);
	}
}
