package com.renvaro.common;

import com.renvaro.exceptions.FormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Retry strategy based on stepped values
 */
public class SteppedRetryStrategy implements IWaitStrategy
{
    /**
     * Each pair is threshold:seconds. The first pair whose threshold exceeds the wait count wins:
     * counts 0-1 wait 5, 2-4 wait 10, 5-9 wait 20, 10-14 wait 180, and 15 or more fall back to the
     * 600 maximum.
     */
    private static final String _defaultStepsDefinition = "2:5|5:10|10:20|15:180";
    private static final int _defaultMaxRetryWaitTime = 600;
    private static final int _defaultFactor = 1000;
    private static final char _pairDelimiter = ':';
    private static final char _listDelimiter = '|';
    private int _lastWaitTime;
    private int _waitCount = 0;
    private int _factor;
    private int _maxWaitTime;
    private List<Pair<Integer, Integer>> _steps;

    /**
     * Default constructor uses a default stepped retry strategy
     */
    public SteppedRetryStrategy()
    {
        this(_defaultStepsDefinition, _defaultMaxRetryWaitTime);
    }

    /**
     * Constructor to use a predefined list for the stepped retry times
     * @param steps The list containing the steps in the retry strategy
     * @param defaultWaitTime The maximum time to wait for retry
     */
    public SteppedRetryStrategy(List<Pair<Integer, Integer>> steps, int defaultWaitTime)
    {
        // The list is kept by reference, so later changes by the caller alter the wait times.
        _steps = steps;
        _maxWaitTime = defaultWaitTime;
        _factor = _defaultFactor;
    }

    /**
     * Constructor to allow the definition of the strategy to be a string
     * @param steps The string representing the steps in the strategy
     * @param defaultWaitTime The maximum time to wait for retry
     */
    public SteppedRetryStrategy(String steps, Integer defaultWaitTime)
    {
        _maxWaitTime = defaultWaitTime;
        parseStepsString(steps);
        _factor = _defaultFactor;
    }

    /**
     * Returns the next wait time based on internal state
     * @return Returns the in next wait time in milliseconds
     */
    private int getWaitTimeInternal()
    {
        // Thresholds must ascend, because the first match ends the search. Past every threshold
        // the maximum wait applies.
        int retVal = _maxWaitTime;

        for (Pair<Integer, Integer> step : _steps)
        {
            if (_waitCount < step.getFirst())
            {
                retVal = step.getSecond();
                break;
            }
        }

        // The factor turns seconds into milliseconds by default: 180 * 1000 = 180000. Large values
        // can overflow int.
        return retVal * _factor;
    }

    /**
     * Parses string containing steps in the format 1:2|3:4
     */
    private void parseStepsString(String steps)
    {
        Guard.argumentNotNullOrEmpty(steps, "steps");

        _steps = new ArrayList<>();

        // Empty items, as in "2:5||5:10", are skipped below.
        String[] pairs = steps.split("\\|");

        for (String item : pairs)
        {
            if (!StringUtility.isNullOrEmpty(item))
            {
                if (item.indexOf(_pairDelimiter) >= 0)
                {
                    // Only the first ':' splits the pair, so "2:5:7" fails in parseInt on "5:7"
                    // with NumberFormatException.
                    Pair<Integer, Integer> pair = new Pair<>(Integer.parseInt(StringUtility.substringBefore(item, _pairDelimiter)),
                            Integer.parseInt(StringUtility.substringAfter(item, _pairDelimiter)));
                    _steps.add(pair);
                }
                else
                {
                    throw new FormatException("Pair is not correctly defined, correct format is <threshold>:<value> where <threshold> and <integer> are both integers");
                }
            }
        }
    }

    /**
     * Validates a string to contain all valid pairs
     * @return Returns whether the stepStr could be correctly parsed into pairs
     */
    public static boolean validateStepString(String stepStr)
    {
        if (StringUtility.isNullOrEmpty(stepStr))
        {
            return false;
        }

        boolean valid;

        // Split into pairs
        String[] elements = stepStr.split("\\|");

        // A string of only delimiters, such as "|", splits to no elements and is invalid.
        if (elements.length > 0)
        {
            valid = true;
        }
        else
        {
            valid = false;
        }

        // Check each element
        int index = 0;

        while (index < elements.length && valid)
        {
            if (!StringUtility.isNullOrEmpty(elements[index]))
            {
                // Requiring an index above 0 rejects a pair with an empty threshold, such as ":5".
                if (elements[index].indexOf(_pairDelimiter) > 0)
                {
                    try
                    {
                        Integer.parseInt(StringUtility.substringAfter(elements[index], _pairDelimiter));
                        Integer.parseInt(StringUtility.substringBefore(elements[index], _pairDelimiter));
                    }
                    catch (NumberFormatException ex)
                    {
                        valid = false;
                    }
                }
                else
                {
                    valid = false;
                }
            }

            index++;
        }

        return valid;
    }

    /**
     * Returns the factor to multiply wait time by
     * @return Returns the factor to multiply wait time by
     */
    public int getFactor()
    {
        return _factor;
    }

    /**
     * Returns the wait time used in the last call to getWaitTime
     * @return Returns the wait time used on last call to getWaitTime or 0 if not used
     */
    @Override
    public int getLastWaitTime()
    {
        return _lastWaitTime;
    }

    /**
     * Returns the next wait time based on current wait count
     * @return Returns the next wait time in milliseconds
     */
    @Override
    public int getNextWaitTime()
    {
        return getWaitTimeInternal();
    }

    /**
     * Returns the next wait timeout and increments the wait count
     * @return Returns the next wait time in milliseconds
     */
    @Override
    public int getWaitTime()
    {
        // Unlike getNextWaitTime, this advances the count, so each call moves one step along the
        // schedule.
        _lastWaitTime = getWaitTimeInternal();
        _waitCount++;
        return _lastWaitTime;
    }

    /**
     * Returns optional unit of measure for wait time
     * @return Returns the time unit used in the wait time
     */
    @Override
    public TimeUnit getWaitTimeUnit()
    {
        return TimeUnit.MILLISECONDS;
    }

    /**
     * Resets the strategy, so that subsequent wait requests will start from the beginning
     */
    @Override
    public void reset()
    {
        // The last wait time is left as it was.
        _waitCount = 0;
    }

    /**
     * Sets the factor to multiply wait time by
     * @param injectedVal The wait timeout multiplication factor
     */
    public void setFactor(int injectedVal)
    {
        _factor = injectedVal;
    }
}
