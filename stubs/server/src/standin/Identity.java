// Stand-in for the app's WCF services (not part of the app): IIdentityService. A plain sign-in
// stand-in: accounts (password, properties, permissions, password expiry) come from
// data/accounts.txt; AuthenticateUser/Authenticate check the password and hand out a pass token.
// Other services accept a WS-Security UsernameToken whose password is that token or the account's
// password, and fault with 54011 (token expired) otherwise.
package standin;

import static standin.Soap.TEMPURI;

import java.io.File;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Identity implements StandInServer.Service {
	static final String NS = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
	/** Fault codes the app's clients handle. */
	static final int BAD_CREDENTIALS = 54004, TOKEN_EXPIRED = 54011, PASSWORD_POLICY = 54021;

	static final class Account {
		final String userName;
		String password;
		final String displayName;
		Instant passwordExpiry;
		final int expiryDays;
		final Map<String, String> properties = new LinkedHashMap<>();
		final List<String[]> permissions = new ArrayList<>();
		final byte[] encryptionKey = new byte[32];

		Account(String userName, String password, String displayName, int expiryDays) {
			this.userName = userName;
			this.password = password;
			this.displayName = displayName;
			this.expiryDays = expiryDays;
			this.passwordExpiry = Instant.now().plus(expiryDays, ChronoUnit.DAYS);
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Pass token -> user name. */
	private final Map<String, String> tokens = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();

	Identity(File file) {
		for (Records.Record r : Records.read(file, "account")) {
			Account a = new Account(r.id, r.get("password", ""), r.get("displayName", r.id),
					Integer.parseInt(r.get("passwordExpiryDays", "90")));
			for (String p : r.all("property")) {
				int eq = p.indexOf('=');
				a.properties.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
			}
			for (String p : r.all("permission"))
				a.permissions.add(p.split("\\|", -1));
			random.nextBytes(a.encryptionKey);
			accounts.put(a.userName.toLowerCase(), a);
		}
	}

	/** The account for a user name; "tenant\\user" also finds "user". */
	synchronized Account account(String userName) {
		if (userName == null)
			return null;
		Account a = accounts.get(userName.toLowerCase());
		int bs = userName.lastIndexOf('\\');
		if (a == null && bs >= 0)
			a = accounts.get(userName.substring(bs + 1).toLowerCase());
		return a;
	}

	public synchronized List<String> userNames() {
		List<String> list = new ArrayList<>();
		for (Account a : accounts.values())
			list.add(a.userName);
		return list;
	}

	/** The signed-in user of a request (from its UsernameToken header); faults with 54011 if none. */
	synchronized String user(Soap.Request r) {
		Account a = account(r.userName);
		if (a != null && r.password != null && !r.password.isEmpty()) {
			String tokenUser = tokens.get(r.password);
			if (a.userName.equals(tokenUser) || a.password.equals(r.password))
				return a.userName;
		}
		throw new Soap.Fault(TOKEN_EXPIRED, "The security token is missing, unknown or has expired.");
	}

	/** Checks a password; faults with 54004 (the app's bad-credentials code) when wrong. */
	synchronized Account check(String userName, String password) {
		Account a = account(userName);
		if (a == null || password == null || !a.password.equals(password))
			throw new Soap.Fault(BAD_CREDENTIALS, "The user name or password is incorrect.");
		return a;
	}

	/** Creates an account (the tenant service's RegisterUser); faults if the name is taken. */
	synchronized Account addAccount(String userName, String password, String displayName) {
		if (account(userName) != null)
			throw new Soap.Fault(54030, "The user " + userName + " is already registered.");
		if (password == null || password.length() < 8)
			throw new Soap.Fault(PASSWORD_POLICY, "The password must have at least 8 characters.");
		Account a = new Account(userName, password, displayName, 90);
		random.nextBytes(a.encryptionKey);
		accounts.put(userName.toLowerCase(), a);
		return a;
	}

	synchronized String issueToken(Account a) {
		byte[] b = new byte[24];
		random.nextBytes(b);
		String token = Base64.getEncoder().encodeToString(b);
		tokens.put(token, a.userName);
		return token;
	}

	@Override
	public Xml handle(Soap.Request r) {
		switch (r.operation) {
		case "AuthenticateUser": {
			Account a = check(r.s("userName"), r.s("password"));
			return Xml.el(TEMPURI, "AuthenticateUserResponse", Xml.val(TEMPURI, "AuthenticateUserResult", issueToken(a)));
		}
		case "Authenticate": {
			org.w3c.dom.Element d = r.e("authenticationDetails");
			Account a = check(Soap.childText(d, "UserName"), Soap.childText(d, "Password"));
			return Xml.el(TEMPURI, "AuthenticateResponse", Xml.el(TEMPURI, "AuthenticateResult",
					Xml.val(NS, "ResultCode", "Succeeded"), Xml.val(NS, "ResultData", issueToken(a))));
		}
		case "ChangePassword": {
			String caller = user(r);
			Account a = check(r.s("userName"), r.s("oldPassword"));
			if (!a.userName.equals(caller))
				throw new Soap.Fault(TOKEN_EXPIRED, "The security token does not belong to " + r.s("userName") + ".");
			setPassword(a, r.s("newPassword"));
			return Xml.el(TEMPURI, "ChangePasswordResponse");
		}
		case "ResetPassword": {
			Account a = account(r.s("userName"));
			if (a == null)
				throw new Soap.Fault(BAD_CREDENTIALS, "Unknown user " + r.s("userName") + ".");
			setPassword(a, r.s("newPassword"));
			return Xml.el(TEMPURI, "ResetPasswordResponse");
		}
		case "GetEncryptionKey": {
			Account a = account(user(r));
			return Xml.el(TEMPURI, "GetEncryptionKeyResponse",
					Xml.val(TEMPURI, "GetEncryptionKeyResult", Base64.getEncoder().encodeToString(a.encryptionKey)));
		}
		case "GetUser": {
			user(r);
			Account a = known(r.s("userName"));
			return Xml.el(TEMPURI, "GetUserResponse", Xml.el(TEMPURI, "GetUserResult",
					Xml.val(NS, "DisplayName", a.displayName), Xml.val(NS, "UserName", a.userName), properties(NS, "Properties", a)));
		}
		case "GetUserPermissions": {
			user(r);
			Account a = known(r.s("userName"));
			List<Xml> items = new ArrayList<>();
			synchronized (this) {
				for (String[] p : a.permissions)
					items.add(Xml.el(NS, "Permission", Xml.val(NS, "Action", at(p, 0)), Xml.val(NS, "DisplayName", at(p, 1)),
							Xml.val(NS, "ExternalName", at(p, 2)), Xml.val(NS, "Resource", at(p, 3))));
			}
			return Xml.el(TEMPURI, "GetUserPermissionsResponse", Xml.el(TEMPURI, "GetUserPermissionsResult", items));
		}
		case "GetUserProperties": {
			user(r);
			Account a = known(r.s("userName"));
			return Xml.el(TEMPURI, "GetUserPropertiesResponse", properties(TEMPURI, "GetUserPropertiesResult", a));
		}
		case "GetPasswordExpiryTime": {
			user(r);
			Account a = known(r.s("userName"));
			return Xml.el(TEMPURI, "GetPasswordExpiryTimeResponse", Xml.val(TEMPURI, "GetPasswordExpiryTimeResult", Soap.iso(a.passwordExpiry)));
		}
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}

	synchronized void setPassword(Account a, String password) {
		if (password == null || password.length() < 8)
			throw new Soap.Fault(PASSWORD_POLICY, "The new password must have at least 8 characters.");
		if (password.equals(a.password))
			throw new Soap.Fault(PASSWORD_POLICY, "The new password must differ from the current one.");
		a.password = password;
		a.passwordExpiry = Instant.now().plus(a.expiryDays, ChronoUnit.DAYS);
		// Pass tokens already issued stay valid: the app keeps using the token it had after a change.
	}

	private Account known(String userName) {
		Account a = account(userName);
		if (a == null)
			throw new Soap.Fault(BAD_CREDENTIALS, "Unknown user " + userName + ".");
		return a;
	}

	private synchronized Xml properties(String ns, String name, Account a) {
		List<Xml> items = new ArrayList<>();
		for (Map.Entry<String, String> e : a.properties.entrySet())
			items.add(Xml.el(NS, "NameValuePair", Xml.val(NS, "Name", e.getKey()), Xml.val(NS, "Value", e.getValue())));
		return Xml.el(ns, name, items);
	}

	private static String at(String[] a, int i) {
		return i < a.length ? a[i] : "";
	}

	/** A stable id for a user (used where the app reads a GUID owner id). */
	static String userId(String userName) {
		return UUID.nameUUIDFromBytes(userName.toLowerCase().getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
	}
}
