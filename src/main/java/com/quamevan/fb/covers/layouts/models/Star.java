/*
 * Star record filled by Gson through APIResponse; absent keys leave 0 or null.
 */
package com.quamevan.fb.covers.layouts.models;

public class Star {
    public int id;
    public String name;
    public String des;
    public String thumb;
    public String picture;
    public int albumCount;
    public int viewCount;
    public int voteCount;
}
