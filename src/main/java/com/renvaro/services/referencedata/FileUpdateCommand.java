package com.renvaro.services.referencedata;

/**
 * What a file update instruction does with its data; read by name.
 */
public enum FileUpdateCommand {
    Copy,
    Write
}
