// Stand-in for the app's WCF services (not part of the app): IMessagingService. Messages per user
// from data/messages.txt; GetUserMessageUpdates reports what the device lacks or holds in another
// state; AcknowledgeMessages, MarkMessageAsRead and MarkMessageAsDeleted change the state.
package standin;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

public final class Messaging implements StandInServer.Service {
	static final String NS = "http://schemas.vendor.example/2009/01/Mobile";

	public static final class Message {
		public final String id;
		public final String user;
		public final String from;
		public final String subject;
		public final String content;
		public final Instant sentAt;
		/** Created, Received, Read or Deleted (the app's MessageRecipientStatus). */
		public String status;
		final Map<String, String> attachments = new LinkedHashMap<>();

		Message(String id, String user, String from, String subject, String content, Instant sentAt, String status) {
			this.id = id;
			this.user = user;
			this.from = from;
			this.subject = subject;
			this.content = content;
			this.sentAt = sentAt;
			this.status = status;
		}
	}

	private final Identity identity;
	private final Map<String, Message> messages = new LinkedHashMap<>();

	Messaging(File file, Identity identity) {
		this.identity = identity;
		for (Records.Record r : Records.read(file, "message")) {
			Message m = new Message(UUID.fromString(r.id).toString(), r.get("user"), r.get("from", ""), r.get("subject", ""),
					r.get("content", ""), Instant.parse(r.get("sentAt", Instant.now().toString())), r.get("status", "Created"));
			for (String a : r.all("attachment")) {
				int bar = a.indexOf('|');
				m.attachments.put(a.substring(0, bar), a.substring(bar + 1));
			}
			messages.put(m.id, m);
		}
	}

	/** Adds a message for a user (as the back office would); returns its id. */
	public synchronized String send(String user, String from, String subject, String content) {
		Message m = new Message(UUID.randomUUID().toString(), identity.account(user).userName, from, subject, content, Instant.now(), "Created");
		messages.put(m.id, m);
		return m.id;
	}

	public synchronized String status(String id) {
		Message m = messages.get(id.toLowerCase());
		return m == null ? null : m.status;
	}

	@Override
	public synchronized Xml handle(Soap.Request r) {
		String user = identity.user(r);
		switch (r.operation) {
		case "GetUserMessageUpdates": {
			Map<String, String> onDevice = new HashMap<>();
			for (Element s : Soap.children(r.e("currentMessages")))
				onDevice.put(Soap.childText(s, "Id").toLowerCase(), Soap.childText(s, "Status"));
			List<Xml> items = new ArrayList<>();
			for (Message m : messages.values()) {
				if (!m.user.equals(user))
					continue;
				String held = onDevice.get(m.id);
				if ((held == null && !m.status.equals("Deleted")) || (held != null && !held.equals(m.status)))
					items.add(Xml.el(NS, "UserMessageStatus", Xml.val(NS, "Id", m.id), Xml.val(NS, "Status", m.status)));
			}
			return Xml.el(NS, "GetUserMessageUpdatesResponse", Xml.el(NS, "GetUserMessageUpdatesResult", items));
		}
		case "GetUserMessages": {
			List<Xml> items = new ArrayList<>();
			for (String id : guids(r.e("messageIds"))) {
				Message m = mine(id, user);
				List<Xml> attachments = new ArrayList<>();
				for (Map.Entry<String, String> a : m.attachments.entrySet())
					attachments.add(Xml.el(NS, "MessageAttachment", Xml.val(NS, "Name", a.getKey()),
							Xml.val(NS, "Content", java.util.Base64.getEncoder().encodeToString(Soap.utf8(a.getValue())))));
				items.add(Xml.el(NS, "UserMessage", Xml.el(NS, "Attachments", attachments), Xml.val(NS, "Content", m.content),
						Xml.val(NS, "From", m.from), Xml.val(NS, "Id", m.id), Xml.val(NS, "SentAt", Soap.iso(m.sentAt)),
						Xml.val(NS, "Status", m.status), Xml.val(NS, "Subject", m.subject), Xml.val(NS, "To", m.user)));
			}
			return Xml.el(NS, "GetUserMessagesResponse", Xml.el(NS, "GetUserMessagesResult", items));
		}
		case "AcknowledgeMessages":
			for (String id : guids(r.e("messageIds"))) {
				Message m = mine(id, user);
				if (m.status.equals("Created"))
					m.status = "Received";
			}
			return Xml.el(NS, "AcknowledgeMessagesResponse");
		case "MarkMessageAsRead": {
			Message m = mine(r.s("id"), user);
			if (!m.status.equals("Deleted"))
				m.status = "Read";
			return Xml.el(NS, "MarkMessageAsReadResponse");
		}
		case "MarkMessageAsDeleted":
			mine(r.s("id"), user).status = "Deleted";
			return Xml.el(NS, "MarkMessageAsDeletedResponse");
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}

	private Message mine(String id, String user) {
		Message m = id == null ? null : messages.get(id.trim().toLowerCase());
		if (m == null || !m.user.equals(user))
			throw new Soap.Fault(55000, "No message " + id + " for " + user + ".");
		return m;
	}

	static List<String> guids(Element list) {
		List<String> ids = new ArrayList<>();
		for (Element g : Soap.children(list))
			if (Soap.text(g) != null)
				ids.add(Soap.text(g).trim().toLowerCase());
		return ids;
	}
}
