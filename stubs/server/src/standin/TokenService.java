// Stand-in for the app's token service (not part of the app): a plain OAuth 2 / OpenID Connect
// stand-in for AppAuth, at https://127.0.0.1:PORT/ENV/TokenService (the issuer, the value of the
// app's TokenServerUrl setting). It serves the discovery document, a sign-in form at
// connect/authorize that checks the Identity stand-in's accounts and redirects with a code, and
// connect/token for the code exchange and the refresh as AppAuth's TokenRequest sends them (form
// fields), and connect/endsession, which ends the session of the user the id_token_hint names (their
// refresh tokens stop working) and redirects to post_logout_redirect_uri with the state. The access
// token is an Identity pass token, so the SOAP services accept it; the ID token is an unsigned JWT
// (alg none) naming the user; refresh tokens are rotated on each use.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public final class TokenService {
	private final Identity identity;
	private final String issuer;
	private final SecureRandom random = new SecureRandom();
	/** Refresh token -> user name. */
	private final Map<String, String> refreshTokens = new HashMap<>();
	/** Authorization code -> the sign-in it stands for. */
	private final Map<String, Map<String, String>> codes = new HashMap<>();

	TokenService(Identity identity, String issuer) {
		this.identity = identity;
		this.issuer = issuer;
	}

	public String issuer() {
		return issuer;
	}

	/** What a completed sign-in in the browser leaves with the app: a refresh token for the user. */
	public synchronized String issueRefreshToken(String userName, String password) {
		Identity.Account a = identity.check(userName, password);
		String token = random(32);
		refreshTokens.put(token, a.userName);
		return token;
	}

	/** Answers a request under the issuer's path: status, content type and body. */
	String[] handle(HttpExchange ex, String rest) throws Exception {
		String method = ex.getRequestMethod();
		Map<String, String> q = StandInServer.query(ex.getRequestURI().getRawQuery());
		if (rest.equals(".well-known/openid-configuration") && method.equals("GET"))
			return json(200, "{\"issuer\":\"" + issuer + "\",\"authorization_endpoint\":\"" + issuer + "/connect/authorize\","
					+ "\"token_endpoint\":\"" + issuer + "/connect/token\",\"end_session_endpoint\":\"" + issuer + "/connect/endsession\","
					+ "\"jwks_uri\":\"" + issuer + "/.well-known/jwks\",\"response_types_supported\":[\"code\"],"
					+ "\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"none\"],"
					+ "\"grant_types_supported\":[\"authorization_code\",\"refresh_token\"]}");
		if (rest.equals("connect/authorize") && method.equals("GET")) {
			StringBuilder html = new StringBuilder("<html><body><form method=\"post\">");
			for (Map.Entry<String, String> e : q.entrySet())
				html.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"")
						.append(e.getValue().replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
			html.append("User <input name=\"username\"> Password <input type=\"password\" name=\"password\">")
					.append("<input type=\"submit\" value=\"Sign in\"></form></body></html>");
			return new String[] {"200", "text/html; charset=utf-8", html.toString()};
		}
		if (rest.equals("connect/endsession") && method.equals("GET")) {
			// the hint is an ID token this stand-in issued: its "sub" claim names the user
			String hint = q.getOrDefault("id_token_hint", "");
			Matcher sub = Pattern.compile("\"sub\":\"([^\"]*)\"").matcher(hint.indexOf('.') < 0 ? ""
					: new String(Base64.getUrlDecoder().decode(hint.split("\\.")[1]), StandardCharsets.UTF_8));
			if (sub.find())
				synchronized (this) {
					refreshTokens.values().removeIf(sub.group(1)::equals);
				}
			ex.getResponseHeaders().set("Location", q.get("post_logout_redirect_uri")
					+ (q.get("state") == null ? "" : "?state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8)));
			return new String[] {"302", "text/plain", ""};
		}
		Map<String, String> f = StandInServer.query(new String(StandInServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		if (rest.equals("connect/authorize") && method.equals("POST")) {
			Identity.Account a;
			try {
				a = identity.check(f.get("username"), f.get("password"));
			} catch (Soap.Fault bad) {
				return new String[] {"401", "text/plain", bad.getMessage()};
			}
			String code = random(24);
			f.put("user", a.userName);
			synchronized (this) {
				codes.put(code, f);
			}
			ex.getResponseHeaders().set("Location", f.get("redirect_uri") + "?code=" + code
					+ (f.get("state") == null ? "" : "&state=" + URLEncoder.encode(f.get("state"), StandardCharsets.UTF_8)));
			return new String[] {"302", "text/plain", ""};
		}
		if (rest.equals("connect/token") && method.equals("POST"))
			return token(f);
		return new String[] {"404", "text/plain", "unknown token service path"};
	}

	private synchronized String[] token(Map<String, String> f) throws Exception {
		String user;
		String nonce = null;
		if ("refresh_token".equals(f.get("grant_type"))) {
			user = refreshTokens.remove(f.getOrDefault("refresh_token", ""));
		} else if ("authorization_code".equals(f.get("grant_type"))) {
			Map<String, String> signIn = codes.remove(f.getOrDefault("code", ""));
			boolean ok = signIn != null && signIn.get("redirect_uri").equals(f.get("redirect_uri"))
					&& (signIn.get("code_challenge") == null || signIn.get("code_challenge").equals(b64(
							MessageDigest.getInstance("SHA-256").digest(f.getOrDefault("code_verifier", "").getBytes(StandardCharsets.US_ASCII)))));
			user = ok ? signIn.get("user") : null;
			nonce = ok ? signIn.get("nonce") : null;
		} else {
			return json(400, "{\"error\":\"unsupported_grant_type\"}");
		}
		if (user == null)
			return json(400, "{\"error\":\"invalid_grant\"}");
		Identity.Account a = identity.account(user);
		long now = System.currentTimeMillis() / 1000;
		String claims = "{\"iss\":\"" + issuer + "\",\"sub\":\"" + a.userName + "\",\"aud\":\"" + f.getOrDefault("client_id", "")
				+ "\",\"exp\":" + (now + 3600) + ",\"iat\":" + now + ",\"name\":\"" + a.displayName + "\""
				+ (nonce == null ? "" : ",\"nonce\":\"" + nonce + "\"") + "}";
		String idToken = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64(claims.getBytes(StandardCharsets.UTF_8)) + ".";
		String refresh = random(32);
		refreshTokens.put(refresh, a.userName);
		return json(200, "{\"access_token\":\"" + identity.issueToken(a) + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,"
				+ "\"refresh_token\":\"" + refresh + "\",\"id_token\":\"" + idToken + "\"}");
	}

	private static String[] json(int status, String body) {
		return new String[] {String.valueOf(status), "application/json", body};
	}

	private String random(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return b64(b);
	}

	private static String b64(byte[] b) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}
}
