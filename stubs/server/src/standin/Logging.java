// Stand-in for the app's WCF services (not part of the app): ILoggingService. Stores uploaded log
// data and log entry attachments in memory and in a folder, so tests can read back what the app sent.
package standin;

import static standin.Soap.TEMPURI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class Logging implements StandInServer.Service {
	/** One upload: a mobile log (AddMobileLogData) or an attachment (AddLogEntryAttachment). */
	public static final class Upload {
		public final String kind;
		public final String environment;
		public final String user;
		public final String logEntryId;
		public final String fileName;
		public final byte[] data;
		public final Instant receivedAt = Instant.now();
		public final File file;

		Upload(String kind, String environment, String user, String logEntryId, String fileName, byte[] data, File file) {
			this.kind = kind;
			this.environment = environment;
			this.user = user;
			this.logEntryId = logEntryId;
			this.fileName = fileName;
			this.data = data;
			this.file = file;
		}

		/** The data as text, un-gzipped when it is gzip data. */
		public String text() {
			byte[] d = data;
			if (d.length > 2 && (d[0] & 0xff) == 0x1f && (d[1] & 0xff) == 0x8b) {
				try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(d))) {
					d = in.readAllBytes();
				} catch (IOException e) {
					return "(unreadable gzip data: " + e.getMessage() + ")";
				}
			}
			return new String(d, StandardCharsets.UTF_8);
		}
	}

	private final File folder;
	private final List<Upload> uploads = new ArrayList<>();

	Logging(File folder) {
		this.folder = folder;
	}

	public synchronized List<Upload> uploads() {
		return new ArrayList<>(uploads);
	}

	@Override
	public Xml handle(Soap.Request r) throws IOException {
		switch (r.operation) {
		case "AddMobileLogData": {
			byte[] data = decode(r.s("compressedLogFile"));
			store(new Upload("log", r.s("environment"), r.s("user"), null, null, data, null), "log-" + safe(r.s("user")) + ".gz");
			return Xml.el(TEMPURI, "AddMobileLogDataResponse");
		}
		case "AddLogEntryAttachment": {
			byte[] data = decode(r.s("fileData"));
			String name = r.s("fileName");
			store(new Upload("attachment", null, r.userName, r.s("logEntryId"), name, data, null), "attachment-" + safe(r.s("logEntryId")) + "-" + safe(name));
			return Xml.el(TEMPURI, "AddLogEntryAttachmentResponse");
		}
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}

	private synchronized void store(Upload u, String name) throws IOException {
		folder.mkdirs();
		File f = new File(folder, System.currentTimeMillis() + "-" + uploads.size() + "-" + name);
		Files.write(f.toPath(), u.data);
		uploads.add(new Upload(u.kind, u.environment, u.user, u.logEntryId, u.fileName, u.data, f));
	}

	synchronized String describe() {
		StringBuilder sb = new StringBuilder();
		for (Upload u : uploads)
			sb.append(u.receivedAt).append('\t').append(u.kind).append('\t').append(u.user).append('\t')
					.append(u.logEntryId == null ? "" : u.logEntryId).append('\t').append(u.data.length).append(" bytes\t").append(u.file).append('\n');
		return sb.toString();
	}

	static byte[] decode(String base64) {
		return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
	}

	private static String safe(String s) {
		return s == null ? "none" : s.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
