/*
 * Drives a fixed request and reply sequence with the instrument. getReadings starts at stage 1,
 * and onDataReceived moves _stage on with each reply, alternating between asking for a log's
 * record count (odd stages 1 to 11) and fetching one record of that log (even stages 2 to 12).
 * processResponse parses each even-stage reply into _results under keys with a different prefix
 * per stage. The listener gets a single success call once stage 12 is parsed, or once stage 11
 * reports no records. It gets a failure call on a reply with the wrong prefix or on any exception.
 */
package com.renvaro.business.bluetooth;

import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import org.json.JSONObject;

import org.json.JSONException;

/**
 * Reads logged records from a Kane 456 over Bluetooth SPP, one stage per request and reply, and
 * hands all fields to the listener in one JSONObject at the end.
 */
public class Kane456Device implements BluetoothSPP.OnDataReceivedListener {
	/**
	 * Receives exactly one of the two callbacks per exchange that ends; no callback is made while
	 * a reply is still awaited.
	 */
	private Kane456Listener _listener;
	private BluetoothSPP _bluetoothSPP;
	/**
	 * The stage whose reply is awaited; 0 until getReadings sets it to 1, and it is both the
	 * suffix of the next "RD" command and the prefix the reply must carry.
	 */
	private int _stage = 0;
	/**
	 * Created once with the object and filled stage by stage, so every log read in one exchange
	 * ends up in the same object passed to kane456CallSucceeded.
	 */
	private JSONObject _results = new JSONObject();
	
	public interface Kane456Listener {
		void kane456CallSucceeded(JSONObject results);
		void kane456CallFailed();
	}
	
	/**
	 * Registers this object as the data listener of the given BluetoothSPP, so every reply from
	 * the device arrives in onDataReceived.
	 */
	public Kane456Device(BluetoothSPP bluetoothSPP, Kane456Listener listener) {
		_bluetoothSPP = bluetoothSPP;
		_listener = listener;
		bluetoothSPP.setOnDataReceivedListener(this);
	}

	/**
	 * Maps the one-digit boiler code to its label; any other code, including an empty one, gives
	 * "".
	 */
	private String getBoilerType(String boilerType) {
		switch (boilerType) {
			case "0":
				return "GROSS";
			case "1":
				return "NET";
			case "2":
				return "CONDENSING GROSS";
			case "3":
				return "CONDENSING NET";
		}

		return "";
	}

	/**
	 * Maps the one-digit fuel code to its label; codes outside 0 to 5 give "".
	 */
	private String getFuelType(String fuelType) {
		switch (fuelType) {
			case "0":
				return "NATURAL GAS";
			case "1":
				return "PROPANE";
			case "2":
				return "BUTANE";
			case "3":
				return "LPG";
			case "4":
				return "LIGHT OIL"; 
			case "5":
				return "WOOD PELLETS";
		}

		return "";
	}

	/**
	 * Codes are matched as two-digit strings, so "4" does not match "04" and gives "", as does
	 * anything above "15".
	 */
	private String getReadingType(String readingType) {
		switch (readingType) {
			case "00":
				return "CO2 Reading";
			case "01":
				return "CO Reading";
			case "02":
				return "NO Reading";
			case "03":
				return "NOx Reading";
			case "04":
				return "O2 Reading";
			case "05":
				return "Flue Reading";
			case "06":
				return "Inlet Reading";
			case "07":
				return "Ambient Reading";
			case "08":
				return "Temp Net Reading";
			case "09":
				return "Loss Reading";
			case "10":
				return "Efficiency Reading";
			case "11":
				return "Excessive Air Reading";
			case "12":
				return "CO/CO2 Ratio";
			case "13":
				return "Fuel Type";
			case "14":
				return "Pressure Reading";
			case "15":
				return "Blank";
		}

		return "";
	}
	
