/*
 * Shows a swipeable pager of photos bundled as app assets, with toggleable captions, a share
 * action and a set-as-wallpaper action. onCreate builds a PhotoPagerAdapter whose page count and
 * page contents come from string-array resources of file names, titles and captions. The adapter
 * keeps weak references to the fragments it instantiates so the caption toggle can reach every
 * live page. Setting a wallpaper checks the external-storage write permission, copies the asset
 * into a public pictures folder, registers it with the media store and offers an
 * ACTION_ATTACH_DATA chooser, falling back to writing the asset stream through WallpaperManager.
 * The captionsVisible flag is shared by the menu, page-change callbacks, fragment creation and
 * saved instance state.
 */
package com.velrania.design.appp1;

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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velrania.design.appp1.ads.AdConfig;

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

/**
 * Implements OnPageChangeListener so the pager reports scrolls and selections back to this
 * activity, which then pushes the current caption state onto the affected pages.
 */
public class Gallery46087_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper is shared by every instance of this activity; here it is used only by
     * isParentReachable with the "material" key.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private boolean restorePosition = true; // Modify this to ignore the position passed in the launching intent
    /**
     * Evaluated once per instance from WallpaperSupport.isUnsupported(). It decides whether the
     * options menu keeps its wallpaper item, whether the context menu offers one, and whether
     * setWallpaper does anything.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
    private boolean shareEnabled = true; // Modify this to disable the sharing feature
    private boolean captionsEnabledByDefault = true; // Modify this to hide captions by default

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this activity
     * exists.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager write, and cleared either by the receiver
     * once the change broadcast arrives or by the IOException handler when the write fails.
     */
    private boolean wallpaperPending = false;
    /**
     * This initial value is replaced in onCreate, either by the saved "CaptionState" or again by
     * captionsEnabledByDefault.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private AdHelper adHelper = null;
    /**
     * Set to 2 in setAsWallpaper before the rationale dialog can use it, which matches the only
     * request code that onRequestPermissionsResult handles itself.
     */
    private int permissionRequestCode;

    /**
     * An inner, non-static class, so it reads and clears the activity's wallpaperPending flag. A
     * wallpaper-changed broadcast gives a toast only while a direct write is pending, and only
     * once per write; other wallpaper changes pass silently.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // No implementation required here
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts, with and without a
     * background image, so this screen always gets the pinned variant; any other style id from the
     * superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int r = super.getDetailOverridesResId();
        if (r == R.style.DetailOverrides_UnpinnedWithBackgroundImage) { return R.style.DetailOverrides_PinnedWithBackgroundImage; }
        if (r == R.style.DetailOverrides_UnpinnedNoImage) { return R.style.DetailOverrides_PinnedNoImage; }
        return r;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery46087_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show content title in toolbar title
        setToolbarTitle(R.string.Gallery46087_activity_title);

        // The saved flag wins over the default; a bundle without the "CaptionState" key yields
        // true.
        if (savedInstanceState != null) {
            // Restore caption visibility state
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        adHelper = AdHelper.getInstance(this);

        // The receiver must be registered before any wallpaper write can happen, since the success
        // toast depends on it; onDestroy unregisters it.
        IntentFilter f = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, f);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // Converts a 16dp gap between pages into pixels for the current screen. For example, at a
        // display density of 2.0 this gives 32 px, and the cast drops any fraction.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(pagerAdapter);
        // Set after the adapter so the scroll and selection callbacks below always find
        // pagerAdapter ready for refreshFragment.
        viewPager.setOnPageChangeListener(this);

        // The launching intent may carry "index_position". A missing extras bundle or a missing
        // key both give the -1 sentinel, which leaves the pager on its first page. smoothScroll
        // false jumps straight to the page without an animation.
        if (restorePosition) {
            // Get index for selected picture
            Bundle extras = getIntent().getExtras();
            int photoIndex = -1;
            if (extras != null) { photoIndex = extras.getInt("index_position", -1); }
            if (photoIndex != -1) { viewPager.setCurrentItem(photoIndex, false); }
        }

        // Also called from onDelayedAdLoad, so the same ad slot can be loaded again later.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads into the same contentAdLayout with the same AdConfig.CONTENT as onCreate.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    private Intent createShareIntent(int photoIndex) {
        if (shareEnabled) {
            Intent i = null;

            if (shareEnabled) {
                i = new Intent(Intent.ACTION_SEND);
                i.setType("image/jpeg");

                String assetPath = getPhotoAssetPath(photoIndex);
                // getPhotoAssetPath signals a missing file with an empty string; in that case no
                // intent is built and the method falls through to return null.
                if (assetPath != "") {
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + assetPath));
                } else {
                    i = null;
                }
            }

            if (i != null) {
                return Intent.createChooser(i, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Builds the asset-relative path under the gallery folder for a pager position. An index below
     * 0, an index equal to or above the array length, or an empty file entry all give an empty
     * string. For example, with three files, index 3 returns "".
     */
    private String getPhotoAssetPath(int photoIndex) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery46087_photo_files);
        if (photoIndex >= 0 && photoIndex < photoFiles.length && !"".equals(photoFiles[photoIndex])) {
            return "Gallery46087/gallery_391021_385992_46087/" + photoFiles[photoIndex];
        }
        return "";
    }

    /**
     * Goes through instantiateItem so the adapter hands back the fragment it holds for that
     * position, or builds one from getItem, and the override records it in fragmentRefs. Indices
     * outside 0..count-1, such as i + 1 on the last page, are ignored.
     */
    private void refreshFragment(int fragmentIndex, boolean captionsVisible, boolean triggerAnimation) {

        if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, fragmentIndex);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, triggerAnimation);
            }
        }
    }

    /**
     * While dragging, the page at position i and the one after it can both be on screen, so both
     * get the current caption state without animation. For example, swiping from page 3 toward
     * page 4 reports i = 3 and refreshes pages 3 and 4.
     */
    @Override
    public final void onPageScrolled(int i, float v, int offsetPixels) {
        // Refresh the current and the next fragment
        refreshFragment(i, captionsVisible, false);
        refreshFragment(i + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int i) {
        // Refresh the current fragment
        this.viewPager.currentView = null;
        // The newly selected page gets the caption state without animation; only the menu toggle
        // animates.
        refreshFragment(i, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The default flag also decides whether the caption toggle exists at all: when
            // captions start hidden, the menu item to show them is removed.
            if (!captionsEnabledByDefault) { menu.removeItem(R.id.captions); }
            if (!wallpaperEnabled) { menu.removeItem(R.id.set_as_wallpaper); }
        }

        if (shareEnabled) {
            // The share item is added in code, not inflated, and uses the R.id.share id that
            // onOptionsItemSelected switches on.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int selectedIndex = -1;

        switch (item.getItemId()) {
            case R.id.captions:
                int i;
                // The shared flag is flipped first so refreshFragment, the loop below and any
                // fragment that getItem creates later all see the new state.
                captionsVisible = !captionsVisible;

                selectedIndex = viewPager.getCurrentItem();

                // Request selected fragment to refresh layout and animate view properly
                refreshFragment(selectedIndex, captionsVisible, true);

                // Walks every position, but only live pages are touched. Positions never
                // instantiated have no entry, and pages removed by destroyItem keep a cleared
                // reference that returns null. The selected page is skipped because it was already
                // refreshed with animation above.
                for (i = 0; i < pagerAdapter.getCount(); i++) {

                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;

                    // Do not refresh the selected fragment, only the other cached ones
                    // Other fragments should not be animated
                    if (i != selectedIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                break;
            case R.id.share:
                // Shares the page currently shown by the pager.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Has three outcomes. If the permission is already granted, the wallpaper is set at once. If
     * the system asks for a rationale, a dialog explains why before the request. Otherwise the
     * permission is requested directly. Either request returns through onRequestPermissionsResult
     * with code 2.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;
        // Any result other than PERMISSION_GRANTED means the storage permission is not held yet.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String strText = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel is routed to the same listener but falls through here, so it only
                        // dismisses the dialog and nothing is requested.
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery46087_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                        }
                    }
                };

                AlertDialog.Builder b = new AlertDialog.Builder(this)
                        .setMessage(strText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                b.create().show();
            } else {
                // Request the permission directly
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            // Permission is granted
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array, or a result other than granted, is treated as a denial;
                // nothing is shown and no wallpaper is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    setWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                // Request codes other than 2 are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Context items are told apart by group id (1 for wallpaper, 3 for share) while all
            // use item id 0, which is why onContextItemSelected switches on getGroupId.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        int currentItem = viewPager.getCurrentItem();

        // Both actions act on the pager's current page; a current item of -1 sends the selection
        // to the superclass instead.
        if (currentItem != -1) {
            switch (item.getGroupId()) {

                case 1:
                    if (wallpaperEnabled) {
                        setAsWallpaper();
                    }
                    break;

                // Group 2 is accepted and consumed but does nothing, since no item is added with
                // that group.
                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        // Unlike the options menu path, a null share intent is checked here before
                        // starting an activity.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Takes the chooser path on GINGERBREAD and later, or whenever
     * WallpaperSupport2.prefersChooser() is true; otherwise the asset stream is written straight
     * to WallpaperManager.
     */
    private void setWallpaper(int photoIndex) {

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport2.prefersChooser()) {
                if (wallpaperEnabled) {

                    String wallpaperAssetPath = getPhotoAssetPath(photoIndex);

                    if (wallpaperAssetPath != "") {
                        Uri wallpaperFileUri = createPhotoUri(photoIndex, true);

                        boolean tryOldWallpaperFallback = false;

                        if (wallpaperFileUri != null) {

                            File f = new File(wallpaperFileUri.getPath());
                            String picturePath = f.getAbsolutePath();

                            ContentResolver cr = getContentResolver();
                            // Looks for an existing media-store row whose DATA column equals the
                            // copied file's absolute path. If one exists, its _ID is appended to
                            // the images URI; for example, id 42 gives EXTERNAL_CONTENT_URI
                            // followed by "/42".
                            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { picturePath }, null);
                            Uri uri = null;

                            if (cursor != null && cursor.moveToFirst()) {
                                int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
                            } else if (f.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, picturePath);
                                uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }

                            if (uri != null) {
                                // ACTION_ATTACH_DATA lets the user pick an app that takes the
                                // image, for example as a wallpaper. The read and write grants let
                                // that app open the media-store URI.
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.setDataAndType(uri, "image/*");
                                intent.putExtra("mimeType", "image/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                getActivityTitleForAnalytics();

                                try {
                                    startActivity(chooserIntent);
                                } catch (ActivityNotFoundException e) {
                                    // If no app can handle the chooser, WallpaperSupport2 supplies
                                    // an alternative when it has one; only otherwise does the code
                                    // fall back to a direct stream write.
                                    if (WallpaperSupport2.hasFallback()) {
                                        WallpaperSupport2.showFallback(this);
                                    } else {
                                        tryOldWallpaperFallback = true;
                                    }
                                }
                            }
                        }

                        // Fallback onto old way of setting wallpaper
                        if (tryOldWallpaperFallback) {
                            try {
                                if (wallpaperAssetPath != "") {
                                    try {
                                        // Set before the write so that the wallpaper-changed
                                        // broadcast, which may arrive during or after setStream,
                                        // finds the flag set and shows the success toast.
                                        wallpaperPending = true;
                                        InputStream wallpaperIS = getResources().getAssets().open(wallpaperAssetPath);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try {
                                            wm.setStream(wallpaperIS);
                                        } finally {
                                            // Closing in finally releases the asset stream even if
                                            // setStream throws.
                                            wallpaperIS.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        // A failed open or write clears the flag so a later
                                        // unrelated wallpaper change does not show a success
                                        // toast, then tells the user it failed.
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                                // Ignored
                            }
                        }
                    }
                }
            } else {
                /**
                 * API level < 9 so use classical approach to set wallpapers
                 */
                String wallpaperAssetPath = getPhotoAssetPath(photoIndex);

                // Same direct write as the fallback above: the flag is set first, the stream is
                // closed in finally, and an IOException clears the flag and shows a failure toast.
                if (wallpaperAssetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream wallpaperIS = getResources().getAssets().open(wallpaperAssetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(wallpaperIS);
                        } finally {
                            wallpaperIS.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Derives the target name from the asset's last path segment. For a wallpaper the base name
     * becomes "wallpaper" and the extension is kept, so "photo.jpg" gives "wallpaper.jpg", or
     * "wallpaper1.jpg" if that file already exists. The asset is then copied to that file and the
     * media scanner is told about it.
     */
    private Uri createPhotoUri(int photoIndex, boolean isWallpaper) {
        String sourcePath = getPhotoAssetPath(photoIndex);
        File photoFile = null;

        if (sourcePath != "") {
            Uri sourceUri = Uri.parse(sourcePath);

            if (sourceUri != null) {
                String fileName = sourceUri.getLastPathSegment();
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File albumsDir;
                // Uses the public pictures directory from FROYO on, and builds the same Pictures
                // path by hand on older versions; missing directories are created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    albumsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
                } else {
                    albumsDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
                }

                if (!albumsDir.exists()) {
                    albumsDir.mkdirs();
                }

                String filePath = albumsDir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, fileName, fileExt);
                }

                Uri destinationUri = null;
                if (filePath != null) {
                    destinationUri = Uri.parse(filePath);

                    if (destinationUri != null) {
                        photoFile = new File(destinationUri.getPath());
                    }
                }

                if (photoFile != null) {
                    // Copy photo to external storage
                    AssetFileDescriptor src = null;
                    try {
                        src = getResources().getAssets().openFd(sourcePath);
                        copyAssetToFile(src, photoFile);

                        // Asks the media scanner to index the new file, so it can show up in
                        // gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy removes any partly written file. destinationUri is still
                        // returned, and setWallpaper's exists() check on that path usually stops
                        // it there.
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return destinationUri;
            }
        }

        return null;
    }

    private static String uniqueFilePath(String directory, String fileName, String fileExt) {
        String newName = fileName + fileExt;
        File outputFile = new File(directory, newName);
        int i = 0;
        while (outputFile.exists()) {
            i++;
            newName = fileName + i + fileExt;
            outputFile = new File(directory, newName);
        }
        return "file://" + directory + File.separator + newName;
    }

    /**
     * Copies the asset through buffered streams in 8 KB chunks until read returns -1. Closing the
     * buffered output stream flushes the last partial buffer to the file. IOExceptions are printed
     * and rethrown, so createPhotoUri's cleanup still runs.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        byte[] buffer = new byte[8192];
        try {
            is = new BufferedInputStream(src.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dst));

            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * An inner class, so it reads this activity's resources, captionsVisible and adHelper when
     * creating pages. FragmentStatePagerAdapter may destroy off-screen fragments and keep only
     * their saved state, which is why fragmentRefs holds weak references.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by pager position. Entries are never removed, only replaced or cleared, so a
         * lookup can return a reference whose fragment is already gone.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the number of file entries; the title and caption arrays are
            // indexed up to this count in getItem.
            return getResources().getStringArray(R.array.Gallery46087_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery46087_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery46087_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery46087_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // files, titles and captions are read at the same index, so the three arrays
                    // must have equal length and matching order. The caption state is taken at
                    // creation time, and later changes reach the fragment only through
                    // setCaptionVisible.
                    return PhotoViewerFragment.newInstance("Gallery46087/gallery_391021_385992_46087/" + files[i], titles[i], captions[i], captionsVisible, adHelper);
                }
            } 

            // Reached only when resources or one of the arrays is unavailable.
            return null;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // After the superclass removes the fragment, its weak reference is cleared so the
            // caption loop in onOptionsItemSelected skips that position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                Fragment fragment = ref.get();
                if (fragment != null) {
                    ref.clear();
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for this position, or one built
            // through getItem. Any older reference is cleared and replaced so fragmentRefs points
            // at the live instance.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    Fragment oldFragment = ref.get();
                    if (oldFragment != null) {
                        ref.clear();
                    }
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read.
        if (outState != null) { outState.putBoolean("CaptionState", captionsVisible); }
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        // A missing key defaults to true, as in onCreate. The flag is set before calling the
        // superclass.
        if (savedInstanceState != null) { captionsVisible = savedInstanceState.getBoolean("CaptionState", true); }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No implementation required here
    }

    @Override
    protected void onStop () {
        super.onStop();
        // No implementation required here
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No implementation required here
    }

    @Override
    protected void onResume () {
        super.onResume();
        // No implementation required here
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No implementation required here
    }
}
