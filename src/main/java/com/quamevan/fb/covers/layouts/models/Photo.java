/*
 * Photo record filled by Gson, which can nest further photos in PhotoList. It adds a fallback
 * display name and a check against the Keys.SortFBCover album.
 */
package com.quamevan.fb.covers.layouts.models;

import com.miriria.lib.helper.Helper;
import com.quamevan.fb.covers.common.Keys;

import java.util.List;

public class Photo {
    public int id;
    public int albumId;
    public int parentId;
    public int categoryId;
    public String name;
    public String fileName;
    public String des;
    public String desLong;
    public String picDes;
    public String picture;
    public int viewCount;
    public int voteCount;
    public int downCount;
    public int prevId;
    public int nextId;
    public List<Photo> PhotoList;

    /**
     * A missing name is replaced by "Wallpapers " plus the id and stored, so id 42 gives
     * "Wallpapers 42" on this and every later call.
     */
    public String getName() {
        if(Helper.isNullOrEmpty(name)){
            name = "Wallpapers " + id;
        }
        return name;
    }

    public boolean isClash(){
        return albumId == Keys.SortFBCover;
    }
}
