/*
 * Works with YouTube watch URLs whose video ID is in the "v" query parameter. It builds view
 * intents, with launchYoutube2 aiming its intent at the app's watch activity when isAppInstalled
 * finds the app package. It also builds thumbnail URLs and fetches a video's title from the oEmbed
 * endpoint. launchYoutube starts a vnd.youtube intent directly, while launchYoutube2 only returns
 * the intent for the caller to start.
 */
package com.miriria.lib.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeHelper {

	public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
	   public static final String YOUTUBE_CLASS_NAME = "com.google.android.youtube.WatchActivity"; 
       public static boolean isAppInstalled(String packageName, Context context) 
       {
    	   PackageManager pm = context.getPackageManager();
    	   boolean installed = false;
    	   try {
    	       // Throws NameNotFoundException when the package is absent, which is how absence is
    	       // detected.
    	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    	       installed = true;
    	   } catch (PackageManager.NameNotFoundException e) {
    	       installed = false;
    	   }
         return installed;
       }
       public static Intent launchYoutube2(Context context, String watchId)
       {
    	   // watchId is parsed as a complete URI for the view intent, not as a bare ID.
    	   Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(watchId));
    		if (isAppInstalled(YOUTUBE_PACKAGE_NAME, context)) {
    			intent.setClassName(YOUTUBE_PACKAGE_NAME, YOUTUBE_CLASS_NAME);
    		}
    		return intent;
       }
	
       public static String getYoutubeId(String videoURL)
   	{
   		 Uri uri = Uri.parse( videoURL );
   		// This returns null when the URL has no "v" parameter.
   		return uri.getQueryParameter("v");
   	}
   	public static String getThumbYoutube(String videoURL)
   	{
   		// A missing "v" parameter gives null, which string concatenation turns into the text
   		// "null" inside the URL.
   		return "http://img.youtube.com/vi/"+getYoutubeId(videoURL)+"/0.jpg";
   	}
   	
   	 public static String getImageUrlQuietly(final String youtubeUrl) {
         if (youtubeUrl != null) {
             try {
             	return String.format("http://img.youtube.com/vi/%s/0.jpg", Uri.parse(youtubeUrl).getQueryParameter("v"));
             } catch (final UnsupportedOperationException e) {
                 e.printStackTrace();
             }
         }
         return null;
     }

     public static String getTitleQuietly(final String youtubeUrl) {
         if (youtubeUrl != null) {
             try {
                 // The video URL is URL-encoded as the oEmbed url parameter, and the title field
                 // of the JSON reply is returned. This is a blocking HTTP request, so Android
                 // requires it to run off the main thread.
                 URL embeddedURL = new URL("http://www.youtube.com/oembed?url=" +
                         URLEncoder.encode(youtubeUrl, "UTF-8") + "&format=json" );
                 return new JSONObject(IOUtils.toString(embeddedURL)).getString("title");
             } catch (final JSONException e) {
                 e.printStackTrace();
             } catch (final IOException e) {
                 e.printStackTrace();
             }
         }
         return null;
     }
     
     public static void launchYoutube(Context context, String videoURL) {
 		// Builds a vnd.youtube URI from the "v" parameter. startActivity throws
 		// ActivityNotFoundException if no app handles that scheme.
 		Uri uri = Uri.parse("vnd.youtube:" + Uri.parse(videoURL).getQueryParameter("v"));
 		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 		context.startActivity(intent);
     }
       
}
