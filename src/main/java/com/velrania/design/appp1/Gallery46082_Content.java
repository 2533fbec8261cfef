/*
 * Shows a swipeable gallery of photos bundled as assets, with menu actions to toggle captions,
 * share the current photo and set it as wallpaper. The pager adapter builds one viewer fragment
 * per entry of the photo file array, pairing it by index with the title and caption arrays, and
 * keeps weak references to live fragments so a caption toggle can reach pages already built.
 * Page-change callbacks and the options menu push the shared caption flag into fragments, and the
 * flag is carried across recreation in the saved-instance bundle. Setting a wallpaper first checks
 * storage permission, then either streams the asset to the wallpaper manager or copies it into
 * public Pictures storage, registers it with the media store and offers an attach-data chooser. A
 * receiver registered in onCreate and unregistered in onDestroy confirms a wallpaper set by the
 * direct stream path.
 */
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
import android.support.v7.app.AlertDialog;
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
 * Detail activity for one gallery; it is also the pager's page-change listener, so scrolling and
 * selection drive caption updates.
 */
public class Gallery46082_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    int pendingIndex = -1;
    /**
     * Gates reading the "index_position" extra in onCreate; nothing in this class changes it from
     * true.
     */
    private boolean handleIntentIndex = true;
    /**
     * Computed once per instance from WallpaperSupport and used by the options menu, the context
     * menu and applyWallpaper to hide or skip every wallpaper action.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    /**
     * Set to 2 before a permission request; onRequestPermissionsResult checks the literal 2, so
     * both must stay equal or a granted request is ignored.
     */
    private int storageRequestCode;

    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true only just before the direct stream path calls setStream, so the receiver toasts
     * only for wallpaper changes this activity started that way; the chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsAvailable but is overwritten in onCreate, either from the saved bundle
     * or again from captionsAvailable.
     */
    private boolean captionsShown = captionsAvailable;
    /**
     * Null until onCreate assigns it; it is assigned before the adapter is attached, so every
     * fragment built by getItem receives the assigned helper.
     */
    private AdHelper adHelper = null;

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Clears the flag after one toast so later wallpaper changes made elsewhere stay
            // silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to its current fragment; weak references let destroyed fragments be
         * collected, and a cleared reference returns null, which the caption loop in
         * onOptionsItemSelected skips.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            // The file array decides the page count, so the title and caption arrays need at least
            // as many entries or getItem fails on a missing index.
            return getResources().getStringArray(R.array.Gallery46082_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();

            if (res != null) {
                String[] photoAssets = res.getStringArray(R.array.Gallery46082_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery46082_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery46082_photo_captions);

                if (photoAssets != null && photoTitles != null && photoCaptions != null) {
                    // The asset path prefix must match getPhotoAssetPath; for example an entry
                    // "a.jpg" becomes "Gallery46082/gallery_391021_385992_46082/a.jpg".
                    fragment = PhotoViewerFragment.newInstance("Gallery46082/gallery_391021_385992_46082/" + photoAssets[position],
                                                     photoTitles[position], photoCaptions[position], captionsShown, adHelper);
                }
            }
            // Null is returned when resources or any of the three arrays are unavailable.
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference here, after the superclass removes the page, keeps the map
            // from handing out a fragment that is no longer attached.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for this position or builds one
            // through getItem, which is why setFragmentCaptions can call this to fetch a page.
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                // The cast holds because getItem only ever creates PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                // Any older reference for this position was cleared above, so the map holds one
                // live reference per position.
                this.fragmentRefs.put(position, new WeakReference(fragment));
            }

            return object;
        }
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Swaps either unpinned detail style for its pinned counterpart; any other style id passes
        // through unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery46082_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery46082_activity_title);

        // A missing "CaptionState" key falls back to true; a fresh start uses captionsAvailable
        // instead.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsAvailable;
        }

        // Must run before setAdapter below, because getItem passes adHelper into each new
        // fragment.
        adHelper = AdHelper.getInstance(this);

        // Registered for every wallpaper change on the device; the receiver filters by
        // wallpaperPending, and onDestroy must unregister it to match this call.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // The 16 dp gap between pages is converted to pixels for the current screen, for example
        // 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                            16.0f, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);

        pager.setOnPageChangeListener(this);

        // An index of -1 means the extra is absent, and the pager then stays on its first page;
        // otherwise it jumps there without animation.
        if (this.handleIntentIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // The same ad load is repeated in onDelayedAdLoad into the same layout.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.shareEnabled) {

            if (shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");

                String photopath = getPhotoAssetPath(position);

                if (photopath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + "com.velrania.design.appp1.provider.FileAssetProvider" + "/" + photopath));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoAssetPath(int index) {
        String[] photoAssets = getResources().getStringArray(R.array.Gallery46082_photo_files);
        String path = "";
        // Out-of-range indexes and empty array entries both yield an empty path, which callers
        // treat as no photo.
        if (index >= 0 && index < photoAssets.length && !"".equals(photoAssets[index])) {
           path = "Gallery46082/gallery_391021_385992_46082/" + photoAssets[index];
        }
        return path;
    }

    private void setFragmentCaptions(int position, boolean captionsEnabled, boolean setDefaultCaption) {
        // The range check turns the position + 1 call from onPageScrolled on the last page into a
        // no-op.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment when the page is already built,
            // otherwise it creates one so the caption state is applied before display.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsEnabled, setDefaultCaption);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // During a drag the visible page and the one entering from the right both get the current
        // flag, so the incoming page never shows a stale caption state.
        setFragmentCaptions(position, this.captionsShown, false);
        setFragmentCaptions(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;
        setFragmentCaptions(position, this.captionsShown, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items the gallery cannot support are removed after inflation, so the caption and
        // wallpaper entries appear only when their flags allow.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            // The share item is added here rather than inflated and carries R.id.share, which
            // onOptionsItemSelected matches to start sharing.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page is updated with setDefaultCaption true; every other live
                // fragment found through the weak references gets false, and pages built later
                // pick up the flag from getItem.
                this.captionsShown = !this.captionsShown;

                int currentPage = pager.getCurrentItem();

                setFragmentCaptions(currentPage, this.captionsShown, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = (PhotoViewerFragment) ref.get();
                    }
                    if (i != currentPage && fragment != null) {
                        fragment.setCaptionVisible(this.captionsShown, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.share:
                // Shares the page the pager is showing now.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void setAsWallpaper() {
        this.storageRequestCode = 2;

        // With permission already granted the wallpaper is applied at once; otherwise either a
        // rationale dialog precedes the request or the request is made directly, and the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(pager.getCurrentItem());
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            String msg = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Any button other than the positive one leaves the permission unrequested.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Gallery46082_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, storageRequestCode);
                    }
                }
            };
            // Both buttons share one listener, which tells them apart by the which value.
            new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here; a denied or empty result leaves the wallpaper unset
        // without any message.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Context items are told apart by group id, 1 for wallpaper and 3 for share, since
            // both use item id 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentPosition = pager.getCurrentItem();
        // A position of -1 means no current page, so the selection goes to the superclass.
        if (currentPosition == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    setAsWallpaper();
                }
                return true;
            case 2:
                // Group 2 is consumed without any action; this menu never adds such an item.
                return true;
            case 3:
                if (this.shareEnabled) {
                    Intent shareIntent = createShareIntent(currentPosition);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @SuppressWarnings("deprecation")
    private void applyWallpaper(int index) {
        // Two paths exist: on builds before GINGERBREAD, unless WallpaperSupport2 prefers the
        // chooser, the asset is streamed straight to the wallpaper manager and the method returns;
        // otherwise it is exported to storage and handed to an attach-data chooser.
        if (wallpaperEnabled) {
            // Old releases without attach support set the asset as wallpaper directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport2.prefersChooser()) {
                String photoAsset = getPhotoAssetPath(index);
                if (photoAsset != "") {
                    try {
                        // The flag is raised before setStream so the broadcast that follows
                        // triggers the toast; an IOException lowers it again and shows a failure
                        // message, and the finally block closes the stream either way.
                        this.wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(photoAsset);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(inputStream);
                        } finally {
                            inputStream.close();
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
                String photoAsset = getPhotoAssetPath(index);
                if (photoAsset != "") {
                    Uri wallpaperUri;
                    File wallpaperFile;
                    String dataPath;
                    Cursor imageCursor;
                    Uri imageContentUri = null;

                    wallpaperUri = exportPhotoUri(index, wallpaperEnabled);
                    wallpaperFile = new File(wallpaperUri.getPath());
                    dataPath = wallpaperFile.getAbsolutePath();

                    // Looks for an existing media store row with that path; its id is reused if
                    // found, otherwise a new row is inserted, but only when the copied file
                    // exists.
                    imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                             new String[]{"_id"}, "_data=? ",
                                                             new String[]{dataPath}, null);

                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        int imageId = imageCursor.getInt(imageCursor.getColumnIndex("_id"));
                        imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                               Integer.toString(imageId));
                    } else {
                        if (wallpaperFile.exists()) {
                            ContentValues cv = new ContentValues();
                            cv.put("_data", dataPath);
                            imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        }
                    }
                    // The cursor is closed on both branches, after its id has been read.
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                    if (imageContentUri != null) {
                        // ATTACH_DATA lets the user pick any app that accepts an image, such as a
                        // wallpaper setter, and NEW_TASK is added to the chooser before it starts.
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(imageContentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the receiving app both read and write permission on the content
                        // URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        String title = getString(R.string.set_as_chooser_title);
                        Intent chooser = Intent.createChooser(intent, title);
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            // With no app able to take the image, WallpaperSupport2 may supply its
                            // own fallback; otherwise the asset is streamed to the wallpaper
                            // manager exactly as on the older-build path.
                            if (WallpaperSupport2.hasFallback()) {
                                WallpaperSupport2.showFallback(this);
                                return;
                            }
                            try {
                                if (photoAsset != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(photoAsset);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        try {
                                            wm.setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into a Pictures subfolder under a name that is not yet used. Wallpapers get
     * the base name "wallpaper". A failed copy is deleted and the user told, and the destination
     * URI is still returned.
     */
    private Uri exportPhotoUri(int index, boolean isWallpaper) {
        String photoAsset = getPhotoAssetPath(index);
        Uri destinationUri = null;
        File destinationFile = null;
        if (photoAsset != "") {
            Uri contentUri = Uri.parse(photoAsset);
            if (contentUri != null) {
                String name;
                String extension;
                // The file name comes from the last path segment of the asset path, and the
                // extension is taken from its last dot, so "a.b.jpg" gives ".jpg".
                String fileName = contentUri.getLastPathSegment();
                extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    // Wallpaper copies always start from the base name "wallpaper", so an asset
                    // "a.jpg" is saved as wallpaper.jpg or a numbered variant.
                    name = "wallpaper";
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                } else {
                    name = "image";
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                    } else {
                        name = fileName;
                    }
                }
                File updatedFolder;
                // FROYO and later use the public Pictures directory; earlier builds build the same
                // Pictures/Tattoo path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    updatedFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
                } else {
                    updatedFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
                }
                // Creates any missing parent folders before a unique name is chosen inside them.
                if (!updatedFolder.exists()) {
                    updatedFolder.mkdirs();
                }
                String destinationPathName = updatedFolder.getAbsolutePath();
                if (destinationPathName != null) {
                    destinationPathName = uniqueFileUrl(destinationPathName, name, extension);
                }
                if (destinationPathName != null) {
                    destinationUri = Uri.parse(destinationPathName);
                    if (destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }
                if (destinationFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoAsset);
                        copyAssetToFile(afd, destinationFile);

                        // The media scanner broadcast makes the new copy visible to gallery apps.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destinationUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partly written file is removed so no broken image is left behind.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return destinationUri;
    }

    private static String uniqueFileUrl(String dirPath, String name, String ext) {
        int i = 0;
        String fileName = name + ext;
        for (File file = new File(dirPath, fileName); file.exists(); file = new File(dirPath, fileName)) {
            i++;
            fileName = name + i + ext;
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; errors are printed and rethrown so
     * exportPhotoUri can delete the file and tell the user.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        byte[] buffer = new byte[8192];
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int bytes = in.read(buffer);
                if (bytes == -1) {
                    break;
                }
                out.write(buffer, 0, bytes);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            throw e2;
        } finally {
            // Both streams are closed in the finally block whether or not the copy succeeded, and
            // a close failure is also rethrown to the caller.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                throw e3;
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The "CaptionState" key must match the one read in onCreate and
            // onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsShown);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key falls back to true, the same default onCreate uses.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These lifecycle and back-press overrides only delegate to the superclass and add no
     * behaviour of their own.
     */
    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

}
