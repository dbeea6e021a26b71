// Stand-in for the app's WCF services (not part of the app): IDeviceSettingsService.GetAllDeviceSettings
// from the [device ...] records of data/settings.txt.
package standin;

import static standin.Soap.TEMPURI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DeviceSettings implements StandInServer.Service {
	static final String NS = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.DeviceSettings";
	private final Settings settings;
	private final Identity identity;

	DeviceSettings(Settings settings, Identity identity) {
		this.settings = settings;
		this.identity = identity;
	}

	@Override
	public Xml handle(Soap.Request r) {
		if (!r.operation.equals("GetAllDeviceSettings"))
			throw Soap.actionNotSupported(r.action);
		identity.user(r);
		List<Xml> items = new ArrayList<>();
		for (Map.Entry<String, String> e : settings.deviceSettings.entrySet())
			items.add(Xml.el(NS, "DeviceSetting", Xml.val(NS, "Name", e.getKey()), Xml.val(NS, "Value", e.getValue())));
		return Xml.el(TEMPURI, "GetAllDeviceSettingsResponse", Xml.el(TEMPURI, "GetAllDeviceSettingsResult", items));
	}
}
