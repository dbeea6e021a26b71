// Stand-in for the app's WCF services (not part of the app): IIntegrationWorkflowService.ProcessRequest
// for the self-service requests the app sends (SS App.GetPersonTenancies, SS App.GetRentBalance,
// SS App.GetActiveRepairs), answered as task XML from the tenancy data.
package standin;

import static standin.Soap.TEMPURI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class IntegrationWorkflow implements StandInServer.Service {
	private final Tenancies tenancies;
	private final Identity identity;

	IntegrationWorkflow(Tenancies tenancies, Identity identity) {
		this.tenancies = tenancies;
		this.identity = identity;
	}

	@Override
	public Xml handle(Soap.Request r) {
		if (!r.operation.equals("ProcessRequest"))
			throw Soap.actionNotSupported(r.action);
		String user = identity.user(r);
		String name = String.valueOf(r.s("requestName"));
		String result = process(user, name, TaskXml.values(r.s("requestData")));
		return Xml.el(TEMPURI, "ProcessRequestResponse", Xml.val(TEMPURI, "ProcessRequestResult", result));
	}

	private String process(String user, String name, Map<String, String> in) {
		String display = identity.account(user).displayName;
		switch (name) {
		case "SS App.GetPersonTenancies": {
			List<Tenancies.Tenancy> list = tenancies.forUser(user);
			List<TaskXml.Items> groups = new ArrayList<>();
			String defaultId = list.isEmpty() ? "" : list.get(0).id;
			for (Tenancies.Tenancy t : list) {
				if (t.isDefault)
					defaultId = t.id;
				groups.add(new TaskXml.Items().item("CommunityUrl", t.communityUrl).item("PersonId", t.personId).item("TenancyId", t.id)
						.item("PropertyId", t.propertyId).item("RentAccountId", t.rentAccountId).item("AddressLine", t.address())
						.item("DisplayName", t.displayName).item("UserDisplayName", display));
			}
			return TaskXml.task(user, name, new TaskXml.Items().item("DefaultTenancyId", defaultId).group("Tenancies", groups));
		}
		case "SS App.GetRentBalance": {
			Tenancies.Tenancy t = tenancy(user, in);
			return TaskXml.task(user, name, new TaskXml.Items().item("TenancyId", t.id).item("RentAccountId", t.rentAccountId)
					.item("CurrentBalance", t.balance().toPlainString()));
		}
		case "SS App.GetActiveRepairs": {
			Tenancies.Tenancy t = tenancy(user, in);
			List<TaskXml.Items> groups = new ArrayList<>();
			for (Tenancies.Repair rep : tenancies.repairs(t.id, true))
				groups.add(repair(rep));
			return TaskXml.task(user, name, new TaskXml.Items().item("TenancyId", t.id).group("Repairs", groups));
		}
		default:
			throw new Soap.Fault(57000, "Unknown request '" + name + "'.");
		}
	}

	private Tenancies.Tenancy tenancy(String user, Map<String, String> in) {
		String id = in.get("TenancyId");
		Tenancies.Tenancy t = id == null ? null : tenancies.find(user, id);
		if (t == null)
			throw new Soap.Fault(57001, "No tenancy '" + id + "' for " + user + ".");
		return t;
	}

	/** A repair card as the app's selfservice.Repair reads it, with one step per repair stage. */
	static TaskXml.Items repair(Tenancies.Repair r) {
		List<TaskXml.Items> steps = new ArrayList<>();
		for (String stage : Tenancies.STAGES) {
			String subtitle = stage.equals("Reported") ? "Reported on " + r.dateReported
					: stage.equals("Appointment booked") ? (r.dateAppointment.isEmpty() ? "Not yet booked" : "Appointment on " + r.dateAppointment) : "";
			steps.add(new TaskXml.Items().item("StepStatus", stage).item("StepTitle", stage).item("StepSubtitle", subtitle));
		}
		return new TaskXml.Items().item("RepairId", r.id).item("RepairCardPrefix", "Repair " + r.id).item("RepairCardTitle", r.description)
				.item("RepairCardSubtitle", r.status).item("RepairTitle", r.orderNumber)
				.item("RepairDescription", r.location.isEmpty() ? r.description : r.description + " (" + r.location + ")")
				.item("CurrentStatus", r.status).item("ChaseFormName", r.chaseForm).item("AmendFormName", r.amendForm).item("CancelFormName", r.cancelForm)
				.group("Steps", steps);
	}
}
