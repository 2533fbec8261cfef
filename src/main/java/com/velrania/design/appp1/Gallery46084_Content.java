/*
 * Shows a swipeable gallery of bundled photo assets in a ViewPager and lets the user toggle
 * captions, share the current photo or set it as wallpaper. The adapter builds one viewer fragment
 * per entry in the photo file string array and keeps weak references by position, so the caption
 * toggle can reach pages already created. captionsVisible is the shared state: it is pushed into
 * fragments on scroll, selection and creation, and is saved and restored across recreation.
 * Wallpaper requests first check storage write permission, then copy the asset into a public
 * pictures folder, find or insert its MediaStore row and launch an attach-data chooser, with a
 * direct WallpaperManager write as fallback. A receiver registered in onCreate and unregistered in
 * onDestroy shows a toast when the system reports the wallpaper changed after a direct write.
 */
package com.velrania.design.appp1;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrania.design.appp1.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery46084_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable
     * delegates to it with the "material" theme name.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    private boolean scrollToIndexOnCreate = true;
    /**
     * Computed once per instance; when false the wallpaper menu item and context entry are left
     * out and applyWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
    private boolean shareEnabled = true;
    /**
     * Set to 2 just before each permission request in setAsWallpaper; onRequestPermissionsResult
     * handles exactly that code and passes any other to the superclass.
     */
    private int permissionRequestCode;
    /**
     * Also serves as the switch for the captions menu entry: when false the inflated item is
     * removed from the options menu.
     */
    private boolean captionsEnabledByDefault = true;
    /**
     * Final so the same instance is registered in onCreate and unregistered in onDestroy;
     * unregisterReceiver throws for an object that was never registered.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();
    /**
     * True only between a direct WallpaperManager write and the next wallpaper-changed broadcast,
     * so the success toast follows writes made here and not changes made through the chooser or by
     * other apps.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Starts from the default; onCreate and onRestoreInstanceState overwrite it from the saved
     * bundle when one exists.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private AdHelper adHelper = null;

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail overrides style for its pinned counterpart, with or without
        // background image; any other style id is returned as the superclass gave it.
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery46084_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery46084_activity_title);

        // Restore instance state
        if (savedInstanceState != null) {
            // A missing key defaults to true, so a bundle saved without the flag shows captions.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        // Kept so every page fragment built in getItem receives the same ad helper.
        adHelper = AdHelper.getInstance(this);

        // Registered before any wallpaper can be set from this screen, so the receiver is in place
        // to see the broadcast and clear wallpaperSetPending.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, intentFilter);

        // ViewPager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current density, e.g. 32 px at a density of 2.0, and
        // uses it as the gap between pages.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // The activity itself listens so scrolling and selection can push the caption flag into
        // fragments the pager creates later.
        pager.setOnPageChangeListener(this);

        // Always true here, so the launching intent's index_position extra, when present, picks
        // the opening page; -1 or a missing extra leaves the pager on page 0.
        if (scrollToIndexOnCreate) {
            int selectedIndex = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedIndex = extras.getInt("index_position", -1);
            }

            if (selectedIndex != -1) {
                // Passing false jumps straight to the page without animating through the pages in
                // between.
                pager.setCurrentItem(selectedIndex, false);
            }
        }

        // Show ads
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same load is repeated in onDelayedAdLoad, so the banner can appear either at
        // creation or later when the base class signals it.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onCreate; without it the receiver, an inner class, would
        // stay registered and keep a reference to the destroyed activity.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Show ads
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a drag both the page being left and the next one can be visible, so both get the
        // current caption state without animation; applyFragmentState ignores position + 1 when it
        // passes the last page.
        applyFragmentState(position, captionsVisible, false);
        applyFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears currentView before reapplying the caption setting to the page at position.
        pager.currentView = null;
        applyFragmentState(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Bounds-checks against the adapter count, so the last index plus one from onPageScrolled is
     * skipped. Going through instantiateItem returns the fragment for that position, creating it
     * if needed, and refreshes the adapter's weak reference for it.
     */
    private void applyFragmentState(final int position, boolean captionsVisible, boolean animate) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The captions and wallpaper items come from the inflated XML menu, so the flags
            // remove them rather than add them.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code rather than inflated, shown as an always-visible action with
            // a share icon.
            MenuItem mShareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (mShareItem != null) {
                mShareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (mShareItem != null) {
                    mShareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mShareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.captions:
                // The shared flag flips first so fragments created afterwards by getItem start in
                // the new state.
                captionsVisible = !captionsVisible;
                int selectedIndex = pager.getCurrentItem();
                // The current page animates the change; the loop below updates every other page
                // still reachable through a weak reference without animation, skipping positions
                // whose reference was cleared in destroyItem or whose fragment was collected.
                applyFragmentState(selectedIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment pageFragment = null;
                    WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentReference != null) {
                        pageFragment = fragmentReference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
                    if ((i != selectedIndex) && (fragment != null)) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // Shares the photo on the pager's current page through the chooser built by
                // createShareIntent.
                int curItem = pager.getCurrentItem();
                Intent shareIntent = createShareIntent(curItem);
                startActivity(shareIntent);
                return true;
            default:
        }

        return super.onOptionsItemSelected(item);
    }


    private void setAsWallpaper() {
        permissionRequestCode = 2;
        // Write access to shared storage is needed because applyWallpaper copies the asset into
        // the public pictures folder before offering it; when already granted the wallpaper flow
        // starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // When the system says a rationale should be shown, a dialog explains the request
                // and only its OK button makes the actual permission request; Cancel does nothing.
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery46084_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                dialogBuilder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener);
                android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
                dialog.show();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Gallery46084_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the pager's current page at the moment the result arrives.
                    applyWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default: {
                // Any request code other than 2 is passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Meaning is carried by the group id, 1 for wallpaper and 3 for share, while every
            // item id is 0; onContextItemSelected dispatches on getGroupId.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            // Group 2 is consumed without action; any group not listed goes to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setAsWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperSetPending flag; each
     * wallpaper-changed broadcast while the activity is registered arrives here.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // Toasts only for changes that follow a direct write from applyWallpaper, then resets
            // the flag so a later change from elsewhere stays silent.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Two routes: on Gingerbread and later, or when WallpaperSupport2.prefersChooser() is true,
     * the asset is copied to shared storage, located in MediaStore and handed to an attach-data
     * chooser; otherwise the asset stream is written directly through WallpaperManager.
     */
    private void applyWallpaper(int selectedIndex) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport2.prefersChooser())) {
                if (wallpaperEnabled) {
                    // An empty path means the index is out of range or its array entry is blank,
                    // and then nothing further happens.
                    String photoFileName = getPhotoAssetPath(selectedIndex);
                    if (photoFileName != "") {
                        // Copy the photo to the gallery
                        Uri wallpaperPhotoLocation = copyPhotoToGallery(selectedIndex, wallpaperEnabled);

                        // Get the internal ID of the wallpaper photo in Android's MediaStore
                        Uri photoUri = null;
                        if (wallpaperPhotoLocation != null) {
                            File destFile = new File(wallpaperPhotoLocation.getPath());
                            String filePath = destFile.getAbsolutePath();
                            ContentResolver cr = getContentResolver();

                            long id = 0;
                            // Looks the copy up by absolute path in the DATA column; the media
                            // scan sent after copying may not have finished, so when no row exists
                            // but the file does, a row holding just the path is inserted.
                            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.Media._ID},
                                    MediaStore.Images.Media.DATA + "=? ",
                                    new String[]{filePath},
                                    null);
                            // moveToFirst is false for an empty result; a found row gives the
                            // media base Uri with the id appended, e.g. /42 for id 42.
                            if (cur != null && cur.moveToFirst()) {
                                int idColumnIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
                                id = cur.getInt(idColumnIndex);
                                photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            } else if (destFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                            if (cur != null) {
                                // Closed on both branches, after the id has been read.
                                cur.close();
                            }
                        }


                        // With no MediaStore Uri neither the chooser nor any fallback runs.
                        if (photoUri != null) {
                            // Start the Activity chooser to set the wallpaper
                            Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                            i.setDataAndType(photoUri, "image/*");
                            i.putExtra("mimeType", "image/*");
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chosen app in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // Fall back to the wallpaper chooser activity when it is available
                                if (WallpaperSupport2.hasFallback()) {
                                    WallpaperSupport2.showFallback(this);
                                } else {
                                    // Otherwise set the wallpaper straight from the asset
                                    try {
                                        if (photoFileName != "") {
                                            // Set before the write so the broadcast triggered by
                                            // setStream finds it and shows the success toast.
                                            wallpaperSetPending = true;

                                            AssetManager am = getResources().getAssets();
                                            InputStream bitmapStream = am.open(photoFileName);

                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            try {
                                                wm.setStream(bitmapStream);
                                            } finally {
                                                // Closed in finally whether setStream succeeds or
                                                // throws.
                                                bitmapStream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException ioe) {
                                        // Cleared on failure so no success toast follows a later
                                        // unrelated wallpaper change.
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older devices: no chooser UI, set the wallpaper directly
                try {
                    // Same direct write as the fallback above: flag set first, stream closed in
                    // finally, flag cleared and a failure toast on IOException.
                    String photoFileName = getPhotoAssetPath(selectedIndex);
                    if (photoFileName != "") {
                        wallpaperSetPending = true;

                        AssetManager am = getResources().getAssets();
                        InputStream bitmapStream = am.open(photoFileName);

                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(bitmapStream);
                        } finally {
                            bitmapStream.close();
                        }

                        getActivityTitleForAnalytics();
                    }

                } catch (IOException ioe) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private Uri copyPhotoToGallery(int selectedIndex, boolean wallpaperEnabled) {
        Uri destinationUri = null;
        String assetPath = getPhotoAssetPath(selectedIndex);
        if (assetPath != "") {
            Uri sourceUri = Uri.parse(assetPath);
            if (sourceUri != null) {
                String fileName = "image";
                String fileExtension = ".jpg";
                String lastPathSegment = sourceUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "photo.png" gives ".png".
                fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));

                // With wallpaperEnabled true, as applyWallpaper calls it, the base name is
                // "wallpaper"; otherwise the asset's own last segment is used.
                if (wallpaperEnabled) {
                    fileName = "wallpaper";
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment))) {
                        fileName = "wallpaper";
                        fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    }
                } else if ((lastPathSegment != null) && (!"".equals(lastPathSegment))) {
                    fileName = lastPathSegment;
                }

                // Get a directory on the SD card
                File sdCardDir = null;
                // getExternalStoragePublicDirectory exists from Froyo on; older versions build the
                // same Pictures/Tattoo path by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    sdCardDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
                } else {
                    sdCardDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
                }

                // Creates the folder and any missing parents on first use.
                if (!sdCardDir.exists()) {
                    sdCardDir.mkdirs();
                }

                // Increment the file name suffix as needed for uniqueness
                String uniqueFilePath = sdCardDir.getAbsolutePath();
                if (uniqueFilePath != null) {
                    uniqueFilePath = uniqueFilePath(uniqueFilePath, fileName, fileExtension);
                }

                File destFile = null;
                if (uniqueFilePath != null) {
                    destinationUri = Uri.parse(uniqueFilePath);
                    if (destinationUri != null) {
                        destFile = new File(destinationUri.getPath());
                    }
                }

                if (destFile != null) {
                    try {
                        AssetManager am = getResources().getAssets();
                        copyAssetToFile(am.openFd(assetPath), destFile);

                        // Trigger media scan broadcast
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        // On copy failure the partial file is deleted and a failure toast shown,
                        // while destinationUri keeps its value.
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return destinationUri;
    }

    private static String uniqueFilePath(String directory, String baseFileName, String fileExtension) {
        int fileSuffix = 0;
        String newDestFileName = null;
        File destFile = null;

        newDestFileName = baseFileName;
        newDestFileName += fileExtension;
        destFile = new File(directory, newDestFileName);

        while (destFile.exists()) {
            fileSuffix++;
            newDestFileName = baseFileName;
            newDestFileName += fileSuffix;
            newDestFileName += fileExtension;

            destFile = new File(directory, newDestFileName);
        }

        return "file://" + directory + File.separator + newDestFileName;
    }

    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;

        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];

            int n = 0;

            bin = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bout = new BufferedOutputStream(new FileOutputStream(file));

            while ((n = bin.read(buffer)) != -1) {
                bout.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Closing the buffered output flushes its tail to the file; an IOException while
            // closing is printed and rethrown to the caller.
            try {
                if (bin != null) {
                    bin.close();
                }

                if (bout != null) {
                    bout.close();
                }
            } catch (IOException exc) {
                exc.printStackTrace();
                throw exc;
            }
        }
    }

    /**
     * Builds an ACTION_SEND chooser whose stream extra is a content Uri made of the
     * FileAssetProvider authority followed by the asset path. Returns null when sharing is off or
     * the index has no asset.
     */
    private Intent createShareIntent(int selectedIndex) {
        Intent shareIntent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                // The type is fixed to JPEG whatever the asset's extension.
                shareIntent.setType("image/jpeg");
                String photoFileName = getPhotoAssetPath(selectedIndex);
                if (photoFileName != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + photoFileName));
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (bundle != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            bundle.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, which has already read the same key from the same bundle.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps a page index to its asset path by prefixing the gallery folder to the photo file array
     * entry; returns an empty string for an out-of-range index or a blank entry, which callers
     * treat as no photo.
     */
    private String getPhotoAssetPath(int selectedIndex) {
        String photoFileName = "";

        Resources res = getResources();
        String[] fileArray = res.getStringArray(R.array.Gallery46084_photo_files);
        if ((selectedIndex >= 0) && (selectedIndex < fileArray.length)) {
            if (!"".equals(fileArray[selectedIndex])) {
                photoFileName = "Gallery46084/gallery_391021_385992_46084/" + fileArray[selectedIndex];
            }
        }

        return photoFileName;
    }

    /**
     * FragmentStatePagerAdapter may destroy and later recreate page fragments, so this adapter
     * keeps one weak reference per position for the captions toggle; references are cleared when a
     * page is destroyed and replaced when it is instantiated.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions; weak values do not keep destroyed fragments alive.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Page count is the photo file array length; getItem indexes the title and caption
            // arrays by the same position, so they need at least as many entries.
            return getResources().getStringArray(R.array.Gallery46084_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            String filePathString = null;
            String titleString = null;
            String captionString = null;
            Resources res = getResources();
            if (res != null) {
                String[] fileArray = res.getStringArray(R.array.Gallery46084_photo_files);
                String[] titleArray = res.getStringArray(R.array.Gallery46084_photo_titles);
                String[] captionArray = res.getStringArray(R.array.Gallery46084_photo_captions);
                if ((fileArray != null) && (titleArray != null) && (captionArray != null)) {
                    // Unlike getPhotoAssetPath there is no range or blank check here; the pager
                    // asks only for positions below getCount.
                    filePathString = "Gallery46084/gallery_391021_385992_46084/" + fileArray[position];
                    titleString = titleArray[position];
                    captionString = captionArray[position];
                } else {
                    return null;
                }
            } else {
                return null;
            }

            // New fragments take the current captionsVisible, so pages created after a toggle
            // start in the right state.
            return PhotoViewerFragment.newInstance(filePathString, titleString, captionString, captionsVisible, adHelper);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the stored reference after the base class removes the fragment, so the
            // captions loop finds null for this position.
            WeakReference<Fragment> oldFragmentReference = fragmentRefs.get(position);
            if (oldFragmentReference != null) {
                oldFragmentReference.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds or restored for this position,
            // or calls getItem; either way the map is pointed at the fragment now in use.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> oldFragmentReference = fragmentRefs.get(position);
                if (oldFragmentReference != null) {
                    oldFragmentReference.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }
}
