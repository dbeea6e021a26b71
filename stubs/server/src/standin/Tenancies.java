// Stand-in for the app's WCF services (not part of the app): tenancy, rent and repair data from
// data/tenancies.txt, shared by IntegrationWorkflow (SS App.* requests) and the tenant service.
// Repairs reported through either (or through a completed repair form) are stored and listed.
package standin;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tenancies {
	/** The stages a repair goes through; its status is one of them. */
	static final String[] STAGES = {"Reported", "Appointment booked", "Completed"};

	public static final class Tenancy {
		public final String id, user, personId, propertyId, rentAccountId, displayName, communityUrl, dateStarted;
		public final List<String> addressLines = new ArrayList<>();
		public final String postcode, telephone;
		public final boolean isDefault;
		final List<String[]> transactions = new ArrayList<>();

		Tenancy(Records.Record r) {
			id = r.id;
			user = r.get("user");
			personId = r.get("personId", "");
			propertyId = r.get("propertyId", "");
			rentAccountId = r.get("rentAccountId", "");
			displayName = r.get("displayName", r.id);
			communityUrl = r.get("communityUrl", "");
			dateStarted = r.get("dateStarted", "");
			addressLines.addAll(r.all("addressLine"));
			postcode = r.get("postcode", "");
			telephone = r.get("telephone", "");
			isDefault = Boolean.parseBoolean(r.get("default", "false"));
			for (String t : r.all("transaction"))
				transactions.add(t.split("\\|", -1));
		}

		/** Sum of the transactions: above 0 the tenant owes rent, below 0 is in credit. */
		public synchronized BigDecimal balance() {
			BigDecimal b = BigDecimal.ZERO;
			for (String[] t : transactions)
				b = b.add(new BigDecimal(t[3].trim()));
			return b;
		}

		public String address() {
			return String.join(", ", addressLines) + (postcode.isEmpty() ? "" : ", " + postcode);
		}
	}

	public static final class Repair {
		public final String id, tenancyId, description, location, priority, dateReported;
		public String status, dateAppointment;
		/** The order number (the id unless the record names one) and the forms that chase, amend and cancel the repair (none if empty). */
		public String orderNumber, chaseForm = "", amendForm = "", cancelForm = "";

		Repair(String id, String tenancyId, String description, String location, String priority, String status, String dateReported, String dateAppointment) {
			this.id = id;
			this.tenancyId = tenancyId;
			this.description = description;
			this.location = location;
			this.priority = priority;
			this.status = status;
			this.dateReported = dateReported;
			this.dateAppointment = dateAppointment;
			this.orderNumber = id;
		}
	}

	private final Identity identity;
	private final Map<String, Tenancy> tenancies = new LinkedHashMap<>();
	private final List<Repair> repairs = new ArrayList<>();
	private int nextRepair = 1;

	Tenancies(File file, Identity identity) {
		this.identity = identity;
		for (Records.Record r : Records.read(file)) {
			if (r.kind.equals("tenancy"))
				tenancies.put(r.id, new Tenancy(r));
			else if (r.kind.equals("repair")) {
				Repair rep = new Repair(r.id, r.get("tenancy"), r.get("description", ""), r.get("location", ""), r.get("priority", "Routine"),
						r.get("status", STAGES[0]), r.get("dateReported", LocalDate.now().toString()), r.get("dateAppointment", ""));
				rep.orderNumber = r.get("orderNumber", r.id);
				rep.chaseForm = r.get("chaseForm", "");
				rep.amendForm = r.get("amendForm", "");
				rep.cancelForm = r.get("cancelForm", "");
				repairs.add(rep);
			}
		}
		nextRepair = repairs.size() + 1;
	}

	public synchronized List<Tenancy> forUser(String user) {
		List<Tenancy> list = new ArrayList<>();
		for (Tenancy t : tenancies.values())
			if (t.user.equals(user))
				list.add(t);
		return list;
	}

	/** A tenancy of the user by tenancy id, property id or rent account; null if none. */
	public synchronized Tenancy find(String user, String id) {
		for (Tenancy t : forUser(user))
			if (t.id.equals(id) || t.propertyId.equals(id) || t.rentAccountId.equals(id))
				return t;
		return null;
	}

	public synchronized List<Repair> repairs(String tenancyId, boolean activeOnly) {
		List<Repair> list = new ArrayList<>();
		for (Repair r : repairs)
			if (r.tenancyId.equals(tenancyId) && (!activeOnly || !r.status.equals(STAGES[STAGES.length - 1])))
				list.add(r);
		return list;
	}

	/** Repairs at a property of any tenancy (the tenant service's GetLocalRepairs). */
	public synchronized List<Repair> repairsAtProperty(String propertyId) {
		List<Repair> list = new ArrayList<>();
		for (Repair r : repairs)
			for (Tenancy t : tenancies.values())
				if (t.id.equals(r.tenancyId) && t.propertyId.equals(propertyId))
					list.add(r);
		return list;
	}

	/** Stores a newly reported repair and returns it. */
	public synchronized Repair report(Tenancy t, String description, String location, String priority) {
		String id = String.format("R-%05d", 9000 + nextRepair++);
		Repair r = new Repair(id, t.id, description == null ? "" : description, location == null ? "" : location,
				priority == null || priority.isEmpty() ? "Routine" : priority, STAGES[0], LocalDate.now().toString(), "");
		repairs.add(r);
		return r;
	}

	public synchronized List<String[]> transactions(Tenancy t) {
		return new ArrayList<>(t.transactions);
	}

	Identity identity() {
		return identity;
	}
}
