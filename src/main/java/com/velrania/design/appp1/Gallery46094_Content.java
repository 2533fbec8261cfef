/*
 * Shows a swipeable full-screen gallery of bundled photo assets, one page per entry in a string
 * array of file names, with options to toggle captions, share the current photo and set it as
 * wallpaper. The pager adapter builds each page from parallel file, title and caption arrays and
 * keeps weak references to live pages so a caption toggle can reach all of them. Caption
 * visibility is activity state that is saved across recreation and applied whenever pages scroll
 * or settle. Setting a wallpaper first asks for storage write permission, then either streams the
 * asset straight to the wallpaper service or copies it to external storage, registers it with the
 * media store and offers it through a chooser. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, shows a success toast only while a direct set is pending.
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery46094_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	int currentPosition = -1;
	/**
	 * Set to 2 before each permission request; onRequestPermissionsResult only handles case 2, so
	 * the two values must stay in step.
	 */
	private int permissionRequestCode;

	PhotoViewPager pager;
	PhotoPagerAdapter adapter;

	private boolean restoreScrollPosition = true;
	/**
	 * Evaluated once when the activity is constructed; it gates the options menu item, the context
	 * menu entry and setWallpaper itself.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * True only between a direct WallpaperManager.setStream call and either its IOException or the
	 * next wallpaper-changed broadcast; the chooser path never sets it.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Starts as a copy of captionsEnabled, but onCreate always overwrites it from saved state or
	 * from captionsEnabled again.
	 */
	private boolean captionsVisible = captionsEnabled;
	private AdHelper adHelper = null;
	
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
	@Override
	protected boolean isParentReachable() {
		return Gallery46094_Content.themeHelper.isParentReachable(this, "material");
	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps each unpinned detail style to its pinned counterpart; for example UnpinnedNoImage
		// becomes PinnedNoImage, and any other style id passes through unchanged.
		int result = super.getDetailOverridesResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;			
		else if (result == R.style.DetailOverrides_UnpinnedNoImage)
			result = R.style.DetailOverrides_PinnedNoImage;
		return result;
	}
	
    @Override
   	public String[] getParentClassNamesArray() {
           return getResources().getStringArray(R.array.activity_000_classes);
   	}
  	
  	@Override
  	protected String getActivityTitleForAnalytics()  {
  		   return getString(R.string.Gallery46094_activity_title);
  	}

   	@Override
  	protected String getActivityTypeForAnalytics()  {
  		   return "Photo";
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
	public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);      
          
          setToolbarTitle(R.string.Gallery46094_activity_title);
          
          // A missing "CaptionState" key falls back to true, not to captionsEnabled.
          if (savedInstanceState != null) {
        	  captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
	      } else {
	    	  captionsVisible = captionsEnabled;
	      }
          
          // Must be set before the adapter creates pages, because getItem hands adHelper to every
          // new fragment.
          adHelper = AdHelper.getInstance(this);
          
	      // register as a receiver for the wallpaper 
          IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
          // Registered here and unregistered in onDestroy, so the success toast can appear only
          // while the activity exists.
          registerReceiver(wallpaperReceiver, filter);
          
          adapter = new PhotoPagerAdapter(getSupportFragmentManager());
          pager = findViewById(R.id.pager);
          
          // Converts 16dp to pixels for the gap between pages; at a density of 2.0 this gives 32
          // px, and the cast truncates any fraction.
          int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16, getResources().getDisplayMetrics());
          pager.setPageMargin(pageMargin);
          
          // The adapter must be attached before setCurrentItem below, or the requested position
          // would have no pages to land on.
          pager.setAdapter(adapter);
          pager.setOnPageChangeListener(this);
          
          // The caller may pass "index_position" to open on a given photo; -1 marks a missing
          // extra and leaves the pager on page 0.
          if (restoreScrollPosition) {
        	  Bundle extras = getIntent().getExtras();
        	  int position = -1;
              if (extras != null) {
            	  position = extras.getInt("index_position", position);
              }
              if (position != -1) {
                   	  // Jumps without animation so the user does not see the pager scroll through
                   	  // earlier photos.
                   	  pager.setCurrentItem(position, false);
              }
          }
          
		  AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
		  
	}
	

    @Override
    public void onDestroy() {	    	
	    super.onDestroy();
	    
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
   }

    @Override
    public void onDelayedAdLoad() {	    	
	    super.onDelayedAdLoad();
		// Repeats the onCreate ad request once the base class reports a delayed load.
		AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT); 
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
		
	/**
	 * Returns null when sharing is off or the position has no file; otherwise wraps an image/jpeg
	 * ACTION_SEND, whose stream is a content URI made of the provider authority plus the asset
	 * path, in a chooser titled with share_using.
	 */
	private Intent createShareIntent(int position) {
		if (!shareEnabled) return null;
	
		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
		
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.velrania.design.appp1.provider.FileAssetProvider/" + assetPath));
			} else {
				shareIntent = null;
			}
			
		}
				
		if (shareIntent != null)
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		
		return null;
	}
	
	/**
	 * Builds the asset path as root folder, gallery folder and file name; an out-of-range position
	 * or an empty array entry yields "", which every caller checks before using the path.
	 */
	private String getPhotoAssetPath(int position) {

		final String ASSET_ROOT = "Gallery46094/";
		final String ASSET_FOLDER = ASSET_ROOT + "gallery_391021_385992_46094/";
		
        String[] photoFiles = getResources().getStringArray(R.array.Gallery46094_photo_files);

        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			return ASSET_FOLDER + photoFiles[position];
		}
		
		return "";
	}
	
    private void updateFragment(int pos, boolean visible, boolean animate) {
		// The bounds check lets onPageScrolled pass position+1 on the last page without creating a
		// page that does not exist.
		if (pos>=0 && pos<adapter.getCount()) {
			// instantiateItem returns the existing fragment for that position or creates one, and
			// in both cases records a weak reference in the adapter's map.
			PhotoViewerFragment f = (PhotoViewerFragment) adapter.instantiateItem(pager, pos);
			if (f!=null){
				f.setCaptionVisible(visible, animate);
			}
		}
    }
    
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // called as the page scrolls - position is the left hand page
    	updateFragment(position, captionsVisible, false);
		// Updates both the left page and the page entering from the right, without animation, so
		// neither shows a stale caption state mid-swipe.
		updateFragment(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state)  {
        // scroll state changes are ignored
    }

    @Override
    public final void onPageSelected(int position)  {
        // called as page scrolling settles on a new page      

        pager.currentView = null;
    	// Reapplies the current caption state to the page the pager settled on.
    	updateFragment(position, captionsVisible, false);
    }
        
	@Override 
	public boolean onCreateOptionsMenu(Menu options) {

		MenuInflater inflater = getMenuInflater();
        // The menu resource declares every option; the ones disabled by the flags are removed
        // right after inflating.
        inflater.inflate(R.menu.photo_viewer_options_menu, options);
        
        // remove options for which we don't have an implementation
        if (options != null) {
			if (!captionsEnabled)
				options.removeItem(R.id.captions);

        	if (!wallpaperEnabled)
        		options.removeItem(R.id.set_as_wallpaper);	
        }
        
		// add share as an action rather than menu item
        if (shareEnabled) {
			// Share is added in code instead of the menu resource so it can always show as a
			// toolbar action with its own icon.
			MenuItem miShare = options.add(0, R.id.share, 0, R.string.options_menu_share);
	        if (miShare != null) {
	            miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	if (miShare != null) {
	                miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        		miShare.setIcon(R.drawable.ic_share_black_24dp);
	        	}
	        }
		}
		
		return super.onCreateOptionsMenu(options);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean result = false;
        
        switch(item.getItemId())  {
    
        case R.id.captions:     
        		
        	// Toggling flips the shared flag first, so the loops below and any page created later
        	// through getItem pick up the new value.
        	captionsVisible = !captionsVisible;

        	final int pos = pager.getCurrentItem();
        	// update the current fragment
        	updateFragment(pos, captionsVisible, true);

        	// Walks the weak references by position; pages already collected or destroyed give
        	// null and are skipped, and they receive the current flag when getItem recreates them.
        	for (int i = 0; i<adapter.getCount(); i++){
        		Fragment fragment = null;
        		WeakReference<Fragment> wr = adapter.fragments.get(i);
        		if (wr != null) fragment = wr.get();
        		PhotoViewerFragment f = (PhotoViewerFragment) fragment;

        		// update the other fragments
        		if (i!=pos&&f!=null){
        			f.setCaptionVisible(captionsVisible, false);
        		}
        	}       
        	result = true;
        	break;
        	
        case R.id.set_as_wallpaper:
			setAsWallpaper();
			result = true;
        	break;
	
        case R.id.share:
        	// Shares whichever page is showing when the item is tapped.
        	startActivity(createShareIntent(pager.getCurrentItem()));
        	result = true;
        	break;
        	
        default:
        	// Any other item, such as toolbar navigation, is left to the base activity.
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
	/**
	 * If WRITE_EXTERNAL_STORAGE is already granted the wallpaper is set at once; otherwise the
	 * request's result arrives in onRequestPermissionsResult, which sets the wallpaper on a grant.
	 */
	private void setAsWallpaper() {
		
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(Gallery46094_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// We don't have permission.
			//   Explain to the user why we need access to external storage, if the UI suggests it.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery46094_Content.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show a dialog asking the user to allow the WRITE_EXTERNAL_STORAGE permission.
					
					final String message = getString(R.string.file_save_permission_request);
					DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {				
			            @Override
			            public void onClick(DialogInterface dialog, int which) {			                      		    	  
			            	    // OK and Cancel share this listener; only the positive button goes
			            	    // on to request the permission, so Cancel ends the flow with
			            	    // nothing set.
			            	    if (which == DialogInterface.BUTTON_POSITIVE) {
			            		    ActivityCompat.requestPermissions(Gallery46094_Content.this,
			            	                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			            	                Gallery46094_Content.this.permissionRequestCode);
			            		}
			            }
			        };		
					AlertDialog.Builder alertbox = new AlertDialog.Builder(Gallery46094_Content.this);				
					alertbox.setMessage(message);
					alertbox.setPositiveButton(android.R.string.ok, buttonListener);
					alertbox.setNegativeButton(android.R.string.cancel, buttonListener);
					alertbox.create().show();
					
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(Gallery46094_Content.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					Gallery46094_Content.this.permissionRequestCode);
			}
		} else {
			// the app has the permission
			setWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	        	// If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // The permission was granted
	            	setWallpaper(this.pager.getCurrentItem());
	
	            }
	            break;
	        }
	        default: {
	        	// Request codes other than 2 belong to the base activity.
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }
	    }
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo); 
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Both entries use item id 0, so onContextItemSelected tells them apart by group id: 1 for
        // wallpaper, 3 for share.
        if (wallpaperEnabled)
                   		menu.add(1,0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled) 
                   		menu.add(3,0, 0, R.string.photo_context_menu_share);
    }
 
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    
        int position = pager.getCurrentItem();
        
        // getCurrentItem is 0 even when the adapter is empty, so this branch handles every tap.
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled)
                		this.setAsWallpaper();
                    return true;
                }
                case 2: {
                    // Group 2 is consumed with no action.
                    return true;
                }
                //This ID represents the Share option
                case 3: {
                    if (shareEnabled) {
                		Intent sendIntent = createShareIntent(position);
                        if (sendIntent != null)
                    	    startActivity(sendIntent);
                	}
                    return true;
                }       
                default: {
                    return super.onContextItemSelected(item);
                }
            }
        }    
        else {
            return super.onContextItemSelected(item);
        }
    }
    
	/**
	 * Below API 9, unless WallpaperSupport2 prefers a chooser, the asset is streamed straight to
	 * WallpaperManager; otherwise it is copied to external storage, found or inserted in the media
	 * store, and offered through an ACTION_ATTACH_DATA chooser.
	 */
	private void setWallpaper(final int position){

		if (!wallpaperEnabled) return;

		// Sets the stream directly only below API 9 when WallpaperSupport2 does not prefer the chooser.
		// Otherwise it copies the photo to storage and offers it through an ACTION_ATTACH_DATA
		// chooser.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport2.prefersChooser()) {
				// set the wallpaper directly from the asset stream
		    		String assetPath = getPhotoAssetPath(position);
	    		
		    		if (assetPath != "") {
	    				try {
	    					// Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast
	    					// that follows finds it and shows the success toast.
	    					wallpaperPending = true;
							InputStream assetInputStream = getResources().getAssets().open(assetPath);
							try {
								WallpaperManager.getInstance(this).setStream(assetInputStream);
							} finally {
								assetInputStream.close();
							}
							getActivityTitleForAnalytics();
	    	
						} catch (IOException e) {
							// Clearing the flag on failure keeps a later wallpaper change from
							// showing a success toast for this attempt.
							wallpaperPending = false;
							Toast.makeText(Gallery46094_Content.this, 
							R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						} 
			    	}
			   
		} else {
								
            if (wallpaperEnabled) {
		    		String assetPath = getPhotoAssetPath(position);
	    	
	    		    if (assetPath != "") {
	 			    	Uri outputFileUri = getPhotoUri(position, wallpaperEnabled);
	
	  			    	File outputFile = new File(outputFileUri.getPath());
	   			    	String outputFilePath = outputFile.getAbsolutePath();
	
					    // Looks for an existing media store row whose DATA column equals the
					    // copied file's path.
					    Cursor cursor = getContentResolver().query(
					    		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					    		new String[] { MediaStore.Images.Media._ID },
					    		MediaStore.Images.Media.DATA + "=? ",
					    		new String[] {outputFilePath}, null);
					    
			
				 	    Uri imageUri = null;
				 	    // A matching row is turned into a content URI by appending its id, so id
				 	    // 42 gives EXTERNAL_CONTENT_URI/42; with no row but an existing file a new
				 	    // row is inserted; if neither holds, imageUri stays null and nothing more
				 	    // happens.
				 	    if (cursor != null && cursor.moveToFirst()) {
		 			        int id = cursor.getInt(cursor
						 	        .getColumnIndex(MediaStore.MediaColumns._ID));			 	     
			 			    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				 	    } else if (outputFile.exists()) {
				            ContentValues values = new ContentValues();
				            values.put(MediaStore.Images.Media.DATA, outputFilePath);
				            imageUri = getContentResolver().insert(
				            		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				     	}
				 	    if (cursor != null) {
				 	        cursor.close();
				 	    }
				 	       	
				 	    if (imageUri!=null) {	
				        	// The intent carries the media store URI with read and write grants so
				        	// the chosen app, such as a wallpaper setter, can open the image.
				        	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);    
							intent.setDataAndType(imageUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
							 
				        	Intent chooserIntent =Intent.createChooser(intent, 
									getString(R.string.set_as_chooser_title));
							// NEW_TASK starts the chooser in its own task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);             					

							getActivityTitleForAnalytics();
				            
							try {
					        	startActivity(chooserIntent);				    
					        	
							} catch (ActivityNotFoundException e) {	
								
								// With no activity to handle the chooser, WallpaperSupport2's
								// fallback is shown if it has one; otherwise the asset is streamed
								// directly, just as on the legacy path.
								if (WallpaperSupport2.hasFallback()) {
									WallpaperSupport2.showFallback(this);
								}
								else {
								
		        					try {
		    	    					if (assetPath != "") {
		    	    						try {
		    	    							wallpaperPending = true;
		    	        						InputStream assetInputStream = getResources().getAssets().open(assetPath);	    				
		    	    					
		    	    				    		try {
		    	    				    			WallpaperManager.getInstance(this).setStream(assetInputStream);
		    	    				    		} finally {
		    	    				    			assetInputStream.close();
		    	    				    		}
		    	    				    		getActivityTitleForAnalytics();
		    	    						} catch (IOException e2) {
		    				    				wallpaperPending = false;
		    				    				Toast.makeText(Gallery46094_Content.this, 
		    				    						R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    	    						}
		    	    					}					    	    					
		    				    	} catch (NullPointerException e3) {
		    				    		// ignored
		    				    	}
		    		    		}
			 	    		} 
			 	    	}
				 	}
			}
 		}	
    }
	
	/**
	 * Derives a file name, copies the asset into a subfolder of Pictures and asks the media
	 * scanner to index it. For a wallpaper whose asset ends in beach.jpg the prefix is "wallpaper"
	 * and the extension ".jpg", giving wallpaper.jpg, or a numbered name if that file already
	 * exists.
	 */
	private Uri getPhotoUri(int position, boolean wallpaper) {	
			
		String ext = null;
		String prefix = null;
				
		String assetPath = getPhotoAssetPath(position);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
			
				String fileName = assetUri.getLastPathSegment();
				prefix = fileName;
				// lastIndexOf returns the position of the final dot, so the extension keeps its
				// dot, for example ".jpg".
				ext = fileName.substring(fileName.lastIndexOf("."));
			
				if (wallpaper) {
					if (fileName==null || "".equals(fileName)) {
						ext = ".jpg";
						prefix = "wallpaper";
					} else {
						ext = fileName.substring(fileName.lastIndexOf("."));
						prefix = "wallpaper";
					}
				} else {
					if (fileName==null || "".equals(fileName)) {
						ext = ".jpg";
						prefix = "image";
					}
				}
			
				File outputDir = null;
				// API 8 and later ask for the public Pictures directory; older releases build the
				// same path from the storage root by hand.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
							File.separator + "Tattoo");
				} else {
					outputDir = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+
							File.separator + "Tattoo");
				}
				        
				if (!outputDir.exists()) {
					outputDir.mkdirs();
				}
				
				String targetFilePath = outputDir.getAbsolutePath();
				
				String uniqueFilePath = null;
				if (targetFilePath!=null) 
					uniqueFilePath = uniqueFileName(targetFilePath, prefix, ext);
				
				Uri targetUri = null;
				File targetFile = null;
				if (uniqueFilePath != null) {
					targetUri = Uri.parse(uniqueFilePath);
					if (targetUri != null) {
						targetFile = new File(targetUri.getPath());
					}
				}
				
				if (targetFile != null) {
					try {
						// After a successful copy a media scan broadcast lets gallery apps see the
						// file; on IOException the partial file is deleted and a toast shown, but
						// targetUri is still returned.
						copyAsset(getResources().getAssets().openFd(assetPath), targetFile);
						
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
						sendBroadcast(scanFileIntent);	
	
					} catch (IOException e) {
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(Gallery46094_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
	
				return targetUri;				
			}		
		}  		
		return null;
	}
	
	private static String uniqueFileName(String directory, String prefix, String extension) {
			
		// 'file:' prefix is required for new Uri creation
		String fileName = prefix + extension;
		File f= new File(directory, fileName);
		int number = 0;
		while (f.exists()) {
			number++;
			fileName = prefix + number + extension;
			f= new File(directory, fileName);        		
		}
	
		return "file://" + directory + File.separator + fileName;
	}
	
	// copies an asset to a file on external storage
	private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
		
		InputStream inputStream = null;
		OutputStream outputStream = null;
	
		try {
	        // Reads up to 8 KB per pass and writes exactly the count returned, stopping when read
	        // gives -1; both streams are closed in the finally block, and IOExceptions are logged
	        // and rethrown to the caller.
	        final int BUFFER_SIZE = 8192;
	        byte[] buffer = new byte[BUFFER_SIZE];
	        inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
	        outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
	
	        int count;
	        while ((count = inputStream.read(buffer)) != -1) {
	                outputStream.write(buffer, 0, count);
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
	
    /**
     * FragmentStatePagerAdapter destroys off-screen pages and keeps their saved state; the map
     * holds weak references by position so the activity can reach live pages without keeping them
     * alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// The page count is read from resources on every call and always equals the length of
			// the file-name array.
			return getResources().getStringArray(R.array.Gallery46094_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			
			// The file, title and caption arrays are indexed by the same position, so they must
			// have the same length; each page gets the full asset path, its title and caption, the
			// current caption flag and the shared adHelper.
			Resources res = getResources();

			String[] photoFiles, photoTitles, photoCaptions;
			
			if (res != null) {
				photoFiles = res.getStringArray(R.array.Gallery46094_photo_files);				
				photoTitles = res.getStringArray(R.array.Gallery46094_photo_titles);
				photoCaptions = res.getStringArray(R.array.Gallery46094_photo_captions);
			} else {
				return null;
			}

			if (photoFiles == null || photoTitles == null || photoCaptions == null)
				return null;
		
			return PhotoViewerFragment.newInstance(
					"Gallery46094/gallery_391021_385992_46094/" + photoFiles[position],
					photoTitles[position], 
					photoCaptions[position],
					captionsVisible,
					adHelper);
		}

	    @Override
	    public final void destroyItem(ViewGroup container, int position, Object object)  {
	        super.destroyItem(container, position, object);
	    	// Clears the weak reference but leaves the map entry, so later lookups get a reference
	    	// whose get returns null.
	    	WeakReference<Fragment> wr = this.fragments.get(position);
	    	if (wr!=null) wr.clear();
	    }
	    
	    @Override
	    public final Object instantiateItem(ViewGroup container, int position) {
	    
	        // super returns the fragment the manager already holds for this position, or calls
	        // getItem; any older reference is cleared and replaced with one to the fragment
	        // returned.
	        Object obj = super.instantiateItem(container, position);
	        
	        if (obj!=null) {
		        PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
		        WeakReference<Fragment> wr = this.fragments.get(position);
		    	if (wr!=null) wr.clear();
		        this.fragments.put(position, new WeakReference<Fragment>(fragment));
	        }
	        
	        return obj;
	    }
				 
	}
    
	/**
	 * Fires on every wallpaper-changed broadcast while registered, including changes made by other
	 * apps, but shows the toast only when a direct set is pending, then clears the flag so each
	 * set gives one toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver  {
        
        @Override
        public final void onReceive(Context context, Intent intent) {
		    if (Gallery46094_Content.this.wallpaperPending) {
		    	Toast.makeText(context, 
		    			R.string.wallpaper_set_successfully, 
		    			Toast.LENGTH_LONG).show();
		    	
				Gallery46094_Content.this.wallpaperPending = false;
		    }
        }		
    }
		
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (outState != null) {
	    	// Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
	    	// read back with a default of true.
	    	outState.putBoolean("CaptionState", captionsVisible);
		}
	}
	  
	  
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if (savedInstanceState != null) {
	    	// The flag is restored before super runs, matching the value onCreate already read
	    	// from the same bundle.
	    	captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
	    }
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

    @Override
    protected boolean isDetailActivity() {
    	// Reports this screen to the base activity as a detail screen.
    	return true;
    }

}
