// Stand-in for the app's WCF services (not part of the app): IDiscoveryService. Every service
// name the app asks for resolves to this same server (https://127.0.0.1:PORT/ENV/<Name>Service/service.svc).
package standin;

import static standin.Soap.TEMPURI;

final class Discovery implements StandInServer.Service {
	private final StandInServer server;
	private final Settings settings;

	Discovery(StandInServer server, Settings settings) {
		this.server = server;
		this.settings = settings;
	}

	@Override
	public Xml handle(Soap.Request r) {
		switch (r.operation) {
		case "GetServiceAddress": {
			String name = r.s("serviceType");
			String url = name == null ? null : server.serviceUrl(name);
			if (url == null)
				throw new Soap.Fault(50001, "No service named '" + name + "' in environment " + server.environment());
			return Xml.el(TEMPURI, "GetServiceAddressResponse", Xml.val(TEMPURI, "GetServiceAddressResult", url));
		}
		case "GetEnvironment":
			return Xml.el(TEMPURI, "GetEnvironmentResponse", Xml.val(TEMPURI, "GetEnvironmentResult", server.environment()));
		case "GetTokenServiceUri":
			// Empty unless a token service is configured, so the app signs in with user name and password.
			return Xml.el(TEMPURI, "GetTokenServiceUriResponse", Xml.val(TEMPURI, "GetTokenServiceUriResult", settings.tokenServiceUri));
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}
}
