/*
 * Binder returned by ReferenceUpdateService.onBind; it carries the service instance so a bound
 * client can obtain it through getService.
 */
package com.renvaro.business.referenceupdate;

import android.os.Binder;

public class ReferenceUpdateServiceBinding extends Binder {
    private final ReferenceUpdateService _service;

    public ReferenceUpdateServiceBinding(ReferenceUpdateService service) {
        _service = service;
    }

    public ReferenceUpdateService getService() {
        return _service;
    }
}
