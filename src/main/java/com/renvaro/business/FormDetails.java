/*
 * Holds a form's catalogue entry (identity, category, access and scheduling flags, version and
 * definition file) and moves it between processes and storage. Parcel writing and the Parcel
 * constructor must keep the same field order, and toJSON and fromJSONString use the same key
 * names; the list forms wrap each entry's JSON string in an array. _displayName travels in neither
 * format, so a copy's getDisplayName falls back to the name. The Yes/No getters turn flags into
 * localized strings through the application context.
 */
package com.renvaro.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.common.StringUtility;
import com.renvaro.common.UUIDUtility;


import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class FormDetails implements Parcelable, Serializable {

    /**
     * Defaults to true for objects built with the no-argument constructor; both the Parcel and the
     * JSON formats carry it.
     */
    private boolean showCreationDate = true;

    public void setShowCreationDate(boolean showCreationDate) {
        this.showCreationDate = showCreationDate;
    }

    /**
     * Starts as UUIDUtility.Empty, and setId maps null to it, so writeToParcel and toJSON see a
     * UUID.
     */
    private UUID _id = UUIDUtility.Empty;

    private String _name;

    private String _displayName;

    private String _category;

    private boolean _canAccess;

    private boolean _allowUnscheduled;

    private boolean _hasFormula;

    private int numericVersion;

    private String filenameVersion;

    /**
     * Must be set before writeToParcel or toJSON, because both call toString on it.
     */
    private File filename;

    // If changing this constructor please update writeToParcel method also
    public FormDetails(Parcel in) {
        // Reads in exactly the order writeToParcel writes: id, name, category, a four-flag boolean
        // array (canAccess, allowUnscheduled, hasFormula, showCreationDate), the int version,
        // filenameVersion and the filename path.
        this._id = UUID.fromString(in.readString());
        this._name = in.readString();
        this._category = in.readString();
        // The array passed must have the same length as the one written, which is four flags.
        boolean[] boolVals = new boolean[4];
        in.readBooleanArray(boolVals);
        this._canAccess = boolVals[0];
        this._allowUnscheduled = boolVals[1];
        this._hasFormula = boolVals[2];
        this.showCreationDate = boolVals[3];
        this.numericVersion = in.readInt();
        this.filenameVersion = in.readString();
        this.filename = new File(in.readString());
    }

    // Create the form as JSON object
    public String toJSON() throws JSONException, JsonProcessingException {

        // Builds a JSONObject of every persisted field and turns it into a string with the app's
        // shared Jackson mapper; fromJSONString reads it back using the same keys.
        JSONObject details = new JSONObject();
        ObjectMapper mapper = ApplicationBase.getJSONMapper();

        details.put("id", _id);
        details.put("name", _name);
        details.put("category", _category);
        details.put("canAccess", _canAccess);
        details.put("allowUnscheduled", _allowUnscheduled);
        details.put("hasFormula", _hasFormula);
        details.put("numericVersion", numericVersion);
        details.put("filenameVersion", filenameVersion);
        details.put("showCreationDate", showCreationDate);
        details.put("filename", filename.toString());

        return mapper.writeValueAsString(details);
    }

    public FormDetails() {
    }

    /**
     * Every key must be present, because JSONObject throws JSONException for a missing one; the id
     * must also be a valid UUID string.
     */
    public static FormDetails fromJSONString(String detailsjson) throws JSONException, JsonProcessingException {
        FormDetails details = new FormDetails();
        ObjectMapper mapper = ApplicationBase.getJSONMapper();

        JSONObject formjson = mapper.readValue(detailsjson, JSONObject.class);

        details._id = UUID.fromString(formjson.getString("id"));
        details._name = formjson.getString("name");
        details._category = formjson.getString("category");
        details._canAccess = formjson.getBoolean("canAccess");
        details._allowUnscheduled = formjson.getBoolean("allowUnscheduled");
        details._hasFormula = formjson.getBoolean("hasFormula");
        details.numericVersion = formjson.getInt("numericVersion");
        details.filenameVersion = formjson.getString("filenameVersion");
        details.filename = new File(formjson.getString("filename"));
        details.showCreationDate = formjson.getBoolean("showCreationDate");

        return details;
    }

    /**
     * Each element goes into the array as its own JSON string rather than as a nested object.
     * fromJSONArray undoes this by passing each string element to fromJSONString.
     */
    public static String toJSON(List<FormDetails> details) throws JSONException, JsonProcessingException {
        ObjectMapper mapper = ApplicationBase.getJSONMapper();
        JSONArray detailsarray = new JSONArray();

        for (FormDetails f : details) {
            detailsarray.put(f.toJSON());
        }
        return mapper.writeValueAsString(detailsarray);
    }

    public static List<FormDetails> fromJSONArray(String detailsjson) throws JSONException, JsonProcessingException {
        ObjectMapper mapper = ApplicationBase.getJSONMapper();
        List<FormDetails> details;

        JSONArray formjsons = mapper.readValue(detailsjson, JSONArray.class);

        // Sized to the element count, so an empty array gives an empty list.
        details = new ArrayList<>(formjsons.length());

        for (int i = 0; i < formjsons.length(); i++) {
            details.add(fromJSONString(formjsons.getString(i)));
        }

        return details;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    public boolean getAllowUnscheduled() {
        return _allowUnscheduled;
    }

    public String getAllowUnscheduledYesNo() {
        // Needs the global context to be available; returns the localized yes or no text.
        return ApplicationBase.getGlobalContext()
                .getString(getAllowUnscheduled() ? R.string.yes : R.string.no);
    }

    public boolean getCanAccess() {
        return _canAccess;
    }

    public void setCanAccess(boolean canAccess) {
        _canAccess = canAccess;
    }

    public String getCanAccessYesNo() {
        return ApplicationBase.getGlobalContext()
                .getString(getCanAccess() ? R.string.yes : R.string.no);
    }

    public String getCategory() {
        return _category;
    }

    public String getDisplayName()
    {
        // A null or empty display name falls back to _name, so a display name of "" with the name
        // "Audit" gives "Audit".
        return StringUtility.isNullOrEmpty(_displayName) ? _name : _displayName;
    }

    public boolean getHasFormula() {
        return _hasFormula;
    }

    public void setHasFormula(boolean hasFormula) {
        _hasFormula = hasFormula;
    }

    public String getHasFormulaYesNo() {
        return ApplicationBase.getGlobalContext()
                .getString(getHasFormula() ? R.string.yes : R.string.no);
    }

    public UUID getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public int getNumericVersion() {
        return numericVersion;
    }

    public String getFilenameVersion() {
        return filenameVersion;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setId(UUID id) {
        _id = id == null ? UUIDUtility.Empty : id;
    }

    public void setCategory(String category) {
        _category = category;
    }

    public void setDisplayName(String displayName)
    {
        _displayName = displayName;
    }

    public void setAllowUnscheduled(boolean allowUnscheduled) {
        _allowUnscheduled = allowUnscheduled;
    }

    public void setNumericVersion(int numericVersion) {
        this.numericVersion = numericVersion;
    }

    public void setFilenameVersion(String filenameVersion) {
        this.filenameVersion = filenameVersion;
    }

    public File getFilename() {
        return this.filename;
    }

    public void setFilename(File filename) {
        this.filename = filename;
    }


    public boolean getShowCreationDate() {
        return showCreationDate;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id.toString());
        dest.writeString(this._name);
        dest.writeString(this._category);
        // The flags are packed into one array in the order the Parcel constructor unpacks them.
        dest.writeBooleanArray(new boolean[]{this._canAccess, this._allowUnscheduled, this._hasFormula, this.showCreationDate});
        dest.writeInt(this.numericVersion);
        dest.writeString(this.filenameVersion);
        dest.writeString(this.filename.toString());
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<FormDetails> CREATOR = new Parcelable.Creator<FormDetails>() {
        public FormDetails createFromParcel(Parcel in) {

            return new FormDetails(in);
        }

        public FormDetails[] newArray(int size) {

            return new FormDetails[size];
        }
    };

}
