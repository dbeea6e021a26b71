package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.FileType;

/**
 * Decides whether a file offered by the server is taken. An accept filter drops every file it does
 * not accept; a reject filter drops every file it rejects. The file name passed is its extension.
 */
public abstract class ReferenceUpdateFileFilter {
    public abstract boolean acceptsType(FileType fileType, String fileName);

    public abstract boolean isAcceptFilter();

    public abstract boolean isRejectFilter();

    public abstract boolean rejectsType(FileType fileType, String fileName);
}
