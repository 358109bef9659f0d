/*
 * Finds a usable image folder by trying a long fixed chain of storage roots, appending subPath to
 * each and taking the first candidate that Keys.checkFolder accepts. Each step runs only while str
 * is still null, and every loop resets str to null after a rejected candidate so later steps still
 * run. A found path is saved with SharedPreferencesUtil, so a later call with getFromStored true
 * returns it at once. If every step fails, null is returned and the failure is reported through
 * Keys.reportCrash.
 */
package com.quamevan.fb.covers.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.quamevan.fb.covers.common.StorageHelper.ExternalMount;
import com.quamevan.fb.covers.common.StorageHelper.ExternalSDCard;
import com.quamevan.fb.covers.common.StorageHelper.StorageHelper;
import com.quamevan.fb.covers.common.StorageHelper.StorageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class HelperPath {

	/**
	 * @param subPath : "YourAppName"
	 * @param context
	 */
	public static String getFilePath(String subPath, Context context, boolean getFromStored) {
		String str = null;
		File root;
		
		try {
			if(getFromStored)
			{
				// The stored path is reused only while it still passes checkFolder; otherwise the
				// full search runs again and overwrites it.
				String stored = SharedPreferencesUtil.getPathImg(context);
				if (Keys.checkFolder(stored)) return stored;
			}
			
			// expstorage gates steps two through six; the later steps run even without a primary
			// external storage directory.
			boolean expstorage = Environment.getExternalStorageDirectory() != null;
			root = Environment.getExternalStorageDirectory();
			
			String path = null;
			
			/****************************** FIRST *******************************************/
			if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) != null)
			{
				// The first candidate is the public Pictures directory; with subPath "Covers" it
				// is that directory plus "/Covers".
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
				path += File.separator + subPath;
				// The candidate is accepted only when checkFolder passes; on failure str stays
				// null and the fallbacks begin.
				if (Keys.checkFolder(path)) 	str = path;
			} 
			
			//******************************* TWO *******************************************/
			if(str == null && expstorage)
			{
				str = root.getAbsolutePath() + File.separator + subPath;
				if (!Keys.checkFolder(str)) 	str = null;
			}
			
			//****************************** THREE ******************************************/
			if (str == null && expstorage && (Build.DEVICE.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung"))) {
				// This runs on Samsung devices only: for root /storage/emulated/0 it tries
				// /storage/emulated/extSdCard/subPath, then
				// /storage/emulated/0/external_sd/subPath.
				str = root.getParent() + "/extSdCard/" + subPath;
				if (!Keys.checkFolder(str)) 	str = null;

				if (str == null) {
					str = root.getAbsolutePath() + "/external_sd/" + subPath;
					if (!Keys.checkFolder(str)) 	str = null;
				}
			}
			
			//****************************FOUR**********************************************/
			if(str==null && expstorage)
			{
				// This step uses the path StorageHelper reports and is skipped when that path is
				// null.
				String externalPath = StorageHelper.getExternalStoragePath();
				if(externalPath != null)
				{
					str = externalPath + File.separator + subPath;
					if (!Keys.checkFolder(str)) 	str = null;
				}
			}
			
			//****************************FIVE**********************************************/
			if(str == null && expstorage)
			{
				File file = new File("/storage/");
				if(file!=null)
				{
					File listFile[] = file.listFiles();
					if (listFile != null) {
						for (int i = 0; i < listFile.length; i++) {
							// Each readable directory directly under /storage is tried except the
							// primary root itself; the loop stops at the first accepted one.
							if (!listFile[i].getAbsolutePath().equalsIgnoreCase(root.getAbsolutePath()) && listFile[i].isDirectory() && listFile[i].canRead()) {
								str = listFile[i].getAbsolutePath() + File.separator + subPath;
								if (Keys.checkFolder(str)) break;
								str = null;
							}
						}
					}
				}
			}
			
			//*****************Six***********************************************/
			if(str == null && expstorage)
			{
				// Each StorageInfo path from StorageUtils is tried in list order; a null list
				// skips the step.
				List<StorageUtils.StorageInfo> list = StorageUtils.getStorageList();
				if (list != null) {
					for (StorageUtils.StorageInfo storageInfo : list) {
						str = storageInfo.path + File.separator + subPath;
						if (Keys.checkFolder(str)) break;
						str = null;
					}
				}
			}
			
			//****************SEVEN********************************************************/
			 if (str == null) {
				    // From here on no step requires expstorage. The "sdCard" location is tried
				    // before "externalSdCard".
				    Map<String, File> externalLocations = StorageHelper.ExternalStorageHelper.getAllStorageLocations();
				    if (externalLocations != null) {
				    	File directory = externalLocations.get("sdCard");
				    	if(directory != null)
				    	{
				    		str = directory.getAbsolutePath() + File.separator + subPath;
				    		if (!Keys.checkFolder(str)) 	str = null;
				    	}
				    	if (str == null)
				    	{
				    		directory = externalLocations.get("externalSdCard");
				    		if(directory != null)
					    	{
				    			str = directory.getAbsolutePath() + File.separator + subPath;
					    		if (!Keys.checkFolder(str)) 	str = null;
					    	}
				    	}
				    }
			 }
			 
			//****************************EIGHT************************************************/
			if(str == null)
			{
				// Steps eight to ten try the mount points reported by ExternalMount's helpers in
				// turn, each loop breaking at the first accepted candidate.
				HashSet<String> list = ExternalMount.getExternalMounts();
				if (list != null && list.size() > 0) {
					for (String ss : list) {
						str = ss + File.separator + subPath;
						if (Keys.checkFolder(str)) break;
						str = null;
					}
				}
			}
			//****************NINE********************************************************/
			if(str == null)
			{
				String[] str_array = ExternalMount.getStorageDirectories();
				if (str_array != null && str_array.length > 0) {
					for (String ss : str_array) {
						str = ss + File.separator + subPath;
						if (Keys.checkFolder(str)) break;
						str = null;
					}
				}
			}
			//****************TEN********************************************************/
			if(str == null)
			{
				String[] str_array = ExternalMount.getStorageDirectories2(context);
				if (str_array != null && str_array.length > 0) {
					for (String ss : str_array) {
						str = ss + File.separator + subPath;
						if (Keys.checkFolder(str)) break;
						str = null;
					}
				}
			}
			
			//****************ELEVEN********************************************************/
			if (str == null)
			{
				// App-specific locations follow: first the Pictures folder under the app's
				// external files directory, then its internal files directory, then the system
				// data directory.
				File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				if(externalFilesDir != null)
				{
					path = externalFilesDir.getAbsolutePath();
					path += File.separator + subPath;
					if (Keys.checkFolder(path)) 	str = path;
				}
			}
			
			
			//****************TWELVE********************************************************/
			if (str == null)
			{
				File filesDir = context.getFilesDir();
				if (filesDir != null) {
					path = filesDir.getAbsolutePath();
					path += File.separator + subPath;
					if (Keys.checkFolder(path))		str = path;
				}
			}
			
			
			if (str == null)
				if (Environment.getDataDirectory() != null) {
					path = Environment.getDataDirectory().getAbsolutePath();
					if(path != null)
					{
						path += File.separator + subPath;
						if (Keys.checkFolder(path))		str = path;
					}
				}
			
			//****************THIRTEEN********************************************************/
			if (str == null)
			{
				// Steps thirteen and fourteen repeat the same first-match loop over
				// ExternalSDCard's path lists.
				List<String> list = ExternalSDCard.getListPaths(context);
				if (list != null && list.size() > 0) {
					for (String ss : list) {
						str = ss + File.separator + subPath;
						if (Keys.checkFolder(str)) break;
						str = null;
					}
				}
			}
			
			//****************FOURTEEN********************************************************/
			if(str == null)
			{
				String[] str_array = ExternalSDCard.getStorageDirectories(context);
				if (str_array != null && str_array.length > 0) {
					for (String ss : str_array) {
						str = ss + File.separator + subPath;
						if (Keys.checkFolder(str)) break;
						str = null;
					}
				}
			}
			//****************FIFTEEN********************************************************/
			
			if (str == null)
			{
				// With no external cache directory, the download cache directory is used instead;
				// only one of the two is ever tried.
				if(context.getExternalCacheDir() == null)
				{
					str = Environment.getDownloadCacheDirectory().getAbsolutePath() + File.separator + subPath;
					if (!Keys.checkFolder(str)) str = null;
				}
				else
				{
					str = context.getExternalCacheDir().getAbsolutePath() + File.separator + subPath;
					if (!Keys.checkFolder(str)) str = null;
				}
			}
			
			
			//****************SIXTEEN********************************************************/
			if(str == null)
			{
				// This is the final step before giving up; str stays null only if every candidate
				// here fails as well.
				String[] str_array = ExternalMount.getPhysicalPaths();
				if (str_array != null && str_array.length > 0) {
					for (String ss : str_array) {
						str = ss + File.separator + subPath;
						if (Keys.checkFolder(str)) break;
						str = null;
					}
				}
			}
			//****************************************************************************/
			if (str == null)		Keys.reportCrash("GET PATH: CAN NOT GET STORAGE PATH ON THIS DEVICE");
			else SharedPreferencesUtil.savePathImg(context, str);
			
		}catch (Exception e) {
			// An exception ends the search early: it is reported, nothing is saved, and str is
			// returned as it stood.
			Keys.reportCrash(e);
		}
		
		return str;
	}
	
	
	
}
