/*
 * Creates round PNG thumbnails for video files and apk icons on a background thread and saves each
 * in the thumbnail folder under a name derived from the file's path. doInBackground takes one
 * path: a folder has its filtered entries sorted newest first and thumbnailed until 30 new images
 * exist, while a single file is thumbnailed directly. createThumbImage skips files whose thumbnail
 * already exists and crops each source image into a circle with getRoundedCornerBitmap. After each
 * save it publishes the file path, so the UI thread can tell the model to refresh that entry's
 * image.
 */
package com.lanvilia.dmfa.filemanager.tasks;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.common.MyFileNameFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class FileThumbImageUpdater extends AsyncTask<String, String, Long> {
	
	ApplicationModel aModel;
	int updateCount = 0;
	/**
	 * Thumbnail folder, captured at construction. Names are appended to it directly, so it must
	 * end with a separator.
	 */
	String rootPath = null;

	public FileThumbImageUpdater(ApplicationModel model) {
		super();
		aModel = model;
		rootPath = aModel.appData.folderPathImageThumbs;
	}

	@SuppressLint("NewApi")
	@Override
	protected Long doInBackground(String... params) {

		// Callers must pass at least one path; only the first is used.
		String path = params[0];
		// A path naming the thumbnail folder itself, compared ignoring case with a slash appended,
		// does nothing.
		if (!aModel.appData.folderPathImageThumbs.equalsIgnoreCase(path + "/")) {
			updateCount = 0;
			try {
				File parentFolder = new File(path);
				if (parentFolder.exists() && parentFolder.isDirectory()) {
					
					File[] files = parentFolder.listFiles(new MyFileNameFilter());
		            if (files != null && files.length > 1) {
		            	// Newest first, so the cap of 30 goes to the most recent files; a single
		            	// entry needs no sort.
		            	Arrays.sort(files, new Comparator<File>()
		                {
		                public int compare(File f1, File f2)
		                {
		                	if (f1.lastModified() > f2.lastModified()) {
						        return -1;
						    } else if (f1.lastModified() < f2.lastModified()) {
						        return 1;
						    } else {
						        return 0;
						    }
		                }
		                });
		            }
		            
		            if(files != null){
		    			// Only newly written thumbnails count toward 30. Existing thumbnails and
		    			// unsupported types don't count, so a folder may be walked in full.
		    			for(int k=0;k<files.length && updateCount < 30;k++){
		    				if (files[k].exists() && !files[k].isDirectory()) {
		    					createThumbImage(files[k]);
		    				}
		    			}
		    		}
					
				} else if (parentFolder.exists()
						&& parentFolder.isFile()) {
					// A file path is thumbnailed on its own, with no cap.
					createThumbImage(parentFolder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@SuppressLint("NewApi")
	private void createThumbImage(File file){
		if (file == null
				|| !file.exists()
				|| !file.isFile()) {
			return;
		}
		
		String path = file.getAbsolutePath();
		try{
			MimeTypeMap myMime = MimeTypeMap.getSingleton();
			String mimeType = "none/none";
			if (myMime != null
					&& fileExt(path) != null) {
				mimeType = myMime
				.getMimeTypeFromExtension(
						fileExt(path)
						.substring(1));
			}
			String mimeTypeName = "none";
			if (mimeType != null) {
				mimeTypeName = mimeType
						.substring(0,
								mimeType.indexOf("/"));
			}
			
			// Only video and apk files get thumbnails; other types fall through with nothing
			// written.
			if (mimeTypeName.equalsIgnoreCase("video")) {
				// A video path whose hashCode is 42, for example, is saved as rootPath +
				// "video42video.png".
				String thumbPath = rootPath + getPathHash(path,FileTypes.video) + ".png";
				File imageFile = new File(thumbPath);
				// An existing file at that name is reused, so each video is rendered once; a
				// directory at that name does not count as a thumbnail.
				if ((!imageFile.exists() || imageFile.isDirectory())) {
					if(Build.VERSION.SDK_INT >= 8){
						try {
							Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Video.Thumbnails.MINI_KIND);
							// A null frame leaves no file and sends no progress update.
							if(bmThumbnail == null){
								return;
							}
							
							FileOutputStream out = new FileOutputStream(thumbPath);
							Bitmap roundedBitmap = getRoundedCornerBitmap(bmThumbnail);
							roundedBitmap.compress(Bitmap.CompressFormat.PNG,100, out);
							out.close();
							updateCount++;
							publishProgress(path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (!mimeTypeName
					.equalsIgnoreCase("image")
					&& fileExt(path) != null
					&& fileExt(path)
							.equalsIgnoreCase(
									".apk")) {
				String thumbPath = rootPath + getPathHash(path, FileTypes.apk) + ".png";
				File imageFile = new File(thumbPath);
				if ((!imageFile.exists() || imageFile.isDirectory())) {
					try {
						PackageInfo packageInfo = aModel.appData.appContext.getPackageManager().getPackageArchiveInfo(path, 0);
						// Pointing the source directories at the archive lets loadIcon read the
						// icon from the apk's own resources. An icon that is not a BitmapDrawable
						// throws in the cast and is caught below, so nothing is written.
						packageInfo.applicationInfo.sourceDir = path;
						packageInfo.applicationInfo.publicSourceDir = path;
						Bitmap bmp = ((BitmapDrawable)packageInfo.applicationInfo.loadIcon(aModel.appData.appContext.getPackageManager())).getBitmap();
						if(bmp == null){
							return;
						}
						
						FileOutputStream out = new FileOutputStream(thumbPath);
						Bitmap roundedBitmap = getRoundedCornerBitmap(bmp);
						roundedBitmap.compress(Bitmap.CompressFormat.PNG,100, out);
						out.close();
						updateCount++;
						publishProgress(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Runs on the UI thread once per saved thumbnail, with that file's path.
		if (values != null && values.length > 0) {
			aModel.updateThumbImage(values[0]);
		}
		super.onProgressUpdate(values);
	}

	/**
	 * Builds the name as type name, path hashCode, type name; a hashCode of -17 gives "apk-17apk",
	 * for example. A null path uses fixed digits instead.
	 */
	public String getPathHash(String path, FileTypes type) {
		String pathHash;
		if (path != null) {
			pathHash = type.name() + path.hashCode() + type.name();
		} else {
			pathHash = type.name() + "123456789" + type.name();
		}
		return pathHash;
	}
	
	/**
	 * Same extension rule as the scanner, applied to the absolute path. A dot in a folder name
	 * with none in the file name yields that folder's tail cut at '/', so "/sdcard/a.b/clip" gives
	 * ".b".
	 */
	private String fileExt(String url) {
		String selectedFileExt = "none";
		if (url != null) {
			if (url.indexOf("?") > 0) {
				url = url.substring(0, url.indexOf("?"));
			}
			if (url.lastIndexOf(".") == -1 || url.lastIndexOf(".") == -1) {
				return selectedFileExt;
			} else {
				String ext = url.substring(url.lastIndexOf("."));

				if (ext.indexOf("%") > -1) {
					ext = ext.substring(0, ext.indexOf("%"));
				}
				if (ext.indexOf("/") > -1) {
					ext = ext.substring(0, ext.indexOf("/"));
				}
				selectedFileExt = ext.toLowerCase(Locale.getDefault());
			}
		}
		return selectedFileExt;
	}

	/**
	 * Crops the centred square of side min(width, height) and masks it to a circle, since the
	 * corner radius is half the side. A 320 x 240 frame, for example, uses source rect (40, 0,
	 * 280, 240) and radius 120. The round rect is first filled through the shader to make the
	 * mask, then SRC_IN draws the cropped square only where the mask has pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
	    int width = Math.min(bitmap.getWidth(), bitmap.getHeight());
	    int height = width;
	    int pixels = width / 2;

	    Bitmap output = Bitmap.createBitmap(width, height,
	            Bitmap.Config.ARGB_8888);
	    
	    Canvas canvas = new Canvas(output);
	    
	    final BitmapShader shader = new BitmapShader(bitmap,
	            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	    final Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setShader(shader);
	    
	    final Rect srcRect = new Rect((bitmap.getWidth() - width) / 2, (bitmap.getHeight() -height) / 2, (bitmap.getWidth() - width) / 2 + width, (bitmap.getHeight() -height) / 2 + height);
	    final Rect dstRect = new Rect(0, 0, width, height);
	    final RectF rectF = new RectF(0, 0, width, height);
	    final float roundPx = pixels;

	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

	    return output;
	}

}
