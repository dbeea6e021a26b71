/*
 * Typed list of repairs that supplies its base collection with the element name, namespace and
 * Repair class for each item. The no-argument constructor passes the mapping name, and the other
 * passes a SOAP name and a namespace in that order.
 */
package com.renvaro.services.aareontenantservice;

import com.renvaro.services.WcfSoapObject;
import com.renvaro.services.WcfSoapObjectCollection;

public class RepairCollection extends WcfSoapObjectCollection<Repair> {
    public static final String MappingName = "ArrayOfRepair";

    public RepairCollection() {
        super(MappingName);
    }

    public RepairCollection(String soapName, String namespace) {
        super(soapName, namespace);
    }

    @Override
    public String getItemName() {
        return ItemName;
    }

    @Override
    public String getItemNamespace() {
        return ItemNamespace;
    }

    @Override
    public Class<? extends WcfSoapObject> getItemType() {
        return ItemType;
    }

    // Private Members
    private final static String ItemName = "Repair";
    private final static String ItemNamespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Interfaces.Tenant";
    private final static Class<? extends WcfSoapObject> ItemType = Repair.class;
}
