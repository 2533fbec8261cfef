/*
 * Shows a swipeable photo gallery whose images are app assets listed in string-array resources,
 * with optional captions, sharing, setting an image as wallpaper, and an ad slot. onCreate builds
 * a PhotoPagerAdapter that makes one PhotoViewerFragment per entry in the file array, routes page
 * changes back to this activity, and jumps to an index passed in the launching intent. The
 * captionsVisible flag is shared state: it survives recreation through the saved bundle and is
 * pushed into fragments as pages scroll or the menu toggles it. Setting a wallpaper first copies
 * the asset into public Pictures storage and registers it with the media store, then offers a "set
 * as" chooser; if no handler exists it writes the asset stream to WallpaperManager, and a receiver
 * registered in onCreate reports success only while wallpaperPending is set.
 */
package com.velrania.design.appp1;

import android.Manifest;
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
import android.view.MenuInflater;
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

/**
 * Detail screen for one gallery; it listens to its own pager's page changes so caption state can
 * follow the visible pages.
 */
public class Gallery46080_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * A single static helper is shared by every instance of this activity.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts and passes any other
        // style id from the base class through unchanged.
        int resId = super.getDetailOverridesResId();
        switch (resId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;
            case R.style.DetailOverrides_UnpinnedNoImage:
                resId = R.style.DetailOverrides_PinnedNoImage;
                break;
        }
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery46080_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery46080_activity_title);

        // A restored bundle wins, defaulting to true if the key is absent; a fresh start takes
        // captionsEnabledByDefault.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        adHelper = AdHelper.getInstance(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver outlives the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // Converts 16 dp to pixels using the display density, so at a density of 2.0 the gap
        // between pages is 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(pagerAdapter);
        // The listener is attached before the saved index is applied, so the jump below reaches
        // onPageSelected and the page gets the caption state.
        viewPager.setOnPageChangeListener(this);

        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            // -1 means no index was given; with no extras or no key the pager stays on its first
            // page.
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same ad slot is loaded again when the base class calls onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    /**
     * Returns null when sharing is off or the position has no file; otherwise an ACTION_SEND JPEG
     * intent whose stream URI is the app's asset provider authority followed by the asset path,
     * wrapped in a chooser titled from resources.
     */
    private Intent createShareIntent(int position) {
        if (!canShare) return null;
        Intent shareIntent = null;
        if (canShare) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String path = getPhotoPath(position);
            if (path != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + path));
            } else {
                shareIntent = null;
            }
        }

        if (shareIntent != null) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Maps a pager position to an asset path, e.g. entry "a.jpg" at position 0 gives the gallery
     * folder plus "/a.jpg"; an out-of-range position or an empty entry yields "".
     */
    private String getPhotoPath(int position) {
        String path = "";
        String[] paths = getResources().getStringArray(R.array.Gallery46080_photo_files);

        if (position >= 0 && position < paths.length) {
            if (!"".equals(paths[position])) path = "Gallery46080/gallery_391021_385992_46080/" + paths[position];
        }
        return path;
    }

    /**
     * instantiateItem hands back the fragment already built for the position or creates one, so
     * the caption state always reaches a live fragment; positions outside 0..count-1 are ignored.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        PhotoViewerFragment fragment = null;
        if (position >= 0 && position < pagerAdapter.getCount()) {
            fragment =
                    (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While dragging, the page at position and the one to its right can both be on screen, so
        // both get the current state without animation; on the last page position + 1 equals the
        // count and is skipped by the bounds check.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.currentView = null;
        setFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflator = getMenuInflater();
        inflator.inflate(R.menu.photo_viewer_options_menu, menu);
        // The captions item is dropped when captions are not on by default, and the wallpaper item
        // when wallpaper setting is unsupported.
        if (menu != null) {
            if (!captionsEnabledByDefault) menu.removeItem(R.id.captions);
            if (!canSetWallpaper) menu.removeItem(R.id.set_as_wallpaper);
        }
        if (canShare) {
            // The share item is not in the menu resource; it is added here only when sharing is
            // allowed and is always shown on the toolbar.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
        boolean retValue;
        switch (item.getItemId()) {
            case R.id.captions:
                // The visible page animates the change; other fragments still held by the adapter
                // switch instantly, and fragments rebuilt later pick up the new flag because
                // getItem passes captionsVisible.
                captionsVisible = !captionsVisible;
                int pos = viewPager.getCurrentItem();
                setFragmentCaptions(pos, captionsVisible, true);
                for (int index = 0; index < pagerAdapter.getCount(); index++) {

                    Fragment fragment = null;
                    // A position may have no entry yet or a reference cleared by destroyItem, so a
                    // null fragment is skipped.
                    WeakReference<Fragment> refForPosition = pagerAdapter.fragmentRefs.get(index);
                    if (refForPosition != null) {
                        fragment = refForPosition.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (index != pos && photoFragment != null) {
                        photoFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                retValue = true;
                break;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                retValue = true;
                break;
            case R.id.share:
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    private void setAsWallpaper() {
        // Stored so the rationale dialog requests with the same code that
        // onRequestPermissionsResult checks for.
        permissionRequestCode = 2;
        // Three outcomes: already granted applies at once; denied with a rationale shows an
        // OK/Cancel dialog first; otherwise the permission is requested directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only OK leads to a request; Cancel dismisses without asking.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery46080_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };
                android.support.v7.app.AlertDialog dialog =
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener).create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty result array is treated as not granted; on a grant the page current at that
            // moment is used, which may differ from the page shown when the request was made.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);
        // Both entries use item id 0 and differ only by group (1 for wallpaper, 3 for share), so
        // onContextItemSelected dispatches on the group id.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            // Group 2 is consumed with no action; unknown groups fall through to the base class.
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) setAsWallpaper();
                    return true;
                case 2:
                    return true;
                case 3:
                    if (canShare) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) startActivity(shareIntent);
                    }
                    return true;
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    private void applyWallpaper(int position) {
        // Nothing happens when wallpaper setting is unsupported, whichever caller reached this
        // method.
        if (!canSetWallpaper) return;

        // On Gingerbread and later, or when WallpaperSupport2.prefersChooser() is true, the image
        // goes through a media-store URI and a "set as" chooser; otherwise the asset is streamed
        // straight to WallpaperManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport2.prefersChooser()) {

            if (canSetWallpaper) {

                String path = getPhotoPath(position);
                if (path != "") {
                    Uri imageUri = null;

                    imageUri = createImageUri(position, canSetWallpaper);
                    File imageFile = new File(imageUri.getPath());

                    Uri contentUri = null;
                    String imagePath = imageFile.getAbsolutePath();
                    // Looks up the file by its DATA path: an existing row is reused, else a new
                    // row is inserted for the file if it exists; if neither applies contentUri
                    // stays null and nothing is launched.
                    Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{imagePath}, null);
                    if (cur != null && cur.moveToFirst()) {
                        int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                        // For example, a row id of 57 gives the external images content URI with
                        // "/57" appended.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cur != null) cur.close();

                    if (contentUri != null) {
                        final String setAsMimeType = "image/*";
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, setAsMimeType);
                        intent.putExtra("mimeType", setAsMimeType);
                        // The grant flags let whichever app handles ATTACH_DATA open the content
                        // URI; the chooser is started as a new task.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException noSetAs) {
                            // Fallback order when no app can take the image: WallpaperSupport2's
                            // own fallback first, then writing the asset directly.
                            if (WallpaperSupport2.hasFallback()) {
                                WallpaperSupport2.showFallback(this);
                                return;
                            }

                            // No "set as" handler: set the wallpaper directly from the asset
                            try {
                                if (path != "") {
                                    try {
                                        // Set before setStream so the WALLPAPER_CHANGED broadcast
                                        // that follows shows the success toast; it is cleared
                                        // again if the asset cannot be read or written.
                                        wallpaperPending = true;
                                        InputStream imageStream = getResources().getAssets().open(path);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(imageStream);
                                        } finally {
                                            // The asset stream is closed in finally, even when
                                            // setStream throws.
                                            imageStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioEx) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } catch (NullPointerException ex) {
                                // ignored, the wallpaper is simply not set
                            }
                        }
                    }
                }
            }
        } else {
            // Same direct path as the fallback above: flag first, stream the asset, clear the flag
            // and toast on IOException.
            String path = getPhotoPath(position);
            if (path != "") {
                try {
                    wallpaperPending = true;
                    InputStream imageStream = getResources().getAssets().open(path);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(imageStream);
                    } finally {
                        imageStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException ioEx) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Takes the last path segment of the asset path as the name and keeps its extension; for a
     * wallpaper the base name becomes "wallpaper", e.g. "rose.jpg" gives prefix "wallpaper" and
     * type ".jpg", written as wallpaper.jpg or the next free numbered name.
     */
    private Uri createImageUri(int position, boolean wallpaper) {
        String path = getPhotoPath(position);
        if (path != "") {
            Uri selectedImageUri = Uri.parse(path);
            if (selectedImageUri != null) {
                String imageName = selectedImageUri.getLastPathSegment();
                String imageType = imageName.substring(imageName.lastIndexOf("."));
                String prefix = imageName;
                if (wallpaper) {
                    prefix = "wallpaper";
                    if (imageName != null && !"".equals(imageName)) {
                        imageType = imageName.substring(imageName.lastIndexOf("."));
                    } else {
                        imageType = ".jpg";
                    }
                } else if (imageName == null || "".equals(imageName)) {
                    prefix = "image";
                    imageType = ".jpg";
                }

                File targetDir = null;
                // On Froyo and later the public Pictures directory comes from the platform; before
                // that the same path is built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
                }
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }

                String parentDir = targetDir.getAbsolutePath();
                String filePath = null;
                if (parentDir != null) {
                    // uniqueFileName never returns an existing name, so each call writes a new
                    // copy rather than overwriting an earlier one.
                    filePath = uniqueFileName(parentDir, prefix, imageType);
                }

                Uri dstUri = null;
                if (filePath != null) {
                    dstUri = Uri.parse(filePath);
                }

                File targetFile = null;
                if (dstUri != null) {
                    targetFile = new File(dstUri.getPath());
                }
                if (targetFile != null) {
                    AssetFileDescriptor descriptor = null;
                    try {
                        descriptor = getResources().getAssets().openFd(path);
                        copyAssetToFile(descriptor, targetFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", dstUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        // A failed copy deletes the partial file and shows a toast but still
                        // returns the URI; the caller's media-store lookup then finds neither a
                        // row nor a file and launches nothing.
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return dstUri;
            }
        }

        return null;
    }

    private static String uniqueFileName(String parentDir, String prefix, String type) {
        String filename = prefix + type;
        File targetFile = new File(parentDir, filename);
        int index = 0;

        while (targetFile.exists()) {
            index++;
            filename = prefix + String.valueOf(index) + type;
            targetFile = new File(parentDir, filename);
        }

        return "file://" + parentDir + File.separator + filename;
    }

    /**
     * Copies in 8 KB chunks until read returns -1; errors are printed and rethrown so
     * createImageUri can delete the target and report failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            int readCount;

            while ((readCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Written under "CaptionState", the same key read in onCreate and
            // onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key with the same default of true as onCreate.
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

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    int lastPosition = -1;
    private boolean restoreIndexFromIntent = true;
    /**
     * Evaluated once when the activity object is constructed; it gates the menu items and
     * applyWallpaper.
     */
    private boolean canSetWallpaper = !WallpaperSupport.isUnsupported();
    /**
     * When false, no share entries are offered and createShareIntent returns null.
     */
    private boolean canShare = true;
    private boolean captionsEnabledByDefault = true;
    private int permissionRequestCode;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Only the direct WallpaperManager writes set this; the chooser path never does, so no success
     * toast follows a "set as" choice.
     */
    private boolean wallpaperPending = false;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * captionsEnabledByDefault is declared above, so its value of true is already set when this
     * initializer runs.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private AdHelper adHelper = null;

    /**
     * A state-saving pager adapter that destroys off-screen fragments; fragmentRefs keeps weak
     * handles to those still alive so the caption toggle can reach them.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            // The three arrays are read in parallel by position; titles and captions need at least
            // as many entries as files, since getCount uses only the file array's length.
            Resources resources = getResources();
            if (resources == null) return null;

            String[] files = resources.getStringArray(R.array.Gallery46080_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery46080_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery46080_photo_captions);

            if (files == null || titles == null || captions == null) return null;

            return
                    PhotoViewerFragment.newInstance("Gallery46080/gallery_391021_385992_46080/" +
                                    files[position], titles[position],
                            captions[position], captionsVisible, adHelper);
        }

        @Override
        public final int getCount() {
            // Re-read from resources on every call; it sets the bounds used by setFragmentCaptions
            // and the caption toggle loop.
            return getResources().getStringArray(R.array.Gallery46080_photo_files).length;
        }

        /**
         * Weak references so this map never keeps a destroyed fragment alive; keys are pager
         * positions.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays but its referent is cleared, so later lookups get null from
            // get() and skip the position.
            WeakReference<Fragment> refForPosition = fragmentRefs.get(position);
            if (refForPosition != null) {
                refForPosition.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for the position or builds one
            // through getItem; any older reference is cleared and replaced.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> refForPosition = fragmentRefs.get(position);
                if (refForPosition != null) {
                    refForPosition.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return fragment;
        }
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED for as long as the activity lives.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change this activity started through the direct path shows the toast; changes
            // made elsewhere, or through the chooser, pass silently.
            if (Gallery46080_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                Gallery46080_Content.this.wallpaperPending = false;
            }
        }
    }

}
