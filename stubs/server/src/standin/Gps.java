// Stand-in for the app's WCF services (not part of the app): IGPSService.InsertOperativesCoordinates
// keeps the coordinates it receives.
package standin;

import static standin.Soap.TEMPURI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public final class Gps implements StandInServer.Service {
	private final Identity identity;
	private final List<Map<String, String>> coordinates = new ArrayList<>();

	Gps(Identity identity) {
		this.identity = identity;
	}

	public synchronized List<Map<String, String>> coordinates() {
		return new ArrayList<>(coordinates);
	}

	@Override
	public Xml handle(Soap.Request r) {
		if (!r.operation.equals("InsertOperativesCoordinates"))
			throw Soap.actionNotSupported(r.action);
		String user = identity.user(r);
		synchronized (this) {
			for (Element c : Soap.children(r.e("gpsCoordinates"))) {
				Map<String, String> m = new LinkedHashMap<>();
				m.put("User", user);
				for (Element f : Soap.children(c))
					m.put(f.getLocalName(), Soap.text(f));
				coordinates.add(m);
			}
		}
		return Xml.el(TEMPURI, "InsertOperativesCoordinatesResponse");
	}

	synchronized String describe() {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> m : coordinates)
			sb.append(m).append('\n');
		return sb.toString();
	}
}
