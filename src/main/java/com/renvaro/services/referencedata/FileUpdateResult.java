package com.renvaro.services.referencedata;

/**
 * Whether more file update instructions follow; read by name.
 */
public enum FileUpdateResult {
    InstructionsMoreData,
    InstructionsNoMoreData
}
