/*
 * Shows a paged grid of photos, or a list of albums, loaded off the UI thread, with native ads
 * optionally mixed into the rows. The init method wires the views and then calls loadMore. That
 * starts a loadMoreListView task, whose background step initDB fetches one page into listPhotos or
 * listAlbums. When the task finishes it either builds fresh adapters through initView (while
 * isFirst is true) or appends the page through loadMoreDone. reLoad resets isFirst, pageIndex and
 * listData so the next task starts again from page 0. A tap stores an Intent in the intent field
 * and passes through checkAdsGo, which shows a loaded interstitial first or launches right away.
 */
package com.quamevan.fb.covers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.ContentAdLayoutContext;
import com.clockbyte.admobadapter.EAdType;
import com.clockbyte.admobadapter.InstallAppAdLayoutContext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miriria.lib.helper.Function;
import com.miriria.lib.helper.NetworkHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quamevan.fb.covers.common.Global;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.RecyclerTouchListener;
import com.quamevan.fb.covers.common.UIUtil;
import com.quamevan.fb.covers.layouts.models.Album;
import com.quamevan.fb.covers.layouts.models.Photo;
import com.quamevan.fb.covers.layouts.parser.AlbumParser;
import com.quamevan.fb.covers.layouts.parser.PhotoParser;
import com.quamevan.fb.covers.layouts.utils.LazyPagingRecycleScrollListener;
import com.quamevan.fb.covers.wp.adapter.AlbumRecycleAdapter;
import com.quamevan.fb.covers.wp.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListFragment extends Fragment {
    Context ctx;
    RecyclerView listViewRecycle;
    Timer updateAdsTimer;

    private ViewPager viewPager;

    /**
     * Selects the favorites query, keyed by device number and catTypeId, and makes the page reload
     * each time it becomes visible.
     */
    Boolean isFavorite = false;


    AdmobRecyclerAdapterWrapper adapterWrapper;

    RequestManager glide;
    /**
     * Page length; a fetched page shorter than this stops onLoadMore from asking for more.
     */
    int pageSize = Keys.Max_Page_Scroll;
    /**
     * Zero-based page number; initDB advances it on every load after the first, and reLoad puts it
     * back to 0.
     */
    int pageIndex = 0;
    int sortType = Keys.SortNew;
    /**
     * Keeps the sort id from the arguments, because initDB may rewrite sortType; it is used for
     * the detail label and GalleryAdapter.
     */
    int sortTypeStr = Keys.SortNew;
    int categoryId = Keys.CatId;

    /**
     * Stays 0 unless initDB turns the SortFBCover sort into an album filter.
     */
    int albumId = 0;
    int catTypeId = Keys.CatTypeId;
    String tag = "MapHomeActivity";
    /**
     * While true, the next finished task builds new adapters instead of appending, and onLoadMore
     * ignores scrolling.
     */
    Boolean isFirst = true;
    /**
     * Rows shown by GalleryAdapter; may end in a null loading placeholder. After the first page it
     * is the same list object as listPhotos.
     */
    List<Photo> listData = new ArrayList<>();
    /**
     * Holds only the most recently fetched page, not the accumulated rows.
     */
    List<Photo> listPhotos = new ArrayList<>();
    List<Album> listAlbums = new ArrayList<>();
    GalleryAdapter adapterList;
    AlbumRecycleAdapter adapterCat;
    boolean isCat = false;
    boolean isNetworkOK = true;
    boolean isPullRefresh = false;
    boolean isVisible = false;
    /**
     * When true, every change to visible reloads the page from scratch.
     */
    boolean isReloaWhenVisible = false;
    String msgRefresh = "";

    GridLayoutManager layoutManager;

    SwipeRefreshLayout swipeRefreshLayout;

    Button btnReloadData;
    /**
     * Pending navigation target, launched by go either at once or after the interstitial closes.
     */
    Intent intent;
    InterstitialAd mInterstitialAd;

    LinearLayout errorContent, noInternetView;
    RelativeLayout emptyView;

    ProgressWheel progressBar;
    String deviceNumber;
    int colums = 1;


    /**
     * The typeId parameter is stored under the "sortId" key, which onCreate reads back as
     * sortType.
     */
    public static ListFragment newInstance(int typeId, boolean isCat, boolean isFavorite) {
        ListFragment pageFragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt("sortId", typeId);
        args.putBoolean("isCategory", isCat);
        args.putBoolean("isFavorite", isFavorite);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    private int typeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            typeId = getArguments().getInt("typeId", 1);
            sortType = getArguments().getInt("sortId", Keys.SortNew);
            isCat = getArguments().getBoolean("isCategory");
            isFavorite = getArguments().getBoolean("isFavorite");

            ctx = getContext();
            try {
                // If Glide cannot bind to this fragment the error is reported and glide stays
                // null.
                glide = Glide.with(this);
            } catch (Exception e) {
                Keys.reportCrash(e);
            }
            sortTypeStr = sortType;
            // Starts the interstitial loading before any view exists, so it may be ready by the
            // first tap.
            startAds();
            // Favorites and random sort are fetched again each time the page is shown.
            isReloaWhenVisible = isFavorite || (sortType == Keys.SortRandom);
        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            // Once Keys.checkWhenShow() returns false, the flag is set and nothing in this class
            // clears it again.
            if (!Keys.checkWhenShow())
                isReloaWhenVisible = true;

            isVisible = isVisibleToUser;
            if (isVisible && isReloaWhenVisible) {
                // Only a transition to visible with the flag set triggers a reload, which restarts
                // from page 0.
                reLoad();
            }
        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_list, container, false);
            // If inflation or init throws, the error is swallowed or reported and the view,
            // possibly null, is still returned.
            init(view);
        } catch (OutOfMemoryError error) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return view;
    }

    void init(View view) {
        if (isCat) {
            msgRefresh = getString(R.string.last_cat_updated);
        } else {
            msgRefresh = getString(R.string.last_wp_updated);
        }
        btnReloadData = view.findViewById(R.id.btnReloadData);
        btnReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoad();
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefresh();
            }
        });

        // Read before the first loadMore because the favorites query in initDB needs it.
        deviceNumber = Keys.getDeviceNumber(ctx);

        emptyView = view.findViewById(R.id.emptyView);
        errorContent = view.findViewById(R.id.errorContent);

        listViewRecycle = view.findViewById(R.id.listViewRecycle);
        progressBar = view.findViewById(R.id.progressBar);
        noInternetView = view.findViewById(R.id.noInternetView);

        isFirst = true;
        listViewRecycle.setItemAnimator(new DefaultItemAnimator());
        // Column count from Keys also drives the image width and the ad spacing in initView.
        colums = Keys.getColumnForGridDefault(ctx);

        layoutManager = new GridLayoutManager(ctx, colums);
        listViewRecycle.setLayoutManager(layoutManager);

        LazyPagingRecycleScrollListener pagingScroll = new LazyPagingRecycleScrollListener(layoutManager) {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onLoadMore() {
                try {
                    // Blocks paging until the first task has built adapterList.
                    if (isFirst)
                        return;
                    if (listData == null || adapterList == null || listPhotos == null)
                        return;
                    // a short last page means there is nothing more to load
                    if (listPhotos.size() < pageSize)
                        return;

                    // a trailing null is the loading placeholder, already added
                    if (listData.get(listData.size() - 1) == null)
                        return;

                    // Appends a null row as a loading placeholder, which loadMoreDone removes; for
                    // example, with 20 photos the null goes at index 20 and notifyItemInserted(20)
                    // shows it.
                    listData.add(null);
                    adapterList.notifyItemInserted(listData.size() - 1);

                    loadMore();
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                    Keys.reportCrash(e);
                }
            }
        };

        listViewRecycle.addOnScrollListener(pagingScroll);
        listViewRecycle.setOnTouchListener(null);

        // The tap position indexes listAlbums in category mode and listData otherwise.
        listViewRecycle.addOnItemTouchListener(new RecyclerTouchListener(ctx, listViewRecycle, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    if (isCat) {
                        Album album = null;
                        try {
                            // An out-of-range position is swallowed and treated as no item, so the
                            // tap is ignored.
                            album = listAlbums.get(position);
                        } catch (Exception e) {
                        }

                        if (album == null)
                            return;
                        // Shares the chosen album through the static Global field in addition to
                        // the intent extras.
                        Global.album = album;
                        intent = new Intent(ctx, CatActivity.class);
                        intent.putExtra("albumId", album.id);
                        intent.putExtra("albumName", album.name);
                        checkAdsGo();
                    } else {
                        Photo photo = null;
                        try {
                            photo = listData.get(position);
                        } catch (Exception e) {
                        }
                        if (photo == null)
                            return;
                        // The image URL is the album's folder path from Keys followed by the
                        // photo's picture file name.
                        String imgUrlId = Keys.getFolderPhoto(photo.albumId) + photo.picture;
                        intent = new Intent(ctx, DetailActivity.class);
                        intent.putExtra("photoId", photo.id);
                        intent.putExtra("albumId", photo.albumId);
                        intent.putExtra("imgUrl", imgUrlId);
                        // Uses sortTypeStr, so the label reflects the original sort even after
                        // initDB rewrote sortType.
                        intent.putExtra("catName", Keys.getTypeSr(sortTypeStr, ctx));
                        checkAdsGo();
                    }
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                    Keys.reportCrash(e);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Connectivity is checked only here; when offline, no load starts until the retry button
        // succeeds.
        isNetworkOK = NetworkHelper.isNetworkAvailable(ctx);
        if (!isNetworkOK) {
            UIUtil.showToastError(swipeRefreshLayout, getString(R.string.not_network_error), true);
            initNetworkErrorView(view);
        } else {
            loadMore();
        }
    }

    /**
     * Shows the offline panel and hides the other panels, then wires the Wi-Fi and
     * operator-settings links and the retry button.
     */
    void initNetworkErrorView(View view) {
        try {

            if (noInternetView == null)
                return;
            if (isNetworkOK) {
                noInternetView.setVisibility(View.GONE);
            } else {
                noInternetView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                errorContent.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

            TextView textWifi = view.findViewById(R.id.txt_wifi);
            textWifi.setPaintFlags(textWifi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // startActivity throws when no activity handles the settings action; that
                        // is reported and the tap does nothing.
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    } catch (Exception e) {
                        Keys.reportCrash("ACTION_WIFI_SETTINGS: " + e.toString());
                    }
                }
            });

            TextView textCelDate = view.findViewById(R.id.txt_cell_data);
            textCelDate.setPaintFlags(textWifi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textCelDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
                    } catch (Exception e) {
                        Keys.reportCrash("ACTION_NETWORK_OPERATOR_SETTINGS: " + e.toString());
                    }
                }
            });

            Button btnTryNet = view.findViewById(R.id.btnRegtyNEt);
            btnTryNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry re-checks the network and does nothing while still offline; initView
                    // later hides the offline panel.
                    isNetworkOK = NetworkHelper.isNetworkAvailable(ctx);
                    if (!isNetworkOK)
                        return;
                    reLoad();
                }
            });
        } catch (StackOverflowError e1) {

        } catch (Exception e) {
        }
    }

    void pullRefresh() {
        try {
            // The flag makes setUIOk leave the progress wheel hidden during the load and show the
            // success toast afterwards.
            isPullRefresh = true;
            reLoad();
        } catch (StackOverflowError e) {
        }
    }

    /**
     * Runs on the AsyncTask worker thread, so it only fetches data and must not touch views.
     */
    void initDB() {
        try {
            // this sort id stands for an album, loaded with the default sort
            if (sortType == Keys.SortFBCover) {
                // Runs once per fragment. After the rewrite sortType is SortNew, so reloads keep
                // the album filter.
                albumId = sortType;
                sortType = Keys.SortNew;
            }
            // The first load fetches the current pageIndex and each later one advances it: after
            // reLoad page 0 is fetched, then 1 on the next scroll, then 2.
            if (!isFirst)
                pageIndex++;
            if (isCat) {
                // Albums come as one whole list for categoryId, without paging.
                listAlbums = AlbumParser.getListAlbumByCatId(categoryId);
            } else {
                if (isFavorite) {
                    listPhotos = PhotoParser.getListPhotosFavorites(deviceNumber, pageIndex, pageSize, catTypeId);
                } else {
                    listPhotos = PhotoParser.getListPhotoAll(sortType, pageIndex, pageSize, albumId, categoryId);
                }
                // Only the first page becomes listData itself; later pages are appended by
                // loadMoreDone through adapterList.addAll.
                if (listData.isEmpty())
                    listData = listPhotos;
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * A new empty listData lets initDB adopt the first page, and isFirst makes the task rebuild
     * the adapters.
     */
    public void reLoad() {
        isFirst = true;
        pageIndex = 0;
        listData = new ArrayList<>();
        loadMore();
    }

    /**
     * Picks which panel is visible from the fetched data, then builds the adapters and optionally
     * wraps them with ads.
     */
    void initView() {
        try {
            boolean hasData = listPhotos != null && (listPhotos.size() > 0);
            boolean hasDataAlbum = listAlbums != null && (listAlbums.size() > 0);
            noInternetView.setVisibility(View.GONE);

            if (isFavorite) {
                // For favorites the empty view is shown here and hidden again below when there is
                // data.
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            if (!hasDataAlbum && !hasData) {
                swipeRefreshLayout.setVisibility(View.GONE);
                errorContent.setVisibility(View.VISIBLE);
                return;
            } else {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorContent.setVisibility(View.GONE);
            }

            // Each cell is one column wide: a 1080 screen width with 3 columns gives 360.
            int imgWidth = Math.round((Function.getScreenW(ctx) / colums));
            @LayoutRes int adInstallRes = colums == 1 ? R.layout.ad_app_install_grid : R.layout.ad_app_install_list;
            @LayoutRes int adContentRes = colums == 1 ? R.layout.ad_content_grid : R.layout.ad_content_list;
            String adUnitId = getString(R.string.ad_id_na_list);

            EnumSet<EAdType> EnumSetOfReturningAdTypes = EnumSet.of(EAdType.ADVANCED_INSTALLAPP, EAdType.ADVANCED_CONTENT);

            adapterWrapper = new AdmobRecyclerAdapterWrapper(ctx, adUnitId, EnumSetOfReturningAdTypes);

            // The wrapper places no more than 30 ads.
            adapterWrapper.setLimitOfAds(30);

            InstallAppAdLayoutContext mInstallAppAdLayoutContext = new InstallAppAdLayoutContext(adInstallRes);
            adapterWrapper.setInstallAdsLayoutContext(mInstallAppAdLayoutContext);
            ContentAdLayoutContext mContentAdLayoutContext = new ContentAdLayoutContext(adContentRes);
            adapterWrapper.setContentAdsLayoutContext(mContentAdLayoutContext);

            // The first ad goes at index 2, then one every colums + 3 items: 6 items apart with 3
            // columns, 3 apart with one column.
            if (colums > 1) {
                adapterWrapper.setFirstAdIndex(2);
                adapterWrapper.setNoOfDataBetweenAds(colums + 3);
            } else {
                adapterWrapper.setFirstAdIndex(2);
                adapterWrapper.setNoOfDataBetweenAds(3);
            }

            if (isCat) {
                adapterCat = new AlbumRecycleAdapter(glide, listAlbums, imgWidth);
                adapterWrapper.setAdapter(adapterCat);
            } else {
                adapterList = new GalleryAdapter(glide, listData, listViewRecycle, imgWidth, colums, sortTypeStr);
                adapterWrapper.setAdapter(adapterList);

            }

            // The ad wrapper and its refresh timer are used only when grid ads are enabled and
            // Keys.checkIsAds allows them; otherwise the plain adapter is set.
            if (Keys.isADSInGrid && Keys.checkIsAds(ctx)) {
                initUpdateAdsTimer();
                listViewRecycle.setAdapter(adapterWrapper);
            } else {
                if (isCat) {
                    listViewRecycle.setAdapter(adapterCat);
                } else {
                    listViewRecycle.setAdapter(adapterList);
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * Refreshes the ads every 60 seconds, starting after the first 60. Any earlier timer is
     * cancelled so repeated initView calls keep just one running.
     */
    private void initUpdateAdsTimer() {
        if (updateAdsTimer != null)
            updateAdsTimer.cancel();
        updateAdsTimer = new Timer();
        updateAdsTimer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread, so the update is posted to the main
                // looper, where adapter work belongs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        adapterWrapper.requestUpdateAd();
                    }
                });
            }
        }, 60000, 60000);
    }

    @Override
    public void onDestroy() {
        // Stops the ad refresh so no more updates are posted after destruction.
        if (updateAdsTimer != null)
            updateAdsTimer.cancel();
        super.onDestroy();
    }

    /**
     * Called with false before a load and true after it, but it acts only during a first load;
     * paging loads leave the UI alone.
     */
    void setUIOk(Boolean isOk) {
        try {
            if (!isFirst)
                return;
            if (!isOk) {
                // During a pull refresh the SwipeRefreshLayout shows its own indicator, so the
                // wheel stays hidden and the list stays visible.
                if (isPullRefresh) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    listViewRecycle.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                listViewRecycle.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (!isPullRefresh)
                    return;
                // Cleared so later reloads show the wheel again and the toast appears once.
                isPullRefresh = false;
                try {
                    UIUtil.showToastSuccess(swipeRefreshLayout, msgRefresh, false);
                } catch (Exception e) {
                }

            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool executor lets
     * loads run in parallel; older versions use execute.
     */
    void loadMore() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new loadMoreListView().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{});
            } else {
                new loadMoreListView().execute(new String[]{});
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * Removes the trailing loading placeholder, then appends the new page and refreshes the whole
     * adapter.
     */
    void loadMoreDone() {
        try {
            if (adapterList == null)
                return;

            if (listData == null || adapterList == null || listPhotos == null)
                return;

            int posLast = listData.size() - 1;
            if (posLast > 0) {
                Photo photo = listData.get(posLast);
                if (photo == null) {
                    listData.remove(posLast);
                    adapterList.notifyItemRemoved(posLast);
                }
            }


            // An empty page appends nothing, and the short-page check in onLoadMore then stops
            // further paging.
            if (listPhotos.size() > 0) {
                adapterList.addAll(listPhotos);
            }
            adapterList.notifyDataSetChanged();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; the
     * String result is always null and unused.
     */
    class loadMoreListView extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            setUIOk(false);
        }

        @Override
        protected String doInBackground(String... args) {
            initDB();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setUIOk(true);
            if (isFirst) {
                // Creates Adapter
                initView();
                // From now on finished tasks append through loadMoreDone instead of rebuilding.
                isFirst = false;
            } else {
                loadMoreDone();
            }
        }
    }

    void startAds() {
        if (Keys.isADSInterClick && Keys.checkIsAds(ctx)) {
            initAdInter();
        }
    }


    /**
     * Counts item views in the shared Global counter, then shows the interstitial only if it is
     * loaded and Keys.checkAdsInter allows it; in that case navigation waits for onAdClosed.
     */
    void checkAdsGo() {
        Global.ViewItemCount++;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Keys.checkAdsInter(ctx)) {
            mInterstitialAd.show();
        } else {
            go();
        }
    }

    void loadInterAd() {
        try {
            if (mInterstitialAd == null)
                return;
            // A new request is sent only when no ad is already loaded, so an ad that is ready is
            // kept.
            if (!mInterstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
    }

    void initAdInter() {
        try {
            mInterstitialAd = new InterstitialAd(ctx);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    // Preloads the next interstitial and then launches the intent stored by the
                    // tap.
                    loadInterAd();
                    go();
                }
            });
            loadInterAd();
        } catch (OutOfMemoryError e) {
        }
    }

    void go() {
        // A null intent means no item has been tapped yet, so nothing is launched.
        if (intent != null) {
            ctx.startActivity(intent);
        }
    }
}
