/*
 * Album record filled by Gson; field names match JSON keys, and absent keys leave 0 or null.
 */
package com.quamevan.fb.covers.layouts.models;

public class Album {
    public int id;
    public int categoryId;
    public int starId;
    public String name;
    public String des;
    public String thumb;
    public String picture;
    public int photoCount;
    public int viewCount;
    public int voteCount;
}
