package com.renvaro.business.referenceupdate;

/**
 * Update status of one reference file on the device.
 */
public enum ReferenceFileUpdateStatus {
    Unknown,
    UpToDate,
    AwaitingUpdate,
    Downloading,
    Downloaded,
    UpdateFailed,
    Missing,
    NotRequired,
    NotRequiredInUse
}
