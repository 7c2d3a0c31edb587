/*
 * Trims the video at BG_Help.mVideoPath to the range between the two thumbs of a
 * VideoSliceSeekBar. onCreate wires a VideoView preview, whose prepared duration sets the slider
 * range, and a play button that plays only the chosen range by polling the position through
 * seekHandler. Pressing done shows an interstitial when one is loaded, then runs cutVideo directly
 * or through resolution_dialog. cutVideo's FFmpeg callback either finishes with RESULT_OK or
 * chains to videoResize and Next. progress_dialog must create mDialog before each FFmpeg run,
 * because the success and failure callbacks dismiss it.
 */
package bg.vd.vtomvid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.vtomvid.appopenad.AppOpenManager;
import bg.vd.vtomvid.model.VideoSliceSeekBar;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

/**
 * Lets the user choose a start and end point on the video at BG_Help.mVideoPath and trims that
 * range with FFmpeg. Depending on BG_Help.isVideoCutter, it then either returns RESULT_OK to the
 * caller or optionally rescales the result and opens BG_Video_Player.
 */
public class BG_VideoCutActivity extends AppCompatActivity {

    ImageView back, done, play_pause;
    TextView title, filename, time, rightTime, leftTime;
    TextView progress_text;
    LinearLayout video_cutter_box;
    Context mContext;
    String path;


    VideoView videoView;
    ImageView videoThumb;
    VideoSliceSeekBar seek_bar;

    SeekBar progress_seek;

    /**
     * Loading dialog shown while the VideoView prepares; it is dismissed by either onPrepared or
     * onError.
     */
    ProgressDialog progress;
    /**
     * Created anew by progress_dialog for each cut; the FFmpeg callbacks and Next dismiss
     * whichever instance is current.
     */
    Dialog mDialog;

    /**
     * run re-enters seekUpdation, which reposts it every 10 ms while the range plays; stopplay
     * clears all pending posts.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    AdView adView;
    private FrameLayout adContainerView;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_video_cut);
        mContext = BG_VideoCutActivity.this;
        BG_Help.FS(this);

        // The listener does nothing, and the banner and interstitial below are requested without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_videocut_id));
        adContainerView.addView(adView);
        loadBanner();

        loadInterstitial();

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen sets the flag back to true only in Next, so it stays false when a
                // cut fails or is abandoned.
                AppOpenManager.isShowArea = false;
                if (interstitialAd.isLoaded()) {
                    // The cut starts only once the ad is closed, so this listener runs the same
                    // steps as the else branch.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // onPause is called directly to stop the preview, clear the seek loop
                            // and show the thumbnail before FFmpeg work begins.
                            onPause();
                            if (BG_Help.isVideoCutter)
                                resolution_dialog();
                            else
                                cutVideo(0, false);
                        }
                    });
                    interstitialAd.show();
                } else {
                    onPause();
                    if (BG_Help.isVideoCutter)
                        resolution_dialog();
                    else
                        cutVideo(0, false);
                }
            }
        });


        path = BG_Help.mVideoPath;

        filename = findViewById(R.id.filename);
        time = findViewById(R.id.time);

        video_cutter_box = findViewById(R.id.video_cutter_box);

        videoView = findViewById(R.id.videoView);
        videoThumb = findViewById(R.id.videoThumb);

        leftTime = findViewById(R.id.leftTime);
        rightTime = findViewById(R.id.rightTime);
        seek_bar = findViewById(R.id.seek_bar);

        play_pause = findViewById(R.id.play_pause);

        progress = BG_Help.setPD(mContext, "Loading...", false);
        progress.show();

        Glide.with(mContext).load(path).into(videoThumb);

        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                rightTime.setText(BG_Help.getDuration(mediaPlayer.getDuration()));

                // MediaPlayer durations are in milliseconds, so a 90 s clip gives a slider of 0 to
                // 90000 with both thumbs at the ends.
                seek_bar.setMaxValue(mediaPlayer.getDuration());
                seek_bar.setLeftProgress(0);
                seek_bar.setRightProgress(mediaPlayer.getDuration());
                seek_bar.setProgressMinDiff(0);

                progress.dismiss();
                // A zero duration leaves nothing to trim, so the screen closes right after the
                // loading dialog is dismissed.
                if (mediaPlayer.getDuration() == 0) {
                    BG_Help.Toast(mContext, "Video Not Supported");
                    onBackPressed();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // A file that cannot be played is never prepared, so the loading dialog goes here.
                progress.dismiss();
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                play_pause.setImageResource(R.drawable.play_button);
            }
        });

        seek_bar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, final int rightThumb) {
                videoThumb.setVisibility(View.GONE);
                // Seeking to the left thumb makes the paused preview show the start frame; the
                // right thumb only updates its label.
                videoView.seekTo(leftThumb);
                rightTime.setText(BG_Help.getDuration(rightThumb));
                leftTime.setText(BG_Help.getDuration(leftThumb));

            }
        });


        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    stopplay();
                } else {

                    // Playback always restarts at the left thumb rather than resuming, and
                    // seekUpdation starts the loop that stops it at the right thumb.
                    videoView.seekTo(seek_bar.getLeftProgress());
                    seekUpdation();
                    videoThumb.setVisibility(View.GONE);
                    videoView.start();
                    play_pause.setImageResource(R.drawable.pause_button);
                }

            }
        });

        filename.setText(BG_Help.getName(path));
        time.setText(BG_Help.getVideoDurationS(path));

        title.setTypeface(BG_Help.getTypeface(mContext, "Poppins-Bold.ttf"));
        setTypface(filename);
        setTypface(time);
        setTypface(leftTime);
        setTypface(rightTime);
        setLay();
    }

    void setTypface(TextView textView) {
        textView.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
    }

    private void setLay() {

        BG_Help.setSize(back, 100, 100, false);
        BG_Help.setSize(done, 100, 100, false);
        BG_Help.setSize(play_pause, 120, 120, false);
        BG_Help.setSize(time, 198, 84, false);
        BG_Help.setSize(video_cutter_box, 944, 250, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The thumbnail covers the VideoView while it is paused.
        videoThumb.setVisibility(View.VISIBLE);
        stopplay();
    }

    @Override
    public void onBackPressed() {
        // Releases the player before leaving; this also runs when the duration is zero.
        videoView.stopPlayback();
        super.onBackPressed();
    }

    /**
     * With the right thumb at 12000, a position of 11995 moves the playing marker and checks again
     * 10 ms later, while 12003 calls stopplay.
     */
    public void seekUpdation() {
        int currentPosition = videoView.getCurrentPosition();
        if (currentPosition < seek_bar.getRightProgress()) {
            seek_bar.videoPlayingProgress(currentPosition);
            seekHandler.postDelayed(run, 10);
        } else {
            stopplay();
        }
    }

