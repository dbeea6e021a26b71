// Stand-in for the app's WCF services (not part of the app): IClientValidation.CheckClientDetails,
// comparing the client's version with the minimum in data/settings.txt.
package standin;

final class ClientManagement implements StandInServer.Service {
	static final String NS = "http://schemas.vendor.example/2009/01/Mobile";
	private final Settings settings;

	ClientManagement(Settings settings) {
		this.settings = settings;
	}

	@Override
	public Xml handle(Soap.Request r) {
		if (!r.operation.equals("CheckClientDetails"))
			throw Soap.actionNotSupported(r.action);
		org.w3c.dom.Element details = r.e("clientDetails");
		String os = Soap.childText(details, "ClientOperatingSystem");
		org.w3c.dom.Element v = Soap.child(details, "Version");
		int[] have = {num(v, "_Major"), num(v, "_Minor"), num(v, "_Build"), num(v, "_Revision")};
		int[] min = new int[4];
		String[] parts = settings.minimumClientVersion.split("\\.");
		for (int i = 0; i < 4 && i < parts.length; i++)
			min[i] = Integer.parseInt(parts[i].trim());
		boolean ok = "Android".equals(os) && compare(have, min) >= 0;
		String message = ok ? null : "Version " + have[0] + "." + have[1] + "." + have[2] + "." + have[3]
				+ " on " + os + " is not supported; the minimum is " + settings.minimumClientVersion + " on Android.";
		String url = settings.updateUrl.isEmpty() ? null : settings.updateUrl;
		return Xml.el(NS, "CheckClientDetailsResponse",
				Xml.el(NS, "CheckClientDetailsResult",
						Xml.val(NS, "Message", message),
						Xml.val(NS, "UpdateUrl", ok ? null : url),
						Xml.val(NS, "ValidationSucceeded", ok)));
	}

	private static int num(org.w3c.dom.Element version, String name) {
		String s = Soap.childText(version, name);
		return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	private static int compare(int[] a, int[] b) {
		for (int i = 0; i < 4; i++)
			if (a[i] != b[i])
				return Integer.compare(a[i], b[i]);
		return 0;
	}
}
