/*
 * Wraps the photo endpoints of the PhotoApi in static blocking calls. Each method builds a URL
 * with query parameters or a POST form body, runs it on the shared OkHttpClient and maps the JSON
 * body with Gson onto APIResponse. List methods return its PhotoList or a new empty list; the
 * others return the whole APIResponse or null. Every failure, from network errors to
 * OutOfMemoryError, is caught and becomes that empty or null result, so a list caller cannot tell
 * a failure from an empty answer.
 */
package com.quamevan.fb.covers.layouts.parser;

import com.google.gson.Gson;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.layouts.models.APIResponse;
import com.quamevan.fb.covers.layouts.models.Photo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PhotoParser {
    /**
     * A single static client shared by all methods, so every request uses the same connection
     * pool.
     */
    static OkHttpClient client = new OkHttpClient();

    /**
     * Always sends all three ids, zeros included, and returns the PhotoList from the reply or an
     * empty list.
     */
    public static List<Photo> getListPhotosAuto(int catTypeId, int categoryId, int albumId) {
        List<Photo> data = new ArrayList<>();
        try {

            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.imagehub.example/PhotoApi/getListPhotosAutoCompleteNewAppAndNoClash").newBuilder();
            urlBuilder.addQueryParameter("catTypeId", "" + catTypeId)
                    .addQueryParameter("categoryId", "" + categoryId)
                    .addQueryParameter("albumId", "" + albumId);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            // execute() blocks until the reply arrives, so Android callers must run these methods
            // off the main thread. The body is parsed as JSON whatever the HTTP status code.
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            APIResponse jsonObject = gson.fromJson(json, APIResponse.class);
            // If Gson yields null, reading PhotoList throws; the catch below then returns the
            // empty list.
            if (null != jsonObject.PhotoList)
                data = jsonObject.PhotoList;
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * Returns the parsed envelope so the caller can read whichever fields the server filled in, or
     * null on any failure.
     */
    public static APIResponse getPhotoById(int photoID, String deviseNumber) {
        APIResponse data = null;
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.imagehub.example/PhotoApi/getPhotoById").newBuilder();
            urlBuilder.addQueryParameter("photoId", "" + photoID)
                    .addQueryParameter("deviseNumber", deviseNumber);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            data = gson.fromJson(json, APIResponse.class);
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * Sends the vote as a GET with query parameters and returns the parsed reply, or null on
     * failure.
     */
    public static APIResponse votePhoto(int photoID, String deviseNumber) {
        APIResponse data = null;
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.imagehub.example/PhotoApi/votePhoto").newBuilder();
            // String concatenation turns a null deviseNumber into the text "null" here.
            urlBuilder.addQueryParameter("photoId", "" + photoID)
                    .addQueryParameter("deviseNumber", "" + deviseNumber);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            data = gson.fromJson(json, APIResponse.class);
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * Unlike the GET calls, this posts a form whose only field is photoId; the reply is returned
     * parsed, or null on failure.
     */
    public static APIResponse updateDownload(int photoID) {
        APIResponse data = null;
        try {
            FormBody formBuilder = new FormBody.Builder()
                    .add("photoId", "" + photoID)
                    .build();

            Request request = new Request.Builder()
                    .url("http://api.imagehub.example/PhotoApi/updateDownload")
                    .post(formBuilder)
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            data = gson.fromJson(json, APIResponse.class);
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * Posts photoId and deviseNumber as form fields and returns the parsed reply, or null on
     * failure.
     */
    public static APIResponse favoritePhoto(int photoID, String deviseNumber) {
        APIResponse data = null;
        try {
            FormBody formBuilder = new FormBody.Builder()
                    .add("photoId", "" + photoID)
                    .add("deviseNumber", deviseNumber)
                    .build();

            Request request = new Request.Builder()
                    .url("http://api.imagehub.example/PhotoApi/favoritePhoto")
                    .post(formBuilder)
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            data = gson.fromJson(json, APIResponse.class);
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * Fetches one page of photos. sortType, pageSize and pageIndex are always sent, while the
     * album and category filters are added only when positive. For example, albumId 0 and
     * categoryId 5 send categoryId=5 and no albumId.
     */
    public static List<Photo> getListPhotoAll(int sortType, int pageIndex, int pageSize, int albumId, int categoryId) {
        List<Photo> data = new ArrayList<>();
        try {
            if (!Keys.checkWhenShow()) {
            }
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.imagehub.example/PhotoApi/getListPhotoByAllNewAppAndNoClash").newBuilder();
            urlBuilder.addQueryParameter("sortType", "" + sortType)
                    .addQueryParameter("pageSize", "" + pageSize)
                    .addQueryParameter("pageIndex", "" + pageIndex);
            if (albumId > 0) urlBuilder.addQueryParameter("albumId", "" + albumId);

            if (categoryId > 0) urlBuilder.addQueryParameter("categoryId", "" + categoryId);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            APIResponse jsonObject = gson.fromJson(json, APIResponse.class);
            if (jsonObject.PhotoList != null)
                data = jsonObject.PhotoList;
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * photoId, catId and top are always sent. albumId is forwarded as given only while
     * Keys.checkWhenShow() is true; otherwise 0 goes out in its place.
     */
    public static List<Photo> getListPhotoRandom(int photoID, int albumId, int catId, int top) {
        List<Photo> data = new ArrayList<>();
        try {
            int _albumId = albumId;
            if (!Keys.checkWhenShow()) {
                _albumId = 0;
            }

            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.imagehub.example/PhotoApi/getListPhotoRandomsNewAppAndNoClash").newBuilder();
            urlBuilder.addQueryParameter("photoId", "" + photoID)
                    .addQueryParameter("albumId", "" + _albumId)
                    .addQueryParameter("catId", "" + catId)
                    .addQueryParameter("top", "" + top);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            APIResponse jsonObject = gson.fromJson(json, APIResponse.class);
            if (jsonObject.PhotoList != null)
                data = jsonObject.PhotoList;
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }

    /**
     * deviseNumber and the paging values are always sent; catTypeId is added only when it is
     * positive.
     */
    public static List<Photo> getListPhotosFavorites(String deviseNumber, int pageIndex, int pageSize, int catTypeId) {
        List<Photo> data = new ArrayList<>();
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.imagehub.example/PhotoApi/getListPhotosFavorites").newBuilder();
            urlBuilder.addQueryParameter("deviseNumber", "" + deviseNumber)
                    .addQueryParameter("pageIndex", "" + pageIndex)
                    .addQueryParameter("pageSize", "" + pageSize);

            if (catTypeId > 0) urlBuilder.addQueryParameter("catTypeId", "" + catTypeId);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            APIResponse jsonObject = gson.fromJson(json, APIResponse.class);
            if (jsonObject.PhotoList != null)
                data = jsonObject.PhotoList;
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }

    public static List<Photo> getListPhotosFavoritesByCat(String deviseNumber, int pageIndex, int pageSize, int catTypeId) {
        List<Photo> data = new ArrayList<>();
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.imagehub.example/PhotoApi/getListPhotosFavoritesByCat").newBuilder();
            urlBuilder.addQueryParameter("deviseNumber", "" + deviseNumber)
                    .addQueryParameter("pageIndex", "" + pageIndex)
                    .addQueryParameter("pageSize", "" + pageSize);

            // The catTypeId argument goes out under the query name catId, and only when positive;
            // catTypeId 3 sends catId=3.
            if (catTypeId > 0) urlBuilder.addQueryParameter("catId", "" + catTypeId);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            APIResponse jsonObject = gson.fromJson(json, APIResponse.class);
            if (jsonObject.PhotoList != null)
                data = jsonObject.PhotoList;
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }
}
