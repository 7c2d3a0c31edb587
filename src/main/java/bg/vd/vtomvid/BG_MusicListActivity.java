/*
 * Walks external storage on a background task to collect .mp3 files, sorts them by title with a
 * custom character ranking, and lists them with a search box that filters through the adapter.
 * Tapping a song opens BG_Music_Edit with the path under "mp" for result CUT, after a loaded
 * interstitial if one is ready. A RESULT_OK answer closes this screen too. mActivity exposes the
 * live instance statically until it is destroyed, and onBackPressed resets BG_Help.isFromScreen to
 * 0.
 */
package bg.vd.vtomvid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import bg.vd.vtomvid.adapter.BG_SongAdapter;
import bg.vd.vtomvid.model.Songs;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists the mp3 files found on external storage.
 */
public class BG_MusicListActivity extends AppCompatActivity {

    Context mContext;
    /**
     * Set in onCreate, and cleared in onDestroy only while it still points to this instance, so a
     * newer instance's handle is not wiped.
     */
    public static Activity mActivity;

    InterstitialAd interstitialAd;
    ProgressDialog progress;

    ListView music_list;
    ImageView back, search_icon;
    TextView title;
    EditText search;
    /**
     * Filled by checkDirectory on the worker thread; the UI reads it only once onPostExecute has
     * run.
     */
    ArrayList<Songs> songs = new ArrayList<>();
    /**
     * A character's index here is its sort rank: digits first, then upper case, then lower case.
     * Any other character gets -1 from indexOf.
     */
    String ASSORDER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * Request code passed to BG_Music_Edit and checked again in onActivityResult.
     */
    int CUT = 111;

    BG_SongAdapter adapter;

    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_music_list);
        mActivity = BG_MusicListActivity.this;
        mContext = BG_MusicListActivity.this;
        BG_Help.FS(BG_MusicListActivity.this);

        loadInterstitial();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_musiclist_id));
        adContainerView.addView(adView);
        loadBanner();

        progress = BG_Help.setPD(mContext, "Loading...", false);

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        search = findViewById(R.id.search);
        search_icon = findViewById(R.id.search_icon);
        music_list = findViewById(R.id.music_list);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        songs.clear();
        new SongFinder().execute();
        music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // When an ad is ready, opening the editor waits until the ad is closed, and a
                // fresh interstitial is then requested for the next tap.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(getApplicationContext(), BG_Music_Edit.class);
                            i.putExtra("mp", songs.get(position).getPath());
                            startActivityForResult(i, CUT);
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                } else {
                    // No ad is ready, so the editor opens at once.
                    Intent i = new Intent(getApplicationContext(), BG_Music_Edit.class);
                    i.putExtra("mp", songs.get(position).getPath());
                    startActivityForResult(i, CUT);
                }
            }
        });

        title.setTypeface(BG_Help.getTypeface(mContext, "Poppins-Bold.ttf"));
        setLayout();
    }

    void setLayout() {
        BG_Help.setSize(back, 100, 100, false);
        BG_Help.setMargin(search, 0, 50, 0, 50, false);
        BG_Help.setSize(search, 914, 158, false);
        search.setPadding(BG_Help.w(140), 0, 0, 0);
        search.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        BG_Help.setSize(search_icon, 90, 90, false);
        BG_Help.setMargin(search_icon, 40, 0, 0, 0, false);
    }

    @Override
    protected void onDestroy() {
        // A scan still running keeps its dialog up, so it goes with the screen.
        progress.dismiss();
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Fills songs on a worker thread, then sorts them and attaches the adapter and search listener
     * on the UI thread.
     */
    class SongFinder extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            songs.clear();
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            File home = Environment.getExternalStorageDirectory();
            checkDirectory(home);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Sorting runs once the scan is done, so the adapter receives the list already
            // ordered.
            Collections.sort(songs, new NameASS());
            progress.dismiss();

            adapter = new BG_SongAdapter(BG_MusicListActivity.this, songs);
            music_list.setAdapter(adapter);

            // The listener is added only after the adapter exists, and the query is lower-cased
            // with the default locale before filter.
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    adapter.filter(search.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
            progress.dismiss();
            super.onPostExecute(s);
        }
    }

    /**
     * Depth-first search that adds each matching file to songs. When listFiles returns null, for
     * example for an unreadable folder, the loop throws and the catch logs the error. Only the
     * rest of that one folder is skipped, because every level of recursion has its own try.
     */
    void checkDirectory(File file) {
        try {
            File[] fl = file.listFiles();
            for (File f : fl) {
                if (f.isDirectory()) {
                    checkDirectory(f);
                } else {
                    if (f.isFile() || f.canRead() || f.getTotalSpace() > 0) {
                        // The match is case-sensitive, so "Song.MP3" is not listed.
                        if (f.getName().endsWith(".mp3")) {
                            // The title is the whole file name, extension included.
                            songs.add(new Songs(f.getName(), f.getAbsolutePath()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Songs_Freg", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's RESULT_OK on CUT closes this screen through onBackPressed, which also
        // resets isFromScreen.
        if (resultCode == RESULT_OK && requestCode == CUT) {
            onBackPressed();
        }
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are divided by density because the banner wants dp. For example, 720 px at
        // density 2.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds a new interstitial each time and replaces the field, so the listener in onItemClick
     * always reads the latest one.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_musiclist_id));
        AdRequest adRequestFull = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequestFull);
    }

    @Override
    public void onBackPressed() {
        BG_Help.isFromScreen = 0;
        super.onBackPressed();
    }

    /**
     * Compares titles rank by rank over their common length and stops at the first pair with
     * different ranks. If every rank in that shared prefix matches, the shorter title sorts first.
     * For example, "Ab" against "Abc" gives 2 - 3 = -1, and "a1" against "B2" gives 36 - 11 = 25,
     * so "B2" comes first. Two different characters outside ASSORDER, such as space and '_', both
     * rank -1 and count as equal.
     */
    class NameASS implements Comparator<Songs> {
        @Override
        public int compare(Songs on1, Songs on2) {
            int len = Math.min(on1.getTitle().length(), on2.getTitle().length());
            int res1 = 0;
            int res2 = 0;
            int i = 0;

            while ((i < len) && (res1 == res2)) {
                res1 = ASSORDER.indexOf(on1.getTitle().charAt(i));
                res2 = ASSORDER.indexOf(on2.getTitle().charAt(i));
                i++;
            }
            if (res1 == res2 && on1.getTitle().length() != on2.getTitle().length()) {
                return on1.getTitle().length() - on2.getTitle().length();
            } else {
                return res1 - res2;
            }
        }
    }
}