	/**
	 * Parses the comma-separated text after the first "=". A reply with too few fields, or a
	 * non-numeric field where a number is expected, throws here; onDataReceived catches it and
	 * reports the call as failed.
	 */
	private void processResponse(String response) throws JSONException {
		// Everything before the first "=", such as the "RD4" prefix, is dropped. Fields are split
		// on commas and trimmed one by one below, so spaces around values are tolerated.
		String[] result = StringUtility.substringAfter(response, "=").split(",");
		
		switch (_stage) {
			case 2:
				// The device's index is stored plus one; after the count request "RD1" gets
				// "RD1=3", the request "RD2=2" is sent and an index of 2 here is stored as 3.
				_results.put("auxLogId", Integer.parseInt(result[0].trim()) + 1);
				// Fields 1 to 6 are hour, minute, second, day, month and two-digit year; the
				// positional format reorders them into "20YY/MM/DD hh:mm:ss".
				_results.put("auxDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()));
				_results.put("auxReadingType1", getReadingType(result[7].trim()));
				_results.put("auxReadingValue1", result[8].trim());
				_results.put("auxReadingType2", getReadingType(result[9].trim()));
				_results.put("auxReadingValue2", result[10].trim());
				_results.put("auxReadingType3", getReadingType(result[11].trim()));
				_results.put("auxReadingValue3", result[12].trim());
				_results.put("auxReadingType4", getReadingType(result[13].trim()));
				_results.put("auxReadingValue4", result[14].trim());
				_results.put("auxReadingType5", getReadingType(result[15].trim()));
				_results.put("auxReadingValue5", result[16].trim());
				_results.put("auxReadingType6", getReadingType(result[17].trim()));
				_results.put("auxReadingValue6", result[18].trim());
				
				break;
			case 4:
				_results.put("combustionLogId", Integer.parseInt(result[0].trim()) + 1);
				_results.put("combustionDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()));
				_results.put("combustionAmbientTemperature", Double.parseDouble(result[7].trim()));
				_results.put("combustionFlueTemperature", Double.parseDouble(result[8].trim()));
				_results.put("combustionInletTemperature", Double.parseDouble(result[9].trim()));
				_results.put("combustionCO2Value", Double.parseDouble(result[10].trim()));
				_results.put("combustionO2Value", Double.parseDouble(result[11].trim()));
				_results.put("combustionCOValue", Integer.parseInt(result[12].trim()));
				_results.put("combustionNOGasValue", Integer.parseInt(result[13].trim()));
				_results.put("combustionPressureValue", Double.parseDouble(result[14].trim()));
				_results.put("combustionBoilerTypes", getBoilerType(result[15].trim()));
				_results.put("combustionFuelType", getFuelType(result[16].trim()));
				_results.put("combustionEfficiency", Double.parseDouble(result[17].trim()));
				_results.put("combustionExcessAir", Double.parseDouble(result[18].trim()));
				_results.put("combustionLosses", Double.parseDouble(result[19].trim()));
				_results.put("combustionCOCO2Ratio", Double.parseDouble(result[20].trim()));

				break;
			case 6:
				_results.put("commissionLogId", Integer.parseInt(result[0].trim()) + 1);
				_results.put("commissionDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()));
				_results.put("commissionCO2Zero", Double.parseDouble(result[7].trim()));
				_results.put("commissionCOZero", Integer.parseInt(result[8].trim()));
				_results.put("commissionCO2FlueIntegrity", Double.parseDouble(result[9].trim()));
				_results.put("commissionCO2MaxGasFlow", Double.parseDouble(result[10].trim()));
				_results.put("commissionCOMaxGasFlow", Integer.parseInt(result[11].trim()));
				_results.put("commissionCOCO2MaxRatio", Double.parseDouble(result[12].trim()));
				_results.put("commissionT1Temperature", Double.parseDouble(result[13].trim()));
				_results.put("commissionT2Temperature", Double.parseDouble(result[14].trim()));
				_results.put("commissionCO2MinGasFlow", Double.parseDouble(result[15].trim()));
				_results.put("commissionCOMinGasFlow", Integer.parseInt(result[16].trim()));
				_results.put("commissionCOCO2MinRatio", Double.parseDouble(result[17].trim()));
				
				break;
			case 8:
				_results.put("temperatureAndPressureLogId", Integer.parseInt(result[0].trim()) + 1);
				_results.put("temperatureAndPressureDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()));
				_results.put("temperatureAndPressurePressureValue", Double.parseDouble(result[7].trim()));
				_results.put("temperatureAndPressureT1Temperature", Double.parseDouble(result[8].trim()));
				_results.put("temperatureAndPressureT2Temperature", Double.parseDouble(result[9].trim()));
				
				
				break;
			case 10:
				_results.put("tightnessLogId", Integer.parseInt(result[0].trim()) + 1);
				_results.put("tightnessDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()));
				_results.put("tightnessLetbyPressure1", Double.parseDouble(result[7].trim()));
				_results.put("tightnessLetbyPressure2", Double.parseDouble(result[8].trim()));
				_results.put("tightnessLetbyTime", Integer.parseInt(result[9].trim()));
				_results.put("tightnessTightnessPress1", Double.parseDouble(result[10].trim()));
				_results.put("tightnessTightnessPress2", Double.parseDouble(result[11].trim()));
				_results.put("tightnessStabilisationTime", Integer.parseInt(result[12].trim()));
				_results.put("tightnessTightnessTime", Integer.parseInt(result[13].trim()));
				
				
				break;
			case 12:
				_results.put("roomCOTestLogId", Integer.parseInt(result[0].trim()) + 1);
				_results.put("roomCOTestDateTime", String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()));
				// Takes the raw rest of the reply after the first seven fields and their commas,
				// untrimmed, so any number of CO values is kept as one comma-separated string.
				// result[0] here is untrimmed, so it matches the text as received.
				_results.put("roomCOTestCOGasValues", StringUtility.substringAfter(response, result[0] + "," + result[1] + "," + result[2] + "," + result[3] + "," + result[4] + "," + result[5] + "," + result[6] + ","));
				
				break;
		}
	}

	/**
	 * Sending "RD1" asks for the first record count; a failure to send is logged and reported at
	 * once, and the rest of the exchange runs in onDataReceived.
	 */
	public void getReadings() {
		try {
			_stage = 1;
			_bluetoothSPP.send("RD1", true);
		}
		catch (Exception ex) {
			EventLog.logException(LogSeverity.Error, ex, "Error retrieving data from Kane 456");
			_listener.kane456CallFailed();
		}
	}

	@SuppressWarnings("IfCanBeSwitch")
	@Override
    public void onDataReceived(byte[] data, String message) {
		try {
			EventLog.addLogEntry(LogSeverity.Information, _stage + ": " + message);
			// A reply for any other stage fails the exchange without sending anything further, so
			// _stage stays where it was.
			if (!message.startsWith("RD" + _stage)) {
				_listener.kane456CallFailed();
				return;
			}
			
			// Odd stages carry a record count after the "=", and even stages carry one record.
			if (_stage % 2 == 1) {
				// A count that is not an integer throws NumberFormatException, which the catch
				// below turns into a failure callback.
				int records = Integer.parseInt(StringUtility.substringAfter(message, '=').trim());
				if (records > 0) {
					_stage++;
					// The data request names the record numbered one below the count, for example
					// "RD4=4" after "RD3=5".
					_bluetoothSPP.send("RD" + _stage + "=" + (records - 1), true);
					return;
				}
				else {
					// With no records, the data stage is skipped and the next count stage is
					// requested. After the last count stage, 11, the exchange ends with success.
					if (_stage < 11) {
						_stage += 2;
						_bluetoothSPP.send("RD" + _stage, true);
						return;
					}
				}
			} 
			else
			{
				processResponse(message);
				// Stages 2 to 10 go on to the next count request; stage 12 falls through to the
				// success callback.
				if (_stage < 12) {
					_stage++;
					_bluetoothSPP.send("RD" + _stage, true);
					return;
				}
			}
			
			// Reached only after stage 12 is parsed or stage 11 reports zero records; logs with no
			// records add no keys to _results.
			_listener.kane456CallSucceeded(_results);
		}
		catch (Exception ex) {
			EventLog.logException(LogSeverity.Error, ex, "Error retrieving data from Kane 456");
			_listener.kane456CallFailed();
		}
	}
}
