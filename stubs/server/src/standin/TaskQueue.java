// Stand-in for the app's WCF services (not part of the app): ITaskQueueService. Tasks per user
// from data/tasks.txt, resources from data/resources. GetTaskUpdates2/GetExistingTaskUpdates2 list
// what the device lacks, what changed and what went away; SendTaskEventData assembles event blocks
// and a completion event completes the task (a task deleted on the server takes no new event:
// fault 58001); SendRequest/SendEvent/CompleteTask are recorded.
package standin;

import static standin.Soap.TEMPURI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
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
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Element;

public final class TaskQueue implements StandInServer.Service {
	static final String NS = "http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
	private static final DateTimeFormatter TASK_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(ZoneOffset.UTC);

	public static final class Task {
		public final String id;
		public final String user;
		public final String formTypeId;
		public final String formTypeName;
		public final Instant createdAt;
		public final int formVersion;
		/** The app's TaskStatus: New, NotStarted, InProgress, Completing, Complete, Abandoned, Deleted. */
		public String status;
		public String lastMessageSent = "";
		final Map<String, String> data = new LinkedHashMap<>();
		final List<String> resources = new ArrayList<>();
		/** Bumped on every server-side change; compared with what each device was last sent. */
		int version = 1;

		Task(String id, String user, String formTypeId, String formTypeName, Instant createdAt, int formVersion, String status) {
			this.id = id;
			this.user = user;
			this.formTypeId = formTypeId;
			this.formTypeName = formTypeName;
			this.createdAt = createdAt;
			this.formVersion = formVersion;
			this.status = status;
		}

		boolean gone() {
			return status.equals("Complete") || status.equals("Deleted") || status.equals("Abandoned");
		}
	}

	/** A message the app sent: a task event (assembled from blocks) or a request. */
	public static final class Received {
		public final String id, user, kind, taskId, messageName, format;
		public final String content;
		public final boolean completion;
		public final Instant receivedAt = Instant.now();

		Received(String id, String user, String kind, String taskId, String messageName, String format, String content, boolean completion) {
			this.id = id;
			this.user = user;
			this.kind = kind;
			this.taskId = taskId;
			this.messageName = messageName;
			this.format = format;
			this.content = content;
			this.completion = completion;
		}
	}

	private static final class Upload {
		byte[] data = new byte[0];
		boolean done;
	}

	private final Identity identity;
	private final Tenancies tenancies;
	private final File resourceDir;
	private final Map<String, Task> tasks = new LinkedHashMap<>();
	/** user -> task id -> task version last sent to that user's device. */
	private final Map<String, Map<String, Integer>> delivered = new LinkedHashMap<>();
	private final Map<String, Upload> uploads = new LinkedHashMap<>();
	private final List<Received> received = new ArrayList<>();
	/** user + "\n" + file name -> the resource as narrowed by the last search. */
	private final Map<String, byte[]> searched = new LinkedHashMap<>();

	TaskQueue(File file, File resourceDir, Identity identity, Tenancies tenancies) {
		this.identity = identity;
		this.tenancies = tenancies;
		this.resourceDir = resourceDir;
		for (Records.Record r : Records.read(file, "task")) {
			Task t = new Task(UUID.fromString(r.id).toString(), r.get("user"), UUID.fromString(r.get("formTypeId")).toString(),
					r.get("formTypeName", ""), Instant.parse(r.get("createdAt", Instant.now().toString())),
					Integer.parseInt(r.get("formVersion", "1")), r.get("status", "New"));
			for (String d : r.all("data")) {
				int eq = d.indexOf('=');
				t.data.put(d.substring(0, eq).trim(), d.substring(eq + 1).trim());
			}
			t.resources.addAll(r.all("resource"));
			tasks.put(t.id, t);
		}
	}

	/** Adds a task for a user (as the back office would); it shows in the next GetTaskUpdates2. */
	public synchronized String addTask(String user, String formTypeId, String formTypeName, Map<String, String> data) {
		Task t = new Task(UUID.randomUUID().toString(), identity.account(user).userName, formTypeId, formTypeName, Instant.now(), 1, "New");
		t.data.putAll(data);
		tasks.put(t.id, t);
		return t.id;
	}

