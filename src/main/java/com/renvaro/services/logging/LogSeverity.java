/*
 * Ranks log severities from Trace to Fatal, each with a fixed integer from 0 to 5 returned by
 * value(), and parses a severity name regardless of case.
 */
package com.renvaro.services.logging;

import com.renvaro.common.Guard;

public enum LogSeverity {
    Trace(0),
    Information(1),
    StartUp(2),
    Warning(3),
    Error(4),
    Fatal(5);

    private int _value;

    LogSeverity(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * The text first goes through Guard.argumentNotNullOrEmpty and is then compared with each name
     * in declaration order, so "warning" or "WARNING" gives Warning. Any unmatched text throws
     * IllegalArgumentException.
     */
    public static LogSeverity valueOfIgnoreCase(String value)
            throws IllegalArgumentException {
        Guard.argumentNotNullOrEmpty(value, "value");

        if (value.equalsIgnoreCase(Trace.name())) {
            return Trace;
        }

        if (value.equalsIgnoreCase(Information.name())) {
            return Information;
        }

        if (value.equalsIgnoreCase(StartUp.name())) {
            return StartUp;
        }

        if (value.equalsIgnoreCase(Warning.name())) {
            return Warning;
        }

        if (value.equalsIgnoreCase(Error.name())) {
            return Error;
        }

        if (value.equalsIgnoreCase(Fatal.name())) {
            return Fatal;
        }

        throw new IllegalArgumentException("The value '" + value + "' is not a valid LogSeverity enumeration value.");
    }
}
