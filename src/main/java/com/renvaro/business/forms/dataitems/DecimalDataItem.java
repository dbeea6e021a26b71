/*
 * Simple task item holding a nullable Double parsed from and written back to text, with empty text
 * meaning no value.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

public class DecimalDataItem extends SimpleTaskDataItem {
    private Double _value;

    public DecimalDataItem() {
    }

    public DecimalDataItem(final String name) {
        super(name);
    }

    @Override
    public String getTypeName() {
        return "decimal";
    }

    public Double getValue() {
        return _value;
    }

    @Override
    public String getValueString() {
        // Double.toString always writes a decimal point, so a loaded "5" saves back as "5.0".
        return this.getValue() == null ? "" : this.getValue().toString();
    }

    public void setValue(Double value) {
        _value = value;
    }

    @Override
    public void setValueString(final String valueString) {
        if (StringUtility.isNullOrEmpty(valueString)) {
            _value = null;
        } else {
            try {
                // Double.valueOf also accepts forms such as "1e3" (giving 1000.0) and "NaN". Any
                // text it rejects becomes a FormatException whose localized message names this
                // item.
                _value = Double.valueOf(valueString);
            } catch (NumberFormatException ex) {
                throw new FormatException(ApplicationBase.getGlobalContext()
                        .getString(R.string.forms_double_format_error, getName()));
            }
        }

    }
}
