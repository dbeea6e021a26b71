package com.renvaro.business.forms.datasources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named set of items loaded from a resource file, which a form can ask for as JSON.
 */
public interface IDataSource {

	/**
	 * A data source with no JSON form (DoorstepSchedules) keeps this one, which refuses.
	 */
	default JSONObject saveToJson() throws JSONException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no JSON form");
	}
}
