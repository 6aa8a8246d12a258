/*
 * Checks two display formats with boundary values: the hour field of the elapsed clock and the
 * unit chosen for a cache size.
 */
package com.vallaria.tv;

import static org.junit.Assert.assertEquals;

import com.vallaria.tv.util.FileUtil;

import org.junit.Test;

public class FormatRulesTest {

    @Test
    public void elapsedClockShowsHoursOnlyFromTheFirstHour() {
        // 65 seconds is 1 minute 5 seconds, so no hour field appears.
        assertEquals("01:05", Utils.formatStringToTimeString("65", false));
        // 3725 seconds is 1 h, 2 min, 5 s; crossing one hour adds the hour field even though
        // withHour is false.
        assertEquals("01:02:05", Utils.formatStringToTimeString("3725", false));
    }

    @Test
    public void cacheSizeTakesTheLargestFittingUnit() {
        assertEquals("1023B", FileUtil.formatFileSize(1023));
        // 1572864 bytes is 1536 KB, which is 1024 or more, so it is shown as 1.5MB.
        assertEquals("1.5MB", FileUtil.formatFileSize(1572864));
    }
}
