/*
 * Shows a paged grid of photos for the album held in Global.album, with pull-to-refresh, a retry
 * path when offline, and ads. onCreate sets the layout, reads the album and calls init, which
 * wires the views and listeners, checks the network and starts the first load. Each load runs the
 * loadMoreListView task: while isFirst is set it fetches page 0 and builds a new adapter in
 * initView, and afterwards it fetches the next page and appends it in loadMoreDone. Tapping a
 * photo stores an intent for DetailActivity, which go starts either at once or after an
 * interstitial ad closes.
 */
package com.quamevan.fb.covers;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miriria.lib.helper.Function;
import com.miriria.lib.helper.NetworkHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quamevan.fb.covers.ads.AdNative;
import com.quamevan.fb.covers.common.CommonActivity;
import com.quamevan.fb.covers.common.Global;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.RecyclerTouchListener;
import com.quamevan.fb.covers.common.UIUtil;
import com.quamevan.fb.covers.layouts.models.Album;
import com.quamevan.fb.covers.layouts.models.Photo;
import com.quamevan.fb.covers.layouts.parser.PhotoParser;
import com.quamevan.fb.covers.layouts.utils.LazyPagingRecycleScrollListener;
import com.quamevan.fb.covers.wp.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class CatActivity extends CommonActivity {

    /**
     * Copied from the album in onCreate and passed to the adapter and to DetailActivity as
     * "catName".
     */
    String albumName;
    /**
     * Grid column count, used both by the layout manager and to size each square cell in initView.
     */
    int colums;
    String deviceNumber;

    /**
     * Never changed here, so background pages always come from getListPhotoAll rather than the
     * favorites query.
     */
    Boolean isFavorite = false;
    int pageSize = Keys.Max_Page_Scroll;
    /**
     * Zero-based page number: reLoad resets it to 0 and each follow-on load increments it before
     * fetching.
     */
    int pageIndex = 0;
    int sortType = Keys.SortNew;
    int categoryId = Keys.CatId;
    int albumId = 0;

    String tag = "MapHomeActivity";
    /**
     * True until the first page has been shown; it makes the task fetch page 0 and rebuild the
     * adapter, makes setUIOk act, and blocks scroll paging.
     */
    Boolean isFirst = true;
    /**
     * The list the adapter displays; a trailing null entry marks the loading row while a page is
     * being fetched.
     */
    List<Photo> listData = new ArrayList<>();
    /**
     * The most recently fetched page; a size below pageSize tells onLoadMore there are no more
     * pages.
     */
    List<Photo> listPhotos = new ArrayList<>();
    boolean isNetworkOK = true;
    RecyclerView listViewRecycle;
    LinearLayoutManager layoutManager;
    GalleryAdapter adapterList;
    ProgressWheel progressBar;
    LinearLayout mainlayout;
    TextView txtName, txtCount;
    ImageView imgAlbum, imageCover;
    Album album;
    RequestManager glide;
    LinearLayout errorContent;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Target for go(); set on each photo tap before the ad check so it can be started after an
     * interstitial closes.
     */
    Intent intent;
    Button btnReloadData;
    InterstitialAd mInterstitialAd;
    LinearLayout noInternetView;

    /**
     * Returns early when called before init has found the offline view.
     */
    void initNetworkErrorView() {

        if (noInternetView == null) {
            return;
        }

        // When offline, the offline panel replaces the error panel, the grid container and the
        // progress wheel.
        if (isNetworkOK) {
            noInternetView.setVisibility(View.GONE);

        } else {
            noInternetView.setVisibility(View.VISIBLE);

            errorContent.setVisibility(View.GONE);

            swipeRefreshLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        }


        TextView txtWifi = (TextView) findViewById(R.id.txt_wifi);
        txtWifi.setPaintFlags(txtWifi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    Keys.reportCrash("ACTION_WIFI_SETTINGS: " + e.toString());
                }


            }

        });

        TextView txtCellDate = (TextView) findViewById(R.id.txt_cell_data);
        txtCellDate.setPaintFlags(txtWifi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtCellDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    Keys.reportCrash("ACTION_NETWORK_OPERATOR_SETTINGS: " + e.toString());
                }


            }

        });

        // Retry rechecks the network and reloads only when a connection is found; otherwise the
        // offline panel stays up.
        Button btnRegtyNEt = (Button)findViewById(R.id.btnRegtyNEt);
        btnRegtyNEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNetworkOK = NetworkHelper.isNetworkAvailable(CatActivity.this);

                if (!isNetworkOK) return;

                reLoad();
            }
        });
    }

    /**
     * Needs album to be set first, because the header text and cover image are built from it.
     */
    void init() {

        btnReloadData = (Button) findViewById(R.id.btnReloadData);
        btnReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        errorContent = (LinearLayout) findViewById(R.id.errorContent);
        noInternetView = (LinearLayout) findViewById(R.id.noInternetView);

        deviceNumber = Keys.getDeviceNumber(this);

        listViewRecycle = (RecyclerView) findViewById(R.id.listViewRecycle);


        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setText(album.name + " Wallpapers");

        txtCount = (TextView) findViewById(R.id.txtCount);
        // Header text is the formatted photo count followed by " Photos".
        String strCount = Function.getDoubleStringFormat(album.photoCount);
        strCount += " Photos";
        txtCount.setText(strCount);


        imgAlbum = (ImageView) findViewById(R.id.imgAlbum);

        imageCover = (ImageView) findViewById(R.id.imageCover);

        String urlImgAlbum120 = "http://api.wallpapers.example/Resource/FileUploads/Photos/Albums/" + album.picture + "?h=120&w=120&mode=crop";
        String urlImageCover = "http://api.wallpapers.example/Resource/FileUploads/Photos/Albums/" + album.thumb;

        mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
        // A failure here leaves glide null, so the cover image is skipped and a null manager goes
        // to the adapter.
        try {
            glide = Glide.with(this.getApplicationContext());
        } catch (Exception e) {
            Keys.reportCrash(e);
        }


        if (glide != null) {
            UIUtil.loadImage(glide, urlImageCover, imageCover);
        }


        progressBar = (ProgressWheel) findViewById(R.id.progressBar);

        isFirst = true;
        // The layout manager is a GridLayoutManager held as a LinearLayoutManager so the paging
        // listener can read its positions.
        colums = Keys.getColumnForGridDefault(this);
        listViewRecycle.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new GridLayoutManager(this, colums);

        listViewRecycle.setLayoutManager(layoutManager);


        LazyPagingRecycleScrollListener lazyPagingRecycleScrollListener = new LazyPagingRecycleScrollListener(layoutManager) {

            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onLoadMore() {


                // No paging until the first page is shown, so scrolling cannot race the initial
                // load.
                if (isFirst) return;


                // A short last page means the end was reached; e.g. with pageSize 20, a page of 12
                // stops further requests.
                if (listPhotos.size() < pageSize) {

                    return;
                }

                // The null entry is the loading placeholder row; loadMoreDone removes it when the
                // page arrives.
                listData.add(null);
                adapterList.notifyItemInserted(listData.size() - 1);

                //Load more data for reyclerview
                loadMore();


            }

        };

        listViewRecycle.addOnScrollListener(lazyPagingRecycleScrollListener);


        listViewRecycle.setOnTouchListener(null);


        // A tap reads the item at the tapped position; a bad index or the null placeholder leaves
        // model null and the tap is ignored.
        listViewRecycle.addOnItemTouchListener(new RecyclerTouchListener(CatActivity.this, listViewRecycle, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, int position) {

                try {

                    if (listData == null) return;

                    Photo model = null;
                    try {
                        model = listData.get(position);
                    } catch (Exception e) {
                    }

                    if (model == null) return;

                    // The full image URL is the album's photo folder from Keys followed by the
                    // photo's file name.
                    String imgUrl = Keys.getFolderPhoto(model.albumId) + model.picture;
                    intent = new Intent(CatActivity.this, DetailActivity.class);
                    intent.putExtra("photoId", model.id);
                    intent.putExtra("albumId", model.albumId);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("catName", albumName);
                    checkAdsGo();

                } catch (Exception e) {
                    Keys.reportCrash(e);
                }


            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefresh();
            }
        });

        // When offline no load is started; the error toast and offline panel are shown, and a
        // retry tap starts the load later.
        isNetworkOK = NetworkHelper.isNetworkAvailable(this);
        if (!isNetworkOK) {

            UIUtil.showToastError(swipeRefreshLayout, getString(R.string.not_network_error), true);
            initNetworkErrorView();
            return;
        }

        loadMore();
    }

    /**
     * Reports success so onCreate can finish cleanly when inflating the layout runs out of memory
     * or throws.
     */
    boolean setContentView() {

        try {

            setContentView(R.layout.activity_cat_home);

        } catch (OutOfMemoryError err) {

            return false;
        } catch (Exception e) {
            Keys.reportCrash(e);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate is still called before finish, because Android throws if an activity
        // skips it.
        if (!setContentView()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        try {
            super.onCreate(savedInstanceState);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);

            // The album is handed over through the shared Global field, not through intent extras;
            // without it there is nothing to show.
            album = Global.album;
            if (album == null) {
                finish();
                return;
            }

            albumId = album.id;
            albumName = album.name;
            super.setTitleTB(getString(R.string.categories));
            init();


            startAds();
        } catch (OutOfMemoryError err) {

        } catch (Exception e) {
            Keys.reportCrash(e);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releaseData();
        } catch (OutOfMemoryError err) {
        } catch (Exception ex) {
        }

    }

    void startAds() {

        if (!Keys.checkIsAds(this)) return;
        initAdInter();

        loadAdNA();

    }

    void loadAdNA() {
        AdNative.refreshAdBanner(true, true, this, getString(R.string.ad_id_na_1), R.id.fl_adplaceholder, R.layout.ad_app_install_banner, R.layout.ad_content_banner);

    }

    /**
     * Counts every tap in Global.ViewItemCount, then shows the interstitial only if one is loaded
     * and Keys.checkAdsInter allows it; otherwise it opens the detail screen at once.
     */
    void checkAdsGo() {

        Global.ViewItemCount++;

        if (mInterstitialAd != null
                && mInterstitialAd.isLoaded()
                && Keys.checkAdsInter(CatActivity.this)) {

            mInterstitialAd.show();
        } else {

            //Call next activity.
            go();
        }
    }

    /**
     * Does nothing before initAdInter has created the ad or while an ad is already loaded, so
     * repeated calls do not stack requests.
     */
    void loadInterAd() {
        try {

            if (mInterstitialAd == null) return;

            if (!mInterstitialAd.isLoaded()) {

                AdRequest adRequest = new AdRequest.Builder()
                        .setRequestAgent("android_studio:ad_template").build();

                mInterstitialAd.loadAd(adRequest);

            }

        } catch (OutOfMemoryError err) {

        } catch (Exception e) {
        }
    }

    void initAdInter() {

        try {

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                // Closing the ad requests the next one and then continues to the detail screen
                // stored in intent.
                @Override
                public void onAdClosed() {

                    loadInterAd();

                    //Call next activity.
                    go();

                }

            });

            loadInterAd();

        } catch (OutOfMemoryError err) {

        }

    }

    /**
     * Nothing happens when no photo has been tapped yet.
     */
    void go() {

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {

            super.onCreateOptionsMenu(menu);

            // The share action is hidden on this screen.
            super.showMenuItem(R.id.action_share, false);

        } catch (OutOfMemoryError err) {


        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == R.id.menu_home) {
            finish();
        }

        return true;
    }


    /**
     * Resets paging to a first load: isFirst makes the next task fetch page 0 into a new list and
     * build a new adapter.
     */
    void reLoad() {

        this.isFirst = true;
        pageIndex = 0;
        listData = new ArrayList<>();

        loadMore();
    }

    /**
     * Runs on the background thread and points listPhotos at the same first page, so the
     * end-of-data check in onLoadMore covers page 0 too.
     */
    void initDB() {

        listData = PhotoParser.getListPhotoAll(sortType, pageIndex, pageSize, albumId, categoryId);
        listPhotos = listData;
    }

    boolean isPullRefresh = false;

    /**
     * The flag changes setUIOk so the swipe spinner, not the progress wheel, shows progress, and a
     * success toast follows.
     */
    void pullRefresh() {
        try {

            isPullRefresh = true;

            reLoad();

        } catch (OutOfMemoryError err) {

        }

    }


    /**
     * On Honeycomb and later the task goes to the thread pool executor, because the default
     * executor there runs tasks one at a time.
     */
    void loadMore() {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new loadMoreListView().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {

                new loadMoreListView().execute();
            }
        } catch (OutOfMemoryError err) {

        } catch (Exception ex) {
        }

    }

    /**
     * Swaps in the grid when the first page has items, or the error panel when it is empty or
     * null.
     */
    void initView() {

        noInternetView.setVisibility(View.GONE);

        if (listData != null && listData.size() > 0) {

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            errorContent.setVisibility(View.GONE);

            // Cells are square with side screen width over columns, e.g. a 1080 px wide screen
            // with 3 columns gives 360.
            int imgWidthSquare = Math.round(Function.getScreenW(this) / colums);

            adapterList = new GalleryAdapter(glide, listData, listViewRecycle, imgWidthSquare, colums, Keys.SortNew, albumName);
            listViewRecycle.setAdapter(adapterList);
        } else {

            swipeRefreshLayout.setVisibility(View.GONE);
            errorContent.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Loads one page off the main thread and applies it on the main thread; isFirst picks between
     * first load and append.
     */
    class loadMoreListView extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            if (isFirst) {
                setUIOk(false);
            }

        }

        @Override
        protected String doInBackground(String... args) {

            // The first load replaces listData; later loads only fill listPhotos, which
            // onPostExecute appends.
            if (isFirst) {
                initDB();
            } else {

                pageIndex++;

                if (isFavorite){
                    listPhotos = PhotoParser.getListPhotosFavoritesByCat(deviceNumber, pageIndex, pageSize, categoryId);
                } else {
                    listPhotos = PhotoParser.getListPhotoAll(sortType, pageIndex, pageSize, albumId, categoryId);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (isFirst) {

                initView();
                setUIOk(true);

                isFirst = false;
            } else {
                loadMoreDone();
            }

        }
    }

    /**
     * Removes the trailing loading row, then appends the fetched page. E.g. 20 photos plus the
     * null make 21 entries, so index 20 is removed and the adapter is told about position 20.
     */
    void loadMoreDone() {
        try {


            if (listData == null) return;
            if (adapterList == null) return;

            int nCountList = listData.size();
            int nPosLast = nCountList - 1;
            if (nPosLast > 0) {
                Photo model = listData.get(nPosLast);
                if (model == null) {
                    listData.remove(nPosLast);
                    adapterList.notifyItemRemoved(listData.size());
                }

            }

            // An empty or null page adds nothing, leaving the list as it was once the placeholder
            // is gone.
            if (listPhotos != null && listPhotos.size() > 0) {
                adapterList.addAll(listPhotos);
                adapterList.notifyDataSetChanged();
            }


        } catch (OutOfMemoryError err) {


        } catch (Exception e) {

            Keys.reportCrash(e);
        }
    }

    /**
     * Acts only during a first load; later page loads use the placeholder row instead.
     */
    void setUIOk(Boolean isDone) {

        try {

            if (!isFirst) return;

            if (isDone == false) {


                // A pull refresh already shows the swipe spinner, so the grid stays visible and
                // only the wheel is hidden.
                if (isPullRefresh) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    listViewRecycle.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }


            } else {

                // Stops the swipe spinner, shows the grid and, after a pull refresh, clears the
                // flag and shows the updated toast.
                swipeRefreshLayout.setRefreshing(false);
                listViewRecycle.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                if (isPullRefresh) {

                    isPullRefresh = false;

                    try {
                        UIUtil.showToastSuccess(swipeRefreshLayout, getString(R.string.last_cat_updated), false);
                    } catch (OutOfMemoryError err) {
                    } catch (Exception e) {
                    }

                }


            }

        } catch (OutOfMemoryError err) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    private void releaseData() {

    }
}
