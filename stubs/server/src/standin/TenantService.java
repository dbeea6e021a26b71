// Stand-in for the app's WCF services (not part of the app): IAareonTenantService (the client
// com.renvaro.services.aareontenantservice.AareonTenantServiceClient) over the tenancy data.
// The caller is the user of the request's UsernameToken (user name + password or pass token).
package standin;

import static standin.Soap.TEMPURI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

final class TenantService implements StandInServer.Service {
	static final String NS = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
	/** DateTime.MinValue, what WCF sends for a DateTime member that holds no date. */
	static final String NO_DATE = "0001-01-01T00:00:00";
	private final Tenancies tenancies;
	private final Identity identity;
	private final List<String[]> contacts = new ArrayList<>();
	private final List<String> passwordResets = new ArrayList<>();

	TenantService(Tenancies tenancies, Identity identity) {
		this.tenancies = tenancies;
		this.identity = identity;
	}

	@Override
	public Xml handle(Soap.Request r) {
		switch (r.operation) {
		case "Authenticate":
			identity.check(r.s("userID"), r.s("password"));
			return empty(r);
		case "ForgotPassword": {
			Identity.Account a = identity.account(r.s("userID"));
			if (a == null)
				throw new Soap.Fault(Identity.BAD_CREDENTIALS, "Unknown user " + r.s("userID") + ".");
			synchronized (this) {
				passwordResets.add(a.userName);
			}
			return empty(r);
		}
		case "RegisterUser": {
			Identity.Account a = identity.addAccount(r.s("tenantID"), r.s("password"), r.s("tenantID"));
			a.properties.put("EmailAddress", String.valueOf(r.s("emailAddress")));
			return empty(r);
		}
		default:
			break;
		}
		String user = identity.user(r);
		Identity.Account account = identity.account(user);
		switch (r.operation) {
		case "ChangePassword":
			identity.setPassword(account, r.s("newPassword"));
			return empty(r);
		case "UpdateTenantDetails":
			synchronized (identity) {
				account.properties.put(String.valueOf(r.s("propertyToChange")), String.valueOf(r.s("newValue")));
			}
			return empty(r);
		case "CreateContact": {
			Tenancies.Tenancy t = tenancy(user, r.s("tenancyID"));
			synchronized (this) {
				contacts.add(new String[] {t.id, r.s("message")});
			}
			return empty(r);
		}
		case "GetTenancies": {
			List<Xml> items = new ArrayList<>();
			for (Tenancies.Tenancy t : tenancies.forUser(user))
				items.add(Xml.el(NS, "Tenancy", address(NS, "Address", t), Xml.val(NS, "Balance", t.balance().floatValue()),
						Xml.val(NS, "DateStarted", date(t.dateStarted)), Xml.val(NS, "PropertyID", t.propertyId),
						Xml.val(NS, "RentAccountNo", t.rentAccountId), Xml.val(NS, "TenancyID", t.id)));
			return result(r, items);
		}
		case "GetTenantDetails": {
			List<Xml> addresses = new ArrayList<>();
			for (Tenancies.Tenancy t : tenancies.forUser(user))
				addresses.add(address(NS, "Address", t));
			return Xml.el(TEMPURI, "GetTenantDetailsResponse", Xml.el(TEMPURI, "GetTenantDetailsResult",
					Xml.el(NS, "Addresses", addresses), Xml.val(NS, "DateOfBirth", date(prop(account, "DateOfBirth"))),
					Xml.val(NS, "EmailAddress", prop(account, "EmailAddress")), Xml.val(NS, "Name", account.displayName),
					Xml.val(NS, "PhoneNumber1", prop(account, "PhoneNumber1")), Xml.val(NS, "PhoneNumber2", prop(account, "PhoneNumber2")),
					Xml.val(NS, "PhoneNumber3", prop(account, "PhoneNumber3")), Xml.val(NS, "TenantID", account.userName)));
		}
		case "GetRentTransactions": {
			Tenancies.Tenancy t = tenancy(user, r.s("tenancyID"));
			List<Xml> items = new ArrayList<>();
			BigDecimal running = BigDecimal.ZERO;
			for (String[] tr : tenancies.transactions(t)) {
				BigDecimal amount = new BigDecimal(tr[3].trim());
				running = running.add(amount);
				items.add(Xml.el(NS, "RentTransaction", Xml.val(NS, "Amount", amount.floatValue()), Xml.val(NS, "Balance", running.floatValue()),
						Xml.val(NS, "Date", tr[0]), Xml.val(NS, "Description", tr[1]), Xml.val(NS, "TransactionType", tr[2])));
			}
			return result(r, items);
		}
		case "GetRepairHistory": {
			Tenancies.Tenancy t = tenancy(user, r.s("rentAccNo") != null ? r.s("rentAccNo") : r.s("propertyID"));
			return result(r, repairs(tenancies.repairs(t.id, false)));
		}
		case "GetLocalRepairs": {
			Tenancies.Tenancy t = tenancy(user, r.s("propertyID"));
			return result(r, repairs(tenancies.repairsAtProperty(t.propertyId)));
		}
		case "ReportProblemAtProperty": {
			Tenancies.Tenancy t = tenancy(user, r.s("propertyID"));
			Element req = r.e("repairRequest");
			Tenancies.Repair rep = tenancies.report(t, Soap.childText(req, "Details"), Soap.childText(req, "Location"), null);
			return Xml.el(TEMPURI, "ReportProblemAtPropertyResponse", Xml.val(TEMPURI, "ReportProblemAtPropertyResult", rep.id));
		}
		case "LookupTenantsAtProperty": {
			Element p = r.e("searchParams");
			String accountNo = Soap.childText(p, "AccountNumber"), house = Soap.childText(p, "HouseNumber");
			String postcode = Soap.childText(p, "Postcode"), surname = Soap.childText(p, "Surname");
			String free = Soap.children(p).isEmpty() ? Soap.text(p) : null;
			List<Xml> items = new ArrayList<>();
			for (String u : identity.userNames())
				for (Tenancies.Tenancy t : tenancies.forUser(u)) {
					Identity.Account a = identity.account(u);
					boolean match = free != null ? contains(t.address() + " " + t.rentAccountId + " " + a.displayName, free)
							: (accountNo == null || accountNo.isEmpty() || t.rentAccountId.equalsIgnoreCase(accountNo))
									&& (postcode == null || postcode.isEmpty() || t.postcode.replace(" ", "").equalsIgnoreCase(postcode.replace(" ", "")))
									&& (house == null || house.isEmpty() || (!t.addressLines.isEmpty() && t.addressLines.get(0).startsWith(house + " ")))
									&& (surname == null || surname.isEmpty() || a.displayName.toLowerCase(Locale.ROOT).endsWith(surname.toLowerCase(Locale.ROOT)));
					if (match)
						items.add(Xml.el(NS, "TenantSearchResult", Xml.val(NS, "DateOfBirth", date(prop(a, "DateOfBirth"))),
								Xml.val(NS, "Name", a.displayName), Xml.val(NS, "TenantID", a.userName)));
				}
			return result(r, items);
		}
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}

	private Tenancies.Tenancy tenancy(String user, String id) {
		Tenancies.Tenancy t = id == null ? null : tenancies.find(user, id);
		if (t == null)
			throw new Soap.Fault(57001, "No tenancy or property '" + id + "' for " + user + ".");
		return t;
	}

	private static List<Xml> repairs(List<Tenancies.Repair> list) {
		List<Xml> items = new ArrayList<>();
		for (Tenancies.Repair rep : list)
			items.add(Xml.el(NS, "Repair", Xml.val(NS, "DateAppointment", date(rep.dateAppointment)),
					Xml.val(NS, "DateReported", rep.dateReported),
					Xml.val(NS, "Description", rep.description), Xml.val(NS, "Priority", rep.priority), Xml.val(NS, "RepairId", rep.id),
					Xml.val(NS, "Status", rep.status)));
		return items;
	}

	private static Xml address(String ns, String name, Tenancies.Tenancy t) {
		List<Xml> parts = new ArrayList<>();
		for (int i = 0; i < 5; i++)
			parts.add(Xml.val(NS, "Line" + (i + 1), i < t.addressLines.size() ? t.addressLines.get(i) : ""));
		parts.add(Xml.val(NS, "Postcode", t.postcode));
		parts.add(Xml.val(NS, "TelephoneNo", t.telephone));
		parts.add(Xml.val(NS, "Type", "Tenancy"));
		return Xml.el(ns, name, parts);
	}

	/** A DateTime member is never empty: an unknown date goes as DateTime.MinValue, as WCF sends it. */
	private static String date(String value) {
		return value == null || value.isEmpty() ? NO_DATE : value;
	}

	private static String prop(Identity.Account a, String key) {
		synchronized (a) {
			return a.properties.getOrDefault(key, "");
		}
	}

	private static boolean contains(String hay, String needle) {
		return hay.toLowerCase(Locale.ROOT).contains(needle.trim().toLowerCase(Locale.ROOT));
	}

	private static Xml empty(Soap.Request r) {
		return Xml.el(TEMPURI, r.operation + "Response");
	}

	private static Xml result(Soap.Request r, List<Xml> items) {
		return Xml.el(TEMPURI, r.operation + "Response", Xml.el(TEMPURI, r.operation + "Result", items));
	}
}
