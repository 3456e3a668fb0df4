package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import xmpp.XmppServer;

/**
 * Voice chat (part of the backend replacement): the chat server's accounts, started beside the
 * backend, and its offline-file plugin.
 *
 * <p>Chat accounts are the members: the account name is user_id, the password user_pwd, and the
 * colleagues of one company share one roster group named after the company. An account removed
 * in-band (the app does it at logout) is listed in the table "chat_removed" and can't log in until
 * the member logs in to the backend again, which brings it back. Messages for a member are kept
 * offline whether or not the account is removed.
 *
 * <p>The offline-file plugin listens on its own port (9090, as the app's URL has it):
 * POST /plugins/offlinefile/offlinefileaction, multipart with jsonparam (offline_voice_upload_info
 * {from, to, time, key}) and the file part "filename", keeps the file under its own name (table
 * "voice_files"); GET ...?filename=NAME sends it back, with Content-Length, and a Range request is
 * answered 206 with that part.
 */
public class Voice {

	public static final int XMPP_PORT = Integer.getInteger("xmpp.port", 5222);
	public static final int FILE_PORT = Integer.getInteger("offlinefile.port", 9090);
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	static void register(Backend backend) {
		final Store store = backend.store;
		// logging in brings a removed chat account back
		final Backend.Handler login = backend.handler("sw_login_info");
		backend.on("sw_login_info", r -> {
			JSONObject reply = login.handle(r);
			if ("true".equals(reply.optString("common_return"))) {
				String id = reply.getJSONObject("return_info").getString("id");
				store.table("chat_removed").removeIf(record -> record.optString("user_id").equals(id));
			}
			return reply;
		});
	}

	/** Starts the chat server and the offline-file plugin beside the backend. */
	static void start(Backend backend) throws IOException {
		new XmppServer(directory(backend.store), XMPP_PORT).start();
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", FILE_PORT), 50);
		files.setExecutor(Executors.newCachedThreadPool());
		files.createContext("/plugins/offlinefile/offlinefileaction", ex -> {
			try {
				if ("POST".equals(ex.getRequestMethod())) {
					upload(backend, ex);
				} else {
					download(backend, ex);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
			}
		});
		files.start();
	}

	static XmppServer.Directory directory(final Store store) {
		return new XmppServer.Directory() {
			@Override
			public String password(String user) {
				synchronized (store) {
					JSONObject member = store.user(user);
					return member == null ? null : member.optString("user_pwd");
				}
			}

			@Override
			public boolean removed(String user) {
				synchronized (store) {
					return Store.find(store.table("chat_removed"), "user_id", user) != null;
				}
			}

			@Override
			public void remove(String user) {
				synchronized (store) {
					if (!removed(user)) {
						try {
							store.table("chat_removed").add(new JSONObject().put("user_id", user));
						} catch (JSONException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}

			@Override
			public List<String[]> colleagues(String user) {
				synchronized (store) {
					List<String[]> colleagues = new ArrayList<>();
					JSONObject member = store.user(user);
					JSONObject group = member == null ? null : store.group(member.optString("group_id"));
					for (JSONObject other : store.users) {
						if (group != null && other != member && other.optString("group_id").equals(group.optString("group_id"))) {
							colleagues.add(new String[] { other.optString("user_id"), other.optString("user_name"), group.optString("company_name") });
						}
					}
					return colleagues;
				}
			}
		};
	}

	private static void upload(Backend backend, HttpExchange ex) throws Exception {
		byte[] body = Backend.readAll(ex.getRequestBody());
		JSONObject info = null;
		Multipart.Part file = null;
		for (Multipart.Part part : Multipart.parse(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")))) {
			if ("jsonparam".equals(part.name)) {
				info = new JSONObject(new String(part.data, StandardCharsets.UTF_8)).optJSONObject("offline_voice_upload_info");
			} else if ("filename".equals(part.name) && part.filename != null) {
				file = part;
			}
		}
		JSONObject reply;
		if (info == null || file == null) {
			reply = Store.reply("没有文件");
		} else {
			String relative = backend.saveFile(file.filename, file.data);
			synchronized (backend.store) {
				backend.store.table("voice_files").add(new JSONObject()
						.put("from", info.optString("from"))
						.put("to", info.optString("to"))
						.put("time", info.optString("time"))
						.put("filename", file.filename)
						.put("file", relative));
			}
			reply = Store.reply("true");
		}
		send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void download(Backend backend, HttpExchange ex) throws IOException {
		String query = String.valueOf(ex.getRequestURI().getRawQuery());
		String name = null;
		for (String pair : query.split("&")) {
			if (pair.startsWith("filename=")) {
				name = URLDecoder.decode(pair.substring("filename=".length()), "UTF-8");
			}
		}
		JSONObject record = null;
		synchronized (backend.store) {
			for (JSONObject r : backend.store.table("voice_files")) {
				record = r.optString("filename").equals(name) ? r : record;
			}
		}
		if (record == null) {
			send(ex, 404, new byte[0], null);
			return;
		}
		byte[] data = Files.readAllBytes(backend.file(record.optString("file")));
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
			send(ex, 200, data, "audio/amr");
			return;
		}
		int from, to;
		if (m.group(1).isEmpty()) {
			// the last N bytes
			from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
			to = data.length - 1;
		} else {
			from = Integer.parseInt(m.group(1));
			to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
		}
		if (from > to || from >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, new byte[0], null);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		send(ex, 206, part, "audio/amr");
	}

	private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
