/*
 * Returns the current time as a Date; NormalClock gives the system time.
 */
package fi.selbenix.ads.interfaces;

import java.util.Date;

/**
 * Source of the current time, replaceable in tests.
 */
public interface Clock {
    Date getCurrentDate();
}
