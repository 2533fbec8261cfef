/*
 * Shows a swipeable full-screen photo gallery whose images are assets listed in string-array
 * resources, with per-photo captions that can be toggled, sharing, and a set-as-wallpaper action.
 * onCreate builds the pager and adapter, jumps to the index passed in the intent, registers a
 * wallpaper-change receiver and loads an ad; onDestroy unregisters the receiver. The caption flag
 * captionsOn is shared state: it is restored from the saved bundle, read by the adapter when it
 * creates each fragment, and pushed to live fragments through applyCaptionState and the adapter's
 * weak fragment map. Setting a wallpaper first checks the storage permission, then either streams
 * the asset to WallpaperManager or copies it to public Pictures storage and offers an ATTACH_DATA
 * chooser, while wallpaperPending lets the receiver toast only for changes this screen started.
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

public class Gallery46092_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
  /**
   * Static, so one helper is shared by every instance of this activity; only isParentReachable
   * uses it here.
   */
  private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
  PhotoPagerAdapter adapter;
  PhotoViewPager pager;
  private int permissionRequestCode;
  int pendingIndex = -1;
  /**
   * When true, onCreate honours the "index_position" extra of the launching intent.
   */
  private boolean useIntentIndex = true;
  /**
   * Evaluated once per instance at construction; it gates the wallpaper menu items and the whole
   * setWallpaperFromPhoto body.
   */
  private boolean wallpaperAllowed = (!WallpaperSupport.isUnsupported());
  private boolean shareAllowed = true;
  /**
   * Serves both as the starting caption state and as the switch that keeps or removes the captions
   * menu item.
   */
  private boolean captionsDefault = true;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * Set just before a direct setStream call, reset on IOException, and cleared by the receiver
   * after it shows its success toast.
   */
  private boolean wallpaperPending = false;
  private boolean captionsOn = this.captionsDefault;
  /**
   * Null until onCreate fills it; getItem passes it into every fragment it creates.
   */
  private AdHelper adHelper = null;

  protected boolean isParentReachable()
  {
    return themeHelper.isParentReachable(this, "material");
  }

  protected boolean isDetailActivity()
  {
    return true;
  }

  protected boolean isToolbarEnabled()
  {
    return true;
  }

  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  protected int getDetailOverridesResId()
  {
    // Swaps each unpinned detail style for its pinned counterpart, with and without a background
    // image; any other style id is returned unchanged.
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
      resId = R.style.DetailOverrides_PinnedNoImage;
    return resId;
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery46092_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setToolbarTitle(R.string.Gallery46092_activity_title);
    // A saved bundle takes priority over the default; a bundle without the key restores captions
    // as on.
    if (bundle != null)
      this.captionsOn = bundle.getBoolean("CaptionState", true);
    else
      this.captionsOn = this.captionsDefault;
    this.adHelper = AdHelper.getInstance(this);
    // This registration is paired with the unregisterReceiver call in onDestroy, so the two must
    // stay together.
    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    registerReceiver(this.wallpaperReceiver, filter);
    this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = findViewById(R.id.pager);
    // The gap between pages is 16dp in pixels; at density 2.0 that is 32 px.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.adapter);
    this.pager.setOnPageChangeListener(this);
    if (this.useIntentIndex)
    {
      Bundle extras = getIntent().getExtras();
      int index;
      if (extras != null)
        index = extras.getInt("index_position", -1);
      else
        index = -1;
      // -1 means the extra is absent; passing false to setCurrentItem jumps straight to the page
      // without a scroll animation.
      if (index != -1)
        this.pager.setCurrentItem(index, false);
    }
    // onDelayedAdLoad repeats this same call into the same layout.
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }

  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  private Intent createShareIntent(int position)
  {
    // Returns a chooser wrapping a SEND intent for image/jpeg whose stream is a content URI made
    // from the asset path under the app's FileAssetProvider authority; it returns null when
    // sharing is off or the position has no file.
    if (this.shareAllowed)
    {
      Intent intent;
      if (this.shareAllowed)
      {
        intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpeg");
        String path = getPhotoPath(position);
        if (path != "")
          intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + path));
        else
          intent = null;
      }
      else
      {
        intent = null;
      }
      if (intent != null)
        return Intent.createChooser(intent, getString(R.string.share_using));
    }
    return null;
  }

  private String getPhotoPath(int position)
  {
    // For example, position 2 whose entry is "c.jpg" yields the gallery folder path ending in
    // "/c.jpg"; a position out of range or a blank entry yields "".
    String[] files = getResources().getStringArray(R.array.Gallery46092_photo_files);
    if ((position >= 0) && (position < files.length) && (!"".equals(files[position])))
      return "Gallery46092/gallery_391021_385992_46092/" + files[position];
    return "";
  }

  private void applyCaptionState(int position, boolean visible, boolean animate)
  {
    // The bounds check lets callers pass position + 1 on the last page without effect.
    if ((position >= 0) && (position < this.adapter.getCount()))
    {
      // instantiateItem returns the fragment the adapter already holds for this position or
      // creates one, and the override below records it in fragmentRefs.
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.adapter.instantiateItem(this.pager, position);
      if (fragment != null)
        fragment.setCaptionVisible(visible, animate);
    }
  }

  public final void onPageScrolled(int position, float offset, int offsetPixels)
  {
    // While dragging, the page at position and the one to its right are both on screen, so both
    // get the current caption state without animation.
    applyCaptionState(position, this.captionsOn, false);
    applyCaptionState(position + 1, this.captionsOn, false);
  }

  public final void onPageSelected(int position)
  {
    this.pager.currentView = null;
    // Reapplies the flag on selection so a page created before the last toggle still matches.
    applyCaptionState(position, this.captionsOn, false);
  }

  public final void onPageScrollStateChanged(int state)
  {
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    // Inflated items are removed when captions are off by default or wallpapers are unsupported;
    // the share item is then added in code as an always-visible action with its own icon.
    if (menu != null)
    {
      if (!this.captionsDefault)
        menu.removeItem(R.id.captions);
      if (!this.wallpaperAllowed)
        menu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareAllowed)
    {
      MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (menuItem != null)
      {
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (menuItem != null)
        {
          menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          menuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    // The captions item falls through to the toggle below; every other id is handled or passed to
    // the superclass here.
    if (itemId != R.id.captions)
    {
      if (itemId == R.id.set_as_wallpaper)
      {
        setAsWallpaper();
        return true;
      }
      if (itemId == R.id.share)
      {
        int current = this.pager.getCurrentItem();
        Intent intent = createShareIntent(current);
        startActivity(intent);
        return true;
      }
      return super.onOptionsItemSelected(item);
    }
    // XOR with true flips the flag, so true becomes false and false becomes true.
    this.captionsOn ^= true;
    int currentItem = this.pager.getCurrentItem();
    // Only the visible page animates its change; the loop below updates the others silently.
    applyCaptionState(currentItem, this.captionsOn, true);
    // Update the other pages that are still held by the adapter
    for (int index = 0; index < this.adapter.getCount(); index++)
    {
      Fragment fragment = null;
      // A missing entry or a reference cleared by destroyItem yields null and is skipped; such
      // pages get the flag later from getItem, which reads captionsOn.
      WeakReference<Fragment> reference = this.adapter.fragmentRefs.get(index);
      if (reference != null)
        fragment = reference.get();
      PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
      if ((index != currentItem) && (photoFragment != null))
        photoFragment.setCaptionVisible(this.captionsOn, false);
    }
    return true;
  }

  private void setAsWallpaper()
  {
    // Stored so the dialog listener passes the same code that onRequestPermissionsResult checks
    // for.
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // When a rationale is due, a dialog explains the request and its OK button asks for the
      // permission; otherwise the permission is requested at once, and only an existing grant goes
      // straight on to the current page.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            // Any button other than the positive one leaves permission unrequested.
            if (which == DialogInterface.BUTTON_POSITIVE)
              ActivityCompat.requestPermissions(Gallery46092_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery46092_Content.this.permissionRequestCode);
          }
        };
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      return;
    }
    setWallpaperFromPhoto(this.pager.getCurrentItem());
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    // A denial, or an empty result array from a cancelled request, does nothing.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      setWallpaperFromPhoto(this.pager.getCurrentItem());
  }

  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // The group id identifies the action and every item id is 0, so onContextItemSelected switches
    // on getGroupId.
    if (this.wallpaperAllowed)
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareAllowed)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  public boolean onContextItemSelected(MenuItem item)
  {
    int current = this.pager.getCurrentItem();
    if (current != -1)
      switch (item.getGroupId())
      {
      default:
        return super.onContextItemSelected(item);
      case 1:
        if (this.wallpaperAllowed)
          setAsWallpaper();
        return true;
      case 3:
        if (this.shareAllowed)
        {
          Intent intent = createShareIntent(current);
          if (intent != null)
            startActivity(intent);
        }
        return true;
      // Group 2 is never added by onCreateContextMenu but is still consumed here.
      case 2:
        return true;
      }
    return super.onContextItemSelected(item);
  }

  private void setWallpaperFromPhoto(int position)
  {
    if (this.wallpaperAllowed)
    {
      // Old devices set the wallpaper directly from the asset
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport2.prefersChooser()))
      {
        String path = getPhotoPath(position);
        if (path != "")
        {
          try
          {
            this.wallpaperPending = true;
            InputStream stream = getResources().getAssets().open(path);
            try
            {
              WallpaperManager.getInstance(this).setStream(stream);
            }
            finally
            {
              stream.close();
            }
            getActivityTitleForAnalytics();
            return;
          }
          catch (IOException e)
          {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
        }
        return;
      }
      if (this.wallpaperAllowed)
      {
        String path = getPhotoPath(position);
        if (path != "")
        {
          // createPhotoUri copies the asset to public storage; the file path from its URI is then
          // matched against the MediaStore _data column.
          Uri savedUri = createPhotoUri(position, this.wallpaperAllowed);
          File savedFile = new File(savedUri.getPath());
          String absolutePath = savedFile.getAbsolutePath();
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
          Uri mediaUri;
          // An existing row is reused by id, for example _id 57 gives the external images URI
          // followed by "/57"; otherwise a new row is inserted if the file exists, and with
          // neither the method ends without action.
          if ((cursor != null) && (cursor.moveToFirst()))
          {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          else if (savedFile.exists())
          {
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          else
          {
            mediaUri = null;
          }
          // Closed only after the id has been read from it.
          if (cursor != null)
            cursor.close();
          if (mediaUri != null)
          {
            Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
            attachIntent.setDataAndType(mediaUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            // The read and write grants let the chosen app open the media URI.
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the chosen app run in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try
            {
              startActivity(chooser);
              return;
            }
            catch (ActivityNotFoundException e)
            {
              // When no app accepts ATTACH_DATA, the fallback screen is preferred; without one the
              // asset is streamed straight to WallpaperManager as on the older route.
              if (WallpaperSupport2.hasFallback())
              {
                WallpaperSupport2.showFallback(this);
                return;
              }
              // No activity can take the image, so set it directly
              try
              {
                if (path != "")
                {
                  try
                  {
                    this.wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(path);
                    try
                    {
                      WallpaperManager.getInstance(this).setStream(stream);
                    }
                    finally
                    {
                      stream.close();
                    }
                    getActivityTitleForAnalytics();
                    return;
                  }
                  catch (IOException ioException)
                  {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                  }
                }
                return;
              }
              catch (NullPointerException npe)
              {
                return;
              }
            }
          }
        }
      }
    }
  }

  private Uri createPhotoUri(int position, boolean asWallpaper)
  {
    // The saved name comes from the asset's last path segment; with asWallpaper the base becomes
    // "wallpaper" and the asset's extension is kept, so "c.jpg" becomes "wallpaper" and ".jpg".
    String assetPath = getPhotoPath(position);
    File targetFile = null;
    if (assetPath != "")
    {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        String name = assetUri.getLastPathSegment();
        String extension = name.substring(name.lastIndexOf("."));
        if (asWallpaper)
        {
          if ((name != null) && (!"".equals(name)))
          {
            extension = name.substring(name.lastIndexOf("."));
            name = "wallpaper";
          }
          else
          {
            name = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((name == null) || ("".equals(name)))
        {
          name = "image";
          extension = ".jpg";
        }
        File directory;
        // From API 8 the public Pictures directory is used with a "Tattoo" subfolder; older builds
        // assemble the same path from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo");
        else
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo");
        if (!directory.exists())
          directory.mkdirs();
        String targetPath = directory.getAbsolutePath();
        if (targetPath != null)
          targetPath = uniqueFileName(targetPath, name, extension);
        Uri targetUri;
        if (targetPath != null)
        {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null)
            targetFile = new File(targetUri.getPath());
        }
        else
        {
          targetUri = null;
        }
        if (targetFile != null)
        {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);
            // The media scanner broadcast makes the new file visible to gallery apps and
            // MediaStore.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", targetUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            targetFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        // Returned even when the copy threw (the failed copy is deleted), so callers cannot
        // assume the file exists.
        return targetUri;
      }
    }
    return null;
  }

  // Appends a counter to the name until no file with that name exists
  private static String uniqueFileName(String directory, String name, String extension)
  {
    String fileName = name + extension;
    File file = new File(directory, fileName);
    int counter = 0;
    while (file.exists())
    {
      counter++;
      fileName = name + counter + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }

  private static void copyAssetToFile(AssetFileDescriptor descriptor, File file)
    throws IOException
  {
    InputStream input = null;
    OutputStream output = null;
    try
    {
      // Copies in 8 KB chunks until read returns -1, writing only the bytes read in each pass.
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      while (true)
      {
        int read = input.read(buffer);
        if (read == -1)
          break;
        output.write(buffer, 0, read);
      }
    }
    catch (IOException e)
    {
      // The exception is logged and rethrown so createPhotoUri can delete the partial file and
      // show its toast.
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        // Input is closed before output; closing output flushes the buffered bytes, and an error
        // there is also logged and rethrown.
        if (input != null)
          input.close();
        if (output != null)
          output.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }

  public void onSaveInstanceState(Bundle bundle)
  {
    super.onSaveInstanceState(bundle);
    // Saved under "CaptionState", the key both onCreate and onRestoreInstanceState read back.
    if (bundle != null)
      bundle.putBoolean("CaptionState", this.captionsOn);
  }

  protected void onRestoreInstanceState(Bundle bundle)
  {
    // The flag is set before super so anything the restore triggers already sees the saved caption
    // state.
    if (bundle != null)
      this.captionsOn = bundle.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(bundle);
  }

  private final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    private WallpaperChangeReceiver()
    {
    }

    public final void onReceive(Context context, Intent intent)
    {
      // Wallpaper changes this screen did not start, with the flag false, produce no toast.
      if (Gallery46092_Content.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery46092_Content.this.wallpaperPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Weak references keyed by position let the activity reach live fragments without keeping
     * destroyed ones alive; instantiateItem replaces an entry and destroyItem clears it.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager manager)
    {
      super(manager);
    }

    public final int getCount()
    {
      // Read from resources on each call, so the page count always matches the files array.
      return Gallery46092_Content.this.getResources().getStringArray(R.array.Gallery46092_photo_files).length;
    }

    public final Fragment getItem(int position)
    {
      Resources resources = Gallery46092_Content.this.getResources();
      if (resources != null)
      {
        // The three arrays are indexed in parallel, so they must share length and order; each new
        // fragment starts with the current captionsOn.
        String[] files = resources.getStringArray(R.array.Gallery46092_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery46092_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery46092_photo_captions);
        if ((files != null) && (titles != null) && (captions != null))
        {
          return PhotoViewerFragment.newInstance("Gallery46092/gallery_391021_385992_46092/" + files[position], titles[position], captions[position], Gallery46092_Content.this.captionsOn, Gallery46092_Content.this.adHelper);
        }
      }
      return null;
    }

    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Clearing leaves the key in the map, so later lookups find a reference whose get returns
      // null.
      WeakReference<Fragment> reference = this.fragmentRefs.get(position);
      if (reference != null)
        reference.clear();
    }

    public final Object instantiateItem(ViewGroup container, int position)
    {
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        // The old reference is cleared before the new one for the same position replaces it.
        WeakReference<Fragment> reference = this.fragmentRefs.get(position);
        if (reference != null)
          reference.clear();
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }
}
