/*
 * Checks three things: the instructions checkbox toggles the INSTPREF preference that Categories
 * reads, the button closes the screen, and the screen reports itself to analytics as Instructions.
 */
package com.caldalin.backgroundsforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

    @Test
    public void checkboxStoresTheChoiceAndButtonCloses() {
        Instructions instructions = Robolectric.setupActivity(Instructions.class);
        SharedPreferences prefs = instructions.getSharedPreferences(MainActivity.filename, 0);

        // Ticking stores false ("don't show again") and unticking stores true. Each getBoolean
        // default is the opposite of the expected value, so each assertion proves a value was
        // written.
        instructions.findViewById(R.id.instCheck).performClick();
        assertFalse(prefs.getBoolean(MainActivity.INSTPREF, true));
        instructions.findViewById(R.id.instCheck).performClick();
        assertTrue(prefs.getBoolean(MainActivity.INSTPREF, false));

        instructions.findViewById(R.id.instBtn).performClick();
        assertTrue(instructions.isFinishing());
        assertEquals("Instructions", instructions.tracker.get("&cd"));
    }
}
