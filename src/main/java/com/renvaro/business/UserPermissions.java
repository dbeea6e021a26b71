package com.renvaro.business;

import com.renvaro.services.identity.Permission;

/**
 * The permissions the app checks for. A permission is an action on a resource; forms are the
 * resources "Form-" plus the form type name.
 */
public final class UserPermissions {
    public static final String ActionAccess = "Access";
    public static final String ActionAdminister = "Administer";
    public static final String FormResourcePrefix = "Form-";

    /** Access to every form. */
    public static final Permission AccessAllForms = createPermission(ActionAccess, FormResourcePrefix + "*");

    /** Full rights: holds every other permission too. */
    public static final Permission AdministerSystem = createPermission(ActionAdminister, "System");

    private UserPermissions() {
    }

    /**
     * @param formTypeName The form type name
     * @return The permission to open forms of that type
     */
    public static Permission createAccessFormPermission(String formTypeName) {
        return createPermission(ActionAccess, FormResourcePrefix + formTypeName);
    }

    private static Permission createPermission(String action, String resource) {
        Permission permission = new Permission();
        permission.setAction(action);
        permission.setResource(resource);
        return permission;
    }
}
