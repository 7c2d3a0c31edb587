/*
 * Shows the songs in the static myList as a list that can be reordered by dragging. The done
 * button writes the new order back into myList and runs an FFmpeg concat of each file's first
 * audio stream into a new mp3. While the screen opens, a background task adds up the songs'
 * lengths into duration behind a loading dialog. On success the output path goes to
 * BG_Help.mMusicPath, the media scanner is told about the file, the screen held in
 * BG_MusicListActivity2.mActivity is finished, and the player opens. myList must be filled before
 * launch, because onCreate reads it once.
 */
package bg.vd.vtomvid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import bg.vd.vtomvid.adapter.BG_ItemAdapter;
import bg.vd.vtomvid.appopenad.AppOpenManager;
import bg.vd.vtomvid.model.Songs;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.util.ArrayList;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

/**
 * Lets the user reorder the selected songs and merges them into one audio file.
 */
public class BG_MergeMusicActivity extends AppCompatActivity {

    Context mContext;

    TextView title, progress_text;
    ImageView back, done;
    DragListView list;

    BG_ItemAdapter adapter;

    /**
     * Input shared with other screens through a static field; setList overwrites it in the order
     * the user dragged.
     */
    public static ArrayList<Songs> myList = new ArrayList<>();

    /**
     * Each song is paired with its starting index as a long id, so ids run 0..n-1 and stay
     * distinct even if the same song appears twice.
     */
    ArrayList<Pair<Long, Songs>> songs = new ArrayList<>();

