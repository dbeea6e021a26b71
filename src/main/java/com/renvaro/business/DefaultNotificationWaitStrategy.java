/*
 * Tunes a wait time by feedback between a floor and a ceiling, narrowing them like a binary
 * search. waitTimeOk counts a success. Once enough attempts at the current value succeed more than
 * 70% of the time, it raises the floor to the current value and moves up by half the remaining
 * gap. waitTimeTooLong does the opposite, lowering the ceiling and moving down. Counters reset
 * after each real move; once the half-gap is 10 or less, upward moves stop and a downward move
 * snaps to the floor.
 */
package com.renvaro.business;

import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public class DefaultNotificationWaitStrategy implements ILongRunningRequestStrategy {
    /**
     * Half-gaps at or below this count as zero, which ends the search.
     */
    private static final int _minDelta = 10;

    private int _failuresAtCurrentValue;
    private int _successesAtCurrentValue;
    private int _totalAttempts;
    private int _waitTime;
    private int _minWaitTime;
    private int _maxWaitTime;

    public DefaultNotificationWaitStrategy(int initialWaitTime, int waitTimeCeiling) {
        _waitTime = initialWaitTime;
        _minWaitTime = initialWaitTime;
        _maxWaitTime = waitTimeCeiling;
        EventLog.addLogEntry(LogSeverity.Trace, "Wait time initialised to " + _waitTime);
    }

    /**
     * Example with floor 60 and current 180: the ceiling becomes 180 and delta is (180-60)/2 = 60,
     * so the wait drops to 120. When the gap is too small, the wait returns to the floor and the
     * counters are kept.
     */
    private void decreaseWaitTime() {
        _maxWaitTime = _waitTime;

        int delta = getDelta();
        if (delta > 0) {
            _waitTime -= delta;
            _successesAtCurrentValue = 0;
            _failuresAtCurrentValue = 0;
            EventLog.addLogEntry(LogSeverity.Trace, "Decreasing wait time at " + _waitTime);
        } else {
            _waitTime = _minWaitTime;
            EventLog.addLogEntry(LogSeverity.Trace, "Maintaining wait time at " + _waitTime);
        }
    }

    private int getAttemptsAtCurrentValue() {
        return _successesAtCurrentValue + _failuresAtCurrentValue;
    }

    private double getChangeThreshold() {
        return 0.7d;
    }

    private int getDelta() {

        int delta = (_maxWaitTime - _minWaitTime) / 2;

        return (delta <= _minDelta) ? 0 : delta;
    }

    private double getFailureRate() {
        return 1d - getSuccessRate();
    }

    /**
     * Early on, a single result is enough to move; after 5 total attempts 3 are needed, and after
     * 10 it takes five.
     */
    private int getMinAttemptsBeforeChange() {

        if (_totalAttempts <= 5)
            return 1;
        if (_totalAttempts <= 10)
            return 3;

        return 5;
    }

    private double getSuccessRate() {
        return ((double) _successesAtCurrentValue) / getAttemptsAtCurrentValue();
    }

    /**
     * Example with initial 60 and ceiling 300: the floor becomes 60 and delta is (300-60)/2 = 120,
     * so the wait grows to 180.
     */
    private void increaseWaitTime() {
        _minWaitTime = _waitTime;

        int delta = getDelta();
        _waitTime += delta;

        if (delta > 0) {
            _successesAtCurrentValue = 0;
            _failuresAtCurrentValue = 0;
            EventLog.addLogEntry(LogSeverity.Trace, "Increasing wait time to " + _waitTime);
        } else {
            EventLog.addLogEntry(LogSeverity.Trace, "Maintaining wait time at " + _waitTime);
        }
    }

    public int getMaxWaitTime() {
        return _maxWaitTime;
    }

    public int getMinWaitTime() {
        return _minWaitTime;
    }

    @Override
    public int getWaitTime() {
        return _waitTime;
    }

    @Override
    public void waitTimeOk() {
        _totalAttempts++;
        _successesAtCurrentValue++;

        if (getAttemptsAtCurrentValue() >= getMinAttemptsBeforeChange()
                && getSuccessRate() > getChangeThreshold()) {
            increaseWaitTime();
        }
    }

    @Override
    public void waitTimeTooLong() {
        _totalAttempts++;
        _failuresAtCurrentValue++;

        // The first failure at a fresh value moves down at once, while increases wait for the
        // minimum attempts and a success rate above 70%.
        if (getAttemptsAtCurrentValue() == 1)
            decreaseWaitTime();
        else if (getAttemptsAtCurrentValue() >= getMinAttemptsBeforeChange()
                && getFailureRate() > getChangeThreshold())
            decreaseWaitTime();
    }

}
