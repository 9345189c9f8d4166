/*
 * Tests the gallery when another app asks for a wallpaper through the SET_WALLPAPER action. Once
 * storage permission is granted, tapping a picture writes it as a jpg to the external cache and
 * returns its uri as the result. Each test gets a fresh gallery, opened on the food category.
 */
package com.caldalin.backgroundsforwhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * This is the only permission the wallpaper path requests. Tests that skip the prompt grant it
     * up front.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * JUnit makes a new instance for each test, so every test starts from its own gallery opened
     * with this action.
     */
    MainActivity gallery = GalleryTest.start(new Intent("com.whatsapp.intent.action.SET_WALLPAPER"));

    void assertWallpaper(String name) throws Exception {
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals("image/*", result.getType());
        File file = new File(result.getData().getPath());
        assertEquals(new File(gallery.getExternalCacheDir(), name + ".jpg"), file);
        int id = gallery.getResources().getIdentifier(name, "drawable", gallery.getPackageName());
        try (InputStream drawable = gallery.getResources().openRawResource(id)) {
            assertArrayEquals(drawable.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void spinnerSwitchesCategory() {
        Spinner spinner = (Spinner) gallery.findViewById(R.id.spinner);
        assertEquals(8, spinner.getCount());
        // Index 6 of the eight categories is Wildlife. The title and grid count follow the
        // selection only after the looper runs.
        spinner.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wildlife", gallery.getSupportActionBar().getTitle());
        assertEquals(MainActivity.WILDLIFE_NUMBER, ((GridView) gallery.findViewById(R.id.gridview)).getCount());
    }

    @Test
    public void freePictureWithPermissionIsReturned() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        GalleryTest.tap(gallery, 2, 0);
        assertWallpaper("food_3");
    }

    @Test
    public void permissionIsAskedForThenDeniedOrGranted() throws Exception {
        // Without the permission, tapping position 0 requests it and leaves the gallery open.
        GalleryTest.tap(gallery, 0, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(gallery.isFinishing());

        // A denial shows the setWpError toast and keeps the gallery open. The later grant still
        // sets food_1, so the tapped position must survive the permission request.
        gallery.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(gallery.getString(R.string.setWpError), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        gallery.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertWallpaper("food_1");
    }

    @Test
    public void watchedVideoSetsTheLockedPicture() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        // Position 7 is locked. A watched video returns food_8, and in this mode the screen is
        // reported as MainActivityWhatsApp.
        GalleryTest.tap(gallery, 7, DialogInterface.BUTTON_POSITIVE);
        assertWallpaper("food_8");
        assertEquals("MainActivityWhatsApp", gallery.tracker.get("&cd"));
    }
}