	/** Changes a task's status from the server side (e.g. "Deleted"). */
	public synchronized void setStatus(String taskId, String status) {
		Task t = tasks.get(taskId.toLowerCase());
		t.status = status;
		t.version++;
	}

	public synchronized Task task(String id) {
		return tasks.get(id.toLowerCase());
	}

	public synchronized List<Received> received() {
		return new ArrayList<>(received);
	}

	@Override
	public synchronized Xml handle(Soap.Request r) throws IOException {
		String user = identity.user(r);
		switch (r.operation) {
		case "GetTaskUpdates2":
		case "GetExistingTaskUpdates2": {
			boolean existingOnly = r.operation.equals("GetExistingTaskUpdates2");
			Set<String> onDevice = new HashSet<>(Messaging.guids(r.e("tasksOnDevice")));
			String format = r.s("format") == null ? "Json" : r.s("format");
			Map<String, Integer> sent = delivered.computeIfAbsent(user, k -> new LinkedHashMap<>());
			List<Xml> items = new ArrayList<>();
			for (Task t : tasks.values()) {
				if (!t.user.equals(user))
					continue;
				boolean held = onDevice.contains(t.id);
				String change = null;
				if (held && t.gone())
					change = "Deleted";
				else if (!held && !t.gone() && !existingOnly)
					change = "New";
				else if (held && !t.gone() && sent.getOrDefault(t.id, 0) != t.version && sent.containsKey(t.id))
					change = "Updated";
				if (change == null)
					continue;
				if (!change.equals("Deleted"))
					sent.put(t.id, t.version);
				items.add(Xml.el(NS, "TaskUpdateInfo", Xml.val(NS, "CreatedAt", Soap.iso(t.createdAt)), Xml.val(NS, "FormTypeId", t.formTypeId),
						Xml.val(NS, "Id", t.id), Xml.val(NS, "Status", change),
						change.equals("Deleted") ? Xml.nil(NS, "TaskData") : taskData(t, format), Xml.val(NS, "UserName", t.user)));
			}
			String op = r.operation;
			return Xml.el(TEMPURI, op + "Response", Xml.el(TEMPURI, op + "Result", items));
		}
		case "GetTask2": {
			Task t = mine(r.s("taskId"), user);
			delivered.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(t.id, t.version);
			return Xml.el(TEMPURI, "GetTask2Response", Xml.el(TEMPURI, "GetTask2Result", Xml.val(NS, "CreatedAt", Soap.iso(t.createdAt)),
					Xml.val(NS, "FormTypeId", t.formTypeId), Xml.val(NS, "Id", t.id), Xml.val(NS, "LastMessageSent", t.lastMessageSent),
					Xml.val(NS, "Status", t.status), taskData(t, r.s("format") == null ? "Json" : r.s("format")), Xml.val(NS, "UserName", t.user),
					Xml.val(NS, "OwnerId", Identity.userId(t.user)), Xml.val(NS, "SourceServiceName", "Task Queue")));
		}
		case "GetResource":
			searched.remove(user + "\n" + r.s("fileName"));
			return Xml.el(TEMPURI, "GetResourceResponse", Xml.val(TEMPURI, "GetResourceResult", resource(user, r.s("fileName"), true).length));
		case "GetResourceWithSearchString": {
			String term = r.s("searchString") == null ? "" : r.s("searchString").toLowerCase();
			StringBuilder sb = new StringBuilder();
			for (String line : new String(resource(user, r.s("fileName"), true), StandardCharsets.UTF_8).split("\n", -1))
				if (line.toLowerCase().contains(term))
					sb.append(line).append('\n');
			byte[] narrowed = sb.toString().getBytes(StandardCharsets.UTF_8);
			searched.put(user + "\n" + r.s("fileName"), narrowed);
			return Xml.el(TEMPURI, "GetResourceWithSearchStringResponse", Xml.val(TEMPURI, "GetResourceWithSearchStringResult", narrowed.length));
		}
		case "GetResourceData": {
			byte[] all = resource(user, r.s("fileName"), false);
			int offset = r.i("fileOffset", 0), count = r.i("numberOfBytes", all.length);
			if (offset < 0 || offset > all.length)
				throw new Soap.Fault(58020, "Offset " + offset + " is outside resource " + r.s("fileName") + ".");
			int end = Math.min(all.length, offset + Math.max(0, count));
			byte[] part = java.util.Arrays.copyOfRange(all, offset, end);
			return Xml.el(TEMPURI, "GetResourceDataResponse", Xml.val(TEMPURI, "GetResourceDataResult", Base64.getEncoder().encodeToString(part)));
		}
		case "SendTaskEventData":
			sendTaskEventData(user, r.e("dataBlock"));
			return Xml.el(TEMPURI, "SendTaskEventDataResponse");
		case "SendRequest": {
			Received got = message(user, "request", r.e("message"), false);
			return Xml.el(TEMPURI, "SendRequestResponse", answer(TEMPURI, "SendRequestResult", got));
		}
		case "SendEvent":
		case "CompleteTask":
			message(user, r.operation.equals("CompleteTask") ? "completion" : "event", r.e("message"), r.operation.equals("CompleteTask"));
			return Xml.el(TEMPURI, r.operation + "Response");
		case "UpdateTaskRequest": {
			Task t = mine(r.s("taskId"), user);
			String status = Soap.childText(r.e("taskData"), "Status");
			if (status != null && !status.isEmpty()) {
				t.status = status;
				t.version++;
			}
			return Xml.el(TEMPURI, "UpdateTaskResponse");
		}
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}

	/** The TaskData element for a task in the format asked for (the app reads Json or Xml). */
	private Xml taskData(Task t, String format) {
		String content = format.equalsIgnoreCase("Xml") ? xml(t) : json(t);
		return Xml.el(NS, "TaskData", Xml.nil(NS, "Attachments"), Xml.val(NS, "Compressed", false),
				Xml.val(NS, "Content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8))),
				Xml.val(NS, "Format", format.equalsIgnoreCase("Xml") ? "Xml" : "Json"), signature(content));
	}

	/** The task as the app's TaskWithData.loadFromJsonString reads it. */
	private String json(Task t) {
		StringBuilder items = new StringBuilder();
		for (Map.Entry<String, String> e : t.data.entrySet())
			items.append(items.length() == 0 ? "" : ",").append("{\"name\":").append(q(e.getKey())).append(",\"type\":\"string\",\"value\":")
					.append(q(e.getValue())).append('}');
		StringBuilder res = new StringBuilder();
		for (String s : t.resources)
			res.append(res.length() == 0 ? "" : ",").append(q(s));
		return "{\"id\":" + q(t.id) + ",\"createdAt\":" + q(TASK_TIME.format(t.createdAt)) + ",\"userName\":" + q(t.user)
				+ ",\"formTypeName\":" + q(t.formTypeName) + ",\"isScheduled\":true,\"isMandatory\":false,\"formTypeId\":" + q(t.formTypeId)
				+ ",\"completedAt\":null,\"parentTaskId\":null,\"userDisplayName\":" + q(identity.account(t.user).displayName)
				+ ",\"formVersion\":" + t.formVersion + ",\"dataItems\":[" + items + "],\"groupDataItems\":[],\"attachments\":[],\"subTasks\":[],\"resourceNames\":["
				+ res + "],\"flags\":[]}";
	}

	/** The task as the app's TaskWithData.loadFromXml reads it. */
	private String xml(Task t) {
		StringBuilder sb = new StringBuilder();
		sb.append("<Task id=\"").append(t.id).append("\" userName=\"").append(Xml.escape(t.user)).append("\" createdAt=\"")
				.append(TASK_TIME.format(t.createdAt)).append("\" formTypeId=\"").append(t.formTypeId).append("\" formTypeName=\"")
				.append(Xml.escape(t.formTypeName)).append("\" isScheduled=\"true\" isMandatory=\"false\" formVersion=\"").append(t.formVersion)
				.append("\"><DataItems>");
		for (Map.Entry<String, String> e : t.data.entrySet())
			sb.append("<DataItem name=\"").append(Xml.escape(e.getKey())).append("\" type=\"string\">").append(Xml.escape(e.getValue())).append("</DataItem>");
		sb.append("</DataItems><Attachments/><Flags/></Task>");
		return sb.toString();
	}

	static String q(String s) {
		if (s == null)
			return "null";
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	private Task mine(String id, String user) {
		Task t = id == null ? null : tasks.get(id.trim().toLowerCase());
		if (t == null || !t.user.equals(user))
			throw new Soap.Fault(58000, "Unknown task " + id + ".");
		return t;
	}

	private byte[] resource(String user, String name, boolean full) throws IOException {
		if (!full && searched.containsKey(user + "\n" + name))
			return searched.get(user + "\n" + name);
		File f = name == null ? null : new File(resourceDir, name);
		if (f == null || !f.isFile() || !f.getCanonicalPath().startsWith(resourceDir.getCanonicalPath() + File.separator))
			throw new Soap.Fault(58010, "Unknown resource " + name + ".");
		return Files.readAllBytes(f.toPath());
	}

	/** Assembles TaskEventData blocks by event id, with the app's fault codes for its retry rules. */
	private void sendTaskEventData(String user, Element block) throws IOException {
		String eventId = Soap.childText(block, "EventId");
		String taskId = Soap.childText(block, "TaskId");
		boolean scheduled = "true".equalsIgnoreCase(Soap.childText(block, "IsTaskScheduled"));
		if (scheduled && (taskId == null || !tasks.containsKey(taskId.toLowerCase()) || !tasks.get(taskId.toLowerCase()).user.equals(user)))
			throw new Soap.Fault(58000, "Unknown task " + taskId + ".");
		Upload u = uploads.computeIfAbsent(eventId, k -> new Upload());
		if (u.done)
			throw new Soap.Fault(58003, "Task event " + eventId + " has already been received.");
		if (scheduled && tasks.get(taskId.toLowerCase()).status.equals("Deleted"))
			throw new Soap.Fault(58001, "Task " + taskId + " has been deleted; its events are not taken.");
		int offset = Integer.parseInt(Soap.childText(block, "Offset").trim());
		if (offset > u.data.length)
			throw new Soap.Fault(58011, "Block at offset " + offset + " is out of sequence; " + u.data.length + " bytes received.");
		byte[] part = Logging.decode(Soap.childText(block, "Data"));
		byte[] joined = java.util.Arrays.copyOf(u.data, offset + part.length);
		System.arraycopy(part, 0, joined, offset, part.length);
		u.data = joined;
		int total = Integer.parseInt(Soap.childText(block, "DataTransportSize").trim());
		if (u.data.length < total)
			return;
		u.done = true;
		byte[] content = u.data;
		if ("true".equalsIgnoreCase(Soap.childText(block, "IsDataCompressed")))
			try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(content))) {
				content = in.readAllBytes();
			}
		boolean completion = "true".equalsIgnoreCase(Soap.childText(block, "IsCompletionEvent"));
		Received got = new Received(eventId, user, "event", taskId, Soap.childText(block, "MessageName"), Soap.childText(block, "Format"),
				new String(content, StandardCharsets.UTF_8), completion);
		record(got);
	}

	/** Records a TaskMessage (SendRequest, SendEvent, CompleteTask). */
	private Received message(String user, String kind, Element m, boolean completion) {
		Element data = Soap.child(m, "TaskData");
		String content = "";
		String format = "Json";
		if (data != null && !Soap.isNil(data)) {
			byte[] bytes = Logging.decode(Soap.childText(data, "Content"));
			if ("true".equalsIgnoreCase(Soap.childText(data, "Compressed")))
				try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
					bytes = in.readAllBytes();
				} catch (IOException e) {
					throw new Soap.Fault(58004, "The task data is not gzip data.");
				}
			content = new String(bytes, StandardCharsets.UTF_8);
			format = Soap.childText(data, "Format") == null ? "Json" : Soap.childText(data, "Format");
		}
		String id = Soap.childText(m, "MessageId");
		Received got = new Received(id == null || id.isEmpty() ? UUID.randomUUID().toString() : id, user, kind, Soap.childText(m, "TaskId"),
				Soap.childText(m, "MessageName"), format, content, completion);
		record(got);
		return got;
	}

