/*
 * Application subclass whose static fields act as process-wide state shared by activities, such as
 * loaded albums and the cached search list; onCreate starts AppRate monitoring of app launches.
 */
package com.quamevan.fb.covers.common;

import android.app.Application;
import android.graphics.Bitmap;

import com.quamevan.fb.covers.DetailActivity;
import com.quamevan.fb.covers.layouts.models.Album;
import com.quamevan.fb.covers.layouts.models.Photo;

import java.util.List;

import hotchemi.android.rate.AppRate;

public class Global extends Application {
	public static int ViewItemCount = 0;
	public static int ViewItemCountPromote = 0;
	
	public static boolean proAppGame_KissBall = false;
	public static boolean proAppGame_TempleBreak = false;
	public static boolean proAppGame_FattyNinja = false;
	
	
	public static Album album ;
	public static Photo photo ;
	public static DetailActivity form;
	
	public static Bitmap bitmapPhoto;
	
	
	/**
	 * This is a linear search by id; it returns null when listAlbums is not loaded yet or holds no
	 * album with that id.
	 */
	public static Album getAlbum(int albumId){
		if(listAlbums==null)return null;
		for(Album album: listAlbums){
			if(album.id==albumId)return album;
		}
		return null;
	}
	
	public static List<Album> listAlbums;
	public static List<Photo> listSearch = null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		AppRate.with(this).monitor();
	}
	
}
