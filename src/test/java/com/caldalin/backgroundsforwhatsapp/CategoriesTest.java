/*
 * Robolectric tests of the category list. A first start launches Instructions, and the list holds
 * eight categories. Tapping one opens the gallery with that index, whose title and picture count
 * must match. A stored false preference suppresses the instructions.
 */
package com.caldalin.backgroundsforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void firstStartShowsInstructionsAndACategoryOpensItsGallery() {
        Categories categories = Robolectric.setupActivity(Categories.class);
        assertEquals(Instructions.class.getName(),
                shadowOf(categories).getNextStartedActivity().getComponent().getClassName());

        ListView list = (ListView) categories.findViewById(R.id.catList);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Misc", list.getAdapter().getItem(7).toString());
        // Clicking position 2 reaches Categories.onItemClick, which puts 2 into the KAT extra.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra(MainActivity.KAT, -1));

        // The captured intent is replayed into a real MainActivity, so the category index is
        // checked end to end. The home button must then finish the gallery.
        MainActivity gallery = GalleryTest.start(intent);
        assertEquals("Macro", gallery.getSupportActionBar().getTitle());
        assertEquals(MainActivity.MACRO_NUMBER, ((GridView) gallery.findViewById(R.id.gridview)).getCount());
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void noInstructionsOnceDismissed() {
        // commit writes synchronously, so the preference is already false when setupActivity runs
        // onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.filename, 0).edit()
                .putBoolean(MainActivity.INSTPREF, false).commit();
        assertNull(shadowOf(Robolectric.setupActivity(Categories.class)).getNextStartedActivity());
    }
}
