// Stand-in for the app's WCF services (not part of the app): server-wide settings from
// data/settings.txt (environment, token service URI, minimum client version, device settings).
package standin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

final class Settings {
	final String environment;
	final String tokenServiceUri;
	final String minimumClientVersion;
	final String updateUrl;
	final Map<String, String> deviceSettings = new LinkedHashMap<>();

	Settings(File file) {
		Records.Record server = null;
		for (Records.Record r : Records.read(file)) {
			if (r.kind.equals("server"))
				server = r;
			else if (r.kind.equals("device"))
				deviceSettings.put(r.id, r.get("value", ""));
		}
		environment = server == null ? "Test" : server.get("environment", "Test");
		tokenServiceUri = server == null ? "" : server.get("tokenServiceUri", "");
		minimumClientVersion = server == null ? "0.0.0.0" : server.get("minimumClientVersion", "0.0.0.0");
		updateUrl = server == null ? "" : server.get("updateUrl", "");
	}
}
