/*
 * Shows a swipeable gallery of photos bundled as app assets, with one page for each entry in the
 * photo file-name array and each page's title and caption taken from parallel arrays. One
 * caption-visibility flag is shared by all pages. It is pushed to visible pages while scrolling,
 * when a page is selected and when the captions menu item toggles it, and it is saved across
 * recreation. Sharing hands the current asset to other apps through a content URI. Setting a
 * wallpaper either streams the asset into WallpaperManager or copies it into the public Pictures
 * folder, registers it with the media store and offers a set-as chooser. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, confirms a wallpaper change only when this
 * activity started one.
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
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
 * Acts as its own pager listener, so scroll and selection events arrive directly in onPageScrolled
 * and onPageSelected below.
 */
public class Gallery46079_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int pendingIndex = -1;

    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean restoreIndexEnabled = true;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Computed once when the activity is constructed. When false, the wallpaper item is removed
     * from the options menu, left out of the context menu, and setWallpaperForPosition does
     * nothing.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
    private boolean shareEnabled = true;
    /**
     * When false, the captions item is removed from the options menu. It is also the starting
     * caption state when there is no saved state.
     */
    private boolean captionsDefault = true;
    /**
     * Set to 2 before storage permission is requested from the rationale dialog;
     * onRequestPermissionsResult matches that same literal 2.
     */
    private int permissionRequestCode;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Raised just before a wallpaper is applied through WallpaperManager, so that the next
     * ACTION_WALLPAPER_CHANGED broadcast shows a success message; cleared on failure or after that
     * message.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Current caption state shared by every page. Each fragment receives it when created, and
     * again on scroll, on selection and when the flag is toggled.
     */
    private boolean captionsVisible = captionsDefault;

    private AdHelper adHelper = null;

    private static ThemeHelper themeHelper = new ThemeHelper();

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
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

    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart, so this screen gets
     * a pinned variant whenever the base returns one of them; any other id passes through
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int id = super.getDetailOverridesResId();
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
            id = R.style.DetailOverrides_PinnedNoImage;
        }
        return id;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.velrania.design.appp1.R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.velrania.design.appp1.R.string.Gallery46079_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds photo pages on demand and keeps a weak reference to each page it has instantiated,
     * keyed by position. The captions toggle uses these to reach live fragments without keeping
     * discarded ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are cleared rather than removed, so a key may map to a reference whose get()
         * returns null.
         */
        Map<Integer, WeakReference<Fragment>> weakFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count equals the number of file names. The title and caption arrays are
            // read at the same positions, so each needs at least as many entries.
            return getResources().getStringArray(com.velrania.design.appp1.R.array.Gallery46079_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment f = null;
            Resources resources = getResources();
            if (null != resources) {
                String[] photoAssetFileNames = resources.getStringArray(com.velrania.design.appp1.R.array.Gallery46079_photo_files);
                String[] photoTitles = resources.getStringArray(com.velrania.design.appp1.R.array.Gallery46079_photo_titles);
                String[] photoCaptions = resources.getStringArray(com.velrania.design.appp1.R.array.Gallery46079_photo_captions);
                if (photoAssetFileNames != null && photoTitles != null && photoCaptions != null) {
                    // The asset path is the fixed gallery folder plus the file name, so a file
                    // name of a.jpg becomes Gallery46079/gallery_391021_385992_46079/a.jpg. The
                    // current caption flag and the shared ad helper go into the new fragment.
                    f = PhotoViewerFragment.newInstance("Gallery46079/gallery_391021_385992_46079/" + photoAssetFileNames[position], photoTitles[position], photoCaptions[position], captionsVisible, adHelper);
                }
            }
            // Null when resources or any of the three arrays are unavailable.
            return f;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the weak reference but leaves the map entry, so a later instantiateItem at
            // the same position replaces it.
            WeakReference<Fragment> wr = weakFragments.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The state adapter returns the fragment it already holds for the position, or creates
            // one through getItem. This lets updatePhotoFragment use the method to fetch the live
            // page. The cast assumes every page is a PhotoViewerFragment.
            Object obj = super.instantiateItem(container, position);
            if (null != obj) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> wr = weakFragments.get(position);
                if (wr != null) {
                    wr.clear();
                }
                // Any older reference for the position was cleared above; the map now points at
                // the fragment actually in use.
                wr = new WeakReference<Fragment>(frag);
                weakFragments.put(position, wr);
            }
            return obj;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(com.velrania.design.appp1.R.string.Gallery46079_activity_title);

        // A saved bundle restores the caption state, defaulting to visible if the key is absent; a
        // fresh start uses captionsDefault.
        if (null != savedInstanceState)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        else {
            captionsVisible = captionsDefault;
        }
        
        // The shared ad helper handed to each page
        adHelper = AdHelper.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity, so a wallpaper change that arrives while
        // the activity is stopped still clears wallpaperSetPending.
        this.registerReceiver(wallpaperChangeReceiver, filter);

        // Created only after adHelper is set, because getItem passes adHelper into each new page.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels for the current screen density; for
        // example, 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndexEnabled) {
            int index = -1;
            Bundle b = getIntent().getExtras();
            if (null != b) {
                // -1 means the extra is missing, and the pager is then left where it is. A present
                // index is used as given, with no range check here.
                index = b.getInt("index_position", -1);
            }
            if (index != -1) {
                // false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        // Hook up the content ad layout
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        // Runs the same content ad load as onCreate, into the same layout.
        super.onDelayedAdLoad();

        // Hook up the content ad layout
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Returns a chooser that wraps an ACTION_SEND intent whose stream is the asset at index,
     * exposed through the app's file asset provider authority. Returns null when sharing is off or
     * the index has no asset path.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            if (shareEnabled) {
                shareIntent.setType("image/jpeg");
                String assetFileName = getPhotoAssetPath(index);
                if (assetFileName != "") {
                    // The URI is the provider authority followed by the asset path from
                    // getPhotoAssetPath, for example
                    // .../FileAssetProvider/Gallery46079/gallery_391021_385992_46079/a.jpg.
                    Uri contentUri = Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + assetFileName);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null)
                shareIntent = Intent.createChooser(shareIntent, getString(com.velrania.design.appp1.R.string.share_using));
        }
        return shareIntent;
    }

    /**
     * Returns the gallery-folder path for a position, or the empty string when the index is
     * outside the array or its file-name entry is empty. Callers treat the empty string as meaning
     * no photo.
     */
    private String getPhotoAssetPath(int index) {
        String result = "";
        Resources resources = getResources();
        String[] photoAssetFileNames = resources.getStringArray(com.velrania.design.appp1.R.array.Gallery46079_photo_files);
        if (index >= 0 && index < photoAssetFileNames.length) {
            if (!"".equals(photoAssetFileNames[index])) {
                result += "Gallery46079/gallery_391021_385992_46079/";
                result += photoAssetFileNames[index];
            }
        }
        return result;
    }

    /**
     * Fetches or creates the page through instantiateItem, then applies the caption state.
     * Out-of-range positions are ignored, such as position + 1 while on the last page.
     * andSetNewState is passed through to the fragment unchanged.
     */
    private void updatePhotoFragment(int position, boolean showCaptions, boolean andSetNewState) {
        if (position >= 0 && position < (pagerAdapter.getCount())) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (frag != null)
                frag.setCaptionVisible(showCaptions, andSetNewState);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // During a drag, position is the left page and position + 1 the page sliding in from the
        // right, so both visible pages get the current caption state.
        updatePhotoFragment(position, captionsVisible, false);
        updatePhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Leave this callback empty
    }

    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;

        updatePhotoFragment(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The captions and wallpaper items come from the menu resource and are removed here when
        // their features are off.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (null != menu) {
            if (false == captionsDefault)
                menu.removeItem(R.id.captions);
            if (false == wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            // The share item is added in code with the R.id.share id, which onOptionsItemSelected
            // matches, and is always shown as a toolbar action with a share icon.
            MenuItem actionItem = menu.add(0, R.id.share, 0, com.velrania.design.appp1.R.string.options_menu_share);
            if (actionItem != null) {
                actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (actionItem != null) {
                actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                actionItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.captions:
                // Flips the shared flag. It is then applied to the current page with
                // andSetNewState true, and to every other page still reachable through its weak
                // reference with false.
                captionsVisible = !captionsVisible;
                int selectedIndex = pager.getCurrentItem();
                updatePhotoFragment(selectedIndex, captionsVisible, true);

                // Only pages whose weak reference is still set are updated; pages created later
                // pick up the new flag from getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> wr = pagerAdapter.weakFragments.get(i);
                    if (wr != null) {
                        fragment = wr.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != selectedIndex) {
                        if (frag != null) {
                            frag.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copying the wallpaper into public Pictures needs WRITE_EXTERNAL_STORAGE. If it is already
     * granted, the current page is set at once. Otherwise the permission is requested, after an
     * explanation dialog when the system says one should be shown, and onRequestPermissionsResult
     * finishes the job.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(com.velrania.design.appp1.R.string.file_save_permission_request);
                DialogInterface.OnClickListener proceedContinueListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener; only the positive button goes
                        // on to request the permission.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery46079_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, proceedContinueListener)
                        .setNegativeButton(android.R.string.cancel, proceedContinueListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaperForPosition(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Code 2 is the one used by setAsWallpaper; any other code goes to the base class. The
        // page used is whichever one is current when the result arrives.
        if (requestCode == 2) {
            // An empty results array means the request was interrupted. Only a grant proceeds; a
            // denial does nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperForPosition(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids, not item ids, tell the entries apart: 1 for wallpaper and 3 for share.
        // onContextItemSelected switches on the group.
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedIndex = -1;
        selectedIndex = pager.getCurrentItem();

        if (selectedIndex == -1)
            return super.onContextItemSelected(item);

        // Group 2 is consumed without action; unknown groups go to the base class.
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
                    Intent shareIntent = createShareIntent(selectedIndex);
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Takes one of two routes. Below Gingerbread, unless the support class prefers a chooser, the
     * asset is streamed straight into WallpaperManager. Otherwise the asset is copied to Pictures
     * and offered in a set-as chooser, with the support fallback or a direct WallpaperManager set
     * used when no app can take it.
     */
    private void setWallpaperForPosition(int index) {
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport2.prefersChooser()) {
                String assetFileName = getPhotoAssetPath(index);
                if (assetFileName != "") {
                    try {
                        // Raised before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
                        // that follows shows the success toast.
                        wallpaperSetPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(assetFileName);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(wallpaperStream);
                        } finally {
                            // Closes the asset stream whether or not setStream throws. An
                            // IOException from opening or setting lands in the catch, which lowers
                            // the flag again.
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, com.velrania.design.appp1.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetFileName = getPhotoAssetPath(index);
                    if (assetFileName != "") {
                        String path;
                        // true makes the copy be named wallpaper plus the asset's extension.
                        Uri savedImageUri = saveImageToPictures(index, wallpaperEnabled);
                        // saveImageToPictures deletes a failed copy and still returns the URI, so
                        // the exists() check below is what tells whether a file was written.
                        File file = new File(savedImageUri.getPath());
                        String absolutePath = file.getAbsolutePath();

                        // Looks up the copied file in the media store by absolute path to get a
                        // content URI for it; a row with _ID 42 gives EXTERNAL_CONTENT_URI/42.
                        Cursor cursor = this.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{android.provider.MediaStore.Images.Media._ID}, android.provider.MediaStore.Images.Media.DATA + "=? ",
                                new String[]{absolutePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns._ID));
                            path = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id).toString();
                        } else {
                            // No media row yet. If the file was written, a row is inserted with
                            // just its path and the returned URI is used. If the copy failed, path
                            // stays null and nothing more happens.
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(android.provider.MediaStore.Images.Media.DATA, absolutePath);
                                Uri insertUri = this.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                path = insertUri != null ? insertUri.toString() : null;
                            } else {
                                path = null;
                            }
                        }
                        if (cursor != null)
                            cursor.close();

                        if (path != null) {
                            // ATTACH_DATA asks another app, such as a wallpaper picker, to use the
                            // image. The mimeType extra repeats the type for receivers that read
                            // it there, and the grant flags let the chosen app open the media
                            // store URI.
                            Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                            attachIntent.setDataAndType(Uri.parse(path), "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(attachIntent, getString(com.velrania.design.appp1.R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no app can receive the chooser, the support class may
                                // supply its own fallback. Otherwise the asset is set directly,
                                // just as in the older-platform branch.
                                if (WallpaperSupport2.hasFallback()) {
                                    WallpaperSupport2.showFallback(this);
                                } else {
                                    try {
                                        // Couldn't find an app to attach the file to, so let's just set it as a wallpaper
                                        if (assetFileName != "") {
                                            try {
                                                wallpaperSetPending = true;
                                                InputStream wallpaperStream = getResources().getAssets().open(assetFileName);
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                try {
                                                    wpm.setStream(wallpaperStream);
                                                } finally {
                                                    wallpaperStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, com.velrania.design.appp1.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                    } catch (NullPointerException ne) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri saveImageToPictures(int index, boolean forWallpaper) {
        String assetFileName = getPhotoAssetPath(index);
        if (assetFileName != "") {
            Uri assetUri = Uri.parse(assetFileName);
            if (assetUri != null) {
                String extension = "";
                String fileName = assetUri.getLastPathSegment();
                int lastPeriodPosition = fileName.lastIndexOf(".");
                // The extension keeps its dot: photo.png gives .png.
                extension = fileName.substring(lastPeriodPosition);
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        lastPeriodPosition = fileName.lastIndexOf(".");
                        extension = fileName.substring(lastPeriodPosition);
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File filesRoot;
                // From Froyo on, the public Pictures directory comes from the platform API. Older
                // versions build the same-shaped path under the external storage root by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    filesRoot = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
                } else {
                    filesRoot = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Tattoo");
                }
                String path = null;
                Uri fileUri = null;
                File file = null;
                // Creates the folder and any missing parents on first use.
                if (!filesRoot.exists())
                    filesRoot.mkdirs();
                path = filesRoot.getAbsolutePath();
                if (path != null) {
                    fileName = uniqueFileName(path, fileName, extension);
                }
                if (fileName != null) {
                    fileUri = Uri.parse(fileName);
                    if (fileUri != null)
                        file = new File(fileUri.getPath());
                }
                if (file != null) {
                    try {
                        // openFd throws an IOException for assets stored compressed in the
                        // package. A failed copy is deleted and the user told.
                        copyAssetToFile(getResources().getAssets().openFd(assetFileName), file);
                        // Asks the media scanner to index the new file, so it can show up in
                        // gallery apps and be found by the media store query in
                        // setWallpaperForPosition.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        file.delete();
                        Toast.makeText(this, com.velrania.design.appp1.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return fileUri;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private static String uniqueFileName(String filesRootPath, String prefix, String suffix) {
        int postfix = 0;
        String unique = prefix + suffix;
        File file = new File(filesRootPath, unique);
        while (file.exists()) {
            postfix++;
            unique = prefix + postfix + suffix;
            file = new File(filesRootPath, unique);
        }
        return "file://" + filesRootPath + File.separator + unique;
    }

    /**
     * Streams the asset through an 8 KB buffer into dest, overwriting any existing content. read
     * returns -1 at end of data, and each write covers only the count bytes just read.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dest)
            throws IOException {
        final int BUFSIZE = 8192;
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[BUFSIZE];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int count = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Closing the buffered output flushes its last bytes to the file, so a failure while
            // closing is also passed to the caller as a failed copy.
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (final IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under CaptionState, the key read back in both onCreate and onRestoreInstanceState.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Set before the superclass call, so the restored flag is already in place for anything
        // that restore triggers.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * This and the following lifecycle overrides only delegate to the superclass.
     */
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
     * Runs for every system wallpaper change. The toast shows only when this activity raised
     * wallpaperSetPending, so changes made elsewhere stay silent, and the flag is cleared so that
     * one set gives one message.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
