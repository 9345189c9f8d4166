/*
 * Robolectric tests of the gallery for the food category, which an empty intent opens. They cover
 * thumbnails and the pro badge, opening free pictures, and unlocking locked ones by purchase or by
 * a watched video. tap drives a grid click and, for a locked picture, a button of the buy dialog.
 * It then idles the main looper, because billing and video callbacks are posted there. IabHelper
 * and VunglePub keep static state across tests, so backToUnpaid clears it after each one.
 */
package com.caldalin.backgroundsforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalin.backgroundsforwhatsapp.utils.IabHelper;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    MainActivity gallery;

    @After
    public void backToUnpaid() {
        // Without this reset, an owned sku or granted purchases from one test would leave the next
        // test premium.
        IabHelper.testReset();
        VunglePub.getInstance().testNoAd = false;
        VunglePub.getInstance().testNotFinished = false;
    }

    /**
     * Idling after setup runs the work posted during creation, such as billing setup and the
     * inventory query, so the premium state is settled before any assertion.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    GridView grid() {
        return (GridView) gallery.findViewById(R.id.gridview);
    }

    /**
     * Builds a fresh cell for the position, counting from 0, and reports whether its pro badge is
     * visible.
     */
    boolean badge(int position) {
        return grid().getAdapter().getView(position, null, grid()).findViewById(R.id.pro).getVisibility() == View.VISIBLE;
    }

    /** taps a picture; for a locked one, taps a button of the buy dialog that shows */
    static void tap(MainActivity activity, int position, int button) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        // A button of 0 means no dialog is expected. Otherwise a DialogInterface button constant
        // picks which button of the buy dialog to press.
        if (button != 0) {
            assertDialog(activity, R.string.buyalerttitle).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The picture number is one more than the grid position; for example, tapping position 1 opens
     * picture 2. The food category has index 0.
     */
    Intent assertOpened(int n) {
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SingleView.class.getName(), intent.getComponent().getClassName());
        assertEquals(n, intent.getIntExtra(MainActivity.EXTRANAME, 0));
        assertEquals("food", intent.getStringExtra(MainActivity.KATNAME));
        assertEquals(0, intent.getIntExtra(MainActivity.KATNUM, -1));
        return intent;
    }

    /**
     * Premium shows in three places that must agree: the isPremium preference, the hidden ad view
     * and the badge on position 3, the fourth picture.
     */
    void assertPremium(boolean premium) {
        assertEquals(premium, gallery.getSharedPreferences(MainActivity.filename, 0).getBoolean("isPremium", false));
        assertEquals(premium, gallery.findViewById(R.id.adViewMain).getVisibility() == View.GONE);
        assertEquals(!premium, badge(3));
    }

    @Test
    public void galleryShowsEveryThumbnailWithBadgesFromTheFourth() throws Exception {
        gallery = start(new Intent());
        assertFalse(badge(2));
        assertPremium(false);
        assertEquals("MainActivityNative", gallery.tracker.get("&cd"));

        // Thumbnails load asynchronously, so the loop polls up to 40 times until the last cell's
        // drawable arrives. That is about 2 s of real sleep and 10 s of simulated time.
        ImageView last = (ImageView) grid().getAdapter().getView(MainActivity.FOOD_NUMBER - 1, null, grid())
                .findViewById(R.id.imageView);
        for (int i = 0; i < 40 && last.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso's batch delay
        }
        assertNotNull(last.getDrawable());
    }

    @Test
    public void freePictureOpensSingleView() {
        gallery = start(new Intent());
        tap(gallery, 1, 0);
        SingleView single = Robolectric.buildActivity(SingleView.class, assertOpened(2)).setup().get();
        ImageView image = (ImageView) single.findViewById(R.id.singleImage);
        assertEquals(R.drawable.food_2, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("Food", single.getSupportActionBar().getTitle());
    }

    @Test
    public void failedPurchaseChangesNothing() {
        gallery = start(new Intent());
        // Purchases fail unless a test grants them, so the negative (buy) button leaves nothing
        // opened and the app unpaid.
        tap(gallery, 3, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertPremium(false);
    }

    @Test
    public void purchaseMakesPremiumAndOpensThePicture() {
        gallery = start(new Intent());
        IabHelper.testGrantPurchases(true);
        // With purchases granted, buying from position 5 both records premium and opens picture 6.
        tap(gallery, 5, DialogInterface.BUTTON_NEGATIVE);
        assertOpened(6);
        assertPremium(true);
    }

    @Test
    public void purchaseFoundAtStartMakesPremium() {
        // The owned sku must be added before start, because the inventory is queried during setup.
        IabHelper.testAddOwned(MainActivity.SKU_PREMIUM);
        gallery = start(new Intent());
        assertPremium(true);
    }

    @Test
    public void watchedVideoOpensThePicture() {
        gallery = start(new Intent());
        // The positive button plays a video. A full view opens the picture without making the app
        // premium.
        tap(gallery, 4, DialogInterface.BUTTON_POSITIVE);
        assertOpened(5);
        assertPremium(false);
    }

    @Test
    public void unfinishedOrMissingVideoShowsWhy() {
        gallery = start(new Intent());
        // The view stops at a third of its length, so the gallery shows the not-finished dialog
        // instead of the picture.
        VunglePub.getInstance().testNotFinished = true;
        tap(gallery, 4, DialogInterface.BUTTON_POSITIVE);
        assertDialog(gallery, R.string.notfinishedtitle);

        // With no ad playable, the same tap leads to the no-video dialog. Neither case starts an
        // activity.
        VunglePub.getInstance().testNoAd = true;
        tap(gallery, 4, DialogInterface.BUTTON_POSITIVE);
        assertDialog(gallery, R.string.novidtitle);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    static AlertDialog assertDialog(MainActivity activity, int title) {
        // Only the latest dialog is read, so a wrong title means the expected dialog was not the
        // last one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        return dialog;
    }
}
