// Stand-in for the app's WCF services (not part of the app): INotificationService. Notifications
// are queued per user (by tests and the admin path /admin/notify); WaitForNotification blocks until
// one is pending for the caller or the wait times out; CancelWait ends the caller's waits.
package standin;

import static standin.Soap.TEMPURI;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Notifications implements StandInServer.Service {
	static final String NS = "http://schemas.datacontract.org/2004/07/FirstTouch.Notification";

	public static final class Notification {
		public final String id = UUID.randomUUID().toString();
		public final String user;
		public final String type;
		public final Instant receivedAt = Instant.now();
		public Instant firstSentAt, lastSentAt, acknowledgedAt;
		public int sendCount;

		Notification(String user, String type) {
			this.user = user;
			this.type = type;
		}
	}

	private final Identity identity;
	private final List<Notification> notifications = new ArrayList<>();
	/** User -> registered external (push) client ids by client type. */
	private final Map<String, Map<String, String>> clients = new LinkedHashMap<>();
	/** Users whose current waits are to end with CancelledWait. */
	private final Map<String, Integer> cancels = new LinkedHashMap<>();

	Notifications(Identity identity) {
		this.identity = identity;
	}

	/** Queues a notification for a user and wakes that user's waits; returns its id. */
	public synchronized String queue(String userName, String type) {
		Identity.Account a = identity.account(userName);
		Notification n = new Notification(a == null ? userName : a.userName, type);
		notifications.add(n);
		notifyAll();
		return n.id;
	}

	public synchronized List<Notification> all() {
		return new ArrayList<>(notifications);
	}

	public synchronized Map<String, String> registeredClients(String userName) {
		return new LinkedHashMap<>(clients.getOrDefault(userName, new LinkedHashMap<>()));
	}

	synchronized void cancelAll() {
		for (String u : identity.userNames())
			cancels.merge(u, 1, Integer::sum);
		notifyAll();
	}

	@Override
	public Xml handle(Soap.Request r) throws InterruptedException {
		String user = identity.user(r);
		switch (r.operation) {
		case "RegisterExternalNotificationClient":
			synchronized (this) {
				clients.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(String.valueOf(r.s("clientType")), r.s("clientID"));
			}
			return Xml.el(TEMPURI, "RegisterExternalNotificationClientResponse");
		case "WaitForNotification":
			return waitFor(user, r.i("secondsToWait", 0));
		case "CancelWait":
			synchronized (this) {
				cancels.merge(user, 1, Integer::sum);
				notifyAll();
			}
			return Xml.el(TEMPURI, "CancelWaitResponse");
		case "GetOutstandingNotificationsForUser": {
			Identity.Account a = identity.account(r.s("userName"));
			String forUser = a == null ? r.s("userName") : a.userName;
			List<Xml> items = new ArrayList<>();
			synchronized (this) {
				for (Notification n : notifications)
					if (n.user.equals(forUser) && n.acknowledgedAt == null)
						items.add(Xml.el(NS, "NotificationDetails", Xml.val(NS, "Id", n.id), Xml.val(NS, "Type", n.type),
								Xml.val(NS, "UserName", n.user), Xml.val(NS, "AcknowledgedAt", Soap.iso(n.acknowledgedAt)),
								Xml.val(NS, "FirstSentAt", Soap.iso(n.firstSentAt)), Xml.val(NS, "LastSentAt", Soap.iso(n.lastSentAt)),
								Xml.val(NS, "ReceivedAt", Soap.iso(n.receivedAt)), Xml.val(NS, "SendCount", n.sendCount),
								Xml.val(NS, "Status", n.sendCount == 0 ? "Pending" : "Sent")));
			}
			return Xml.el(TEMPURI, "GetOutstandingNotificationsForUserResponse", Xml.el(TEMPURI, "GetOutstandingNotificationsForUserResult", items));
		}
		case "AcknowledgeNotification": {
			String id = r.s("notificationId");
			synchronized (this) {
				Notification found = null;
				for (Notification n : notifications)
					if (n.id.equalsIgnoreCase(String.valueOf(id)) && n.user.equals(user))
						found = n;
				if (found == null)
					throw new Soap.Fault(53000, "No notification " + id + " for " + user + ".");
				found.acknowledgedAt = Instant.now();
			}
			return Xml.el(TEMPURI, "AcknowledgeNotificationResponse");
		}
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}

	private synchronized Xml waitFor(String user, int seconds) throws InterruptedException {
		long deadline = System.currentTimeMillis() + Math.max(0, seconds) * 1000L;
		int cancelSeen = cancels.getOrDefault(user, 0);
		while (true) {
			for (Notification n : notifications)
				if (n.user.equals(user) && n.acknowledgedAt == null && n.sendCount == 0) {
					n.sendCount++;
					n.firstSentAt = n.lastSentAt = Instant.now();
					return result(n, "ItemPending");
				}
			if (cancels.getOrDefault(user, 0) != cancelSeen)
				return result(null, "CancelledWait");
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
				return result(null, "NoItem");
			wait(left);
		}
	}

	private static Xml result(Notification n, String status) {
		Xml info = n == null ? Xml.nil(TEMPURI, "Notification")
				: Xml.el(TEMPURI, "Notification", Xml.val(NS, "Id", n.id), Xml.val(NS, "Type", n.type), Xml.val(NS, "UserName", n.user));
		return Xml.el(TEMPURI, "WaitForNotificationResponse", Xml.el(TEMPURI, "WaitForNotificationResult", info, Xml.val(TEMPURI, "Status", status)));
	}
}
