package xmpp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The chat server of the app's voice chat, in place of the Openfire-like server that can't be had here.
 *
 * <p>A small server of its own rather than Apache Vysper: Vysper 0.7 runs in the JVM and logs Smack
 * 3.2.1 in, but the app rests on three things it does not do — XEP-0013 flexible offline retrieval
 * (the services count, fetch and purge offline messages before going online), binding the resource
 * the client asks for (voice files are sent to friend + "/Smack"), and passing file-transfer offers
 * between clients (Vysper answers them itself with service-unavailable) — and it offers SASL only
 * after STARTTLS, so it needs a keystore. Adding those beside it means replacing its routing, which
 * is more than this whole server, so this one does what the app calls and no more:
 * <ul>
 * <li>the stream with SASL PLAIN (no TLS), binding of the requested resource, the session;</li>
 * <li>the roster: the colleagues of the user's company in one group named after the company;</li>
 * <li>presence between colleagues (a client is online once it sends its presence; its unavailable
 * presence ends its session, as Smack sends it only when disconnecting);</li>
 * <li>messages to an online user, else kept offline: XEP-0013 count (disco#info on the offline node),
 * fetch and purge — a session is handed each kept message once however many fetches it sends (the
 * app's two services both fetch on one connection), and a purge drops what that session was handed
 * — and what is still kept goes out when the user comes online;</li>
 * <li>iq and messages to a full JID go to that session, so Smack's own file transfer (SI with SOCKS5
 * or in-band bytestreams) runs between two clients;</li>
 * <li>in-band account removal (jabber:iq:register &lt;remove/&gt;): the account can no longer log in
 * until the directory brings it back.</li>
 * </ul>
 * Accounts come from a {@link Directory} (the backend replacement's members).
 */
public class XmppServer {

	/** The accounts: name and password, removal, and each account's colleagues. */
	public interface Directory {
		/** The password of the account, or null when no such member exists. */
		String password(String user);

		/** Whether the account was removed (it can't log in then). */
		boolean removed(String user);

		/** Removes the account (in-band removal). */
		void remove(String user);

		/** The colleagues in the user's roster: {account, name, group}. */
		List<String[]> colleagues(String user);
	}

	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String OFFLINE = "http://jabber.org/protocol/offline";
	private static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
	private static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
	private static final Pattern TO = Pattern.compile("\\sto=['\"]([^'\"]+)['\"]");

	private final Directory directory;
	private final int port;
	/** Bound sessions by full JID. */
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	/** Messages kept for an account (by bare JID) until it fetches and purges them, or comes online. */
	private final Map<String, List<Kept>> offline = new LinkedHashMap<>();
	private ServerSocket server;

	public XmppServer(Directory directory, int port) {
		this.directory = directory;
		this.port = port;
	}

	public void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread reader = new Thread(() -> new Session(socket).run(), "xmpp-session");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "xmpp-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** A message kept offline: its stanza (from set) and the sessions a fetch already handed it to. */
	private static class Kept {
		final String node = UUID.randomUUID().toString();
		final Element stanza;
		final Set<Session> fetchedBy = new HashSet<>();

		Kept(Element stanza) {
			this.stanza = stanza;
		}
	}

	/** One client connection. */
	private class Session {
		final Socket socket;
		Writer out;
		String domain = "localhost";
		String user;
		String jid;
		boolean available;

		Session(Socket socket) {
			this.socket = socket;
		}

		String bare() {
			return user + "@" + domain;
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		/** Reads the stream: each element at the stream's top level is one stanza. */
		void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				StringBuilder stanza = null;
				int level = 0;
				for (int c; (c = in.read()) >= 0;) {
					if (c != '<') {
						if (stanza != null) {
							stanza.append((char) c);
						}
						continue;
					}
					String tag = readTag(in);
					if (tag.startsWith("<?") || tag.startsWith("<!")) {
						continue;
					}
					boolean closing = tag.startsWith("</");
					String name = tag.substring(closing ? 2 : 1).split("[\\s/>]", 2)[0];
					if (name.equals("stream:stream")) {
						if (closing) {
							send("</stream:stream>");
							break;
						}
						openStream(tag);
						level = 1;
						stanza = null;
						continue;
					}
					if (stanza == null) {
						stanza = new StringBuilder();
					}
					stanza.append(tag);
					level += closing ? -1 : tag.endsWith("/>") ? 0 : 1;
					if (level == 1) {
						handle(parse(stanza.toString()));
						stanza = null;
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				ended(this);
				close();
			}
		}

		void openStream(String tag) {
			Matcher to = TO.matcher(tag);
			if (to.find()) {
				domain = to.group(1);
			}
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
					+ UUID.randomUUID() + "' from='" + domain + "' version='1.0'>");
			if (user == null) {
				send("<stream:features><mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
			} else {
				send("<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
			}
		}

		void handle(Element stanza) {
			switch (stanza.getTagName()) {
			case "auth":
				auth(stanza);
				break;
			case "iq":
				if (jid != null || user != null && child(stanza, "bind") != null) {
					iq(this, stanza);
				}
				break;
			case "message":
				if (jid != null) {
					message(this, stanza);
				}
				break;
			case "presence":
				if (jid != null) {
					presence(this, stanza);
				}
				break;
			default:
				break;
			}
		}

		/** SASL PLAIN: authzid NUL authcid NUL password. */
		void auth(Element auth) {
			String[] parts = new String(Base64.getDecoder().decode(auth.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
			String name = parts.length == 3 ? parts[1].split("@")[0] : "";
			String password = directory.password(name);
			if (password != null && !directory.removed(name) && password.equals(parts[2])) {
				user = name;
				send("<success xmlns='" + SASL + "'/>");
			} else {
				send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
			}
		}
	}

	private static String readTag(BufferedReader in) throws IOException {
		StringBuilder tag = new StringBuilder("<");
		char quote = 0;
		for (int c; (c = in.read()) >= 0;) {
			tag.append((char) c);
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '"' || c == '\'') {
				quote = (char) c;
			} else if (c == '>') {
				return tag.toString();
			}
		}
		throw new IOException("stream ended inside a tag");
	}

	// ---- stanzas ----

	private synchronized void iq(Session from, Element iq) {
		String type = iq.getAttribute("type");
		String to = iq.getAttribute("to");
		if (!to.isEmpty() && !to.equals(from.domain) && !to.equals(from.bare())) {
			iq.setAttribute("from", from.jid);
			Session target = sessions.get(to);
			if (target != null) {
				target.send(xml(iq));
			} else if (type.equals("get") || type.equals("set")) {
				from.send(error(iq, "service-unavailable"));
			}
			return;
		}
		if (!type.equals("get") && !type.equals("set")) {
			return;
		}
		Element query = firstChild(iq);
		String ns = query == null ? "" : query.getAttribute("xmlns");
		String id = iq.getAttribute("id");
		String result = "<iq type='result' id='" + esc(id) + "'" + (from.jid == null ? "" : " to='" + esc(from.jid) + "'") + ">";
		switch (ns) {
		case "urn:ietf:params:xml:ns:xmpp-bind":
			Element resource = child(query, "resource");
			from.jid = from.bare() + "/" + (resource == null || resource.getTextContent().isBlank() ? "Smack" : resource.getTextContent().trim());
			Session old = sessions.put(from.jid, from);
			if (old != null && old != from) {
				old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				old.close();
			}
			from.send("<iq type='result' id='" + esc(id) + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(from.jid) + "</jid></bind></iq>");
			return;
		case "urn:ietf:params:xml:ns:xmpp-session":
			from.send(result + "</iq>");
			return;
		case "jabber:iq:roster":
			StringBuilder items = new StringBuilder();
			if (type.equals("get")) {
				for (String[] c : directory.colleagues(from.user)) {
					items.append("<item jid='").append(esc(c[0] + "@" + from.domain)).append("' name='").append(esc(c[1]))
							.append("' subscription='both'><group>").append(esc(c[2])).append("</group></item>");
				}
			}
			from.send(result + "<query xmlns='jabber:iq:roster'>" + items + "</query></iq>");
			return;
		case DISCO_INFO:
			String node = query.getAttribute("node");
			if (node.equals(OFFLINE)) {
				from.send(result + "<query xmlns='" + DISCO_INFO + "' node='" + OFFLINE + "'><identity category='automation' type='message-list'/><feature var='"
						+ OFFLINE + "'/><x xmlns='jabber:x:data' type='result'><field var='FORM_TYPE' type='hidden'><value>" + OFFLINE
						+ "</value></field><field var='number_of_messages'><value>" + kept(from).size() + "</value></field></x></query></iq>");
			} else {
				from.send(result + "<query xmlns='" + DISCO_INFO + "'><identity category='server' type='im'/><feature var='" + DISCO_INFO
						+ "'/><feature var='" + DISCO_ITEMS + "'/><feature var='" + OFFLINE + "'/><feature var='jabber:iq:register'/></query></iq>");
			}
			return;
		case DISCO_ITEMS:
			from.send(result + "<query xmlns='" + DISCO_ITEMS + "'/></iq>");
			return;
		case OFFLINE:
			if (child(query, "fetch") != null) {
				// each kept message goes to a session once, however many fetches it sends
				for (Kept kept : kept(from)) {
					if (kept.fetchedBy.add(from)) {
						Element copy = (Element) kept.stanza.cloneNode(true);
						Element mark = (Element) copy.appendChild(copy.getOwnerDocument().createElement("offline"));
						mark.setAttribute("xmlns", OFFLINE);
						((Element) mark.appendChild(copy.getOwnerDocument().createElement("item"))).setAttribute("node", kept.node);
						from.send(xml(copy));
					}
				}
				from.send(result + "</iq>");
			} else if (child(query, "purge") != null) {
				// what this session fetched; what came in since stays until it is fetched or goes online
				kept(from).removeIf(kept -> kept.fetchedBy.contains(from));
				from.send(result + "</iq>");
			} else {
				from.send(error(iq, "feature-not-implemented"));
			}
			return;
		case "jabber:iq:register":
			if (type.equals("set") && child(query, "remove") != null) {
				directory.remove(from.user);
				from.send(result + "</iq>");
			} else {
				from.send(error(iq, "feature-not-implemented"));
			}
			return;
		default:
			from.send(error(iq, "feature-not-implemented"));
		}
	}

	private synchronized void message(Session from, Element message) {
		String to = message.getAttribute("to");
		if (to.isEmpty()) {
			return;
		}
		message.setAttribute("from", from.jid);
		Session target = sessions.get(to);
		if (target != null) {
			target.send(xml(message));
			return;
		}
		String bare = to.split("/")[0];
		boolean delivered = false;
		for (Session s : sessions.values()) {
			if (s.available && s.bare().equals(bare)) {
				s.send(xml(message));
				delivered = true;
			}
		}
		String type = message.getAttribute("type");
		if (delivered || type.equals("error") || type.equals("groupchat") || type.equals("headline")) {
			return;
		}
		if (directory.password(bare.split("@")[0]) != null) {
			offline.computeIfAbsent(bare, k -> new ArrayList<>()).add(new Kept(message));
		} else {
			from.send(error(message, "service-unavailable"));
		}
	}

	private synchronized void presence(Session from, Element presence) {
		String type = presence.getAttribute("type");
		String to = presence.getAttribute("to");
		presence.setAttribute("from", from.jid);
		if (!to.isEmpty()) {
			for (Session s : sessions.values()) {
				if (s.jid.equals(to) || s.bare().equals(to)) {
					s.send(xml(presence));
				}
			}
			return;
		}
		if (type.equals("unavailable")) {
			from.available = false;
			// the client goes: Smack 3.2.1 sends this only when it disconnects, and its writer can
			// miss the wake-up that would end the stream, leaving the disconnect waiting on a read
			for (Session c : colleagueSessions(from)) {
				c.send(xml(presence));
			}
			from.send("</stream:stream>");
			from.close();
			return;
		} else if (type.isEmpty() || type.equals("available")) {
			boolean first = !from.available;
			from.available = true;
			if (first) {
				for (Session c : colleagueSessions(from)) {
					if (c.available) {
						from.send("<presence from='" + esc(c.jid) + "' to='" + esc(from.jid) + "'/>");
					}
				}
				// what is still kept (and was not fetched here) is delivered now
				List<Kept> kept = kept(from);
				for (Kept k : new ArrayList<>(kept)) {
					if (!k.fetchedBy.contains(from)) {
						from.send(xml(k.stanza));
						kept.remove(k);
					}
				}
			}
		} else {
			return;
		}
		for (Session c : colleagueSessions(from)) {
			c.send(xml(presence));
		}
	}

	private synchronized void ended(Session session) {
		if (session.jid == null || sessions.get(session.jid) != session) {
			return;
		}
		sessions.remove(session.jid);
		if (session.available) {
			for (Session c : colleagueSessions(session)) {
				c.send("<presence type='unavailable' from='" + esc(session.jid) + "'/>");
			}
		}
	}

	private List<Session> colleagueSessions(Session of) {
		Set<String> colleagues = new HashSet<>();
		for (String[] c : directory.colleagues(of.user)) {
			colleagues.add(c[0] + "@" + of.domain);
		}
		List<Session> found = new ArrayList<>();
		for (Session s : sessions.values()) {
			if (colleagues.contains(s.bare())) {
				found.add(s);
			}
		}
		return found;
	}

	private List<Kept> kept(Session of) {
		return offline.computeIfAbsent(of.bare(), k -> new ArrayList<>());
	}

	// ---- XML ----

	private static Element parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The stanza bounced back to its sender with an error of that condition. */
	private static String error(Element stanza, String condition) {
		String from = stanza.getAttribute("from");
		return "<" + stanza.getTagName() + " type='error' id='" + esc(stanza.getAttribute("id")) + "'"
				+ (stanza.getAttribute("to").isEmpty() ? "" : " from='" + esc(stanza.getAttribute("to")) + "'")
				+ (from.isEmpty() ? "" : " to='" + esc(from) + "'") + "><error type='cancel'><" + condition
				+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></" + stanza.getTagName() + ">";
	}

	static String xml(Node node) {
		StringBuilder out = new StringBuilder();
		write(node, out);
		return out.toString();
	}

	private static void write(Node node, StringBuilder out) {
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			out.append(esc(node.getNodeValue()));
			return;
		}
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		Element e = (Element) node;
		out.append('<').append(e.getTagName());
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			out.append(' ').append(attributes.item(i).getNodeName()).append("='").append(esc(attributes.item(i).getNodeValue())).append('\'');
		}
		if (!e.hasChildNodes()) {
			out.append("/>");
			return;
		}
		out.append('>');
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			write(n, out);
		}
		out.append("</").append(e.getTagName()).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
