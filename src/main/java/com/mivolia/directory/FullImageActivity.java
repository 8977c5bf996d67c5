/*
 * Shows one image full screen. If the target file already exists it is shown at once; otherwise a
 * thumbnail is shown while the "path" extra is downloaded into a media folder. That folder sits
 * under external storage, named after the app-name string, when storage is mounted, and under the
 * cache directory otherwise. onCreate chooses the target file, and downloadFile writes it on a
 * background thread. onPostExecute then shows it through showImage, registers it with MediaStore
 * and sets isDownloadNew, so that onBackPressed returns the saved path, the original path and the
 * chat id as RESULT_OK. bmp holds the displayed bitmap and is recycled in onDestroy.
 */
package com.mivolia.directory;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mivolia.directory.util.BuzzAppImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FullImageActivity extends BaseActivity {

	private static final String TAG = FullImageActivity.class.getSimpleName();
	
	private BuzzAppImageLoader iLoader;
	private ImageView imageView;
	private ProgressBar progressBar;
	private String pathName;
	private File file;
	
	private String chatID;
	private boolean isDownloadNew, isGroup;
	private Bitmap bmp;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    isGroup = false;
	    setContentView(R.layout.activity_fullimage);
	    progressBar = (ProgressBar)findViewById(R.id.progress);
	    imageView = (ImageView)findViewById(R.id.imageView);
	    iLoader = new BuzzAppImageLoader(getContext());
        iLoader.stub_id = R.drawable.album_thumb;
	    
	    
	    Bundle extra = getIntent().getExtras();
	    pathName = extra.getString("path");
	    String thumbPath = extra.getString("thumbPath");
	    chatID = extra.getString("chatID");
	    String type = "";
	    if (extra.containsKey("type"))
	    	type = extra.getString("type");
	    
	    String media;
	    // An absent, empty or "downloaded" type uses the base images folder; any other type uses
	    // the "sent" subfolder.
	    if(type.isEmpty() || type.equals("downloaded")) {
	    	media = "/media/images";	    
	    } else {
	    	media = "/media/images/sent";
	    }
	    
	    File mediaDir;
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		mediaDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.app_name));
    	}else {
    		mediaDir = new File (getCacheDir().getAbsolutePath());
    	}
    	
    	mediaDir = new File(mediaDir, media);    	
    	// mkdirs also creates any missing parents, such as the app-named folder.
    	if (!mediaDir.exists())
    		mediaDir.mkdirs();
	    
	    // ext keeps the dot, so "x/pic.jpg" gives ".jpg"; a last path segment without a dot gives "".
	    int index = pathName.lastIndexOf(".");
	    String ext = index > pathName.lastIndexOf("/") ? pathName.substring(index) : "";
	    
	    if (getIntent().getExtras().containsKey("isGroup")) {
	    	isGroup = getIntent().getExtras().getBoolean("isGroup");
	    	// A group URL is named by its hash plus ext, so reopening the same URL finds the
	    	// earlier download through file.exists(); a negative hash simply gives a name such as
	    	// "-42.jpg".
	    	if (pathName.startsWith("http")) {
	    		String fileName = String.valueOf(pathName.hashCode()) + ext;
	    		file = new File(mediaDir.getAbsolutePath(), fileName);
	    	} else {
	    		file = new File(pathName);
	    	}
	    } else {
	    	// Outside groups the path is taken as a local file, and it is only shown directly if
	    	// it exists.
	    	file = new File(pathName);
	    }
	    
	    if (file.exists()) {
	    	progressBar.setVisibility(View.GONE);
	    	try {
				showImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    } else {
	    	
	    	// The thumbnail stays on screen until showImage replaces it after a successful
	    	// download.
	    	iLoader.DisplayImage(thumbPath, imageView);
	    	
	    	if (isGroup) {
	    		String fileName = String.valueOf(pathName.hashCode()) + ext;
	    		file = new File(mediaDir.getAbsolutePath(), fileName);
	    	} else {
	    		// Non-group downloads get a name of the form "IMG-yyyyMMdd-HHmmss" plus ext, so
	    		// each second yields a distinct file.
	    		Calendar c = Calendar.getInstance();

	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
	    		String fileName = "IMG-" + sdf.format(c.getTime()) + ext;
	    		file = new File(mediaDir.getAbsolutePath(), fileName);	    	
	    	}
	    	downloadFile(pathName);	    	
	    }
	}
	
	@Override
	public void onBackPressed() {
		// isDownloadNew is set only after a download succeeded, so merely viewing an existing file
		// returns RESULT_CANCELED.
		if(isDownloadNew){
			Intent data = new Intent();
			data.putExtra("path", file.getAbsolutePath());
			data.putExtra("original", pathName);
			data.putExtra("chatID", chatID);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if(bmp != null) {
				bmp.recycle();
				bmp=null;
			} 		
		}catch(Exception  e){
			e.printStackTrace();
		}	
	}
	
	@SuppressLint("NewApi")
	private void showImage() throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first full-size decode is used only to read the image's dimensions.
        bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        
        Display display = getWindowManager().getDefaultDisplay();
        
        Point size = new Point();
        display.getSize(size);
        
        // Example: a 4000x3000 image on a 1080x1920 screen passes once (2000x1500, scale 2), then
        // stops because 1500 < 1920, so it is decoded at half size.
        int scale = 1;
        int width_tmp = bmp.getWidth(), height_tmp = bmp.getHeight();
        
        // Halve the sample size until the image no longer covers the screen
        while (true) {
            if (width_tmp < size.x || height_tmp < size.y)
                break;
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        // The full-size bitmap is freed before the second decode so that both are not held at
        // once.
        bmp.recycle();
        bmp = null;
        
        opts.inSampleSize = scale;
        // The copy is mutable and uses RGB_565, two bytes per pixel, which halves memory compared
        // with ARGB_8888.
        bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts).copy(Bitmap.Config.RGB_565, true);
        imageView.setImageBitmap(bmp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
	
	/**
	 * Relies on the file field chosen in onCreate; the download goes to that file, not to a name
	 * derived from pathName here.
	 */
	private void downloadFile(final String pathName) {
		AsyncTask<Void, Void, String> getImage = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (progressBar != null & progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String doInBackground(Void... params) {
				// The empty string means success; any other string is an error message that
				// onPostExecute shows as a toast.
				String status = "";
				try{
					// createNewFile returns false when the file already exists or cannot be made,
					// and then nothing is fetched.
					if(file.createNewFile()){
						URL imageUrl = new URL(pathName);
						URLConnection ucon = imageUrl.openConnection();
						InputStream inputStream = null;
						
						HttpURLConnection httpConn = (HttpURLConnection)ucon;
						httpConn.setRequestMethod("GET");
						httpConn.connect();
						
						// The body is read only on a 200 response.
						if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							inputStream = httpConn.getInputStream();
						}
						
						FileOutputStream fos = new FileOutputStream(file);
				        // Copies in chunks of up to 1 MiB (1,048,576 bytes) per read.
				        int bufferSize = 1024 * 1024;
				        byte[] buf = new byte[bufferSize];
				        int byteRead;
				        while ((byteRead = inputStream.read(buf)) != -1) {
				            fos.write(buf, 0, byteRead);
				        }
				        fos.close();
				        inputStream.close();
				        httpConn.disconnect();
				        
				        if (file.exists())
				        	Log.i("FD", "download path " + file.getAbsolutePath());
				        else
				        	status = null;
					} else {
						status = "Unable to create new file";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// an empty or partial file would be taken for the image by the next open
					file.delete();
					status = ex.getMessage();
				}
				return status;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				if (progressBar != null & progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.GONE);
				
				// Only an empty result counts as success, which triggers display, the MediaStore
				// row and the result flag.
				if (imageView != null && result != null && result.isEmpty()) {
					isDownloadNew = true;
					try {
						showImage();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// DATE_ADDED is in seconds, hence current / 1000. The file itself is then
					// broadcast as a scan request.
					ContentValues values = new ContentValues(4);
		            long current = System.currentTimeMillis();
		            values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
		            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, (int) (current / 1000));
		            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
		            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
		            ContentResolver contentResolver = getContentResolver();

		            Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		            // Adds a row to the external images table pointing at the file's absolute
		            // path, so gallery apps can list it.
		            contentResolver.insert(base, values);
		            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				} else {
					if (result != null)
						Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
				}
			}
		};
		getImage.execute(); 
	}
	
	/**
	 * Returns this activity, for use wherever a Context is needed.
	 */
	private FullImageActivity getContext() {
		return this;
	}
}
