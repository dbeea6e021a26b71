package com.renvaro.services.referencedata;

/**
 * Kind of reference file in a manifest; read by name.
 */
public enum FileType {
    Archive,
    Binary,
    Database,
    LaunchWidget,
    Resource
}
