package com.renvaro.business.bluetooth;

import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import json.JsonData;

import org.json.JSONException;

/**
 * Reads logged records from a Kane 456 over Bluetooth SPP, one stage per request and reply, and
 * hands all fields to the listener in one JsonData at the end.
 */
public class Kane456Device implements BluetoothSPP.OnDataReceivedListener {
	private Kane456Listener _listener;
	private BluetoothSPP _bluetoothSPP;
	private int _stage = 0;
	private JsonData _results = new JsonData();
	
	public interface Kane456Listener {
		void kane456CallSucceeded(JsonData results);
		void kane456CallFailed();
	}
	
	public Kane456Device(BluetoothSPP bluetoothSPP, Kane456Listener listener) {
		_bluetoothSPP = bluetoothSPP;
		_listener = listener;
		// Registers this object as the SPP data listener, so replies for this link come to
		// onDataReceived.
		bluetoothSPP.setOnDataReceivedListener(this);
	}

	/**
	 * Codes not listed here map to an empty string rather than failing the read.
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
	 * Matching is on exact two-digit strings after trimming, so "1" does not match "01" and maps
	 * to an empty string.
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
	 * non-numeric field where putInt expects a number, throws here; onDataReceived catches it and
	 * reports the call as failed.
	 */
	private void processResponse(String response) throws JSONException {
		String[] result = StringUtility.substringAfter(response, "=").split(",");
		
		switch (_stage) {
			case 2:
				// result[0] is the record index sent back by the device. The request asked for
				// index records - 1, so adding one stores it on the same one-based scale as the
				// count.
				_results.putInt(Integer.parseInt(result[0].trim()) + 1, "auxLogId");
				// Fields 1 to 6 are hour, minute, second, day, month and two-digit year, giving
				// "20YY/MM/DD hh:mm:ss".
				_results.putString(String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()), "auxDateTime");
				_results.putString(getReadingType(result[7].trim()), "auxReadingType1");
				_results.putString(result[8].trim(), "auxReadingValue1");
				_results.putString(getReadingType(result[9].trim()), "auxReadingType2");
				_results.putString(result[10].trim(), "auxReadingValue2");
				_results.putString(getReadingType(result[11].trim()), "auxReadingType3");
				_results.putString(result[12].trim(), "auxReadingValue3");
				_results.putString(getReadingType(result[13].trim()), "auxReadingType4");
				_results.putString(result[14].trim(), "auxReadingValue4");
				_results.putString(getReadingType(result[15].trim()), "auxReadingType5");
				_results.putString(result[16].trim(), "auxReadingValue5");
				_results.putString(getReadingType(result[17].trim()), "auxReadingType6");
				_results.putString(result[18].trim(), "auxReadingValue6");
				
				break;
			case 4:
				_results.putInt(Integer.parseInt(result[0].trim()) + 1, "combustionLogId");
				_results.putString(String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()), "combustionDateTime");
				android.support.v4.media.b_2.v(result[7], _results, "combustionAmbientTemperature");
				android.support.v4.media.b_2.v(result[8], _results, "combustionFlueTemperature");
				android.support.v4.media.b_2.v(result[9], _results, "combustionInletTemperature");
				android.support.v4.media.b_2.v(result[10], _results, "combustionCO2Value");
				android.support.v4.media.b_2.v(result[11], _results, "combustionO2Value");
				_results.putInt(Integer.parseInt(result[12].trim()), "combustionCOValue");
				_results.putInt(Integer.parseInt(result[13].trim()), "combustionNOGasValue");
				android.support.v4.media.b_2.v(result[14], _results, "combustionPressureValue");
				_results.putString(getBoilerType(result[15].trim()), "combustionBoilerTypes");
				_results.putString(getFuelType(result[16].trim()), "combustionFuelType");
				android.support.v4.media.b_2.v(result[17], _results, "combustionEfficiency");
				android.support.v4.media.b_2.v(result[18], _results, "combustionExcessAir");
				android.support.v4.media.b_2.v(result[19], _results, "combustionLosses");
				android.support.v4.media.b_2.v(result[20], _results, "combustionCOCO2Ratio");

