/*
 * Shows where a finished download was saved and lets the user open the file or dismiss the screen.
 * The path comes from the "path" intent extra; without it the activity finishes before any view is
 * touched. Open hands the path to Keys.openPhoto, OK and the close icon both finish, and a native
 * ad is loaded when Keys.checkIsAds allows it.
 */
package com.quamevan.fb.covers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.fb.covers.ads.AdNative;
import com.quamevan.fb.covers.common.CommonActivity;
import com.quamevan.fb.covers.common.Keys;

public class DownloadDoneActivity extends CommonActivity {


    String path = null;

    public TextView txtLocation;
    public Button btnOk;
    public Button btnOpen;
    ImageView imgClose;


    /**
     * Reads the path before binding views, so a missing extra ends the screen without filling the
     * layout.
     */
    void init() {

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // Missing key yields the default null, which the next check treats the same as a
            // missing bundle.
            this.path = bundle.getString("path", null);
        }

        if (this.path == null) {
            finish();
            return;
        }


        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtLocation.setText(this.path);


        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        btnOpen = (Button) findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();

            }
        });

        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
    }

    /**
     * Returns false if inflation runs out of memory or throws, so onCreate can still call super
     * and finish.
     */
    boolean setContentView() {

        try {

            setContentView(R.layout.activity_download_done);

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

        // super.onCreate runs even on failure, because Android requires it before the activity can
        // finish.
        if (!setContentView()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        try {
            super.onCreate(savedInstanceState);

            init();

            startAds();
        } catch (OutOfMemoryError err) {

        } catch (Exception e) {
            Keys.reportCrash(e);
            finish();
        }

    }


    public void openPhoto(){

        Keys.openPhoto(this, this.path);
    }

    /**
     * The native ad loads only when Keys.checkIsAds permits ads for this device.
     */
    void startAds(){

        if (!Keys.checkIsAds(this)) return;

        loadAdNA();

    }

    void loadAdNA(){
        AdNative.refreshAd(true, true, this, getString(R.string.ad_id_na_1), R.id.fl_adplaceholder);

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
     * Does not call the superclass, so no menu items are inflated on this screen, and returning
     * true still lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