	/** Keeps a received message; a completion completes its task; a repair form reports a repair. */
	synchronized Received record(Received got) {
		received.add(got);
		Task t = got.taskId == null ? null : tasks.get(got.taskId.toLowerCase());
		if (t != null && t.user.equals(got.user)) {
			t.lastMessageSent = got.messageName == null ? "" : got.messageName;
			if (got.completion) {
				t.status = "Complete";
				t.version++;
			}
		}
		if ((got.completion || got.kind.equals("request")) && got.messageName != null && got.messageName.toLowerCase().contains("repair"))
			reportRepair(got);
		return got;
	}

	/** A completed or requested repair form becomes a repair on the tenancy it names (or the user's first). */
	private void reportRepair(Received got) {
		Map<String, String> values = "Xml".equalsIgnoreCase(got.format) ? TaskXml.values(got.content) : jsonValues(got.content);
		String description = values.getOrDefault("RepairDescription", values.get("Description"));
		if (description == null || got.user == null)
			return;
		String tenancyId = values.getOrDefault("SS_TenancyId", values.get("TenancyId"));
		Tenancies.Tenancy tenancy = tenancyId == null ? null : tenancies.find(got.user, tenancyId);
		if (tenancy == null && !tenancies.forUser(got.user).isEmpty())
			tenancy = tenancies.forUser(got.user).get(0);
		if (tenancy != null)
			tenancies.report(tenancy, description, values.get("RepairLocation"), values.get("Priority"));
	}