    ProgressDialog progress;
    /**
     * Total length of all songs in whole seconds, written by GetDuration on its worker thread.
     */
    int duration;
    Dialog mDialog;
    /**
     * Progress bar inside the merge dialog, with range 0..100, recreated by each progress_dialog
     * call.
     */
    SeekBar progress_seek;

    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_merge_music);
        mContext = BG_MergeMusicActivity.this;

        BG_Help.FS(BG_MergeMusicActivity.this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_mergemusic_id));
        adContainerView.addView(adView);
        loadBanner();

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        list = findViewById(R.id.list);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the merge and set back to true only in Next, so it stays false if
                // the merge fails or is cancelled.
                AppOpenManager.isShowArea = false;
                // Must come before MergeAudio, which builds its command from myList, so the merged
                // file follows the on-screen order.
                setList();
                MergeAudio();
            }
        });

        // Cleared first so the ids start again at 0 and pairs from an earlier run are not kept.
        songs.clear();
        for (int i = 0; i < myList.size(); i++)
            songs.add(new Pair<>((long) i, myList.get(i)));

        // The dialog must exist before the task starts, because GetDuration.onPreExecute shows it.
        progress = BG_Help.setPD(mContext, "Loading...", false);
        new GetDuration().execute();

        list.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new BG_ItemAdapter(songs, R.layout.bg_merge_list_adapter, R.id.drag, true, mContext);
        list.setAdapter(adapter, false);
        // Only vertical dragging, which matches the vertical LinearLayoutManager.
        list.setCanDragHorizontally(false);

        title.setTypeface(BG_Help.getTypeface(mContext, "Poppins-Bold.ttf"));

        setLayout();
    }

    void setLayout() {
        BG_Help.setSize(back, 100, 100, false);
        BG_Help.setSize(done, 100, 100, false);
    }

    void setList() {
        myList.clear();
        for (int i = 0; i < songs.size(); i++) {
            myList.add(songs.get(i).second);
        }
    }

    /**
     * Builds one FFmpeg argument list: a "-i" pair per song, then a concat filter over all inputs
     * with the audio output mapped to outputPath. The list goes to BG_Help.arrayMerge and runs
     * asynchronously behind a non-cancelable dialog, which the callback closes on success or
     * failure.
     */
    void MergeAudio() {

        final File folder = new File(BG_Help.getFolderPath(mContext) + File.separator + BG_Help.getString(mContext, R.string.amerge));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The millisecond timestamp gives each merge its own name; the delete below clears an
        // existing file with the same name.
        final String outputPath = new File(folder.getAbsolutePath(),
                "merge_" + System.currentTimeMillis() + ".mp3").getAbsolutePath();
        File tempFile = new File(outputPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        // Concat filter inputs: first audio stream of every input file
        String maps = "";

        // With three songs this gives "[0:0][1:0][2:0]", one label per input in list order.
        for (int i = 0; i < myList.size(); i++) {
            maps += "[" + i + ":0]";
        }

        // Two slots per song: "-i" at even indexes and the path of song i/2 at odd ones, so index
        // 5 holds the path of song 2.
        String[] inputs = new String[myList.size() * 2];
        for (int i = 0; i < inputs.length; i = i + 2) {
            inputs[i] = "-i";
            inputs[i + 1] = myList.get(i / 2).getPath();
        }

        // n is the input count, and v=0:a=1 makes the concat audio-only with its result labelled
        // [out], which -map then selects. For two songs the filter reads
        // "[0:0][1:0]concat=n=2:v=0:a=1[out]".
        String[] complexCommand = new String[]{"-filter_complex",
                maps + "concat=n=" + myList.size() + ":v=0:a=1[out]", "-map",
                "[out]", "-preset", "ultrafast", outputPath};
        complexCommand = BG_Help.arrayMerge(inputs, complexCommand);

        BG_Help.showLog("Merge Start");
        progress_dialog();
        // The callback reports the outcome through returnCode. Only success leads to Next; a
        // failure shows a toast and closes the dialog.
        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {

            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    BG_Help.showLog("Merge Success");
                    mDialog.dismiss();
                    Next(outputPath);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    BG_Help.Toast(mContext, "Failed");
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds and shows the non-cancelable merge dialog, scaled with BG_Help.setSize. The seek bar
     * is disabled so the user cannot drag it.
     */
    void progress_dialog() {
        mDialog = new Dialog(BG_MergeMusicActivity.this);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.bg_progress_popup);
        mDialog.setCancelable(false);
        LinearLayout mainLay = mDialog.findViewById(R.id.mainLay);
        BG_Help.setSize(mainLay, 852, 830, false);
        TextView title = mDialog.findViewById(R.id.title);
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
        ImageView logo = mDialog.findViewById(R.id.logo);
        BG_Help.setSize(logo, 698, 372, false);
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        progress_seek = mDialog.findViewById(R.id.progress_seek);
        progress_seek.setMax(100);
        progress_seek.setEnabled(false);
        progress_text = mDialog.findViewById(R.id.progress_text);
        progress_text.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        mDialog.show();
    }

    /**
     * Runs only after a successful merge. It restores isShowArea, publishes the output path,
     * closes the other list screen if it is still alive, and replaces this screen with the player.
     */
    void Next(String mMusicPath) {
        AppOpenManager.isShowArea = true;
        BG_Help.mMusicPath = mMusicPath;

        if (BG_MusicListActivity2.mActivity != null) {
            BG_MusicListActivity2.mActivity.finish();
        }

        // Registers the new mp3 with the media store as audio; no completion callback is passed.
        MediaScannerConnection.scanFile(mContext, new String[]{BG_Help.mMusicPath}, new String[]{"audio/*"}, null);
        BG_Help.nextwithnew(mContext, BG_MusicPlayerActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A scan still running keeps its dialog up, so it goes with the screen.
        progress.dismiss();
        super.onDestroy();
    }

    /**
     * Adds up each song's length on a worker thread between showing and dismissing the loading
     * dialog.
     */
    public class GetDuration extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progress.show();
            duration = 0;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            long time = 0;
            for (int i = 0; i < myList.size(); i++) {
                time = time + BG_Help.getVideoDurationL(myList.get(i).getPath());
            }
            // The sum is divided by 1000 before narrowing to int. For example, 185400 + 92000 =
            // 277400 becomes 277 seconds.
            duration = (int) (time / 1000);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
            super.onPostExecute(s);
        }
    }

    /**
     * The size must be set before loadAd; the request comes from ConsentSDK.
     */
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

        // The adaptive banner takes its width in dp, so pixels are divided by density. For
        // example, 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
