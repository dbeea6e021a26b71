/*
 * Simple task item of type "signature" that keeps a Signature built from the stored text and
 * writes it back through the Signature's toString, with empty text clearing it.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.Signature;
import com.renvaro.common.StringUtility;

public class SignatureDataItem extends SimpleTaskDataItem {
    private Signature _signature;

    public SignatureDataItem() {
    }

    public SignatureDataItem(final String name) {
        super(name);
    }

    @Override
    public String getTypeName() {
        return "signature";
    }

    @Override
    public String getValueString() {
        // An unset signature saves as an empty string.
        return _signature == null ? "" : _signature.toString();
    }

    @Override
    public void setValueString(final String valueString) {
        if (StringUtility.isNullOrEmpty(valueString)) {
            _signature = null;
        } else {
            _signature = new Signature(valueString);
        }
    }
}
