/*
 * Loads the albums of one category from the PhotoApi with a blocking OkHttp call and keeps the
 * last result in Global.listAlbums. A repeat request for the same category then returns that list
 * without a network round trip. The JSON body is mapped by Gson onto APIResponse and its AlbumList
 * is returned; any failure yields an empty list.
 */
package com.quamevan.fb.covers.layouts.parser;

import com.google.gson.Gson;
import com.quamevan.fb.covers.common.Global;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.layouts.models.APIResponse;
import com.quamevan.fb.covers.layouts.models.Album;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AlbumParser {
    static OkHttpClient client = new OkHttpClient();

    /**
     * A cache hit depends only on the first album's categoryId, and an empty list is never served
     * from the cache, so an empty category is fetched again on every call.
     */
    public static List<Album> getListAlbumByCatId(int catId) {
        // Albums are cached globally after the first successful load of this category
        if (Global.listAlbums != null && Global.listAlbums.size() > 0 && Global.listAlbums.get(0).categoryId == catId)
            return Global.listAlbums;

        if (!Keys.checkWhenShow()) {
        }
        List<Album> data = new ArrayList<>();
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://api.imagehub.example/PhotoApi/getListAlbumsByCatIdNewAppAndNoClash").newBuilder();
            urlBuilder.addQueryParameter("catId", "" + catId);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            String json = client.newCall(request).execute().body().string();
            Gson gson = new Gson();
            APIResponse jsonObject = gson.fromJson(json, APIResponse.class);
            if (jsonObject.AlbumList == null)
                return data;
            data = jsonObject.AlbumList;

            Global.listAlbums = data;
        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {

        }
        return data;
    }
}
