package com.renvaro.selfservice;

/**
 * Immutable holder for a SelectLocationActivity reference.
 */
public final class SelectLocationHolder {
    public final SelectLocationActivity activity;

    public SelectLocationHolder(SelectLocationActivity activity) {
        this.activity = activity;
    }
}
