/*
 * Serializable value object for one tenancy. It holds identifiers for the person, tenancy,
 * property and rent account, along with a community URL, display strings and a map of extra string
 * data. The constructor stores all nine values as given, without checks, and each value has a
 * plain getter and setter.
 */
package com.renvaro.selfservice;

import java.io.Serializable;
import java.util.Map;

public class Tenancy implements Serializable {

    private String communityUrl;
    private String personId;
    private String tenancyId;
    private String propertyId;
    private String rentAccountId;
    private String addressLine;
    private String displayName;
    private String userDisplayName;
    /**
     * A Tenancy can be serialized only if the map instance assigned here is itself serializable,
     * since the declared Map type does not guarantee it.
     */
    private Map<String, String> data;

    public Tenancy(String communityUrl,
                   String personId,
                   String tenancyId,
                   String propertyId,
                   String rentAccountId,
                   String addressLine,
                   String displayName,
                   String userDisplayName,
                   Map<String, String> data) {
        this.communityUrl = communityUrl;
        this.personId = personId;
        this.tenancyId = tenancyId;
        this.propertyId = propertyId;
        this.rentAccountId = rentAccountId;
        this.addressLine = addressLine;
        this.displayName = displayName;
        this.userDisplayName = userDisplayName;
        // The map reference is kept rather than copied, so later changes made by the caller show
        // through getTenancyData.
        this.data = data;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPersonId() {
        return personId;
    }


    public String getPropertyId() {
        return propertyId;
    }

    public String getRentAccountId() {
        return rentAccountId;
    }

    /**
     * This returns a raw Map, so callers lose the String-to-String typing and receive the same
     * instance that is stored.
     */
    public Map getTenancyData() {
        return data;
    }

    public String getTenancyId() {
        return tenancyId;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setRentAccountId(String rentAccountId) {
        this.rentAccountId = rentAccountId;
    }

    /**
     * This takes a raw Map, so entries that are not strings can be stored without a compile-time
     * check.
     */
    public void setTenancyData(Map data) {
        this.data = data;
    }

    public void setTenancyId(String tenancyId) {
        this.tenancyId = tenancyId;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

}
