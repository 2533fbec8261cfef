package com.velrania.design.appp1;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import com.velrania.design.appp1.ads.AdConfig;

public class Gallery46090_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    // -----------------------------------------------------------------------------------------------------------------
    // FIELDS / DEFINES

    // Instantiate a ThemeHelper
    private static ThemeHelper themeHelper = new ThemeHelper();

    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int selectedIndex = -1;

    /**
     * Apply the index position passed in the intent.
     */
    private boolean applyIntentIndex = true;

    private int permissionRequestCode;

    private static final int WALLPAPER_PERMISSION_REQUEST_CODE = 2;

    /**
     * Fixed when the activity is constructed; it gates both menus and applyWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();

    private boolean shareEnabled = true;

    private boolean captionsEnabled = true;

    private final WallpaperChangedReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    private boolean wallpaperPending = false;

    /**
     * Keep track of the caption state across all views. Defaults to the {@link #captionsEnabled} setting.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Get the parent classnames, for all supported toolkits.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private AdHelper adHelper = null;

    // -----------------------------------------------------------------------------------------------------------------
    // OVERRIDES TO SUPPORT THEMEHELPER

    /**
     * Return a boolean indicating whether the parent activity is reachable, as decided by the ThemeHelper for the
     * "material" theme.
     */
    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    /**
     * Return whatever is returned by super(), except when it returns
     * DetailOverrides_UnpinnedWithBackgroundImage or DetailOverrides_UnpinnedNoImage, in which case return the
     * equivalent Pinned overrides style.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overrides = super.getDetailOverridesResId();
        // Unpinned detail styles map to their pinned counterparts; every other style passes
        // through unchanged.
        switch (overrides) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                overrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;
                
            case R.style.DetailOverrides_UnpinnedNoImage:
                overrides = R.style.DetailOverrides_PinnedNoImage;
                break;
        }

        return overrides;
    }

    /**
     * Return true: this is a detail activity.
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Returns the title of this activity as reported to analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery46090_activity_title);
    }

    /**
     * Returns the activity type reported to analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Return false: the custom window color is not handled here.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Return true: this activity shows a toolbar.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Sets the content view. Subclasses override this to call their own custom layout file.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // ACTIVITY METHODS

    /**
     * Called when the activity is starting.  This is where most initialization should go: calling setContentView(int) to
     * inflate the activity's UI, using findViewById(int) to programmatically interact with widgets in the UI, calling
     * managedQuery(android.net.Uri, String[], String, String[], String) to retrieve cursors for data being displayed,
     * etc.
     * 
     * You can call finish() from within this function, in which case onDestroy() will be immediately called without any of
     * the rest of the activity lifecycle (onStart(), onResume(), onPause(), etc) executing.
     * 
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     * Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).  Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Must be run first before doing anything else

        setToolbarTitle(R.string.Gallery46090_activity_title);

        // Safely read the captionsVisible state, from a) the saved instance state, b) the captionsEnabled setting.
        if (savedInstanceState != null) {
            // A bundle without the key counts as captions shown.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        
        adHelper = AdHelper.getInstance(this);

        IntentFilter wfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the life of the activity and unregistered in onDestroy; the two calls
        // must stay paired.
        registerReceiver(wallpaperReceiver, wfilter);

        // Instantiate the adapter and pager
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // 16dp converted to pixels for this screen. At a density of 2.0 this gives a 32px gap
        // between pages.
        pager.setPageMargin(pageMargin);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // Set the current item in the pager view to the index passed by the intent caller
        if (applyIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // -1 means no position was passed. The pager then stays on its default page.
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }            
        }

        // Load any ads for the activity.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Perform any final cleanup before an activity is destroyed.  This can happen either because the activity is
     * finishing (someone called finish() on it), or because the system is temporarily destroying this instance of the
     * activity to save space.  You can distinguish between these two scenarios with the isFinishing() method.
     * 
     * Note: do not count on this method being called as a place for saving data! For example, if an activity is editing
     * data in a content provider, those edits should be committed in either onPause() or onSaveInstanceState(Bundle),
     * not here. This method is usually implemented to free resources like threads that are associated with an activity,
     * so that a destroyed activity does not leave such things around while the rest of its application is still running.
     * There are situations where the system will simply kill the activity's hosting process without calling this method
     * (or any others) in it, so it should not be used to do things that are intended to remain around after the process
     * goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed so that the state can be restored in
     * onCreate(Bundle) or onRestoreInstanceState(Bundle) (the Bundle populated by this method will be passed to both).
     * 
     * This method is called before an activity may be killed so that when it comes back some time in the future it can
     * restore its state.  For example, if activity B is launched in front of activity A, and at some point activity A is
     * killed to reclaim resources, activity A will have a chance to save the current state of its user interface via
     * this method so that when the user returns to activity A, the state of the user interface can be restored via
     * onCreate(Bundle) or onRestoreInstanceState(Bundle) (the Bundle populated by this method will be passed to both).
     * 
     * Do not confuse this method with activity lifecycle callbacks such as onPause(), which is always called when an
     * activity is being placed in the background or on its way to destruction, or onStop() which is called before
     * destruction. One example of when onPause() and onStop() is called and not this method is when a user navigates
     * back from activity B to activity A: there is no need to call onSaveInstanceState(Bundle) on B because that
     * particular instance will never be restored, so the system avoids calling it. An example when onPause() is called
     * and not onSaveInstanceState(Bundle) is when activity B is launched in front of activity A: the system may avoid
     * calling onSaveInstanceState(Bundle) on activity A if it isn't killed during the lifetime of B since the state of
     * the user interface of A will stay intact.
     * 
     * The default implementation takes care of most of the UI per-instance state for you by calling
     * View.onSaveInstanceState() on each view in the hierarchy that has an id, and by saving the id of the currently
     * focused view (all of which is restored by the default implementation of onRestoreInstanceState(Bundle)).  If you
     * override this method to save additional information not captured by each individual view, you will likely want to
     * call through to the default implementation, otherwise be prepared to save all of the state of each view yourself.
     * 
     * If called, this method will occur before onStop().  There are no guarantees about whether it will occur before or
     * after onPause().
     * 
     * saved_instance_state - Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        if (b != null) {
            b.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * This method is called after onStart() when the activity is being re-initialized from a previously saved state,
     * given here in savedInstanceState.  Most implementations will simply use onCreate(Bundle) to restore their state,
     * but it is sometimes convenient to do it here after all of the initialization has been done or to allow subclasses
     * to decide whether to use your default implementation. The default implementation of this method performs a
     * restore of any view state that had previously been frozen by onSaveInstanceState(android.os.Bundle).
     * 
     * This method is called between onStart() and onPostCreate(Bundle).
     * 
     * savedInstanceState - the data most recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onRestoreInstanceState(Bundle b) {
        // Restored before super so captionsVisible is set before any views are restored. The key
        // "CaptionState" must match onSaveInstanceState and onCreate.
        if (b != null) {
            captionsVisible = b.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(b);
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called when the activity is going into the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called when the activity will start interacting with the user. At this point the activity is in the top of the
     * activity stack, with user input going to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called when the activity has detected the user's press of the back key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // CONTEXT MENU AND OPTIONS MENU

    /**
     * Returns the asset path for the viewer item with index == itemIndex.
     * 
     * itemIndex - Index of gallery item (0-based)
     * 
     * Returns the path as a String, or "" if there is no such item.
     */
    private String getPhotoAssetPath(int itemIndex) {
        String path = "";

        String[] photo_files_list = getResources().getStringArray(R.array.Gallery46090_photo_files);
        // Out-of-range indexes and empty entries give "", which every caller checks before using
        // the path.
        if (itemIndex >= 0 && itemIndex < photo_files_list.length && !"".equals(photo_files_list[itemIndex])) {
            path = "Gallery46090/gallery_391021_385992_46090/" + photo_files_list[itemIndex];                
        }

        return path;
    }

    /**
     * Helper function for onOptionsItemSelected and onContextItemSelected
     * 
     * Creates a chooser intent for sharing the photo.
     * 
     * itemIndex - Index of gallery item
     * 
     * Returns a shareIntent for onOptionsItemSelected or onContextItemSelected to start.
     */
    private Intent createShareIntent(int itemIndex) {
        Intent shareIntent = null;

        if (shareEnabled) {
            // Launch the appropriate share intent
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String path = getPhotoAssetPath(itemIndex);
                if (path != "") {
                    // The asset path is appended to the authority of the app's file asset
                    // provider, so the receiving app reads the photo through that provider.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, 
                        Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + path));
                } else {
                    shareIntent = null;
                }
            }

            // If shareIntent is null, then do not build a chooser
            if (shareIntent != null) {
                // Wrapped in a chooser so the user picks the target app every time.
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * 
     * item - The menu item that was selected.
     * 
     * Returns boolean - Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.captions:
            // The current page animates its change and all other live pages switch without
            // animation. Pages with no live fragment are skipped; they read captionsVisible when
            // they are next created.
            captionsVisible = !captionsVisible;
            int currentPagerPosition = pager.getCurrentItem();
            updateFragment(currentPagerPosition, captionsVisible, true /*animateTransition*/);
            // Now make sure to update all the other views too
            for (int i = 0; i < adapter.getCount(); i++) {
                Fragment fragment = null;
                WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                if (fragmentRef != null) {
                    fragment = fragmentRef.get();
                }
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                if (i != currentPagerPosition && photoFragment != null) {
                    photoFragment.setCaptionVisible(captionsVisible, false /*animateTransition*/);
                }
            }
            return true;

        case R.id.set_as_wallpaper:
            requestSetWallpaper();
            return true;

        case R.id.share:
            int itemIndex = pager.getCurrentItem();
            Intent shareIntent = createShareIntent(itemIndex);
            startActivity(shareIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the current photo as wallpaper, asking for the WRITE_EXTERNAL_STORAGE permission first when it is missing.
     */
    private void requestSetWallpaper() {
        final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        // The dialog listener reads this field when the button is clicked, so it must be set
        // before the dialog is shown. Both request paths send code 2, which
        // onRequestPermissionsResult matches.
        permissionRequestCode = WALLPAPER_PERMISSION_REQUEST_CODE;
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // The same listener serves every dialog button; only the positive button goes on
                // to request the permission.
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery46090_Content.this,
                                    new String[] { WRITE_EXTERNAL_STORAGE },
                                    permissionRequestCode);
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Gallery46090_Content.this)
                        .setMessage(message) // Set the description
                        .setPositiveButton(android.R.string.ok, buttonListener)
                        .setNegativeButton(android.R.string.cancel, buttonListener)
                        .create().show(); // Create the dialog and show it
            } else {
                ActivityCompat.requestPermissions(
                        Gallery46090_Content.this,
                        new String[] { WRITE_EXTERNAL_STORAGE },
                        WALLPAPER_PERMISSION_REQUEST_CODE);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Callback for the result from requesting permissions.
     * 
     * @param requestCode The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either
     * {@link PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case WALLPAPER_PERMISSION_REQUEST_CODE: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the page shown when the result arrives, which may differ from the page
                // shown when the request was made.
                applyWallpaper(pager.getCurrentItem());
            }
            return;
        }

        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        }
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items whose feature is turned off are removed after inflation, so the menu resource
            // can always list them.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the Share item to the action bar.
        if (shareEnabled) {
            // The share item is added in code rather than by the menu resource. Its id must match
            // the R.id.share case in onOptionsItemSelected.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the photo at itemIndex as wallpaper. Below API 9 (unless the chooser is preferred) the asset is streamed
     * straight into the WallpaperManager; otherwise the photo is copied to external storage and offered to a
     * "Set as" chooser, falling back to the WallpaperManager when no activity can handle it.
     */
    private void applyWallpaper(int itemIndex) {
        if (wallpaperEnabled) {
            // Before API 9, unless the chooser is preferred, the asset is streamed straight to the
            // WallpaperManager and no copy is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport2.prefersChooser()) {
                String path = getPhotoAssetPath(itemIndex);
                if (path != "") {
                    try {
                        // Set before setStream so the receiver, on the coming wallpaper-changed
                        // broadcast, knows this activity caused it. Reset on failure so a later
                        // change made elsewhere shows no toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            if (wallpaperEnabled) {
                String path = getPhotoAssetPath(itemIndex);

                if (path != "") {
                    // Each request copies the asset to a new file. uniqueFileUri keeps earlier
                    // copies, so repeated requests leave wallpaper.jpg, wallpaper1.jpg and so on.
                    Uri uri = getPhotoUri(itemIndex, true /*forWallpaper*/);

                    // Look up the copied image in the media store, or add it there.
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();
                    Cursor cursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { 
                                    MediaStore.Images.Media._ID },
                                    MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);

                    Uri result = null;
                    // An existing media row is reused. Otherwise a row is inserted, because the
                    // scan broadcast sent by getPhotoUri may not have finished yet. If neither a
                    // row nor the file exists, result stays null and nothing is shown.
                    if (cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                String.valueOf(imageId));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        result = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (result != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                        intent.setDataAndType(result, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // The receiving app gets the media content URI and needs these grants to
                        // read it.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Start a chooser for setting the wallpaper on the device.
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // This is needed when the chooser is started from a context that is not an
                        // activity; from here it makes the chosen activity start in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // Reached only when no activity can take the chooser. The direct
                            // setStream below mirrors the pre-API 9 branch, including the
                            // wallpaperPending handling.
                            if (WallpaperSupport2.hasFallback()) {
                                WallpaperSupport2.showFallback(this);
                            } else {
                                // No activity handles the chooser: set the wallpaper directly.
                                try {
                                    if (path != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(path);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                    // Ignored; the wallpaper is simply not set.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the photo asset to the public Pictures/Tattoo folder and returns the file URI of the copy.
     * 
     * itemIndex - Index of gallery item
     * forWallpaper - If true, the copy is named "wallpaper" (keeping the extension of the asset).
     * 
     * Returns the file URI of the copy, or null.
     */
    private Uri getPhotoUri(int itemIndex, boolean forWallpaper) {
        Uri fileUri = null;
        File destFile = null;

        String path = getPhotoAssetPath(itemIndex);
        if (path != "") {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // ext keeps the dot: "rose.png" gives ".png". For wallpaper the name becomes
                // "wallpaper" and the extension of the asset is kept, giving "wallpaper.png".
                String ext = filename.substring(filename.lastIndexOf("."));
                if (forWallpaper) {
                    String name = "wallpaper";
                    if (filename == null || "".equals(filename)) {
                        filename = name;
                        ext = ".jpg";
                    } else {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = name;
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    ext = ".jpg";
                }

                /*
                 * Copy image file to internal storage or sdcard. On Android 2.2 and later that is the
                 * Pictures subfolder of EXTERNAL_STORAGE.
                 */
                File folder = null;
                // FROYO is API 8, where getExternalStoragePublicDirectory first exists. Older
                // devices build the same Pictures/Tattoo path by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Tattoo");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Tattoo");
                }

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String dest = folder.getAbsolutePath();
                if (dest != null) {
                    dest = uniqueFileUri(dest, filename, ext);
                }

                if (dest != null) {
                    fileUri = Uri.parse(dest);
                    if (fileUri != null) {
                        destFile = new File(fileUri.getPath());
                    }
                }

                // If we determined the destination file to use, then go ahead and copy the file now.
                if (destFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        copyAssetToFile(afd, destFile);

                        // Send an Intent to trigger the Media Scanner and save the new image to Gallery
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        // A failed copy is deleted and the user told, and the file URI is still
                        // returned to the caller.
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Returns a file URI in the given folder for baseFileName + ext, adding a number to the name until no such file
     * exists.
     */
    private static String uniqueFileUri(String destinationFilePath, String baseFileName, String ext) {
        String fileName = baseFileName + ext;
        File dest = new File(destinationFilePath, fileName);
        int n = 0;
        while (dest.exists()) {
            fileName = baseFileName + (++n) + ext;
            dest = new File(destinationFilePath, fileName);
        }
        return "file://" + destinationFilePath + File.separator + fileName;
    }

    /**
     * This method copies a file from the assets directory to another file. If the destination file already exists then
     * it is overwritten.
     * 
     * assetFileDescriptor - The assets directory file to read from.
     * destinationFile - The destination file to write to.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile)
                throws IOException {
        // Copies in chunks of 8 KB. Each write passes only count bytes, so the last, partial chunk
        // is not padded.
        byte[] buffer = new byte[8192];

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int count = -1;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();              
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Called when the context menu is created; adds the wallpaper and share items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper); // context->Set as Wallpaper
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share); // context->Share
        }
    }

    /**
     * Called when a context menu item is clicked
     * 
     * item - the item to select
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context items are told apart by group id, since every item id is 0. Groups 1 and 3 must
        // match those added in onCreateContextMenu. Group 2 is consumed with no action.
        int itemIndex = pager.getCurrentItem();
        if (itemIndex != -1) {
            switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) { // context->Set as Wallpaper
                    requestSetWallpaper();
                }
                return true;

            case 2:
                return true;

            case 3:
                if (shareEnabled) { // context->Share
                    Intent shareIntent = createShareIntent(itemIndex);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------------
    // INNER CLASS

    /**
     * Shows a toast when the wallpaper this activity set has changed.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Shows at most one toast per wallpaper set by this activity. Changes made by other
            // apps arrive with the flag false and are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * Pages are held through weak references keyed by position. The state adapter can then drop
     * fragments that are off screen, and the caption toggle can still reach those that are alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
        
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Reads the resource array on each call, so the count always matches the array getItem
            // indexes.
            return getResources().getStringArray(R.array.Gallery46090_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment photoFragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] photo_files_list = res.getStringArray(R.array.Gallery46090_photo_files);
                String[] photo_titles = res.getStringArray(R.array.Gallery46090_photo_titles);
                String[] photo_captions = res.getStringArray(R.array.Gallery46090_photo_captions);


                if (photo_files_list != null && photo_titles != null && photo_captions != null) {
                    // Titles and captions are read at the same index as the file list. getCount
                    // uses the file list's length, so both other arrays need at least that many
                    // entries. The folder prefix must match the one in getPhotoAssetPath.
                    String assetPath = "Gallery46090/gallery_391021_385992_46090/" + photo_files_list[position];
                    String title = photo_titles[position];
                    String caption = photo_captions[position];
                    
                    // Pages created after a caption toggle pick up the current captionsVisible
                    // here, so the toggle loop only needs to reach live fragments.
                    photoFragment = PhotoViewerFragment.newInstance(
                            assetPath, title, caption, captionsVisible, adHelper);
                }
            }

            return photoFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            
            // Only the reference is cleared; the map entry stays. Readers must treat a cleared
            // reference (get() == null) the same as a missing one.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every item this adapter creates is a PhotoViewerFragment, so the cast holds. Any
            // older reference for the position is cleared before it is replaced.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }
    };

    // ---------------------------------------------------------------------------------------------
    // ViewPager.OnPageChangeListener METHODS

    // Called while the pager scrolls; updates the current and the next page.
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // The page at position and the one after it are both partly visible while scrolling. Both
        // are updated so a page sliding in already shows the current caption state.
        updateFragment(position, captionsVisible, false /*animateTransition*/);
        updateFragment(position + 1, captionsVisible, false /*animateTransition*/);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    // Called with the newly selected page.
    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;
        updateFragment(position, captionsVisible, false /*animateTransition*/);
    }
    
    /**
     * Looks up the page fragment through the adapter rather than creating one.
     * FragmentStatePagerAdapter hands back the fragment already attached at that position, and the
     * override here also refreshes the weak reference. The range check drops calls for positions
     * past either end. With 10 photos, a scroll on page 9 also asks for page 10, which is skipped.
     */
    private void updateFragment(int position, boolean captionsVisible, boolean animateTransition) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animateTransition);
            }
        }
    }
}
