/*
 * Shows the detail screen for one photo. Its record is fetched on a background thread through
 * PhotoParser, and its picture is loaded with Glide. From here the user can download it, set it as
 * wallpaper, vote, favorite, share, or open two rows of similar photos. Each action first stores
 * its kind in actionKey and then passes through checkAdsGo, which may show an interstitial ad
 * first; go() then either reloads this screen in place for another photo or starts downloadWp.
 * Bitmaps reach ImageActivity through static Global fields, and a storage-permission grant resumes
 * the pending actionKey in onRequestPermissionsResult.
 */
package com.quamevan.fb.covers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miriria.lib.helper.Function;
import com.miriria.lib.helper.Helper;
import com.miriria.lib.helper.NetworkHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quamevan.fb.covers.ads.AdNative;
import com.quamevan.fb.covers.common.CommonActivity;
import com.quamevan.fb.covers.common.Global;
import com.quamevan.fb.covers.common.HelperPath;
import com.quamevan.fb.covers.common.Keys;
import com.quamevan.fb.covers.common.RecyclerTouchListener;
import com.quamevan.fb.covers.common.SharedPreferencesUtil;
import com.quamevan.fb.covers.common.UIUtil;
import com.quamevan.fb.covers.common.dialogs.MaterialSimpleListAdapter;
import com.quamevan.fb.covers.common.dialogs.MaterialSimpleListItem;
import com.quamevan.fb.covers.layouts.adapters.SimilarRecycleAdapter;
import com.quamevan.fb.covers.layouts.models.APIResponse;
import com.quamevan.fb.covers.layouts.models.Album;
import com.quamevan.fb.covers.layouts.models.Photo;
import com.quamevan.fb.covers.layouts.parser.PhotoParser;
import com.quamevan.fb.covers.wp.adapter.VHDownload;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.List;

/**
 * Uses CommonActivity helpers such as setTitleTB and showMenuItem for the toolbar title and menu.
 */
public class DetailActivity extends CommonActivity {

