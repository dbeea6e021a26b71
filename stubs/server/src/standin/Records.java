// Stand-in for the app's WCF services (not part of the app): reads the small seed data files in
// stubs/server/data. Format: "[kind id]" starts a record, "key = value" lines follow (a key may
// repeat, e.g. "permission"), "#" starts a comment line.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Records {
	public static final class Record {
		public final String kind;
		public final String id;
		public final Map<String, List<String>> values = new LinkedHashMap<>();

		Record(String kind, String id) {
			this.kind = kind;
			this.id = id;
		}

		public String get(String key) {
			List<String> v = values.get(key);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		public String get(String key, String def) {
			String v = get(key);
			return v == null ? def : v;
		}

		public List<String> all(String key) {
			List<String> v = values.get(key);
			return v == null ? new ArrayList<>() : v;
		}
	}

	private Records() {
	}

	public static List<Record> read(File file) {
		List<Record> list = new ArrayList<>();
		if (!file.isFile())
			return list;
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
		Record current = null;
		for (String raw : lines) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				String head = line.substring(1, line.length() - 1).trim();
				int sp = head.indexOf(' ');
				current = sp < 0 ? new Record(head, "") : new Record(head.substring(0, sp), head.substring(sp + 1).trim());
				list.add(current);
				continue;
			}
			int eq = line.indexOf('=');
			if (current == null || eq < 0)
				throw new IllegalStateException(file + ": cannot read line '" + raw + "'");
			current.values.computeIfAbsent(line.substring(0, eq).trim(), k -> new ArrayList<>()).add(line.substring(eq + 1).trim());
		}
		return list;
	}

	public static List<Record> read(File file, String kind) {
		List<Record> list = new ArrayList<>();
		for (Record r : read(file))
			if (r.kind.equals(kind))
				list.add(r);
		return list;
	}
}
