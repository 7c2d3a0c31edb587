/*
 * Lets the user pick MP3 files from shared storage and passes the picked list on for merging.
 * onCreate loads the ads, wires the views and starts MusicFinder, which walks external storage in
 * the background through checkDirectory, then sorts the found songs with NameASS and hands them to
 * a BG_AudioAdapter2 along with the selection list. Tapping a row adds or removes that song in
 * selmusic by path, and the search box filters the adapter. The done button needs at least two
 * picks; it then shows the interstitial if one has loaded and opens BG_MergeMusicActivity.
 */
package bg.vd.vtomvid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.vtomvid.adapter.BG_AudioAdapter2;
import bg.vd.vtomvid.model.Songs;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class BG_MusicListActivity2 extends AppCompatActivity {

    ImageView back, done, search_icon;
    ListView list;

    Context mContext;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points at that instance.
     */
    public static Activity mActivity;
    EditText search;
    BG_AudioAdapter2 audioAdapter2;
    /**
     * Every MP3 found by the scan, in NameASS order once the scan has finished; list row positions
     * index straight into it.
     */
    ArrayList<Songs> musicpaths = new ArrayList<>();
    TextView title;
    /**
     * Rank table for NameASS: a character's index here is its sort weight, so digits come before
     * capitals and capitals before lower case. Any character not in it gets -1 and sorts ahead of
     * all of them.
     */
    String ASSORDER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    ProgressDialog progress;
    /**
     * Songs the user has ticked, in tap order; it is passed to the adapter and later assigned to
     * BG_MergeMusicActivity.myList.
     */
    ArrayList<Songs> selmusic = new ArrayList<>();
    private FrameLayout adContainerView;
    AdView adView;
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_music_list2);
        mActivity = this;
        mContext = this;
        BG_Help.FS(this);

        loadInterstitial();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_musiclist2_id));
        adContainerView.addView(adView);

        loadBanner();

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        list = findViewById(R.id.list);
        search = findViewById(R.id.search);
        search_icon = findViewById(R.id.search_icon);

        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("Loading...");
        selmusic.clear();
        musicpaths.clear();
        new MusicFinder().execute();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles by path rather than by object: the loop records the last selmusic index
                // whose path equals the tapped song's, removes that entry if found or adds the
                // song otherwise, then refreshes so the row's look follows.
                Songs song = musicpaths.get(i);
                boolean ispos = false;
                int pos = 0;
                for (int i1 = 0; i1 < selmusic.size(); i1++) {
                    if (selmusic.get(i1).getPath().equals(song.getPath())) {
                        ispos = true;
                        pos = i1;
                    }
                }
                if (ispos) {
                    selmusic.remove(pos);
                } else
                    selmusic.add(song);
                audioAdapter2.notifyDataSetChanged();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Merging needs at least two files; with fewer only a toast appears. The list is
                // assigned by reference, so BG_MergeMusicActivity.myList and selmusic are the same
                // object.
                if (selmusic.size() >= 2) {
                    BG_MergeMusicActivity.myList = selmusic;
                    // When an interstitial is ready, navigation waits for it to close; otherwise
                    // the next screen opens at once.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                BG_Help.next(mContext, BG_MergeMusicActivity.class);
                            }
                        });
                        interstitialAd.show();
                    } else BG_Help.next(mContext, BG_MergeMusicActivity.class);
                } else {
                    BG_Help.Toast(mContext, "Minimum 2 files");
                }
            }
        });
        title.setTypeface(BG_Help.getTypeface(mContext, "Poppins-Bold.ttf"));
        setLayout();
    }

    void setLayout() {
        BG_Help.setSize(back, 100, 100, false);
        BG_Help.setSize(done, 100, 100, false);
        BG_Help.setSize(search, 914, 158, false);
        BG_Help.setMargin(search, 0, 50, 0, 50, false);
        search.setPadding(BG_Help.w(140), 0, 0, 0);
        search.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        BG_Help.setSize(search_icon, 90, 90, false);
        BG_Help.setMargin(search_icon, 40, 0, 0, 0, false);
    }

    /**
     * Recursive depth-first walk that appends each file whose name ends in lower-case ".mp3" to
     * musicpaths. An exception in a folder, such as listFiles returning null for an unreadable
     * one, is logged and ends that folder's walk only, while the parent call's loop goes on with
     * its next entry.
     */
    void checkDirectory(File folder) {
        try {
            for (File file : folder.listFiles()) {
                if (file.isDirectory()) {
                    checkDirectory(file);
                } else {
                    if ((file.isFile() || file.canRead() || file.getTotalSpace() > 0)) {
                        if (file.getName().endsWith(".mp3")) {
                            musicpaths.add(new Songs(file.getName(), file.getAbsolutePath()));

                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("BG_MusicListActivity", e.toString());
        }
    }


    @Override
    protected void onDestroy() {
        // A scan still running keeps its dialog up, so it goes with the screen.
        progress.dismiss();
        // Clears the static handle only if a newer instance has not already replaced it.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Runs the storage scan off the UI thread: onPreExecute empties the list and shows the dialog,
     * doInBackground walks from the external storage root, and onPostExecute sorts, binds the
     * adapter and hooks up search.
     */
    class MusicFinder extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            musicpaths.clear();
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            Collections.sort(musicpaths, new NameASS());
            progress.dismiss();
            audioAdapter2 = new BG_AudioAdapter2(mContext, musicpaths, selmusic);
            list.setAdapter(audioAdapter2);

            // The search watcher is added only here, after audioAdapter2 exists, so filter is
            // never reached with a null adapter. The query is lower-cased with the default locale
            // before filtering.
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    audioAdapter2.filter(search.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
            progress.dismiss();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    audioAdapter2.notifyDataSetChanged();
                }
            }, 1000);
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            File root = Environment.getExternalStorageDirectory();
            checkDirectory(root);
            return null;
        }
    }

    //Sort ASS
    class NameASS implements Comparator<Songs> {
        /**
         * Compares titles character by character through ASSORDER ranks until a pair differs or
         * the shorter title runs out. For "b" vs "a" the ranks are 37 and 36, giving 1. For "ab"
         * vs "abc" every compared pair ties, so the length difference 2 - 3 = -1 puts the shorter
         * first. Characters missing from ASSORDER all rank -1, so two different ones tie and the
         * loop moves on.
         */
        public int compare(Songs a, Songs b) {
            int smallestLen = Math.min(a.getTitle().length(), b.getTitle().length());
            int x = 0;
            int y = 0;
            int i = 0;
            while (i < smallestLen && x == y) {
                x = ASSORDER.indexOf(a.getTitle().charAt(i));
                y = ASSORDER.indexOf(b.getTitle().charAt(i));
                i++;
            }
            if (x == y && a.getTitle().length() != b.getTitle().length()) {
                return a.getTitle().length() - b.getTitle().length();
            }
            return x - y;
        }
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the display width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Starts loading at once so the ad may be ready when done is tapped, where isLoaded is checked
     * before showing.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_musiclist2_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }
}
