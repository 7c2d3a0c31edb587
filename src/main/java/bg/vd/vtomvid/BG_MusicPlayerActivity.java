/*
 * Plays the single audio file named by BG_Help.mMusicPath and lets the user pause, seek, share or
 * delete it. init prepares and starts a MediaPlayer synchronously, then seekUpdation reposts
 * itself through seekHandler every 10 ms to copy duration and position into the seek bar and time
 * labels. The play/pause, seek bar, share and delete handlers all act on that one player and path.
 * onPause pauses it, and onDestroy stops the update chain before releasing the player. Leaving by
 * back shows the interstitial first when one has loaded.
 */
package bg.vd.vtomvid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class BG_MusicPlayerActivity extends AppCompatActivity {
    LinearLayout play_lay;
    Context mContext;
    MediaPlayer bg_audio;
    ImageView play_pause, art, delete, share, back;
    TextView start_time, end_time, title, filename;
    SeekBar player_seek;
    private FrameLayout adContainerView;
    AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Drives the progress loop: run calls seekUpdation, which posts run again, so the chain
     * continues until callbacks on seekHandler are removed.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_music_player);
        mContext = this;
        BG_Help.FS(this);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
        });

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_musicplayer_id));
        adContainerView.addView(adView);

        loadBanner();

        loadInterstitial();

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        init();
        setClick();
        setLay();
        title.setTypeface(BG_Help.getTypeface(mContext, "Poppins-Bold.ttf"));
        // new File throws NullPointerException when mMusicPath is null; the catch then leaves the
        // name label empty.
        try {
            File file = new File(BG_Help.mMusicPath);
            filename.setText(file.getName());
        } catch (Exception e) {
            filename.setText("");
        }
        setTypface(filename);
        setTypface(start_time);
        setTypface(end_time);
    }

    void setTypface(TextView txv) {
        txv.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
    }

    void init() {

        art = findViewById(R.id.art);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        filename = findViewById(R.id.filename);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        play_lay = findViewById(R.id.play_lay);
        delete = findViewById(R.id.delete);
        share = findViewById(R.id.share);

        // prepare() blocks until the file is ready, so start() can follow it directly. Any failure
        // here is caught and told, and the screen still opens without playback.
        bg_audio = new MediaPlayer();
        try {
            bg_audio.setDataSource(BG_Help.mMusicPath);
            bg_audio.prepare();
            bg_audio.start();
            // Starts the refresh loop right after playback begins; the completion listener only
            // swaps the icon back to play and leaves the loop running.
            seekUpdation();
            bg_audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    play_pause.setImageResource(R.drawable.play_button);
                }
            });
        } catch (Exception e) {
            BG_Help.Toast(mContext, "Audio Not Supported");
        }

    }

    void setClick() {
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing leaves the refresh loop going. Resuming first clears pending callbacks
                // so only one loop runs from then on, rather than adding a second chain on each
                // resume.
                if (bg_audio.isPlaying()) {
                    bg_audio.pause();
                    play_pause.setImageResource(R.drawable.play_button);
                } else {
                    seekHandler.removeCallbacksAndMessages(null);
                    seekUpdation();
                    bg_audio.start();
                    play_pause.setImageResource(R.drawable.pause_button);

                }

            }
        });
        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only drags by the user seek the player. The progress that seekUpdation sets
                // arrives with the flag false, which keeps each 10 ms update from seeking the
                // track back.
                if (b) {
                    bg_audio.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                share.putExtra(
                        Intent.EXTRA_STREAM,
                        Uri.parse("file://" + new File(BG_Help.mMusicPath).getAbsolutePath()));
                startActivity(Intent.createChooser(share, "Share Audio"));
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls onPause directly so playback stops and the icon shows play while the
                // confirm dialog is up; choosing NO leaves it paused.
                onPause();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Confirm Delete !");
                builder.setMessage("Are you sure to Delete Audio??");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The media scan runs only when the delete succeeded, so the media store
                        // drops the file. The player is reset and the screen closed whatever the
                        // delete returned.
                        if (new File(BG_Help.mMusicPath).delete()) {
                            MediaScannerConnection.scanFile(mContext,
                                    new String[]{
                                            BG_Help.mMusicPath
                                    },
                                    new String[]{"audio/*"}, null);
                            Toast.makeText(mContext, "File Deleted", Toast.LENGTH_SHORT).show();
                        }
                        bg_audio.reset();
                        finish();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.show();
            }
        });
    }

    void setLay() {
        BG_Help.setSize(back, 100, 100, false);
        BG_Help.setSize(play_pause, 110, 110, false);
        BG_Help.setSize(art, 966, 1052, false);
        BG_Help.setSize(play_lay, 966, 154, false);
        BG_Help.setSize(delete, 100, 100, false);
        BG_Help.setSize(share, 100, 100, false);
        BG_Help.setMargin(share, 0, 0, 25, 0, false);
        BG_Help.setMargin(art, 0, 30, 0, 0, true);

    }

    /**
     * Reads duration and position in milliseconds from the player, uses them as seek bar max and
     * progress, and shows both through BG_Help.getDuration. Posting run again after 10 ms keeps
     * this going.
     */
    public void seekUpdation() {

        String duration = BG_Help.getDuration(bg_audio.getDuration());
        end_time.setText(duration);
        player_seek.setMax(bg_audio.getDuration());

        String current = BG_Help.getDuration(bg_audio.getCurrentPosition());
        start_time.setText(current);
        player_seek.setProgress(bg_audio.getCurrentPosition());
        seekHandler.postDelayed(run, 10);
    }

    @Override
    protected void onPause() {
        // Any move away from the screen pauses the player and shows the play icon; nothing here
        // restarts playback when the screen returns.
        bg_audio.pause();
        play_pause.setImageResource(R.drawable.play_button);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before release so a pending run cannot query a released player.
        seekHandler.removeCallbacksAndMessages(null);
        bg_audio.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Resets the shared screen flag before leaving. When the interstitial is loaded, reset and
        // finish wait for it to close; otherwise the player is reset and the default back handling
        // runs.
        BG_Help.isFromScreen = 0;
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    bg_audio.reset();
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            bg_audio.reset();
            super.onBackPressed();
        }
    }

    /**
     * Loads the exit interstitial during onCreate; onBackPressed checks isLoaded before showing
     * it.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_musicplayer_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Width in dp for the adaptive banner: pixel width divided by density and truncated, for
     * example 720 px at density 2.0 gives 360.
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
}