				break;
			case 6:
				_results.putInt(Integer.parseInt(result[0].trim()) + 1, "commissionLogId");
				_results.putString(String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()), "commissionDateTime");
				android.support.v4.media.b_2.v(result[7], _results, "commissionCO2Zero");
				_results.putInt(Integer.parseInt(result[8].trim()), "commissionCOZero");
				android.support.v4.media.b_2.v(result[9], _results, "commissionCO2FlueIntegrity");
				android.support.v4.media.b_2.v(result[10], _results, "commissionCO2MaxGasFlow");
				_results.putInt(Integer.parseInt(result[11].trim()), "commissionCOMaxGasFlow");
				android.support.v4.media.b_2.v(result[12], _results, "commissionCOCO2MaxRatio");
				android.support.v4.media.b_2.v(result[13], _results, "commissionT1Temperature");
				android.support.v4.media.b_2.v(result[14], _results, "commissionT2Temperature");
				android.support.v4.media.b_2.v(result[15], _results, "commissionCO2MinGasFlow");
				_results.putInt(Integer.parseInt(result[16].trim()), "commissionCOMinGasFlow");
				android.support.v4.media.b_2.v(result[17], _results, "commissionCOCO2MinRatio");
				
				break;
			case 8:
				_results.putInt(Integer.parseInt(result[0].trim()) + 1, "temperatureAndPressureLogId");
				_results.putString(String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()), "temperatureAndPressureDateTime");
				android.support.v4.media.b_2.v(result[7], _results, "temperatureAndPressurePressureValue");
				android.support.v4.media.b_2.v(result[8], _results, "temperatureAndPressureT1Temperature");
				android.support.v4.media.b_2.v(result[9], _results, "temperatureAndPressureT2Temperature");
				
				
				break;
			case 10:
				_results.putInt(Integer.parseInt(result[0].trim()) + 1, "tightnessLogId");
				_results.putString(String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()), "tightnessDateTime");
				android.support.v4.media.b_2.v(result[7], _results, "tightnessLetbyPressure1");
				android.support.v4.media.b_2.v(result[8], _results, "tightnessLetbyPressure2");
				_results.putInt(Integer.parseInt(result[9].trim()), "tightnessLetbyTime");
				android.support.v4.media.b_2.v(result[10], _results, "tightnessTightnessPress1");
				android.support.v4.media.b_2.v(result[11], _results, "tightnessTightnessPress2");
				_results.putInt(Integer.parseInt(result[12].trim()), "tightnessStabilisationTime");
				_results.putInt(Integer.parseInt(result[13].trim()), "tightnessTightnessTime");
				
				
				break;
			case 12:
				_results.putInt(Integer.parseInt(result[0].trim()) + 1, "roomCOTestLogId");
				_results.putString(String.format("20%6$s/%5$s/%4$s %1$s:%2$s:%3$s", result[1].trim(), result[2].trim(), result[3].trim(), 
						result[4].trim(), result[5].trim(), result[6].trim()), "roomCOTestDateTime");
				// The room CO values vary in number, so everything after the seventh field is kept
				// as one string instead of being split. The prefix is rebuilt from the untrimmed
				// fields so it matches the raw reply text.
				_results.putString(StringUtility.substringAfter(response, result[0] + "," + result[1] + "," + result[2] + "," + result[3] + "," + result[4] + "," + result[5] + "," + result[6] + ","), "roomCOTestCOGasValues");
				
				break;
		}
	}

	/**
	 * Starts the exchange at stage 1. A failed send is reported through kane456CallFailed, and no
	 * reply is then expected.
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
			// Every reply must echo the current stage ("RD" + stage). Anything else ends the
			// exchange as a failure.
			if (!message.startsWith("RD" + _stage)) {
				_listener.kane456CallFailed();
				return;
			}
			
			// Odd stages return a record count after "=". Even stages return one record's fields.
			if (_stage % 2 == 1) {
				int records = Integer.parseInt(StringUtility.substringAfter(message, '=').trim());
				// A positive count asks for the last record by index (records - 1) on the next,
				// even stage. For example, a count of 5 sends "RD2=4".
				if (records > 0) {
					_stage++;
					_bluetoothSPP.send("RD" + _stage + "=" + (records - 1), true);
					return;
				}
				else {
					// With no records, the data stage is skipped and the next count stage is
					// requested.
					if (_stage < 12) {
						_stage += 2;
						_bluetoothSPP.send("RD" + _stage, true);
						return;
					}
				}
			} 
			else
			{
				processResponse(message);
				// After the record is parsed, the next odd stage is requested. Once stage 12 is
				// reached, the exchange ends with success.
				if (_stage < 12) {
					_stage++;
					_bluetoothSPP.send("RD" + _stage, true);
					return;
				}
			}
			
			_listener.kane456CallSucceeded(_results);
		}
		catch (Exception ex) {
			EventLog.logException(LogSeverity.Error, ex, "Error retrieving data from Kane 456");
			_listener.kane456CallFailed();
		}
	}
}
