/*
 * Static helpers that shorten large numbers into suffixed strings, read screen metrics and convert
 * between dp and pixels, decode bitmaps, and zip or unzip files. coolFormat2 looks up the suffixes
 * table and coolFormat indexes unitChars. Every screen method goes through getDisplay, so each
 * needs an Activity context. zip and unzip share BUFFER_SIZE, and TAG labels the log output of
 * unzip and getBitmapFromFileOp.
 */
package com.miriria.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class Function {
	
	/**
	 * Keyed by the threshold at which each suffix starts, so floorEntry finds the largest unit not
	 * above a value.
	 */
	private static final NavigableMap<Long, String> suffixes = new TreeMap<Long, String>();
	static {
		suffixes.put(1_000L, "k");
		suffixes.put(1_000_000L, "M");
		suffixes.put(1_000_000_000L, "G");
		suffixes.put(1_000_000_000_000L, "T");
		suffixes.put(1_000_000_000_000_000L, "P");
		suffixes.put(1_000_000_000_000_000_000L, "E");
	}

	/**
	 * Uses grouping separators and rounds away the fraction, so 1234567.6 becomes "1,234,568"
	 * under an English default locale.
	 */
	public static String getDoubleStringFormat(double doubleValue){
		return String.format("%1$,.0f", doubleValue);
		
	}
	
	public static String coolFormat2(long value) {
	    //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
	    if (value == Long.MIN_VALUE) return coolFormat2(Long.MIN_VALUE + 1);
	    // Negative values are formatted as their magnitude with a leading minus, e.g. -1500 gives
	    // "-1.5k".
	    if (value < 0) return "-" + coolFormat2(-value);
	    if (value < 1000) return Long.toString(value); //deal with easy case
	
	    Map.Entry<Long, String> e = suffixes.floorEntry(value);
	    Long divideBy = e.getKey();
	    String suffix = e.getValue();
	
	    // Dividing by a tenth of the unit gives the value in tenths: for 1_234_567 the unit is
	    // 1_000_000, so truncated is 1234567 / 100000 = 12.
	    long truncated = value / (divideBy / 10); //the number part of the output times 10
	    // A decimal appears only below ten units and when the tenths digit is non-zero: 12 gives
	    // "1.2M", 10 gives "1M", and 150 (from 15_000) gives "15k".
	    boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
	    return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
	}
	
	private static char[] unitChars = {'k','m','b','t'};
    /**
     * iteration picks the letter in unitChars, with 0 meaning thousands. Example: n = 1500,
     * iteration 0 gives d = 15 / 10.0 = 1.5, which is not round and below 9.99, so the result is
     * "1.5k". For n = 12_345, d = 12.3 is above 9.99, so it becomes "12k". For n = 1_500_000, d =
     * 1500 is not below 1000, so the call recurses as coolFormat(1500, 1) and returns "1.5m".
     */
    public static String coolFormat(double n, int iteration) {
  	     double d = ((long) n / 100) / 10.0;
  	     boolean isRound = (d * 10) %10 == 0;
  	     return (d < 1000? 
  	       ((d > 99.9 || isRound || (!isRound && d > 9.99)? 
  	              (int) d * 10 / 10 : d + "" 
  	        ) + "" + unitChars[iteration]) 
  	          : coolFormat(d, iteration+1));
    }
	
	/**
	 * Returns -1 for null or for text that Integer.valueOf rejects, so a parsed "-1" cannot be
	 * told apart from a failure.
	 */
	public static int getInt(Object obj){
		if (obj == null)
			return -1;
		
		int value = -1;
		
		try{
			value =Integer.valueOf(obj.toString());
		}
		catch (Exception e) {
		}
		
		return value;
	}
	
	
	public static DisplayMetrics getDisplay(Context context){
		DisplayMetrics metrics = new DisplayMetrics();
		// The cast requires an Activity; any other Context throws ClassCastException.
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        
        return metrics;
	}
	
	public static int getScreenH(Context context){
		DisplayMetrics metrics = getDisplay(context);		
		float density  = context.getResources().getDisplayMetrics().density;
        
       // Converts to dp by dividing by density, e.g. 1920 px at density 3.0 gives 640.
       return Math.round(metrics.heightPixels / density);
       
	}	
	
	public static int getScreenW(Context context){
		DisplayMetrics metrics = getDisplay(context);		
		float density  = context.getResources().getDisplayMetrics().density;
         
        return Math.round(metrics.widthPixels / density);	
        
	}
	
	public static int getScreenWPx(Context context){
		DisplayMetrics metrics = getDisplay(context);		
		return metrics.widthPixels;	
        
	}
	
	public static int getScreenHPx(Context context){
		DisplayMetrics metrics = getDisplay(context);		
	    return metrics.heightPixels;
	}
	
	public static int dpToPx(int dp, Context context){

	    DisplayMetrics metrics = getDisplay(context);
	    // Scales by physical xdpi over DENSITY_DEFAULT (160), not by density: at xdpi 320 the
	    // factor is 2, so 10 dp gives 20 px.
	    return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));        

	}
	
	/**
	 * Inverse of dpToPx, but it is an instance method, so it needs a Function object.
	 */
	public int pxToDp(int px, Context context) {

	    DisplayMetrics metrics = getDisplay(context);
	    return Math.round(px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));        

	}
	
	public static Bitmap getBitmapFromFileOp(Uri uri,Context context){
    	if(uri == null){
    		return null;
    	}    	
    	
    	InputStream imageStream = null;
    	try {
    	 imageStream = context.getContentResolver().openInputStream(uri);
    	
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
        option.inDither=true;
        option.inPreferredConfig=Bitmap.Config.ARGB_8888;
        // first pass only reads the image bounds
        BitmapFactory.decodeStream(imageStream, null, option);
        imageStream.close();
        // A bounds decode that fails leaves outWidth and outHeight at -1, and the method then
        // returns null without a full decode.
        if(option.outWidth != -1 && option.outHeight != -1){
     	option = new BitmapFactory.Options();
        option.inDither=true;
        option.inPreferredConfig=Bitmap.Config.ARGB_8888;
        // The first stream was consumed by the bounds pass and closed, so the full decode needs a
        // fresh stream.
        imageStream = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null,option);
        imageStream.close();
        
        return bitmap;
        }
        return null;
    	
	} catch (OutOfMemoryError e) {
		return null;
	} 
    	 catch (Exception e) {
		Log.e(TAG, "getBitmapFromFileOp exception", e);
	} finally {
		// Closes whichever stream is still open when an error interrupts the two passes.
		IOUtils.closeQuietly(imageStream);
	}
	return null;
}
	
	/**
	 * Decodes with RGB_565 at two bytes per pixel, and returns null if the path is null or
	 * decoding throws or runs out of memory.
	 */
	public static Bitmap getBitmapFromFile(String filePath){
		if(filePath == null){
			return null;
		}		
		
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds=false;
	        option.inPreferredConfig=Bitmap.Config.RGB_565;
	          
	    	  return BitmapFactory.decodeFile(filePath, option);
		
		} catch (Exception e) {
		} 
		catch (OutOfMemoryError e) {
		}
		
		return null;
		
	}
	
	final static String TAG = "TAG_Zip";
	final static Integer BUFFER_SIZE = 1024;
	/**
	 * Each entry is named by the text after the last "/", so two inputs with the same file name in
	 * different folders produce the same entry name, which ZipOutputStream rejects.
	 */
	public static void zip(String[] files, String zipFile) throws IOException {
	    ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
	    
	    try {
	        byte[] buffer = new byte[BUFFER_SIZE];

	        for (int i = 0; i < files.length; i++) {            
	            FileInputStream fileIn = new FileInputStream(files[i]);
	            BufferedInputStream bufferedIn = new BufferedInputStream(fileIn, BUFFER_SIZE);
	            try {
	                ZipEntry zipEntry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
	                zipOut.putNextEntry(zipEntry);
	                
	                int count;
	                while ((count = bufferedIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
	                    zipOut.write(buffer, 0, count);
	                }

	            } finally {                               
	                bufferedIn.close();
	            }                               
	        }           

	    } finally {
	        zipOut.close();
	    }               
	}
	
	
	
	public static void unzip(String zipFile, String location) throws IOException {
	        byte[] buffer = new byte[BUFFER_SIZE];
	        try {
	            // The trailing slash makes location + entry name a path inside the target
	            // directory.
	            if (!location.endsWith("/"))
	                location += "/";

	            File f = new File(location);

	            if(!f.isDirectory()) 
	                f.mkdirs();

	            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));

	            try {
	                ZipEntry zipEntry = null;

	                while ((zipEntry = zipIn.getNextEntry()) != null) {
	                    String path = location + zipEntry.getName();

	                    File unzipFile = new File(path);

	                    // skip entries that would be written outside the target directory
	                    if (!unzipFile.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator))
	                        continue;

	                    if (zipEntry.isDirectory()) {
	                        if(!unzipFile.isDirectory()) 
	                            unzipFile.mkdirs();
	                    } else {
	                        File parentFile = unzipFile.getParentFile();

	                        if((null != parentFile) && (!parentFile.isDirectory())) 
	                            parentFile.mkdirs();

	                        // Passing false truncates any existing file instead of appending to
	                        // it.
	                        FileOutputStream fileOut = new FileOutputStream(unzipFile, false);
	                        BufferedOutputStream bufferedOut = new BufferedOutputStream(fileOut, BUFFER_SIZE);
	                        try {
	                            int bytesRead = 0;

	                            while ((bytesRead = zipIn.read(buffer, 0, BUFFER_SIZE)) != -1) {
	                                bufferedOut.write(buffer, 0, bytesRead);
	                            }

	                            // The whole entry is read before closeEntry, and the next
	                            // getNextEntry moves on from there.
	                            zipIn.closeEntry();
	                        } finally {
	                            bufferedOut.flush();
	                            bufferedOut.close();
	                        } 
	                    } 
	                }
	            } finally {
	                zipIn.close();
	            } 
	        } catch (Exception e) {
	            // The error is logged and then rethrown, so callers still see the failure.
	            Log.e(TAG, "Unzip exception", e);
	            throw e;
	        }
	}
	
	
}
