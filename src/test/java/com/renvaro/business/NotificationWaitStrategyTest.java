/*
 * Checks the bisection with a floor of 60 and different ceilings.
 */
package com.renvaro.business;

import static org.junit.Assert.assertEquals;

import com.renvaro.business.referenceupdate.RefDataTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The notification wait's bisection between the initial wait time and the ceiling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RefDataTestApplication.class)
public class NotificationWaitStrategyTest {
    @Test
    public void aSuccessStepsUpHalfTheGapAndATooLongWaitStepsBack() {
        DefaultNotificationWaitStrategy strategy = new DefaultNotificationWaitStrategy(60, 300);

        // With (60, 300), a wait that works steps up by half the gap: 60 + (300 − 60) / 2 = 180.
        strategy.waitTimeOk();
        assertEquals(180, strategy.getWaitTime());

        // A wait that is too long makes 180 the new ceiling and steps down to 60 + (180 − 60) / 2
        // = 120.
        strategy.waitTimeTooLong();
        assertEquals(180, strategy.getMaxWaitTime());
        assertEquals(120, strategy.getWaitTime());
    }

    @Test
    public void onceTheGapIsTooSmallATooLongWaitFallsBackToTheFloor() {
        DefaultNotificationWaitStrategy strategy = new DefaultNotificationWaitStrategy(60, 80);

        // With a gap of only 20, a wait that is too long goes straight back to the floor of 60.
        strategy.waitTimeTooLong();

        assertEquals(60, strategy.getWaitTime());
    }
}
