/*
 * Checks zarnica, built from an alpha, red, green, blue string. Its colour carries the last
 * setimpulz level as alpha. With random colours on, it keeps one RGB through a level of 250 and
 * picks new ones only after a level above 250.
 */
package com.telrerix.audio.audiotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ZarnicaTest {

    @Test
    public void colourHasLevelAsAlphaAndANewRandomPickOnlyAfterALevelOver250() {
        zarnica light = new zarnica("255,10,20,30");
        light.setimpulz(100);
        assertEquals(Color.argb(100, 10, 20, 30), light.getCurrentL());

        light.setRandomBarve(true);
        int first = light.getCurrentL();
        assertEquals(100, Color.alpha(first));
        light.setimpulz(250);
        for (int i = 0; i < 20; i++) assertEquals(first & 0xFFFFFF, light.getCurrentL() & 0xFFFFFF);

        // Thirty reads after 251 must give more than one colour.
        light.setimpulz(251);
        Set<Integer> picks = new HashSet<>();
        for (int i = 0; i < 30; i++) picks.add(light.getCurrentL());
        assertTrue(picks.size() > 1);
    }
}
