// Stand-in for the app's WCF services (not part of the app): IRegistrationService. SendRequest and
// SendCustomerRequest (anonymous forms such as registration and forgotten password) are recorded
// and answered with the id they were stored under.
package standin;

public final class Registration implements StandInServer.Service {
	private final TaskQueue taskQueue;

	Registration(TaskQueue taskQueue) {
		this.taskQueue = taskQueue;
	}

	@Override
	public Xml handle(Soap.Request r) {
		switch (r.operation) {
		case "SendRequest":
			return taskQueue.register("SendRequest", r.e("message"), null);
		case "SendCustomerRequest":
			return taskQueue.register("SendCustomerRequest", r.e("message"), r.s("customerId"));
		default:
			throw Soap.actionNotSupported(r.action);
		}
	}
}
