/*
 * Category record filled by Gson from JSON keys matching its field names.
 */
package com.quamevan.fb.covers.layouts.models;

public class Category {
    public int id;
    public int parentId;
    public String name;
    public String picture;
    public String thumb;
    public int sortId;
    public int albumCount;
}
