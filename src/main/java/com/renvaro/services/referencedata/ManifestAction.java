package com.renvaro.services.referencedata;

/**
 * What a manifest item asks the device to do with its file; read by name.
 */
public enum ManifestAction {
    Add,
    Update,
    Delete
}
