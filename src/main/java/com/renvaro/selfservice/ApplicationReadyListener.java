package com.renvaro.selfservice;

/**
 * Told of the application's loading progress and, once, that background start-up has finished
 * (see Application.registerApplicationReadyListener).
 */
public interface ApplicationReadyListener {
    void onApplicationReady();

    void onApplicationPreparationStateChange(String state);
}
