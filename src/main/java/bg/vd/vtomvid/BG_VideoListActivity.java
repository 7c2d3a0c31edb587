/*
 * Shows the videos of one folder from BG_FolderActivity.al_images, chosen by the intent extra
 * "value" (0 when absent), in a one-column RecyclerView under an adaptive banner ad. onCreate
 * publishes the instance in mActivity before building the list. onDestroy clears it only while it
 * still points to this instance, so a newer copy of the screen keeps its registration.
 */
package bg.vd.vtomvid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bg.vd.vtomvid.adapter.BG_VideoList_Adapter;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class BG_VideoListActivity extends AppCompatActivity {

    Context mContext;
    RecyclerView videoList;
    RecyclerView.LayoutManager lm;
    BG_VideoList_Adapter videoList_adapter;
    TextView title;
    int int_position;
    ImageView back;

    /**
     * Holds the latest instance until it is destroyed, so BG_VideoCutActivity.Next can finish
     * this screen after a cut.
     */
    public static Activity mActivity = null;

    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_video_list);
        mActivity = this;
        mContext = BG_VideoListActivity.this;
        BG_Help.FS(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_videolist_id));
        adContainerView.addView(adView);
        loadBanner();

        back = findViewById(R.id.back);

        title = findViewById(R.id.title);
        videoList = findViewById(R.id.videoList);
        // The index picks both the title entry and, through the adapter, the folder whose videos
        // are listed.
        int_position = getIntent().getIntExtra("value", 0);

        // A span count of 1 makes the grid a single-column list.
        lm = new GridLayoutManager(this, 1);
        videoList.setLayoutManager(lm);

        videoList_adapter = new BG_VideoList_Adapter(this, BG_FolderActivity.al_images, int_position);

        // Any exception here, such as an index past the end of al_images, leaves the title empty
        // instead of closing the screen.
        try {
            title.setText(BG_FolderActivity.al_images.get(int_position).getStr_folder());
        } catch (Exception e) {
            title.setText("");
        }
        videoList.setAdapter(videoList_adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title.setTypeface(BG_Help.getTypeface(mContext, "Poppins-Bold.ttf"));
        setLayout();
    }

    public void setLayout() {
        BG_Help.setSize(back, 100, 100, false);
        // The same scaled padding goes on the left and right, with none at the top and bottom.
        int padding = BG_Help.w(50);
        videoList.setPadding(padding, 0, padding, 0);
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one was created must not clear the newer
        // registration.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // Screen width in dp for the adaptive banner: 1080 px at density 3.0 gives 360.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