    void stopplay() {
        // A null token removes every pending callback, ending the 10 ms loop.
        seekHandler.removeCallbacksAndMessages(null);
        videoView.pause();
        play_pause.setImageResource(R.drawable.play_button);
        seek_bar.removeVideoStatusThumb();
    }

    /**
     * s is only forwarded to videoResize as the target size; is_original picks the output location
     * and whether a resize pass follows.
     */
    void cutVideo(int s, final boolean is_original) {

        String mdir = BG_Help.getFolderPath(mContext) + "/" + ".temp";
        File dir = new File(mdir);
        dir.mkdirs();

        String out;

        // A resize pass follows unless the original resolution is kept
        if (!is_original)
            out = mdir + "/cut_temp.mp4";
        else {
            // Kept-resolution cuts go straight to the vcut folder, named by the current time in
            // milliseconds so earlier cuts stay.
            File mfile = new File(BG_Help.getFolderPath(mContext) + "/" + BG_Help.getString(mContext, R.string.vcut));
            mfile.mkdirs();
            out = mfile.getAbsolutePath() + "/cut_" + System.currentTimeMillis() + ".mp4";
        }

        File delete = new File(out);
        if (delete.exists()) {
            delete.delete();
        }
        // The success callback reads the path back from here; in the non-cutter mode it is the
        // only record of where the clip went.
        BG_Help.mTempPath = out;

        // -ss before -i seeks the input, and -t is the range length: thumbs at 5000 and 12000 ms
        // give a 7000 ms clip, re-encoded with libx264 and -y overwriting any file at out.
        final String[] complexCommand = {"-ss", BG_Help.getDuration(seek_bar.getLeftProgress()), "-y", "-i", BG_Help.mVideoPath, "-t", BG_Help.getDuration(seek_bar.getRightProgress() - seek_bar.getLeftProgress()), "-c:v", "libx264", "-preset", "ultrafast", out};
        progress_dialog();

        BG_Help.showLog("Trim Start");

        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    BG_Help.showLog("Trim Success");
                    // The preview is released before the next step reads the output.
                    videoView.stopPlayback();
                    if (BG_Help.isVideoCutter) {
                        if (!is_original)
                            videoResize(BG_Help.mTempPath, s);
                        else
                            Next(BG_Help.mTempPath);
                    } else {
                        // Outside cutter mode the clip stays at mTempPath in the .temp folder and
                        // the caller just gets RESULT_OK.
                        mDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    // Re-enables done so the user can try again after the toast.
                    done.setEnabled(true);
                    mDialog.dismiss();
                    BG_Help.Toast(mContext, "Failed");
                }
            }
        });
    }

    /**
     * Offers five choices: original calls cutVideo(0, true) and writes straight to the output
     * folder, while each size trims into .temp and then rescales to that number.
     */
    void resolution_dialog() {
        final Dialog dialog = new Dialog(BG_VideoCutActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bg_resolution_popup);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        BG_Help.setSize(mainLay, 852, 688, false);

        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));

        ImageView btn_original = dialog.findViewById(R.id.btn_original);
        ImageView btn_1080 = dialog.findViewById(R.id.btn_1080);
        ImageView btn_720 = dialog.findViewById(R.id.btn_720);
        ImageView btn_640 = dialog.findViewById(R.id.btn_640);
        ImageView btn_480 = dialog.findViewById(R.id.btn_480);

        BG_Help.setSize(btn_original, 364, 114, false);
        BG_Help.setSize(btn_1080, 364, 114, false);
        BG_Help.setSize(btn_720, 364, 114, false);
        BG_Help.setSize(btn_640, 364, 114, false);
        BG_Help.setSize(btn_480, 364, 114, false);


        // Margins of 0 and 30 on alternate buttons space them in pairs, with 40 above each.
        BG_Help.setMargin(btn_1080, 0, 40, 0, 0, false);
        BG_Help.setMargin(btn_720, 30, 40, 0, 0, false);
        BG_Help.setMargin(btn_640, 0, 40, 0, 0, false);
        BG_Help.setMargin(btn_480, 30, 40, 0, 0, false);

        btn_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutVideo(0, true);
                dialog.dismiss();
            }
        });
        btn_1080.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutVideo(1080, false);
                dialog.dismiss();
            }
        });
        btn_720.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutVideo(720, false);
                dialog.dismiss();
            }
        });
        btn_640.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutVideo(640, false);
                dialog.dismiss();
            }
        });
        btn_480.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cutVideo(480, false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * path is the trimmed temp file; the resized copy goes to the vcut folder under a time-based
     * name.
     */
    void videoResize(String path, int size) {

        File mfile = new File(BG_Help.getFolderPath(mContext) + "/" + BG_Help.getString(mContext, R.string.vcut));
        mfile.mkdirs();
        final String out = mfile.getAbsolutePath() + "/cut_" + System.currentTimeMillis() + ".mp4";

        File delete = new File(out);
        if (delete.exists()) {
            delete.delete();
        }

        // Scale the shorter side of the video to the chosen size
        String complexCommand[];
        // The branch compares the VideoView's on-screen size, not the file's frames; with -2
        // FFmpeg derives the other side from the aspect ratio and rounds it to an even number, so
        // a landscape view and 720 give scale=-2:720.
        if (videoView.getWidth() > videoView.getHeight()) {
            complexCommand = new String[]{"-i", path, "-vf", "scale=-2:" + size + ":force_original_aspect_ratio=increase", "-preset", "ultrafast", out};
        } else {
            complexCommand = new String[]{"-i", path, "-vf", "scale=" + size + ":-2:force_original_aspect_ratio=increase", "-preset", "ultrafast", out};
        }

        BG_Help.showLog("Resize Start");

        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    BG_Help.showLog("Resize Success");
                    // Next receives the resized file, and the trimmed copy remains in .temp.
                    Next(out);

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    mDialog.dismiss();
                    BG_Help.Toast(mContext, "Resize Fail");
                }
            }
        });
    }

    /**
     * scanFile adds the file to the media store so galleries list it. Next then dismisses the
     * progress dialog, points BG_Help.mVideoPath at the new file for the player, closes the folder
     * and list screens if they are still registered, restores isShowArea, opens BG_Video_Player
     * and finishes.
     */
    void Next(String videoPath) {
        MediaScannerConnection.scanFile(mContext, new String[]{videoPath}, new String[]{"video/*"}, null);
        mDialog.dismiss();
        BG_Help.mVideoPath = videoPath;
        if (BG_FolderActivity.mActivity != null) {
            BG_FolderActivity.mActivity.finish();
        }
        if (BG_VideoListActivity.mActivity != null) {
            BG_VideoListActivity.mActivity.finish();
        }
        AppOpenManager.isShowArea = true;
        BG_Help.nextwithnew(mContext, BG_Video_Player.class);
        finish();
    }

    /**
     * The dialog is not cancelable, and the empty click listener on mainLay takes taps on its body
     * so they do nothing.
     */
    void progress_dialog() {
        mDialog = new Dialog(BG_VideoCutActivity.this);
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
            public void onClick(View view) {

            }
        });
        progress_seek = mDialog.findViewById(R.id.progress_seek);
        // The bar uses a 0 to 100 scale and is disabled so the user cannot drag it.
        progress_seek.setMax(100);
        progress_seek.setEnabled(false);
        progress_text = mDialog.findViewById(R.id.progress_text);
        progress_text.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        mDialog.show();
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        adView.loadAd(adRequest);

    }

    /**
     * Converts the screen width to dp for an adaptive banner: 1080 px at density 2.75 gives 392.7,
     * truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loaded once in onCreate; if it has not finished loading when done is pressed, the cut
     * proceeds without the ad.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_videocut_id));

        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        interstitialAd.loadAd(adRequest);
    }
}
