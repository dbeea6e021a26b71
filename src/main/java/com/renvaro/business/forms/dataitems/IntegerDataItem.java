/*
 * Simple task item holding a nullable Integer parsed from and written back to decimal text, with
 * empty text meaning no value.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.common.StringUtility;
import com.renvaro.exceptions.FormatException;

public class IntegerDataItem extends SimpleTaskDataItem {
    private Integer _value;

    public IntegerDataItem() {
    }

    public IntegerDataItem(final String name) {
        super(name);
    }

    @Override
    public String getTypeName() {
        return "int";
    }

    public Integer getValue() {
        return _value;
    }

    @Override
    public String getValueString() {
        return this.getValue() == null ? "" : this.getValue().toString();
    }

    public void setValue(Integer value) {
        _value = value;
    }

    @Override
    public void setValueString(final String valueString) {
        if (StringUtility.isNullOrEmpty(valueString)) {
            _value = null;
        } else {
            try {
                // Integer.valueOf rejects fractions such as "1.5" and values beyond the int range
                // such as "3000000000". Either failure becomes a FormatException whose localized
                // message names this item.
                _value = Integer.valueOf(valueString);
            } catch (NumberFormatException ex) {
                throw new FormatException(ApplicationBase.getGlobalContext()
                        .getString(R.string.forms_integer_format_error, getName()));
            }

        }
    }
}
