package com.renvaro.business;

/**
 * Chooses how long to wait for a long-running request, learning from whether the last wait was
 * accepted or too long.
 */
public interface ILongRunningRequestStrategy {
    int getWaitTime();

    void waitTimeOk();

    void waitTimeTooLong();
}