    // region Ads
    InterstitialAd mInterstitialAd;
    // endregion Ads
    //ui
    ProgressWheel progressBar;
    ProgressWheel progressBarIMG;
    ImageView imageView;
    LinearLayout mapContent, panelLoading, panelContent, errorContent, mainlayout, noInternetView;
    Button btnDownloadWP, btnSetAsWP, btnShare, btnRateApp, btnMoreApp, btnSetWP, btnFavorite, btnLike, btnCategories;
    /**
     * Request code matched in onRequestPermissionsResult; results for other codes are ignored
     * there.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    NestedScrollView scrollView;
    TextView txtName, txtDes, txtDownload, txtView, txt_vote, txtAlsoClash, txtAlso, txt_favorite;
    // var
    int photoId = 0, albumId = 0;
    Photo photo;
    Album photoAlbum;
    APIResponse apiRes;
    /**
     * Bitmap that Glide delivered for the on-screen image. It is used for sharing, and as the
     * fallback in goViewDetail when no saved file has been decoded.
     */
    Bitmap bitmapPhoto = null;
    /**
     * Bitmap decoded from the saved file at fileUri, either after a download or in loadBitmap.
     * goViewDetail prefers it over bitmapPhoto.
     */
    Bitmap bitmapWP = null;
    RequestManager glide;
    /**
     * Pending action read by go(), the download callbacks and onRequestPermissionsResult. It
     * starts as ActionDownload, loadData overwrites it with ActionLoadImage, and go() ignores
     * negative values.
     */
    int actionKey = Keys.ActionDownload;
    /**
     * When set from the intent or by loadOtherPhoto, imgUrl lets loadData start the image before
     * the record arrives. When it is null, initView loads the image from the fetched record
     * instead.
     */
    String deviseNumber, imgUrl = null, catName;
    ThinDownloadManager downloadManager;
    /**
     * Thread count given to each new ThinDownloadManager that downloadWp creates.
     */
    final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    /**
     * Path of the saved image, rebuilt by getFilePath before each download or decode.
     * cancelDownload and the failure callback delete the file at this path.
     */
    public String filePath;
    Uri fileUri;
    Dialog dialogDownload, dialogDownloadOK;
    boolean isNetworkOK = true;
    /**
     * Taken once from vhDownload and reused by every later downloadWp call, so the same progress
     * widgets are reset each time.
     */
    View dialogDownloadView = null;
    VHDownload vhDownload = null;
    /**
     * Set by the set-as-wallpaper button and by setWallpaper. While it is true, SetWpTask shows no
     * success toast.
     */
    boolean isSetAsWp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is the boolean wrapper below, not the framework method. On failure, super.onCreate
        // still runs before finish, because the framework requires every onCreate to call it.
        if (!setContentView()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        try {
            //init
            super.onCreate(savedInstanceState);
            // init must run first: it binds the shared views and reads the intent extras that
            // every later step uses.
            init();
            initSimilar();

            isNetworkOK = NetworkHelper.isNetworkAvailable(DetailActivity.this);

            // Offline, setup stops here and shows the no-network panel. Its retry button later
            // calls only reLoad, so the permission request and ad setup below are not repeated.
            if (!isNetworkOK) {
                UIUtil.showToastError(mainlayout, getString(R.string.not_network_error), true);
                initNetworkErrorView();
                return;
            }

            // Asks for write access up front. The answer arrives after loadData has set actionKey
            // to ActionLoadImage, so a grant decodes any saved copy.
            checkPermision(true);
            loadData();

            // main
            startAds();

        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Shows or hides the no-network panel according to isNetworkOK, and wires its three controls:
     * Wi-Fi settings, mobile network settings and a retry button. A settings screen that fails to
     * open is reported instead of thrown.
     */
    void initNetworkErrorView() {
        try {
            if (noInternetView == null)
                return;

            if (isNetworkOK) {
                noInternetView.setVisibility(View.GONE);
            } else {
                noInternetView.setVisibility(View.VISIBLE);
                errorContent.setVisibility(View.GONE);
                mapContent.setVisibility(View.GONE);
            }

            TextView txt_wifi = (TextView) findViewById(R.id.txt_wifi);
            txt_wifi.setPaintFlags(txt_wifi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txt_wifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (Exception e) {
                        Keys.reportCrash("ACTION_WIFI_SETTINGS: " + e.toString());
                    }
                }
            });

            TextView txt_cell_data = (TextView) findViewById(R.id.txt_cell_data);
            txt_cell_data.setPaintFlags(txt_wifi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txt_cell_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
                    } catch (Exception e) {
                        Keys.reportCrash("ACTION_NETWORK_OPERATOR_SETTINGS: " + e.toString());
                    }
                }
            });

            Button btnRegtyNEt = (Button) findViewById(R.id.btnRegtyNEt);
            btnRegtyNEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry checks connectivity again and does nothing while still offline. Once
                    // online, it reruns loadData, whose initView hides this panel.
                    isNetworkOK = NetworkHelper.isNetworkAvailable(DetailActivity.this);

                    if (!isNetworkOK)
                        return;

                    reLoad(null);

                }
            });
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * Runs on the main thread after loadDataAsyn has filled apiRes and photo. A failed response or
     * a missing photo shows the error panel; otherwise it fills the texts and counters and wires
     * the action buttons.
     */
    void initView() {
        try {

            noInternetView.setVisibility(View.GONE);

            if (apiRes == null || !apiRes.Success || photo == null) {
                errorContent.setVisibility(View.VISIBLE);
                mapContent.setVisibility(View.GONE);
                return;
            }
            mapContent.setVisibility(View.VISIBLE);
            errorContent.setVisibility(View.GONE);

            // When no URL came with the intent, loadData did not start the image, so it is built
            // here from the photo record.
            if (imgUrl == null) {
                loadImage();
            }

            super.setTitleTB(photo.getName());

            // A catName passed in the intent replaces the photo name as the toolbar title.
            if (catName != null)
                super.setTitleTB(catName);

            // GUI
            btnShare = (Button) findViewById(R.id.btnShare);
            btnDownloadWP = (Button) findViewById(R.id.btnDownloadWP);
            btnDownloadWP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action button only records its action and goes through checkAdsGo. The
                    // work itself starts in go(), possibly after an interstitial has closed.
                    actionKey = Keys.ActionDownload;
                    checkAdsGo();
                }
            });
            btnSetAsWP = (Button) findViewById(R.id.btnSetAsWP);
            btnSetAsWP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSetAsWp = true;
                    actionKey = Keys.ActionSetWP;
                    checkAdsGo();
                }
            });

            btnRateApp = (Button) findViewById(R.id.btnRateApp);
            btnMoreApp = (Button) findViewById(R.id.btnMoreApp);
            btnCategories = (Button) findViewById(R.id.btnCategories);
            if (photoAlbum != null) {
                btnCategories.setText(photoAlbum.name);
                btnCategories.setVisibility(View.VISIBLE);

                // The button is finally shown only when there is an album and Keys.checkWhenShow()
                // allows it; this overrides the VISIBLE set just above.
                if (Keys.checkWhenShow())
                    btnCategories.setVisibility(View.VISIBLE);
                else
                    btnCategories.setVisibility(View.GONE);
            } else
                btnCategories.setVisibility(View.GONE);

            // Once has_open_rate_app is stored as true, both the rate button and the more-apps
            // button stay hidden.
            if (SharedPreferencesUtil.getBool(this, "has_open_rate_app", false)) {
                btnRateApp.setVisibility(View.GONE);
                btnMoreApp.setVisibility(View.GONE);
            }

            txt_vote = (TextView) findViewById(R.id.txt_vote_content_photo);
            txtView = (TextView) findViewById(R.id.txtView);
            txtAlsoClash = (TextView) findViewById(R.id.txtAlsoClash);
            txtAlso = (TextView) findViewById(R.id.txtAlso);
            btnFavorite = (Button) findViewById(R.id.btnFavorite);
            // The button tag holds the current favorite state as a Boolean. The click handler
            // reads it to choose the toast before FavoriteTask returns the server's new state.
            setFavView(apiRes.isFavorite);
            btnFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Boolean) btnFavorite.getTag()) {
                        UIUtil.showToastSuccess(mainlayout, getString(R.string.removed_favorite), true);
                    } else {
                        UIUtil.showToastSuccess(mainlayout, getString(R.string.added_favorite), true);
                    }
                    submitFavorite();
                }
            });

            btnLike = (Button) findViewById(R.id.btnVote);
            // Passing false leaves txt_vote alone here; the count is filled from photo.voteCount a
            // few lines below.
            setVoteView(apiRes.isVote, false);
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Boolean) btnLike.getTag()) {
                        UIUtil.showToastSuccess(mainlayout, getString(R.string.you_disliked), true);
                    } else {
                        UIUtil.showToastSuccess(mainlayout, getString(R.string.you_liked), true);
                    }
                    submitVote();

                }
            });


            txt_vote.setText(Function.getDoubleStringFormat(photo.voteCount));
            txtView.setText(Function.getDoubleStringFormat(photo.viewCount));
            txtDownload = (TextView) findViewById(R.id.txtDownload);
            txtDownload.setText(Function.getDoubleStringFormat(photo.downCount));
            txtName = (TextView) findViewById(R.id.txtName);
            txtDes = (TextView) findViewById(R.id.txtDes);
            if (photo.des != null) {
                txtDes.setText(photo.des);
            }
            String name = photo.getName();
            txtName.setText(name);

            // Starts the second background load, for the similar rows, only after the main record
            // is shown, because initDBSimilar needs photo.id.
            loadSimilarPhoto();
            scrollTop();

        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Inflates activity_detail. Returns false when inflation runs out of memory or throws, so
     * onCreate finishes the activity instead of touching views that were never bound.
     */
    boolean setContentView() {
        try {
            setContentView(R.layout.activity_detail);
        } catch (OutOfMemoryError e) {
            return false;
        } catch (Exception e) {
            Keys.reportCrash(e);
            return false;
        }
        return true;
    }

    void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);

        mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
        progressBar = (ProgressWheel) findViewById(R.id.progressBar);
        progressBarIMG = (ProgressWheel) findViewById(R.id.progressBarIMG);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        mapContent = (LinearLayout) findViewById(R.id.mapContent);
        errorContent = (LinearLayout) findViewById(R.id.errorContent);
        noInternetView = (LinearLayout) findViewById(R.id.noInternetView);
        panelContent = (LinearLayout) findViewById(R.id.panelContent);
        panelLoading = (LinearLayout) findViewById(R.id.panelLoading);

        //init intent
        Bundle bundle = getIntent().getExtras();
        // Absent extras leave photoId and albumId at 0 and imgUrl and catName at null.
        if (bundle != null) {
            photoId = bundle.getInt("photoId");
            albumId = bundle.getInt("albumId");
            imgUrl = bundle.getString("imgUrl", null);
            catName = bundle.getString("catName", null);
        }
        // deviseNumber is sent with the detail, vote and favorite requests.
        deviseNumber = Keys.getDeviceNumber(this);
        try {
            // Glide is bound to the application context. If this throws, glide stays null and
            // loadImage skips the request.
            glide = Glide.with(getApplicationContext());
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Similar-photo lists. initDBSimilar fills them on a background thread; initSimilarPhoto and
     * the row click handlers read them on the main thread.
     */
    List<Photo> listPhotoSimilarClash;
    List<Photo> listPhotoSimilarOther;
    LinearLayout simlarCon;
    RecyclerView listViewClash;
    RecyclerView listViewOthers;

    /**
     * Sets up both horizontal rows. Which list each row shows depends on photo.isClash() in
     * initSimilarPhoto, so each click handler must pick from the list its row was given.
     */
    void initSimilar() {
        simlarCon = (LinearLayout) findViewById(R.id.linear_layout_related);
        listViewClash = (RecyclerView) findViewById(R.id.list_similar_clash);
        listViewOthers = (RecyclerView) findViewById(R.id.list_similar_other);
        LinearLayoutManager lnLMgrClash = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        listViewClash.setLayoutManager(lnLMgrClash);
        LinearLayoutManager lnLMgrOthers = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        listViewOthers.setLayoutManager(lnLMgrOthers);

        listViewClash.setItemAnimator(new DefaultItemAnimator());
        listViewOthers.setItemAnimator(new DefaultItemAnimator());

        listViewClash.setOnTouchListener(null);
        listViewClash.addOnItemTouchListener(new RecyclerTouchListener(DetailActivity.this, listViewClash, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {

                    if (photo == null)
                        return;

                    // Mirrors initSimilarPhoto: for a clash photo the first row holds
                    // listPhotoSimilarClash, otherwise listPhotoSimilarOther. The picked item
                    // replaces photo before go() reloads it; a null list or a bad position throws
                    // and is swallowed.
                    if (photo.isClash()) {
                        photo = listPhotoSimilarClash.get(position);
                    } else {
                        photo = listPhotoSimilarOther.get(position);
                    }
                    actionKey = Keys.ActionLoadOtherPhoto;
                    checkAdsGo();
                } catch (Exception e) {

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        listViewOthers.setOnTouchListener(null);
        listViewOthers.addOnItemTouchListener(new RecyclerTouchListener(DetailActivity.this, listViewOthers, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {

                    if (photo == null)
                        return;

                    // Second row, with the reverse of the first row's mapping.
                    if (photo.isClash()) {
                        photo = listPhotoSimilarOther.get(position);
                    } else {
                        photo = listPhotoSimilarClash.get(position);
                    }

                    actionKey = Keys.ActionLoadOtherPhoto;
                    checkAdsGo();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Counts each routed action in Global.ViewItemCount. If a loaded interstitial is allowed, it
     * is shown and go() runs later from onAdClosed; otherwise go() runs at once.
     */
    void checkAdsGo() {
        Global.ViewItemCount++;

        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Keys.checkAdsInter(this))
            mInterstitialAd.show();
        else
            go();
    }

    /**
     * Requests a new interstitial only when none is loaded. Does nothing until initAdInter has
     * created the ad object.
     */
    void loadInterAd() {
        try {
            if (mInterstitialAd == null)
                return;
            if (!mInterstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (OutOfMemoryError ex) {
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
                public void onAdFailedToLoad(int i) {
                }

                // After the ad closes, the next ad is requested and then the action that
                // checkAdsGo deferred runs.
                @Override
                public void onAdClosed() {
                    loadInterAd();
                    go();
                }
            });

            loadInterAd();
        } catch (OutOfMemoryError ex) {

        }
    }

    /**
     * Dispatches actionKey. ActionLoadOtherPhoto reloads this screen with photo; every other
     * non-negative key goes to downloadWp, which chooses between setting the wallpaper and opening
     * the viewer.
     */
    void go() {
        if (actionKey < 0)
            return;

        if (actionKey == Keys.ActionLoadOtherPhoto)
            loadOtherPhoto(photo);
        else
            downloadWp(actionKey, DetailActivity.this);
    }

    /**
     * Keys.checkPromote runs even with ads off. The interstitial and the native ad in
     * fl_adplaceholder are set up only when Keys.checkIsAds allows.
     */
    void startAds() {
        Keys.checkPromote(this);
        if (!Keys.checkIsAds(this))
            return;

        // inter Ad
        initAdInter();
        loadAdNA();
    }

    void loadAdNA() {
        AdNative.refreshAd(true, true, DetailActivity.this, getString(R.string.ad_id_na_1), R.id.fl_adplaceholder);
    }

    /**
     * Releases the download manager that downloadWp created, if one exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releaseData();
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
        }
    }

    private void releaseData() {
        try {
            if (downloadManager != null)
                downloadManager.release();
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Formats progress as done/total in decimal units, where done is progress percent of
     * totalBytes in long arithmetic. Examples: 40 of 2,500,000 gives 1,000,000 and "1.0/2.5MB"; 50
     * of 4,000 gives "2.0/4.0Kb"; 50 of 900 gives "450/900". String.format uses the default
     * locale, so the decimal separator can vary.
     */
    private String getBytesDownloaded(int progress, long totalBytes) {
        try {
            //Greater than 1 MB
            long bytesCompleted = (progress * totalBytes) / 100;
            if (totalBytes >= 1000000) {
                return ("" + String.format("%.1f", (float) bytesCompleted / 1000000) + "/" + String.format("%.1f", (float) totalBytes / 1000000) + "MB");
            }
            if (totalBytes >= 1000) {
                return ("" + String.format("%.1f", (float) bytesCompleted / 1000) + "/" + String.format("%.1f", (float) totalBytes / 1000) + "Kb");

            } else {
                return ("" + bytesCompleted + "/" + totalBytes);
            }
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
        return "";

    }

    /**
     * Cancels every queued and running request, without touching the dialog or the file.
     */
    void cancelDown() {
        try {
            if (downloadManager == null)
                return;
            downloadManager.cancelAll();
        } catch (OutOfMemoryError ex) {

        } catch (Exception e) {
        }
    }

    /**
     * Called by the retry and cancel buttons. Cancels the downloads, closes the dialog and deletes
     * the partial file at filePath.
     */
    public void cancelDownload(View v) {
        try {
            if (downloadManager == null)
                return;
            cancelDown();

            UIUtil.dismissProgressDialog(dialogDownload);
            Keys.deleteFile(filePath);
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Returns whether write access is granted. With checkKey true, a missing grant also starts the
     * system request, which is answered in onRequestPermissionsResult; with false it only checks.
     * Any exception is reported and gives false.
     */
    boolean checkPermision(boolean checkKey) {
        try {
            boolean isOK = false;
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED)
                isOK = true;

            if (!isOK && checkKey) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            }
            return isOK;
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return false;
    }

    /**
     * Builds the save path from the app name, with spaces replaced by underscores, and the photo
     * id; photoId 42 gives base/photo42.jpg. Returns null when HelperPath gives no base or
     * anything throws; isConvert is passed straight to HelperPath.
     */
    public String getFilePath(boolean isConvert) {
        try{
            String filePathBase = HelperPath.getFilePath(getString(R.string.app_name).replace(" ", "_"), this, isConvert);
            if (filePathBase == null)
                return null;

            String fileExtension = ".jpg";

            String fileName = "photo" + photoId + fileExtension;
            return filePathBase + File.separator + fileName;
        } catch (OutOfMemoryError e){

        }
        catch (Exception e){

        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            switch (requestCode)
            {
                case REQUEST_WRITE_STORAGE:
                {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        filePath = getFilePath(false);
                        // Only loading the image, downloading and setting the wallpaper resume work
                        // after a grant. Any other pending action is dropped.
                        if (actionKey == Keys.ActionLoadImage)
                            loadBitmap();

                        else if (actionKey == Keys.ActionDownload || actionKey == Keys.ActionSetWP)
                            downloadWp(actionKey, this);
                    }
                    else
                        Helper.showToast(this, "The app was not allowed to write to your storage");
                    break;
                }
            }
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Download path for both the set-wallpaper and view actions. It returns early when there is no
     * photo or no write permission; the permission branch also asks, and a grant calls back here.
     * Otherwise it resets the reused dialog, replaces the download manager, then either uses a
     * file already on disk or queues a download.
     */
    public void downloadWp(int key, final Context context) {
        try{
            if(photo == null)
                return;
            if (!checkPermision(true)) {
                return;
            }
            actionKey = key;
            // A dialog still open from an earlier call is dismissed before it is reset.
            if (dialogDownload != null && dialogDownload.isShowing()) {
                UIUtil.dismissProgressDialog(dialogDownload);
            }

            if (dialogDownload == null) {
                dialogDownload = new Dialog(context);
                dialogDownload.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // The dialog cannot be cancelled while downloading; only the failure callback makes it
            // cancelable.
            dialogDownload.setCancelable(false);

            if (vhDownload == null) {
                vhDownload = new VHDownload(DetailActivity.this);
            }

            if (dialogDownloadView == null) {
                dialogDownloadView = vhDownload.m_view;
            }
            dialogDownload.setContentView(dialogDownloadView);

            vhDownload.progressBar.setProgress(0);
            vhDownload.btnReDown.setVisibility(View.GONE);
            vhDownload.txtRetryMessage.setVisibility(View.GONE);
            vhDownload.btnCancel.setVisibility(View.GONE);
            vhDownload.downContent.setVisibility(View.VISIBLE);

            // Retry calls downloadWp again with the same key and context, which builds a new
            // manager and requests the file from scratch.
            vhDownload.btnReDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vhDownload.btnReDown.setVisibility(View.GONE);
                    cancelDownload(v);
                    downloadWp(key, context);
                }
            });
            vhDownload.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload(v);
                    UIUtil.dismissProgressDialog(dialogDownload);
                }
            });

            // Each call gets a new manager. Releasing the old one first drops any request still
            // running from an earlier call.
            if (downloadManager != null)
                downloadManager.release();
            downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
            filePath = getFilePath(true);
            fileUri = Keys.getUriFromPath(context, filePath);

            // A file already saved for this photo id skips both the download and the dialog.
            // bitmapWP is not decoded on this branch, so goViewDetail relies on an earlier decode
            // or on bitmapPhoto.
            if (Keys.checkFile(filePath)) {
                if (actionKey == Keys.ActionSetWP)
                    runSetWP(context);
                else if (actionKey == Keys.ActionDownload)
                    goViewDetail(context);
                else if (actionKey == Keys.ActionView)
                    goViewDetail(context);
                return;
            }

            // The source URL comes from albumId and photo.picture; the destination is the local
            // filePath parsed as a Uri.
            Uri destinationUri = Uri.parse(filePath);
            Uri downloadUri = Uri.parse(Keys.getUrlPhotoDownload(albumId,photo.picture));
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                    .setStatusListener(new DownloadStatusListenerV1() {
                        @Override
                        public void onDownloadComplete(DownloadRequest downloadRequest) {
                            try {

                                // Decodes the downloaded file from fileUri and publishes the
                                // result for ImageActivity through Global.
                                bitmapWP = Function.getBitmapFromFileOp(fileUri, context);
                                Global.bitmapPhoto = bitmapWP;

                                // Dispatches on actionKey as it stands when the download
                                // completes.
                                if (actionKey == Keys.ActionSetWP) {
                                    runSetWP(context);
                                } else if (actionKey == Keys.ActionDownload)
                                    goViewDetail(context);
                                else if (actionKey == Keys.ActionView)
                                    goViewDetail(context);

                                // The download count is reported through UpdateDLTask only after a
                                // real download, not when the file was already on disk.
                                UIUtil.dismissProgressDialog(dialogDownload);
                                submitDownLoad();
                            } catch (OutOfMemoryError ex) {

                            } catch (Exception e) {
                                Keys.reportCrash(e);
                            }
                        }

                        @Override
                        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                            try {

                                // Anything still queued is cancelled before the dialog switches to
                                // its error state.
                                cancelDown();
                                String message = "";
                                // 1001: the file could not be written
                                if (errorCode == 1001) {
                                    message = "Can not save image at: " + filePath + " \n"
                                            + "PLEASE check your sdcard: \n- Permission WRITE \n- No space left on device";
                                    vhDownload.txtRetryMessage.setText(message);
                                    vhDownload.btnReDown.setVisibility(View.GONE);
                                } else {
                                    vhDownload.txtRetryMessage.setText(R.string.download_retry_message);
                                    vhDownload.btnReDown.setVisibility(View.VISIBLE);
                                    vhDownload.btnCancel.setVisibility(View.VISIBLE);
                                }
                                // The error code is kept in the message view's tag.
                                vhDownload.txtRetryMessage.setTag(errorCode);
                                vhDownload.downContent.setVisibility(View.GONE);
                                logDownloadFail(errorCode, errorMessage);
                                vhDownload.txtRetryMessage.setVisibility(View.VISIBLE);
                                // Back now dismisses the dialog. The partial file is deleted so
                                // that a later checkFile does not take it as complete.
                                dialogDownload.setCancelable(true);
                                Keys.deleteFile(filePath);

                            } catch (OutOfMemoryError ex) {

                            } catch (Exception ex) {
                                Keys.reportCrash(ex);
                            }
                        }

                        @Override
                        public void onProgress(DownloadRequest downloadRequest, long totalBytes,
                                               long downloadedBytes, int progress) {
                            try {

                                // Shows the percent together with the byte counts formatted by
                                // getBytesDownloaded.
                                vhDownload.txtPercent.setText(progress + "%");
                                vhDownload.txtStatus.setText("wallpaper-" + photoId + ".jpeg, " + getBytesDownloaded(progress, totalBytes));
                                vhDownload.progressBar.setProgress(progress);
                            } catch (OutOfMemoryError ex) {

                            } catch (Exception e) {
                                Keys.reportCrash(e);
                            }

                        }
                    });
            downloadManager.add(downloadRequest);

            // The dialog is shown only after the request is queued, and only for an activity that
            // is not finishing. context must be an Activity; a failed cast lands in the catch
            // below.
            if (dialogDownload != null && !dialogDownload.isShowing()) {
                Activity activity = (Activity) context;
                if (activity != null && !activity.isFinishing())
                    dialogDownload.show();
            }
        }
        catch (Exception e){
            Keys.reportCrash(e);
            // Dropping the dialog after an error makes the next call build a new one.
            dialogDownload = null;
        }
    }

    // Reports only failures whose message is not one of the known, expected errors
    void logDownloadFail(int errorCode,String errorMessage){
        try{
            boolean isOK = false;
            String[] lstCheck = {
                    "Failed reading response",
                    "Download cancelled",
                    "Trouble with low-level sockets",
                    "Connection time out after maximum retires attempted",
                    "Unhandled HTTP response:400 message:Bad Request",
                    "Transfer-Encoding not found as well as can't know size of download, giving up",
                    "Unhandled HTTP response:403 message:APN is reserved for MMS (tcp): mmsc",
            };

            // Matching is by substring, so any message containing a listed text counts as expected
            // and is not reported. A null errorMessage throws here, is caught, and is not reported
            // either.
            for(String string: lstCheck){
                if(errorMessage.contains(string)){
                    isOK = true;
                    break;
                }
            }

            if (!isOK)
            {
                // Replaced with the text "null" so the report always names a path.
                if(filePath == null)
                    filePath = "null";

                String message = "onDownloadFailed:" + " !!! " + "=> " + "errorCode: [" + errorCode + "] - "
                        + "errorMessage: [" + errorMessage + "] - "
                        + "filePath: [" + filePath + "]";
                Keys.reportCrash(message);
            }
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
        }
    }

    /**
     * Runs SetWpTask on the shared thread pool where available, instead of queuing it behind other
     * AsyncTasks on the serial executor.
     */
    public void runSetWP(final Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new SetWpTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new SetWpTask(context).execute();
            }
        } catch (OutOfMemoryError ex) {

        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * Hands the image to ImageActivity through static Global fields rather than the intent: the
     * downloaded bitmap if there is one, otherwise the displayed one. It also stores photo and
     * this activity, and starts nothing when neither bitmap exists.
     */
    void goViewDetail(Context context) {
        if (bitmapWP == null)
            bitmapWP = bitmapPhoto;
        Global.bitmapPhoto = bitmapWP;
        Global.photo = photo;
        Global.form = DetailActivity.this;
        if(Global.bitmapPhoto == null)
            return;
        startActivity(new Intent(context, ImageActivity.class));
    }
    @SuppressWarnings("deprecation")
    private void setImageAsWallpaperPicker(Context context) {
        if (context == null)
            return;

        try {
            if (filePath == null)
                return;

            Uri imageUri = Keys.getUriFromPath(context, filePath);
            if (imageUri == null)
                return;

            String desiredType = Keys.getMimeType(filePath);
            Intent wallIntent = new Intent("android.intent.action.ATTACH_DATA");
            wallIntent.setDataAndType(imageUri, desiredType);
            wallIntent.putExtra("mimeType", desiredType);
            wallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                if (getPackageManager() == null)
                    return;
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(wallIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resInfoList == null)
                    return;
                for (ResolveInfo resolveInfo : resInfoList) {
                    if (resolveInfo == null || resolveInfo.activityInfo == null)
                        continue;
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (packageName == null)
                        continue;
                    grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (OutOfMemoryError ex) {

            } catch (Exception ex) {
                Keys.reportCrash(ex);
            }

            Intent activityIntent = Intent.createChooser(wallIntent, getString(R.string.set_as_wp));
            if (activityIntent != null)
                startActivity(activityIntent);
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Sizes the image view and loads the picture with Glide. The request width is the shorter
     * screen side capped at 520, and the height is 0.7 of that; the view itself takes the full
     * shorter side. On a 1080x1920 screen this gives a 520x364 request and a 1080x756 view.
     */
    void loadImage(){
        try{
            int maxSize = 520;
            int screenW = Math.min(Function.getScreenWPx(this), Function.getScreenHPx(this));
            int wImg = 0, hImg = 0;

            if (screenW <= maxSize)
                wImg = screenW;
            else
                wImg = maxSize;

            hImg = Math.round(wImg * 0.7f);
            int screenH = Math.round(screenW * 0.7f);

            imageView.getLayoutParams().width = screenW;
            imageView.getLayoutParams().height = screenH;

            String strIsCrop = "?w=" + wImg + "&h=" + hImg + "&mode=crop";

            String url = "";
            if (this.imgUrl != null)
                url = this.imgUrl;
            else
                url = Keys.getFolderPhoto(photo.albumId) + photo.picture;

            String fullUrl = url + strIsCrop;

            // the FB cover album is loaded without the crop parameters
            if (albumId == Keys.SortFBCover)
                fullUrl = url;
            Log.e("Orin", "detail url: " + fullUrl);
            progressBarIMG.setVisibility(View.VISIBLE);
            // On delivery, the spinner hides and bitmapPhoto is set. A resource that is not a
            // BitmapDrawable fails the cast and is reported.
            SimpleTarget target = new SimpleTarget<Drawable>()         {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)  {
                    try{

                        progressBarIMG.setVisibility(View.GONE);
                        bitmapPhoto = ((BitmapDrawable) resource).getBitmap();
                        imageView.setImageBitmap(bitmapPhoto);

                    } catch (OutOfMemoryError ex) {

                    } catch (Exception ex) {
                        Keys.reportCrash(ex);
                    }
                }};

            if(glide != null){
                UIUtil.loadImage(glide, fullUrl, target);
            }
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }

    }

    /**
     * Decodes a copy of this photo already saved on disk, so tapping the image can open
     * ImageActivity before any new download. It needs storage permission, which loadData checks
     * before calling it.
     */
    void loadBitmap(){
        filePath = getFilePath(true);
        if (filePath != null) {
            fileUri = Keys.getUriFromPath(this, filePath);
            bitmapWP = Function.getBitmapFromFileOp(fileUri, this);
            Global.bitmapPhoto = bitmapWP;
        }
    }

    /**
     * Runs on a background thread from loadDataAsyn. It clears photoAlbum, fetches the record, and
     * leaves photo unchanged when the response fails; initView then shows the error panel, because
     * apiRes is not successful.
     */
    void initDB(){
        photoAlbum = null;
        apiRes = PhotoParser.getPhotoById(photoId,deviseNumber);
        if(apiRes == null || !apiRes.Success)
            return;
        photo= apiRes.Photo;
        if(photo == null)
            return;

        // When Global.getAlbum returns null, photoAlbum stays null and initView hides the category
        // button.
        photoAlbum = Global.getAlbum(photo.albumId);
        photo.prevId = apiRes.prevId;
        photo.nextId = apiRes.nextId;
    }

    void initDBSimilar(){
        // Runs on a background thread. If the first fetch throws, the second list is not
        // refreshed, and the error is reported.
        try{
            if (photo == null)
                return;
            // The first list is drawn from the FB cover album and the second from album 0. The other
            // arguments are the same for both calls.
            listPhotoSimilarClash = PhotoParser.getListPhotoRandom(photo.id, Keys.SortFBCover, Keys.CatId, 15);
            listPhotoSimilarOther = PhotoParser.getListPhotoRandom(photo.id, 0, Keys.CatId, 15);
            if (Keys.checkIsAds(this)) {
                if (listPhotoSimilarClash != null)
                    listPhotoSimilarClash.size();
                if (Keys.isADSInGrid && listPhotoSimilarOther != null) {
                    listPhotoSimilarOther.size();
                }
            }
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Entry point for the first load, for retry and for in-place reloads. Sets actionKey so a
     * permission grant decodes the saved file, binds the image tap, starts the image early when a
     * URL is known, then fetches the record in the background.
     */
    void loadData(){
        try {
            actionKey = Keys.ActionLoadImage;
            if(checkPermision(false))
                loadBitmap();
            imageView = (ImageView) findViewById(R.id.imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping does nothing until some bitmap has been published to Global.
                    if (Global.bitmapPhoto == null)
                        return;
                    actionKey = Keys.ActionLoadImage;
                    goViewDetail(DetailActivity.this);
                }
            });
            if (imgUrl != null) {
                loadImage();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new loadDataAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new loadDataAsyn().execute();
            }
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    void loadSimilarPhoto(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new loadDataSimilarAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new loadDataSimilarAsyn().execute();
            }
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Reloads this screen for another photo without starting a new activity. imgUrl is rebuilt
     * only for a positive albumId; otherwise it stays null, albumId keeps its old value, and
     * initView builds the URL from the fetched record.
     */
    public void loadOtherPhoto(Photo photoQ) {
        try {
            imgUrl = null;
            if (photoQ == null)
                return;
            photoId = photoQ.id;
            if (photoQ.albumId > 0) {
                albumId = photoQ.albumId;
                imgUrl = Keys.getFolderPhoto(photoQ.albumId) + photoQ.picture;
            }
            loadData();
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * Fills both rows on the main thread, and hides the section only when both lists are null. An
     * empty list gets no new adapter, so its row keeps any adapter set before. Headings and lists
     * are swapped by photo.isClash(), matching the row click handlers.
     */
    void initSimilarPhoto(){
        try{
            if (photo == null)
                return;
            if (listPhotoSimilarClash == null && listPhotoSimilarOther == null) {
                simlarCon.setVisibility(View.GONE);
                return;
            }

            simlarCon.setVisibility(View.VISIBLE);

            SimilarRecycleAdapter adapterSimilarClash = null, adapterSimilarOther = null;
            if (listPhotoSimilarClash != null && listPhotoSimilarClash.size() > 0) {
                adapterSimilarClash = new SimilarRecycleAdapter(glide, listPhotoSimilarClash, true);
            }
            if (listPhotoSimilarOther != null && listPhotoSimilarOther.size() > 0) {
                adapterSimilarOther = new SimilarRecycleAdapter(glide, listPhotoSimilarOther, true);
            }
            if (photo.isClash()) {
                txtAlsoClash.setText(getString(R.string.also_like_clash));
                txtAlso.setText(getString(R.string.also_like));

                if (adapterSimilarClash != null)
                    listViewClash.setAdapter(adapterSimilarClash);
                if (adapterSimilarOther != null)
                    listViewOthers.setAdapter(adapterSimilarOther);
            } else {
                txtAlsoClash.setText(getString(R.string.also_like));
                txtAlso.setText(getString(R.string.also_like_clash));
                if (adapterSimilarOther != null)
                    listViewClash.setAdapter(adapterSimilarOther);
                if (adapterSimilarClash != null)
                    listViewOthers.setAdapter(adapterSimilarClash);
            }

            scrollTop();
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }

    }

    /**
     * Layout click handler that reruns loadData and ignores its view argument; the retry button
     * calls it with null.
     */
    public void reLoad(View view) {
        loadData();
    }

    public void rateApp(View v) {
        Keys.goAppInStore(DetailActivity.this, getPackageName());
    }

    public void moreApp(View v) {
        Keys.goAppsStore(DetailActivity.this, "Velmora Studio");
    }

    // vao categories
    public void showCat(View v) {
        // Passes the album to CatActivity both as Global.album and as id and name extras. Without
        // an album, nothing happens.
        try {
            if (photoAlbum == null)
                return;
            Intent intent = new Intent(this, CatActivity.class);
            Global.album = photoAlbum;
            intent.putExtra("albumId", photoAlbum.id);
            intent.putExtra("albumName", photoAlbum.name);
            startActivity(intent);
        } catch (Exception ex) {
            ex.toString();
        }
    }

    // capur nhat geren man hinh
    class loadDataAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Do pre request work here
            setUIOk(false);
        }

        @Override
        protected String doInBackground(String... urls) {
            initDB();
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Do post request work here.
            try {
                initView();
                // Order matters here: initView starts loadDataSimilarAsyn, whose onPreExecute runs
                // synchronously and dims the panel again. This call afterwards clears that.
                setUIOk(true);
            } catch (Exception ex) {

            }
        }
    }

    // capur nhat geren man hinh Similar
    class loadDataSimilarAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Do pre request work here
            setUIOk(false);
        }

        @Override
        protected String doInBackground(String... urls) {
            initDBSimilar();
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Do post request work here.
            initSimilarPhoto();
        }
    }

    /**
     * Posts a scroll to the top, run 250 ms later on the view's queue. initView and
     * initSimilarPhoto call it after changing content.
     */
    void scrollTop() {
        try {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            }, 250);
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
    }

    /**
     * While false, the loading panel shows and panelContent is dimmed to 0.3 alpha; true reverses
     * both.
     */
    void setUIOk(Boolean isOK) {
        try {
            if (!isOK) {
                panelLoading.setVisibility(View.VISIBLE);
                panelContent.setAlpha(0.3f);
            } else {
                panelLoading.setVisibility(View.GONE);
                panelContent.setAlpha(1f);
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * The tag stores the state as a Boolean so the click handler can cast it back.
     */
    void setFavView(Boolean isFav) {
        Drawable drawableTop = isFav ? getResources().getDrawable(R.drawable.ic_favorite_white_18dp)
                : getResources().getDrawable(R.drawable.ic_favorite_border_white_18dp);
        btnFavorite.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null);
        btnFavorite.setTag(isFav);
    }

    void setVoteView(Boolean isVote, Boolean isMsg) {
        Drawable drawableTop = isVote ? getResources().getDrawable(R.drawable.ic_star_white_18dp)
                : getResources().getDrawable(R.drawable.ic_star_border_white_18dp);
        btnLike.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null);
        btnLike.setTag(isVote);

        // The count is recomputed from photo.voteCount each time, not from the shown text, against
        // the vote state the photo was loaded with. With a count of 10 loaded unvoted, a vote shows
        // 11 and an unvote shows 10 again.
        if (isMsg) {
            int i = 0;
            try {
                i = photo.voteCount;
            } catch (Exception e) {
            }
            boolean wasVote = apiRes != null && apiRes.isVote;
            if (isVote && !wasVote)
                i++;
            else if (!isVote && wasVote && i > 0)
                i--;

            txt_vote.setText(Function.getDoubleStringFormat(i));
        }
    }

    // pop share
    public void showPopShareRate(View view) {
        // Positions follow the order of the add calls below: share, rate, more apps. Reordering
        // those calls must keep this switch in step.
        try {
            MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                @Override
                public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                    switch (index) {
                        case 0:
                            share();
                            break;
                        case 1:
                            rateApp(null);
                            break;
                        case 2:
                            moreApp(null);
                            break;
                    }
                }
            });


            int primaryColor = getResources().getColor(R.color.colorAccent);

            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(R.string.share)
                    .icon(R.drawable.ic_share_white_24dp)
                    .iconPaddingDp(12)
                    .backgroundColor(primaryColor)
                    .build());


            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(R.string.rate_this_app)
                    .icon(R.drawable.ic_star_white_18dp)
                    .iconPaddingDp(12)
                    .backgroundColor(primaryColor)
                    .build());


            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(R.string.more_app)
                    .icon(R.drawable.ic_grain_white_24dp)
                    .iconPaddingDp(12)
                    .backgroundColor(primaryColor)
                    .build());

            new MaterialDialog.Builder(this)
                    .title(R.string.share_rate)
                    .adapter(adapter, null)
                    .iconRes(R.mipmap.ic_launcher)
                    .show();
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
        }
    }

    /**
     * Shares the bitmap Glide delivered for display, not the downloaded file. bitmapPhoto stays
     * null until the image has loaded.
     */
    void share() {
        try {
            String photoName = "Clash Wallpapers HD";
            if (photo != null)
                photoName = photo.getName();
            UIUtil.sharing(this, bitmapPhoto, photoName);
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            // Hides the toolbar share action through CommonActivity's showMenuItem.
            super.showMenuItem(R.id.action_share, false);
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, whatever the base class did with it.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_share) {

            share();
            return true;
        }
        return true;
    }

    /**
     * Vote, favorite and download counts each go through their own AsyncTask on the thread pool;
     * only vote and favorite update the screen afterwards.
     */
    void submitVote() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new VoteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new VoteTask().execute();
            }
        } catch (OutOfMemoryError ex) {

        } catch (Exception ex) {
        }
    }

    void submitFavorite() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new FavoriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new FavoriteTask().execute();
            }
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
        }
    }

    void submitDownLoad() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new UpdateDLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new UpdateDLTask().execute();
            }
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
        }
    }

    private class VoteTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The server decides the new state. A null response or any exception gives false,
                // which is shown as not voted.
                APIResponse apiRes = PhotoParser.votePhoto(photoId, deviseNumber);
                return apiRes.isVote;
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            setVoteView(res, true);
        }
    }

    private class FavoriteTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {

                APIResponse apiRes = PhotoParser.favoritePhoto(photoId, deviseNumber);
                if (apiRes == null)
                    return false;
                return apiRes.isFavorite;
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // Sets the icon and tag to the state the server returned; the toast was already chosen
            // from the old tag.
            setFavView(res);
        }
    }

    private class UpdateDLTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The result is not used, and errors give false silently.
                APIResponse apiRes = PhotoParser.updateDownload(photoId);
                return apiRes.Success;
            } catch (Exception ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
        }
    }

    /**
     * Shows a blocking progress dialog while setWallpaper runs on the background thread.
     */
    private class SetWpTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog progressDialog;
        Context ctx;

        public SetWpTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    UIUtil.dismissProgressDialog(progressDialog);
                Activity activity = (Activity) ctx;
                // The dialog is created only for an Activity that is not finishing. If ctx is not
                // an Activity, the cast throws and progressDialog stays null.
                if (activity != null && !activity.isFinishing())
                    progressDialog = ProgressDialog.show(ctx, getString(R.string.setting_wp), getString(R.string.pls_wait), true);
            } catch (Exception ex) {
                progressDialog = null;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return setWallpaper(ctx);
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            // setWallpaper sets isSetAsWp to true before it returns, so a true result shows no
            // toast; only false shows the retry message.
            if (res) {
                if (!isSetAsWp)
                    Helper.showToast(ctx, getString(R.string.set_wp_ok));
            } else
                Helper.showToast(ctx, getString(R.string.download_retry_message));

            UIUtil.dismissProgressDialog(progressDialog);
        }
    }   // end class

    /**
     * Called from SetWpTask.doInBackground. Returns true once the picker has been asked to open;
     * any exception or out-of-memory error gives false.
     */
    boolean setWallpaper(Context context) {
        try {
            // always hands the image to the system "set as" picker
            isSetAsWp = true;
            if (isSetAsWp) {
                setImageAsWallpaperPicker(context);
                return true;
            }

            Bitmap bitmap = bitmapWP;
            if (bitmap == null)
                bitmap = bitmapPhoto;
            if (bitmap == null)
                return false;
            return Keys.setWallpaper(bitmap, context, false);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return false;
    }
}