	private static final Pattern ITEM = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*+)\"");
	private static final Pattern VALUE = Pattern.compile("\"value\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*+)\"");

	/** Name/value pairs of the data items in the app's task JSON (or a flat JSON object of strings). */
	static Map<String, String> jsonValues(String json) {
		Map<String, String> m = new LinkedHashMap<>();
		Matcher items = ITEM.matcher(json);
		while (items.find()) {
			Matcher n = NAME.matcher(items.group()), v = VALUE.matcher(items.group());
			if (n.find() && v.find())
				m.put(unescape(n.group(1)), unescape(v.group(1)));
		}
		Matcher flat = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*+)\"").matcher(json);
		while (flat.find())
			m.putIfAbsent(flat.group(1), unescape(flat.group(2)));
		return m;
	}

	private static String unescape(String s) {
		return s.replace("\\\"", "\"").replace("\\\\", "\\").replace("\\n", "\n");
	}

	/** The answer to a request: a JSON TaskData saying what was received. */
	private Xml answer(String ns, String name, Received got) {
		String json = "{\"RequestId\":" + q(got.id) + ",\"MessageName\":" + q(got.messageName) + ",\"ReceivedAt\":" + q(Soap.iso(got.receivedAt))
				+ ",\"Status\":\"Received\"}";
		return Xml.el(ns, name, Xml.nil(NS, "Attachments"), Xml.val(NS, "Compressed", false),
				Xml.val(NS, "Content", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))), Xml.val(NS, "Format", "Json"),
				signature(json));
	}

	/**
	 * TaskData's Signature: the SHA-256 digest of the content. Never nil, because the app's
	 * TaskData.setProperty base64-decodes whatever Signature it is handed.
	 */
	private static Xml signature(String content) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
			return Xml.val(NS, "Signature", Base64.getEncoder().encodeToString(digest));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** SendRequest of the registration service: anonymous, recorded under the customer id if given. */
	synchronized Xml register(String operation, Element message, String customerId) {
		Received got = message(customerId == null ? "(anonymous)" : customerId, "registration", message, false);
		return Xml.el(TEMPURI, operation + "Response", answer(TEMPURI, operation + "Result", got));
	}

	synchronized String describeEvents() {
		StringBuilder sb = new StringBuilder();
		for (Received g : received)
			if (!g.kind.equals("request") && !g.kind.equals("registration"))
				sb.append(g.receivedAt).append('\t').append(g.kind).append('\t').append(g.user).append('\t').append(g.taskId).append('\t')
						.append(g.messageName).append('\t').append(g.completion ? "completion" : "").append('\t').append(g.content).append('\n');
		return sb.toString();
	}

	synchronized String describeRequests() {
		StringBuilder sb = new StringBuilder();
		for (Received g : received)
			if (g.kind.equals("request") || g.kind.equals("registration"))
				sb.append(g.receivedAt).append('\t').append(g.kind).append('\t').append(g.id).append('\t').append(g.user).append('\t')
						.append(g.messageName).append('\t').append(g.content).append('\n');
		return sb.toString();
	}
}
