// Stand-in for the app's WCF services (not part of the app). One HTTPS server on 127.0.0.1 that
// answers the SOAP 1.1 operations the clients in com.renvaro.services.* call, with in-memory state
// seeded from the files in stubs/server/data. Start: StandInServer.start(port) (0 = free port) or
// "java standin.StandInServer [port]"; url() is the discovery URL the app's
// R.string.discovery_service_url / DiscoveryServiceConfiguration takes.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StandInServer {
	/** Key store (PKCS12, certificate for 127.0.0.1); system property standin.keystore overrides. */
	public static final String DEFAULT_KEYSTORE = "stubs/server/server.p12";
	public static final String DEFAULT_KEYSTORE_PASSWORD = "changeit-standin";
	/** Seed data folder; system property standin.data overrides. */
	public static final String DEFAULT_DATA = "stubs/server/data";

	/** A handler for one WCF service contract. */
	interface Service {
		Xml handle(Soap.Request request) throws Exception;
	}

	private final HttpsServer server;
	private final ExecutorService executor;
	private final File dataDir;
	private final String environment;
	private final Map<String, Service> services = new HashMap<>();
	/** Service names the app asks Discovery for, mapped to the path segment of their address. */
	private final Map<String, String> serviceNames = new LinkedHashMap<>();

	public final Identity identity;
	public final Logging logging;
	public final Notifications notifications;
	public final TaskQueue taskQueue;
	public final ReferenceData referenceData;
	public final Messaging messaging;
	public final Tenancies tenancies;
	public final Registration registration;
	public final Gps gps;
	public final TokenService tokenService;

	private StandInServer(int port, File dataDir, File keyStore, char[] password) throws Exception {
		this.dataDir = dataDir;
		Settings settings = new Settings(new File(dataDir, "settings.txt"));
		environment = System.getProperty("standin.environment", settings.environment);

		identity = new Identity(new File(dataDir, "accounts.txt"));
		logging = new Logging(new File(System.getProperty("standin.logdir",
				new File(System.getProperty("java.io.tmpdir"), "standin-logs").getPath())));
		notifications = new Notifications(identity);
		tenancies = new Tenancies(new File(dataDir, "tenancies.txt"), identity);
		taskQueue = new TaskQueue(new File(dataDir, "tasks.txt"), new File(dataDir, "resources"), identity, tenancies);
		referenceData = new ReferenceData(new File(System.getProperty("standin.reference", new File(dataDir, "reference").getPath())),
				new File(System.getProperty("standin.assets", "src/main/assets/Resource")), identity);
		messaging = new Messaging(new File(dataDir, "messages.txt"), identity);
		registration = new Registration(taskQueue);
		gps = new Gps(identity);

		register("Discovery", "IDiscoveryService", new Discovery(this, settings));
		register("Identity", "IIdentityService", identity);
		register("Client Management", "IClientValidation", new ClientManagement(settings));
		register("Logging", "ILoggingService", logging);
		register("Notification", "INotificationService", notifications);
		register("Device Settings", "IDeviceSettingsService", new DeviceSettings(settings, identity));
		register("GPS", "IGPSService", gps);
		register("Task Queue", "ITaskQueueService", taskQueue);
		register("Reference Data", "IReferenceDataService", referenceData);
		register("Messaging", "IMessagingService", messaging);
		register("Integration Workflow", "IIntegrationWorkflowService", new IntegrationWorkflow(tenancies, identity));
		register("Registration", "IRegistrationService", registration);
		register("Tenant", "IAareonTenantService", new TenantService(tenancies, identity));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		tokenService = new TokenService(identity, "https://127.0.0.1:" + server.getAddress().getPort() + "/" + environment + "/TokenService");
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	private void register(String name, String contract, Service service) {
		serviceNames.put(name, name.replace(" ", "") + "Service");
		services.put(contract, service);
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the default or system-property paths. */
	public static StandInServer start(int port) throws Exception {
		File data = new File(System.getProperty("standin.data", DEFAULT_DATA));
		File ks = new File(System.getProperty("standin.keystore", DEFAULT_KEYSTORE));
		String pw = System.getProperty("standin.keystore.password", DEFAULT_KEYSTORE_PASSWORD);
		return start(port, data, ks, pw);
	}

	public static StandInServer start(int port, File dataDir, File keyStore, String keyStorePassword) throws Exception {
		return new StandInServer(port, dataDir, keyStore, keyStorePassword.toCharArray());
	}

	public void stop() {
		notifications.cancelAll();
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** https://127.0.0.1:PORT/ */
	public String baseUrl() {
		return "https://127.0.0.1:" + port() + "/";
	}

	/** The discovery service URL: https://127.0.0.1:PORT/ENV/DiscoveryService/service.svc */
	public String url() {
		return serviceUrl("Discovery");
	}

	public String environment() {
		return environment;
	}

	public File dataDir() {
		return dataDir;
	}

	/** Address of a service by the name the app gives Discovery.GetServiceAddress; null if unknown. */
	public String serviceUrl(String name) {
		String segment = serviceNames.get(name);
		if (segment == null)
			for (Map.Entry<String, String> e : serviceNames.entrySet())
				if (e.getKey().replace(" ", "").equalsIgnoreCase(name.replace(" ", "")))
					segment = e.getValue();
		return segment == null ? null : baseUrl() + environment + "/" + segment + "/service.svc";
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/admin/")) {
				admin(ex, path.substring("/admin/".length()));
				return;
			}
			String tokenPath = "/" + environment + "/TokenService/";
			if (path.startsWith(tokenPath)) {
				String[] answer;
				try {
					answer = tokenService.handle(ex, path.substring(tokenPath.length()));
				} catch (Exception e) {
					answer = new String[] {"500", "text/plain", e.toString()};
				}
				send(ex, Integer.parseInt(answer[0]), answer[1], answer[2]);
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "SOAP endpoints take POST");
				return;
			}
			byte[] in = readAll(ex.getRequestBody());
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			String answer;
			int status = 200;
			try {
				Soap.Request req = Soap.parse(in, action, path);
				Service service = services.get(contract(req));
				if (service == null)
					throw Soap.actionNotSupported(req.action);
				answer = Soap.envelope(service.handle(req));
			} catch (Soap.Fault f) {
				answer = Soap.fault(f);
				status = 500;
			} catch (Exception e) {
				answer = Soap.fault(new Soap.Fault(50000, e.getClass().getSimpleName() + ": " + e.getMessage()));
				status = 500;
			}
			send(ex, status, "text/xml; charset=utf-8", answer);
		} finally {
			ex.close();
		}
	}

	/** The contract comes from the SOAP action (".../IIdentityService/GetUser"), else from the path. */
	private String contract(Soap.Request req) {
		String[] parts = req.action.split("/");
		if (parts.length >= 2 && services.containsKey(parts[parts.length - 2]))
			return parts[parts.length - 2];
		String[] segs = req.path.split("/");
		for (String seg : segs)
			for (Map.Entry<String, String> e : serviceNames.entrySet())
				if (e.getValue().equals(seg))
					for (Map.Entry<String, Service> s : services.entrySet())
						if (s.getKey().equals(contractOf(e.getKey())))
							return s.getKey();
		return "";
	}

	private static String contractOf(String name) {
		switch (name) {
		case "Client Management": return "IClientValidation";
		case "GPS": return "IGPSService";
		case "Tenant": return "IAareonTenantService";
		default: return "I" + name.replace(" ", "") + "Service";
		}
	}

	/**
	 * Plain HTTP(S) paths for tests and the start command: POST /admin/notify?user=U&type=T queues a
	 * notification; GET /admin/logs, /admin/events, /admin/requests, /admin/coordinates list what the
	 * app uploaded.
	 */
	private void admin(HttpExchange ex, String what) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		switch (what) {
		case "notify":
			if (q.get("user") == null) {
				send(ex, 400, "text/plain", "user= is required");
				return;
			}
			String id = notifications.queue(q.get("user"), q.getOrDefault("type", "RefData"));
			send(ex, 200, "text/plain", id);
			return;
		case "logs":
			send(ex, 200, "text/plain", logging.describe());
			return;
		case "events":
			send(ex, 200, "text/plain", taskQueue.describeEvents());
			return;
		case "requests":
			send(ex, 200, "text/plain", taskQueue.describeRequests());
			return;
		case "coordinates":
			send(ex, 200, "text/plain", gps.describe());
			return;
		default:
			send(ex, 404, "text/plain", "unknown admin path");
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null)
			return m;
		for (String p : raw.split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8443"));
		StandInServer s = start(port);
		System.out.println("Stand-in WCF services listening; discovery URL: " + s.url());
		System.out.flush();
		Thread.currentThread().join();
	}
}
