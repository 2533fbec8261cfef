/*
 * A full-screen pager that shows photos stored as app assets, driven by a string array of file
 * names with parallel title and caption arrays. PhotoPagerAdapter builds one PhotoViewerFragment
 * per page and keeps a weak reference per position, so the caption toggle can reach pages that are
 * still alive. The activity's captionsVisible flag is the shared state: new fragments read it, and
 * it is saved across recreation. The options and context menus offer captions, share and
 * set-as-wallpaper. Sharing sends a content URI for the asset, while the wallpaper path needs
 * storage permission, copies the asset into the public Pictures directory, registers it with
 * MediaStore and opens an ACTION_ATTACH_DATA chooser, setting the stream directly on older devices
 * or when no chooser target exists. A WALLPAPER_CHANGED receiver lives from onCreate to onDestroy
 * and shows a success toast only while a direct set is pending.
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

public class Gallery46093_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one instance is shared by every instance of this activity; it is only consulted
     * by isParentReachable.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    int selectedIndex = -1;
    private boolean scrollToIndex = true;
    /**
     * Fixed once per instance. When false, the wallpaper menu item is removed, the context entry
     * is not added and applyWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Set to true just before a direct WallpaperManager.setStream call, and cleared on IOException
     * or by WallpaperReceiver after its toast. Sets made through the chooser never raise it, so
     * they get no success toast from this activity.
     */
    private boolean wallpaperPending = false;
    /**
     * Only a starting value; onCreate and onRestoreInstanceState overwrite it.
     */
    private boolean captionsVisible = captionsEnabled;
    private AdHelper adHelper = null;

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart, so this screen always uses
        // a pinned toolbar. For example, DetailOverrides_UnpinnedNoImage becomes
        // DetailOverrides_PinnedNoImage, and any other style id passes through unchanged.
        int result = super.getDetailOverridesResId();
        if (result == com.velrania.design.appp1.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = com.velrania.design.appp1.R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == com.velrania.design.appp1.R.style.DetailOverrides_UnpinnedNoImage) {
            result = com.velrania.design.appp1.R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.velrania.design.appp1.R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(com.velrania.design.appp1.R.string.Gallery46093_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        this.setContentView(com.velrania.design.appp1.R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(com.velrania.design.appp1.R.string.Gallery46093_activity_title);

        // A recreated activity keeps the caption state the user last chose; a bundle without the
        // key falls back to visible.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        } else {
            this.captionsVisible = captionsEnabled;
        }
        this.adHelper = AdHelper.getInstance(this);

        // Registered here and unregistered in onDestroy, so the receiver's lifetime matches the
        // activity's.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(com.velrania.design.appp1.R.id.pager);
        // A 16dp gap between pages is converted to pixels for this screen; at a density of 2.0
        // that gives 32 pixels.
        viewPager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // The launching intent may name a starting page in the index_position extra. A missing
        // extra yields -1 and leaves the pager on page 0, and passing false jumps there without a
        // scroll animation.
        if (scrollToIndex) {
            Bundle extras = getIntent().getExtras();
            int nextIndexPosition = -1;
            if (extras != null) {
                nextIndexPosition = extras.getInt("index_position", -1);
            }

            if (nextIndexPosition != -1) {
                viewPager.setCurrentItem(nextIndexPosition, false);
            }
        }
        // onDelayedAdLoad repeats this same call into the same container.
        AdLoader.loadAd(this, findViewById(com.velrania.design.appp1.R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
	public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(com.velrania.design.appp1.R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Returns null when sharing is off or the index has no asset path. Otherwise it builds a JPEG
     * ACTION_SEND whose stream URI is the file asset provider's content URI with the asset path
     * appended, wrapped in a chooser titled share_using. The context menu checks for null before
     * starting it.
     */
    private Intent createShareIntent(int selectedIndex) {
        Intent shareIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(selectedIndex);
                if (assetPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + assetPath));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(com.velrania.design.appp1.R.string.share_using));
            }
        }
        return shareIntent;
    }

    private String getPhotoAssetPath(int selectedIndex) {
        // An index outside the array, or an empty entry, yields "". For example, with names
        // {a.jpg, b.jpg}, index 1 gives the gallery folder path plus "/b.jpg" and index 2 gives
        // "".
        String[] fileNames = getResources().getStringArray(com.velrania.design.appp1.R.array.Gallery46093_photo_files);
        if (selectedIndex >= 0 && selectedIndex < fileNames.length && !"".equals(fileNames[selectedIndex])) {
            return "Gallery46093/gallery_391021_385992_46093/" + fileNames[selectedIndex];
        }
        return "";
    }

    private void applyFragmentState(int index, boolean visible, boolean animate) {
        // The bounds check lets callers pass i + 1 past the last page.
        // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
        // position or creates one through getItem, and the override below also records it in
        // fragmentRefs.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment viewer = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (viewer != null) {
                viewer.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int i, float v, int offsetPixels) {
        // While dragging, page i is the one on the left and i + 1 is the one coming in. Both get
        // the current caption state without animation, so a page being revealed already matches.
        applyFragmentState(i, captionsVisible, false);
        applyFragmentState(i + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageSelected(int i) {
        viewPager.currentView = null;

        // The newly selected page is brought in line with the caption flag, in case it was created
        // before the last toggle.
        applyFragmentState(i, captionsVisible, false);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Disabled features have their items removed after inflation. The share item is added in
        // code with SHOW_AS_ACTION_ALWAYS, so it always sits in the toolbar.
        getMenuInflater().inflate(com.velrania.design.appp1.R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(com.velrania.design.appp1.R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(com.velrania.design.appp1.R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem shareButton = menu.add(Menu.NONE, com.velrania.design.appp1.R.id.share, Menu.NONE, com.velrania.design.appp1.R.string.options_menu_share);

            if (shareButton != null) {
                shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareButton.setIcon(com.velrania.design.appp1.R.drawable.ic_share_black_24dp);
            }
        }
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.velrania.design.appp1.R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case com.velrania.design.appp1.R.id.share:
                // Shares the page currently on screen.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            case com.velrania.design.appp1.R.id.captions:
                // The flag is flipped first so that any fragment getItem creates afterwards starts
                // in the new state.
                captionsVisible = !captionsVisible;

                final int index = viewPager.getCurrentItem();

                // Only the page on screen animates; the rest are updated silently.
                applyFragmentState(index, captionsVisible, true);

                // Only fragments that are still alive are updated; others pick up the state when created
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    // Positions that were never instantiated, or whose fragment has been collected
                    // or destroyed, give null and are skipped. The current page is skipped because
                    // it was already updated with animation above.
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment viewer = (PhotoViewerFragment) fragment;
                    if (i != index && viewer != null) {
                        viewer.setCaptionVisible(captionsVisible, false);
                    }
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set to 2 before each permission flow; the rationale dialog passes it to requestPermissions,
     * and onRequestPermissionsResult matches the same value.
     */
    private int requestCode;

    /**
     * If storage permission is already held, the current page is applied at once. Otherwise a
     * rationale dialog is shown when the platform asks for one, or the permission is requested
     * directly, and the outcome arrives in onRequestPermissionsResult.
     */
    private void setAsWallpaper() {
        requestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(com.velrania.design.appp1.R.string.file_save_permission_request);

                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // One listener serves both buttons; only OK goes on to request the
                        // permission, and Cancel just dismisses.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery46093_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClick)
                        .setNegativeButton(android.R.string.cancel, onClick)
                        .create()
                        .show();

            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
            }
        } else {
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only one permission is requested, so only the first result is checked. A denial
                // ends the flow without any message.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(viewPager.getCurrentItem());
                }
                break;
            }
            default: {
                // Request codes other than 2 are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(com.velrania.design.appp1.R.string.photo_context_menu_title);

        // Every item id is 0, so the group id (1 for wallpaper, 3 for share) is what
        // onContextItemSelected switches on.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, com.velrania.design.appp1.R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, com.velrania.design.appp1.R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = viewPager.getCurrentItem();
        if (index != -1) {
            // Group 2 is consumed with no action, and unknown groups go to the superclass.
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
                        Intent intent = createShareIntent(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @SuppressWarnings({ "deprecation", "resource" })
    private void applyWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        Uri imageUri = null;
        // The chooser path runs on API 9 and above, or when WallpaperSupport2 prefers it;
        // otherwise the else branch sets the stream directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
        		|| WallpaperSupport2.prefersChooser()) {
            if (wallpaperEnabled) {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    imageUri = prepareImageUri(index, wallpaperEnabled);
                    File file = new File(imageUri.getPath());
                    String filePath = file.getAbsolutePath();

                    ContentResolver cr = getContentResolver();
                    // If MediaStore already has a row for this path, its _ID becomes a content
                    // URI; for example, id 57 gives EXTERNAL_CONTENT_URI followed by "/57".
                    // Otherwise a new row is inserted, but only if the copied file exists.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] { filePath }, null);
                    Uri uri = null;

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues value = new ContentValues();
                        value.put(MediaStore.Images.Media.DATA, filePath);
                        uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                    }
                    // The cursor is closed whichever branch ran.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (uri != null) {
                        // ATTACH_DATA with an image type lets installed apps offer to use the
                        // picture. The grant flags let the chosen app open the MediaStore URI, and
                        // the mimeType extra repeats the type for receivers that read it from
                        // extras.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(com.velrania.design.appp1.R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperSupport2.hasFallback()) {
                                WallpaperSupport2.showFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Raised before setStream so that the
                                            // WALLPAPER_CHANGED broadcast it causes produces the
                                            // success toast. The stream is closed in finally even
                                            // if setStream throws.
                                            wallpaperPending = true;
                                            InputStream in = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex2) {
                                            // Cleared on failure so that a later, unrelated
                                            // wallpaper change does not show a success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, com.velrania.design.appp1.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex2) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Older devices set the wallpaper directly from the asset stream
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                try {
                    // Same pending-flag handling as the fallback above: raised before setting,
                    // cleared and reported on IOException.
                    wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                        in.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, com.velrania.design.appp1.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private Uri prepareImageUri(int index, boolean forWallpaper) {
        final String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            Uri asset = Uri.parse(assetPath);
            Uri imageUri = null;
            File file = null;
            if (asset != null) {
                String assetFileName = asset.getLastPathSegment();
                String baseFileName = assetFileName;
                // The extension keeps its dot, so "photo.jpg" gives ".jpg".
                String fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    }
                    // For wallpapers only the extension is kept; for example, "photo.png" becomes
                    // "wallpaper.png", or "wallpaper1.png" if that name is taken. The other branch
                    // keeps the whole asset file name as the base.
                    baseFileName = "wallpaper";
                } else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        baseFileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File dir = null;
                // API 8 and above ask the platform for the public Pictures directory; older
                // versions build the same location from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Tattoo");
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String path = dir.getAbsolutePath();
                if (path != null) {
                    String fileUri = uniqueFileUri(path, baseFileName, fileExtension);
                    if (fileUri != null) {
                        imageUri = Uri.parse(fileUri);
                        if (imageUri != null) {
                            file = new File(imageUri.getPath());
                        }
                    }
                }
                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which is handled below.
                        AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);

                        copyAssetToFile(descriptor, file);

                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // A partly written copy is removed, and the user sees the wallpaper
                        // failure message.
                        file.delete();
                        Toast.makeText(this, com.velrania.design.appp1.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            return imageUri;
        } else {
            return null;
        }
    }

    // Appends a counter to the base name until no file with that name exists
    private static String uniqueFileUri(final String dir, final String baseFileName, final String ext) {
        String filename = baseFileName + ext;
        File file = new File(dir, filename);
        int num = 0;
        while (file.exists()) {
            ++num;
            filename = baseFileName + num + ext;
            file = new File(dir, filename);
        }
        return "file://" + dir + File.separator + filename;
    }

    /**
     * Copies through an 8 KB buffer until read returns -1. The streams are closed in finally,
     * input before output, and IOExceptions are logged and rethrown so the caller can delete the
     * file.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final int bufferSize = 8192;
            byte[] bytes = new byte[bufferSize];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int numRead = 0;
            while ((numRead = in.read(bytes)) != -1) {
                out.write(bytes, 0, numRead);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Bundle key for caption visibility; onCreate and onRestoreInstanceState both read it with a
     * default of true.
     */
    private static final String CAPTION_STATE = "CaptionState";
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(CAPTION_STATE, this.captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is restored before the superclass call, matching what onCreate already read
        // from the same bundle.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The lifecycle and back-press overrides from here on only delegate to the superclass.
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
     * An inner class, so it reads and clears the activity's wallpaperPending. Every
     * WALLPAPER_CHANGED broadcast arrives here, but only the first one while the flag is set shows
     * a toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, com.velrania.design.appp1.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * FragmentStatePagerAdapter drops fragments for pages that go out of range. fragmentRefs maps
     * each position to a weak reference so the caption toggle can reach live fragments without
     * keeping dropped ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file name array, read on every call. getItem
            // indexes the title and caption arrays with the same position, so they need at least
            // as many entries.
            return getResources().getStringArray(com.velrania.design.appp1.R.array.Gallery46093_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources res = getResources();

            // Returning null here or below gives the pager no fragment for that position.
            if (res == null) {
                return null;
            }

            String[] fileNames = res.getStringArray(com.velrania.design.appp1.R.array.Gallery46093_photo_files);
            String[] titles = res.getStringArray(com.velrania.design.appp1.R.array.Gallery46093_photo_titles);
            String[] captions = res.getStringArray(com.velrania.design.appp1.R.array.Gallery46093_photo_captions);

            if (fileNames == null || titles == null || captions == null) {
                return null;
            }

            // Uses the same folder prefix as getPhotoAssetPath, but without its empty-entry check.
            String filePath = "Gallery46093/gallery_391021_385992_46093/" + fileNames[i];
            String title = titles[i];
            String caption = captions[i];

            // Each new fragment starts with the activity's current caption flag, so pages built
            // after a toggle match it.
            return PhotoViewerFragment.newInstance(filePath, title, caption, captionsVisible, adHelper);
        }
        
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only the reference is cleared and the map entry stays, so later lookups get a
            // reference whose get() returns null.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // super returns the fragment already held for this position or a new one from getItem.
            // Any old reference is cleared and replaced, so the map always points at the latest
            // fragment for each position.
            Object item = super.instantiateItem(container, position);

            if (item != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)item;
                final WeakReference<Fragment> ref = fragmentRefs.get(position);

                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }

            return item;
        }
    }
}
