/*
 * Shows a grid of wallpapers from one of eight categories, where the first three images are free
 * and the rest need a premium purchase or a fully watched video ad. The launch action picks the
 * mode: for a wallpaper-set request the chosen image is copied to a file whose Uri is returned as
 * the activity result, otherwise SingleView opens it. Premium state sits in mIsPremium, is cached
 * in shared preferences and is refreshed by the billing inventory query and the purchase callback.
 * Tap, ad, purchase and permission callbacks share katNum and currentPos to know which image to
 * deliver.
 */
package com.caldalin.backgroundsforwhatsapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.caldalin.backgroundsforwhatsapp.utils.IabHelper;
import com.caldalin.backgroundsforwhatsapp.utils.IabResult;
import com.caldalin.backgroundsforwhatsapp.utils.Inventory;
import com.caldalin.backgroundsforwhatsapp.utils.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    /**
     * Intent extra key holding the category index to open; if the extra is absent, category 0 is
     * used.
     */
    static final String KAT = "kat";
    /**
     * Current category; it indexes katAnz, imgNames and the cats string array, which line up in
     * the same order.
     */
    int katNum = 0;

    /**
     * Image count per category, passed to ImageAdapter as numPics, so a tap position is always
     * below this count.
     */
    Integer[] katAnz = { FOOD_NUMBER, LANDSCAPE_NUMBER, MACRO_NUMBER, TECHNOLOGY_NUMBER, PEOPLE_NUMBER,
            URBAN_NUMBER, WILDLIFE_NUMBER, MISC_NUMBER };

    /**
     * Drawable name prefixes: thumbnails are small_<prefix>_<n> and full images <prefix>_<n>, with
     * n starting at 1.
     */
    String[] imgNames = { "food", "landscape", "macro", "technology", "people", "urban", "wildlife", "misc" };

    public static String filename = "MySharedString";

    SharedPreferences.Editor editor;
    SharedPreferences someData;

    Tracker tracker;

    Spinner spinner;
    GridView gridview;

    IabHelper mHelper;
    AdView mAdView;

    /**
     * Seeded from preferences in onCreate and onResume, then set by the inventory query and
     * purchase callbacks.
     */
    boolean mIsPremium = false;
    static final String SKU_PREMIUM = "full";
    /**
     * Sent as the developer payload when a purchase flow is launched.
     */
    String payload = "";

    static final int RC_REQUEST = 10001; // request code for the purchase flow

    public static final String ARG_BUY = "ARG_BUY";

    public static final int MY_PERMISSIONS_REQUEST = 0;
    /**
     * 1-based number of the last tapped image, so it matches the drawable suffix. It is stored
     * because the ad, purchase and permission callbacks run later and read it.
     */
    int currentPos = 0;

    static final String LOG = "WhatsAppExtension";

    static final String EXTRANAME = "WPname";

    static final int FOOD_NUMBER = 54;
    static final int LANDSCAPE_NUMBER = 32;
    static final int MACRO_NUMBER = 37;
    static final int TECHNOLOGY_NUMBER = 13;
    static final int PEOPLE_NUMBER = 11;
    static final int URBAN_NUMBER = 17;
    static final int WILDLIFE_NUMBER = 25;
    static final int MISC_NUMBER = 26;

    static final String KATNUM = "katnum";
    static final String KATNAME = "katname";

    /**
     * Preference key shared with Instructions; a missing value counts as true.
     */
    static final String INSTPREF = "showInstructions";

    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * True only when the launch intent's action is the wallpaper-set request; then the chosen
     * image is returned to the caller instead of being opened in SingleView.
     */
    boolean fromWA = false;

    private final EventListener vungleListener = new EventListener() {

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

        @Override
        public void onAdStart() {
            // Called before playing an ad
        }

        @Override
        public void onAdUnavailable(String reason) {
        }

        // A completed video unlocks the tapped image once and delivers it the same way a free tap
        // would; an unfinished video shows alert 3 instead.
        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            if (isCompletedView) {
                if ( fromWA ) {
                    // Writing the file needs storage permission. When it is missing, the
                    // permission is requested and onRequestPermissionsResult delivers the image
                    // after a grant.
                    if ( ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST);
                    } else {
                        setWP(imgNames[katNum]+"_"+currentPos);
                    }
                } else {
                    Intent intent = new Intent(MainActivity.this, SingleView.class);
                    intent.putExtra(EXTRANAME, currentPos);
                    intent.putExtra(KATNAME, imgNames[katNum]);
                    intent.putExtra(KATNUM, katNum);
                    startActivity(intent);
                }
            } else {
                showAlert(3);
            }
        }

        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
            // Called after playing an ad
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        someData = getSharedPreferences(filename, 0);
        mIsPremium = someData.getBoolean("isPremium", false);

        // The listener is registered right after init and removed again in onDestroy.
        vunglePub.init(this, getResources().getString(R.string.vungle_id));
        vunglePub.setEventListeners(vungleListener);

        // A null action leaves fromWA at false, so the activity opens in normal mode.
        if ( getIntent().getAction() != null ) {
            if ( getIntent().getAction().equals("com.whatsapp.intent.action.SET_WALLPAPER") ) {
                fromWA = true;
            } else {
                fromWA = false;
            }
        }

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the KAT key is missing from the extras.
        if ( extras != null) {
        // kat 0 - 7
        katNum = extras.getInt(KAT);
        }

        String base64EncodedPublicKey = getResources().getString(R.string.play_key);

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);

        // Setup runs asynchronously, and the inventory query starts only after it succeeds. A
        // failed setup leaves the premium state as read from preferences.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(LOG, "Problem setting up in-app billing: " + result);
                    return;
                }
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        // prepare gridview
        gridview = (GridView) findViewById(R.id.gridview);
        // Built with the cached premium flag. The adapter is rebuilt when the inventory or a
        // purchase reports premium, so the lock badges update.
        gridview.setAdapter(new ImageAdapter(this, katAnz[katNum], imgNames[katNum], mIsPremium));

        // prepare spinner
        spinner = (Spinner) findViewById(R.id.spinner);

        // The category spinner appears only in wallpaper-request mode; in normal mode the category
        // stays fixed from the KAT extra.
        if (!fromWA){
            spinner.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.cats, R.layout.spinner_layout);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Switching category swaps katNum, the title and the adapter together, so
                    // later taps read the new category.
                    katNum = position;

                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setTitle(getResources().getStringArray(R.array.cats)[katNum]);

                    gridview.setAdapter(new ImageAdapter(MainActivity.this, katAnz[katNum], imgNames[katNum], mIsPremium));

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Example: tapping the first cell gives position 0 and currentPos 1, so in
                // category 0 the delivered image is food_1.
                currentPos = position +1;

                // Same unlock rule as the lock badge in ImageAdapter: the user is premium, or the
                // cell is one of the first three.
                if ( mIsPremium || position < 3 ) {

                    if ( fromWA ) {

                        if (ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST);

                        } else {
                            setWP(imgNames[katNum]+"_"+currentPos);
                        }
                    }
                    // start Single Activity
                    else {
                        Intent intent = new Intent(MainActivity.this, SingleView.class);
                        intent.putExtra(EXTRANAME, position+1);
                        intent.putExtra(KATNAME, imgNames[katNum]);
                        intent.putExtra(KATNUM, katNum);
                        startActivity(intent);
                    }
                } else {
                    // A locked image offers a purchase, a video or cancel.
                    showAlert(1);
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        // The title is read from the cats array at katNum, so that array needs at least as many
        // entries as imgNames.
        actionBar.setTitle(getResources().getStringArray(R.array.cats)[katNum]);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // The analytics screen name tells the two launch modes apart.
        String screenName = "MainActivityNative";
        if ( fromWA ) {
            screenName = "MainActivityWhatsApp";
        }

        tracker = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /** sets the wallpaper using the WhatsApp API */
    private void setWP(String name) {

        // A failed copy finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        File file = copyFileToStorageMemory(name);
        if (file == null) {
            finish();
            return;
        }
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent();
        intent.setDataAndType(uri, "image/*");

        // The caller receives a file Uri with an image MIME type as the result data.
        setResult(RESULT_OK, intent);

        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Single")
                        .setAction("setWallpaperViaWhatsapp")
                        .setLabel(name)
                        .setValue(1)
                        .build()
        );

        finish();
    }

    /** WhatsApp needs to have a local file to get it's wallpaper from */
    private File copyFileToStorageMemory(String name) {

        // The target file lives in the app's external cache directory as <name>.jpg, for example
        // food_1.jpg, and is overwritten on each call.
        File file = new File(this.getApplicationContext().getExternalCacheDir(), name +".jpg");

        Log.i("log", "File: " + file.getAbsolutePath());

        FileOutputStream outputStream;
        // getIdentifier returns 0 for an unknown name; openRawResource then throws, and the inner
        // catch turns that into a null result.
        final int resourceId = getResources().getIdentifier(name, "drawable", getPackageName());

        try {
            outputStream = new FileOutputStream(file);

            // Inner failures null the result but still let the output stream close below. The
            // outer catch covers opening or closing the output file.
            try {
                InputStream inputStream = this.getApplicationContext().getResources().openRawResource(resourceId);
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1)
                    outputStream.write(buffer, 0, bytesRead);
                inputStream.close();
            } catch (Exception e) {
                Log.i("Exception Input", e.toString());
                file = null;
            }
            outputStream.close();
        } catch (Exception e) {
            Log.i("Exception Output", e.toString());
            file = null;
        }

        return file;
    }

    /** shows alert. int i = kind of alert */
    private void showAlert(int i) {

        // Kinds: 1 offers purchase, video or cancel for a locked image; 2 says no video is
        // available; 3 says the video was not finished. Any other value shows nothing. Each dialog
        // is non-cancelable, so only its buttons close it.
        if ( i==1 ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getResources().getString(R.string.buyalerttitle));
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.buyalerttext))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.buyalertpro),new DialogInterface.OnClickListener() {
                        // Uses RC_REQUEST and mPurchaseFinishedListener; onActivityResult forwards
                        // every result to mHelper first.
                        public void onClick(DialogInterface dialog,int id) {

                            /* launch purchaseFlow, must be activity */
                            mHelper.launchPurchaseFlow(MainActivity.this, SKU_PREMIUM, RC_REQUEST,
                                    mPurchaseFinishedListener, payload);
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.buyalertvideo),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            playVideo();
                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.buyalertcancel),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if ( i==2 ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getResources().getString(R.string.novidtitle));
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.novidtext))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.novidok),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if ( i==3 ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getResources().getString(R.string.notfinishedtitle));
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.notfinishedtext))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.notfinishedok),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }

    /** plays video; shows alert if there is no video available */
    private void playVideo() {

        // When an ad is ready, the outcome arrives later in vungleListener.onVideoView; otherwise
        // alert 2 is shown.
        if (vunglePub.isAdPlayable()) {
            vunglePub.playAd();
        } else {
            showAlert(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad SDK is told of pause and resume together with the activity.
        vunglePub.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();

        // Preferences are read again because a purchase or inventory callback may have changed the
        // flag since onCreate.
        someData = getSharedPreferences(filename, 0);
        mIsPremium = someData.getBoolean("isPremium", false);

        // show ads if user isn't premium
        mAdView = (AdView) findViewById(R.id.adViewMain);
        // Non-premium users get a banner ad; for premium users the view is hidden entirely.
        if (!mIsPremium) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("5734BDCAE2C284E6A889A80540D292B1").build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops ad callbacks from reaching this destroyed activity.
        vunglePub.removeEventListeners(vungleListener);
        super.onDestroy();
    }

    /** back button: close this activity */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** MainActivity received result */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd perform any handling of activity results not related to in-app billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** callback: when a purchase is finished */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(LOG, "Purchase finished: " + result + ", purchase: " + purchase);

            // A failed result returns before any state, analytics or preference change.
            if (result.isFailure()) {
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            // Analytics label; it stays "error" when the bought SKU is not the premium one.
            String whichBought = "error";
            if (purchase.getSku().equals(SKU_PREMIUM)) {
                mIsPremium = true;
                whichBought = "pro";
            }

            // show gridview if set to premium
            if ( mIsPremium ) {
                // Premium unlocks everything: ads hide, and the grid is rebuilt without lock
                // badges. The image tapped before buying (currentPos in katNum) is then delivered
                // right away.
                mAdView.setVisibility(View.GONE);
                GridView gridview = (GridView) findViewById(R.id.gridview);
                gridview.setAdapter(new ImageAdapter(MainActivity.this, katAnz[katNum], imgNames[katNum], mIsPremium));

                if ( fromWA ) {

                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST);

                    } else {
                        setWP(imgNames[katNum]+"_"+currentPos);
                    }
                }
                // start singleView
                else {
                    Intent intent = new Intent(MainActivity.this, SingleView.class);
                    intent.putExtra(EXTRANAME, currentPos);
                    intent.putExtra(KATNAME, imgNames[katNum]);
                    intent.putExtra(KATNUM, katNum);
                    startActivity(intent);
                }
            }

            // Sent for every non-failed purchase that passes the payload check, including
            // non-premium SKUs.
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("bought")
                            .setLabel(whichBought)
                            .setValue(1)
                            .build()
            );

            // update isPremium in SharedPreferences
            someData = getSharedPreferences(filename, 0);
            // Persisted so that onCreate and onResume read the new state; commit writes
            // synchronously.
            editor = someData.edit();
            editor.putBoolean("isPremium", mIsPremium);
            editor.commit();
        }
    };
    /** check permission result */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only MY_PERMISSIONS_REQUEST is handled. A denial shows an error toast and leaves the
        // activity open.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //permission was granted, yay!
                    Log.i("log", "perm name: "+imgNames[katNum]
                            +", cur pos: " +currentPos);
                    // katNum and currentPos still hold the image chosen before the request, so the
                    // wallpaper is delivered now.
                    setWP(imgNames[katNum]+"_"+ currentPos);
                } else {
                    //permission denied :(
                    String errorStr = getResources().getString(R.string.setWpError);
                    Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    // checks the developer payload of a purchase; every purchase is accepted
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    // Listener when the user is known to be premium (or not...)
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Is the purchase a premium?
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            // Premium only if a purchase of SKU_PREMIUM exists and passes verifyDeveloperPayload.
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

            Log.d(LOG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

            // hide ads, show all wallpapers if premium
            if ( mIsPremium ) {
                // Only a premium answer touches the UI; a non-premium one leaves ads and badges as
                // they are.
                mAdView.setVisibility(View.GONE);
                GridView gridview = (GridView) findViewById(R.id.gridview);
                gridview.setAdapter(new ImageAdapter(MainActivity.this, katAnz[katNum],
                        imgNames[katNum], mIsPremium));
            }

            // update isPremium in SharedPreferences
            someData = getSharedPreferences(filename, 0);
            // The preference is written in both cases, so a missing purchase resets a previously
            // cached true to false.
            editor = someData.edit();
            editor.putBoolean("isPremium", mIsPremium);
            editor.commit();
        }
    };

}
