/*
 * Plays a preview of the video at BG_Help.mVideoPath, lets the user choose one of three outputs
 * (stream-copied AAC, re-encoded AAC or MP3) with bitrate, tag and MP3 options, then runs FFmpeg
 * asynchronously and hands the produced file to BG_MusicPlayerActivity. The popups only write
 * option fields (index, mBitrate, the tag strings, mHz, mChannel, mFadein, mFadeout, mVolume), and
 * those fields are read only when a convert tap builds the command in fastaac, aac or mp3. new_url
 * is the source for playback, thumbnail and every command, and it becomes BG_Help.mTempPath when
 * the cut screen returns RESULT_OK, so later conversions use the trimmed file. A convert tap shows
 * the progress popup first, because each FFmpeg callback dismisses mDialog and re-enables the
 * button, and success ends in Next, which closes this screen.
 */
package bg.vd.vtomvid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import bg.vd.vtomvid.adapter.BG_ArrayAdapter;
import bg.vd.vtomvid.appopenad.AppOpenManager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class BG_Video2AudioActivity extends AppCompatActivity {
    TextView title;
    ImageView back;
    Context mContext;
    VideoView bg_video;
    SeekBar progress_seek, player_seek;
    TextView progress_text;
    TextView start_time, end_time;
    ImageView play_pause, thumb,convert;
    TextView filename, txt_bitrate, bitrate,txt_format;
    ImageView cut_video;
    /**
     * Posts the position refresh loop driven by seekUpdation and run; its queue is cleared before
     * each play tap and in onDestroy so only one loop is alive.
     */
    Handler seekHandler = new Handler();
    /**
     * CUT_VIDEO is the request code matched in onActivityResult. index picks the format: 1 is fast
     * AAC, 2 is AAC, and 3 or any other value reaches the MP3 branches of the convert handler and
     * setFormat.
     */
    int CUT_VIDEO = 111, index;
    /**
     * Path that playback, the thumbnail, the output file name and all FFmpeg commands read; it
     * changes only after a successful cut.
     */
    String new_url;
    ImageView aac_fast, aac, mp3;
    /**
     * Conversion popup built by progress_dialog and dismissed from the FFmpeg callbacks; each
     * convert tap replaces it with a new instance.
     */
    Dialog mDialog;
    /**
     * Options are kept as the text the popups display: mBitrate holds digits only ("192"), mHz
     * keeps its unit ("44100Hz"), fades are "off" or a number with an "s" suffix ("5s"); mp3
     * strips these forms, so new list entries must follow them.
     */
    String mTitle, mArtist, mAlbum, mBitrate,mGenre,mHz,mChannel,mFadein, mFadeout;
    /**
     * Volume percent from the advance seek bar, 0 to 300; 100 leaves the level unchanged.
     */
    int mVolume;
    RelativeLayout sel_bitlay;
    ImageView edit_tag, advance;
    /**
     * Loading dialog shown in onCreate and dismissed by the player's prepared or error listener.
     */
    ProgressDialog progress;

    /* ads id declaration */
    InterstitialAd interstitialAd;
    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity_video2_audio);
        mContext = this;
        BG_Help.FS(this);
        /* Fb ads */
        AudienceNetworkAds.initialize(this);
        // The interstitial is requested once here; the convert flow requests a new one after each
        // dismissal so a later tap can show it again.
        interstitialAd = new InterstitialAd(getApplicationContext(), mContext.getResources().getString(R.string.facebook_fullscreen_id));
        interstitialAd.loadAd();

        /* admob ads */
        if (BG_Help.width == 720 && BG_Help.height >= 1280) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });
            adContainerView = findViewById(R.id.ad_view_container);
            // Create an AdView and set the ad unit ID on it.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banner_video2audio_id));
            adContainerView.addView(adView);
            loadBanner();
        }
        else if (BG_Help.width == 1080 && BG_Help.height >= 1920) {

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });
            adContainerView = findViewById(R.id.ad_view_container);
            // Create an AdView and set the ad unit ID on it.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banner_video2audio_id));
            adContainerView.addView(adView);
            loadBanner();
        }
        /* ads finished */
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title.setTypeface(BG_Help.getTypeface(mContext, "Poppins-Bold.ttf"));
        // Defaults are set before init, setclick and setFormat because setFormat reads index, and
        // the strings match the forms mp3 parses: "44100Hz" becomes "-ar 44100", and "off" leaves
        // a fade out of the filter.
        index = 1;
        mBitrate="128";
        mTitle="";
        mArtist="";
        mAlbum="";
        mGenre="Unknown";
        mVolume=100;
        mHz="44100Hz";
        mChannel="Stereo";
        mFadein="off";
        mFadeout="off";
        init();
        setclick();
        setFormat();
        setLayout();
        // Shown after init has registered the listeners that dismiss it, so both a prepared file
        // and a playback error close it.
        progress = BG_Help.setPD(mContext, "Loading...", false);
        progress.show();
        // A video with no audio track is refused: onBackPressed stops playback and then performs
        // the default back handling.
        if (!BG_Help.isVideoHaveAudioTrack(new_url)) {
            BG_Help.Toast(mContext, "Video has no Audio");
            onBackPressed();
        }
        setTypface(filename);
        setTypface(start_time);
        setTypface(end_time);
        txt_format.setTypeface(BG_Help.getTypeface(mContext,"arialbd.ttf"));
        txt_bitrate.setTypeface(BG_Help.getTypeface(mContext,"arialbd.ttf"));
        setTypface(bitrate);
    }
    /**
     * Applies the regular arial face; used for main-screen labels and the text fields inside the
     * popups.
     */
    void setTypface(TextView txt) {
        txt.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
    }
    /**
     * Passes fixed width, height and margin values to BG_Help's sizing helpers; the three format
     * buttons share one size and the convert button and bitrate selector take their own.
     */
    void setLayout() {
        BG_Help.setSize(back, 100, 100, false);
        BG_Help.setSize(play_pause, 90, 90, false);
        BG_Help.setSize(cut_video, 282, 114, false);
        BG_Help.setSize(edit_tag, 282, 114, false);
        BG_Help.setSize(advance, 282, 114, false);
        BG_Help.setSize(aac_fast, 282, 114, false);
        BG_Help.setSize(aac, 282, 114, false);
        BG_Help.setSize(mp3, 282, 114, false);
        BG_Help.setSize(convert, 376, 142, false);
        BG_Help.setSize(sel_bitlay, 364, 114, false);
        BG_Help.setMargin(edit_tag, 50, 0, 0, 0, false);
        BG_Help.setMargin(advance, 50, 0, 0, 0, false);
        BG_Help.setMargin(aac, 50, 0, 0, 0, false);
        BG_Help.setMargin(mp3, 50, 0, 0, 0, false);
        BG_Help.setMargin(convert, 0, 20, 0, 0, true);
        BG_Help.setMargin(sel_bitlay,70, 20, 0, 0, true);
    }

    /**
     * Binds the main views, takes the source path from BG_Help.mVideoPath and registers the player
     * listeners that close the loading dialog and reset the play icon.
     */
    void init() {
        bg_video = findViewById(R.id.bg_video);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        thumb = findViewById(R.id.thumb);
        filename = findViewById(R.id.filename);
        bitrate = findViewById(R.id.bitrate);
        txt_bitrate = findViewById(R.id.txt_bitrate);
        txt_format = findViewById(R.id.txt_format);
        cut_video = findViewById(R.id.cut_video);
        aac_fast = findViewById(R.id.aac_fast);
        aac = findViewById(R.id.aac);
        mp3 = findViewById(R.id.mp3);
        sel_bitlay = findViewById(R.id.sel_bitlay);
        convert = findViewById(R.id.convert);
        edit_tag = findViewById(R.id.edit_tag);
        advance = findViewById(R.id.advance);
        new_url = BG_Help.mVideoPath;
        filename.setText(BG_Help.getName(new_url));
        bg_video.setVideoPath(new_url);
        // getDuration gives milliseconds, which BG_Help.getDuration formats for end_time; a
        // prepared file reporting a duration of 0 is treated as unsupported and the screen is
        // left.
        bg_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.dismiss();
                String duration = BG_Help.getDuration(bg_video.getDuration());
                end_time.setText(duration);
                if (bg_video.getDuration() == 0) {
                    BG_Help.Toast(mContext, "Video Not Supported");
                    onBackPressed();
                }
            }
        });
        // A file that cannot be played is never prepared, so the loading dialog goes here.
        bg_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progress.dismiss();
                return false;
            }
        });
        // Only the icon is reset here; the seek refresh loop keeps running until the next play tap
        // clears it or the activity is destroyed.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play_button);
            }
        });
        // Glide draws a frame of the video into the thumbnail, which covers the player until the
        // first play tap and again whenever onPause runs.
        Glide.with(mContext).load(new_url).into(thumb);
    }
    void setclick(){
        // Pausing only swaps the icon. Starting first removes pending runs, then starts a new
        // seekUpdation chain; without the removal every tap would add another chain posting every
        // 10 ms.
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumb.setVisibility(View.GONE);
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play_button);
                } else {
                    seekHandler.removeCallbacksAndMessages(null);
                    seekUpdation();
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause_button);
                }
            }
        });

        // Progress is in milliseconds because seekUpdation sets the max to the video duration.
        // Only user drags seek, so the loop's own setProgress calls do not seek the player back
        // into itself.
        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    bg_video.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // stopPlayback releases the player before the cut screen opens; onActivityResult sets a
        // path again on both outcomes so the preview can play afterwards.
        cut_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_video.stopPlayback();
                Intent intent = new Intent(mContext, BG_VideoCutActivity.class);
                startActivityForResult(intent, CUT_VIDEO);
            }
        });
        // Each format button stores its index and lets setFormat redraw the selection and the
        // bitrate selector state.
        aac_fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 1;
                setFormat();
            }
        });
        aac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 2;
                setFormat();
            }
        });
        mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = 3;
                setFormat();
            }
        });
        sel_bitlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate_dialog();
            }
        });
        // isShowArea is lowered for the conversion and raised again only in Next. With a loaded
        // interstitial the conversion starts when the ad is dismissed; otherwise it starts at once
        // with the same steps.
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppOpenManager.isShowArea = false;
                /* fb fullscreen id */
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial ad displayed callback
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // A new ad is requested before the conversion starts so a later
                            // convert tap can show one again.
                            interstitialAd.loadAd();
                            // onPause here pauses the preview, shows the thumbnail and resets the
                            // play icon before the conversion popup opens.
                            onPause();
                            progress_dialog();
                            // This blocks a second run. The callbacks re-enable it on success or
                            // failure, but not on a cancel.
                            convert.setEnabled(false);
                            // Same dispatch as the branch without an ad: 1 stream-copies AAC, 2
                            // re-encodes AAC, anything else builds MP3.
                            if(index==1){
                                fastaac(new_url);
                            }else if(index==2){
                                aac(new_url);
                            }else{
                                mp3(new_url);
                            }

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Interstitial ad loaded callback
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }
                    });
                    interstitialAd.show();
                }else{
                    onPause();
                    // progress_dialog must run before the command starts, since each callback
                    // dismisses mDialog.
                    progress_dialog();
                    convert.setEnabled(false);
                    if(index==1){
                        fastaac(new_url);
                    }else if(index==2){
                        aac(new_url);
                    }else{
                        mp3(new_url);
                    }
                }
            }
        });
        edit_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is paused before the tag popup opens.
                onPause();
                edit_tag_dialog();
            }
        });
        advance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The advance options are refused for both AAC choices because mp3 is the only
                // command builder that reads frequency, channel, fade and volume.
                if(index==1 || index==2){
                    BG_Help.Toast(mContext, "Not For This Format");
                }
                else{
                    onPause();
                    advance_dialog();
                }

            }
        });
    }
    /**
     * All three buttons are reset to their unpressed image before the selected one is pressed, so
     * exactly one shows as chosen. Fast AAC disables and dims the bitrate selector because
     * fastaac's command has no -b:a; mBitrate keeps its value for a later switch.
     */
    void setFormat() {
        aac_fast.setImageResource(R.drawable.aacfast_unpress);
        aac.setImageResource(R.drawable.aac_unpress);
        mp3.setImageResource(R.drawable.mp3_unpress);
        if (index == 1) {
            aac_fast.setImageResource(R.drawable.aacfast_press);
            sel_bitlay.setEnabled(false);
            bitrate.setTextColor(BG_Help.getColor(mContext,R.color.white_tra));
        } else if (index == 2) {
            aac.setImageResource(R.drawable.aac_press);
            bitrate.setTextColor(BG_Help.getColor(mContext,R.color.white));
            sel_bitlay.setEnabled(true);
        } else {
            mp3.setImageResource(R.drawable.mp3_press);
            sel_bitlay.setEnabled(true);
            bitrate.setTextColor(BG_Help.getColor(mContext,R.color.white));
        }
    }

    @Override
    protected void onPause() {
        bg_video.pause();
        thumb.setVisibility(View.VISIBLE);
        play_pause.setImageResource(R.drawable.play_button);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        bg_video.stopPlayback();
        super.onBackPressed();
    }

    /**
     * Each pass resets the seek bar max to the duration, writes the formatted position and
     * progress, then reposts itself through run after 10 ms. The chain runs, paused or not, until
     * seekHandler's queue is cleared.
     */
    public void seekUpdation() {
        player_seek.setMax(bg_video.getDuration());
        String duration = BG_Help.getDuration(bg_video.getCurrentPosition());
        start_time.setText(duration);
        player_seek.setProgress(bg_video.getCurrentPosition());
        seekHandler.postDelayed(run, 10);
    }

    /**
     * Wraps seekUpdation so the same handler can post it and later remove it along with all other
     * pending callbacks.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cut screen's result is handled; other request codes pass through to the
        // superclass alone.
        if (requestCode == CUT_VIDEO) {
            if (resultCode == RESULT_OK) {
                // The cut screen leaves its output at BG_Help.mTempPath, which becomes the source
                // for preview and conversion from here on.
                new_url = BG_Help.mTempPath;
                bg_video.setVideoPath(new_url);
                // The file may not be prepared yet at this point; the prepared listener set in
                // init also writes end_time once it is.
                String duration = BG_Help.getDuration(bg_video.getDuration());
                end_time.setText(duration);
                // Memory and disk caches are skipped so Glide decodes the new file instead of
                // serving an image cached for the same path.
                Glide.with(mContext).load(new_url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(thumb);
            } else {
                // The unchanged path is set again because the cut click stopped playback and
                // released the player.
                bg_video.setVideoPath(new_url);
            }
        }
    }

    /**
     * Each of the four buttons writes a label with its unit to the bitrate text and the bare
     * number to mBitrate, then closes the popup; closing it any other way keeps the previous
     * choice.
     */
    void bitrate_dialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bg_bitrate_popup);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        BG_Help.setSize(mainLay, 852, 794, false);
        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));

        ImageView btn_128 = dialog.findViewById(R.id.btn_128);
        ImageView btn_192 = dialog.findViewById(R.id.btn_192);
        ImageView btn_256 = dialog.findViewById(R.id.btn_256);
        ImageView btn_320 = dialog.findViewById(R.id.btn_320);

        BG_Help.setSize(btn_128, 364, 114, false);
        BG_Help.setSize(btn_192, 364, 114, false);
        BG_Help.setSize(btn_256, 364, 114, false);
        BG_Help.setSize(btn_320, 364, 114, false);
        BG_Help.setMargin(btn_192, 0, 15, 0, 0, false);
        BG_Help.setMargin(btn_256, 0, 15, 0, 0, false);
        BG_Help.setMargin(btn_320, 0, 15, 0, 0, false);

        btn_128.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate.setText("128 kb/s");
                mBitrate="128";
                dialog.dismiss();
            }
        });
        btn_192.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate.setText("192 kb/s");
                mBitrate="192";
                dialog.dismiss();
            }
        });
        btn_256.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate.setText("256 kb/s");
                mBitrate="256";
                dialog.dismiss();
            }
        });
        btn_320.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate.setText("320 kb/s");
                mBitrate="320";
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Builds a stream-copy command: -vn drops the video, -acodec copy writes the audio packets
     * without re-encoding, so the source's own bitrate is kept and mBitrate is not used.
     */
    void fastaac(String spath){
        // Output goes to a subfolder, named by the v2a string resource, under
        // BG_Help.getFolderPath; mkdirs creates it when missing and does nothing when it exists.
        File sd = new File(BG_Help.getFolderPath(mContext) + File.separator + BG_Help.getString(mContext, R.string.v2a));
        // create output directory
        sd.mkdirs();
        // The name is the source's base name, an underscore and the current time in milliseconds,
        // so two runs clash only within the same millisecond; an existing file of that name is
        // deleted first.
        final String opath = new File(sd.getAbsolutePath(), BG_Help.getFileName(new_url) + "_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
        File sourceLocation = new File(opath);
        if (sourceLocation.exists()) {
            sourceLocation.delete();
        }

        // Tags are passed as key=value pairs; an empty tag still gives an argument such as
        // "title=". The output extension picks the container.
        String[] complexCommand = {"-i",spath,"-vn", "-acodec","copy","-metadata", "title="+mTitle,"-metadata", "artist="+mArtist,
                "-metadata", "album="+mAlbum,"-metadata","genre="+mGenre, "-preset","ultrafast", "-write_id3v2","1", opath};
        BG_Help.showLog("Fast AAC Start");

        // The command runs in the background and the callback reports one of three outcomes:
        // success, cancel, or any other return code as failure.
        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {

                // On a cancel mDialog stays shown and convert stays disabled.
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    BG_Help.showLog("Fast AAC Success");
                    // On success the popup closes and Next opens the player on the new file and
                    // finishes this screen.
                    mDialog.dismiss();
                    convert.setEnabled(true);
                    Next(opath);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    convert.setEnabled(true);
                    mDialog.dismiss();
                    BG_Help.Toast(mContext, "Failed");
                }
            }
        });
    }
    /**
     * Encodes the audio to AAC at the chosen bitrate. The advance options do not enter the
     * command.
     */
    void aac(String spath) {
        File sd = new File(BG_Help.getFolderPath(mContext) + File.separator + BG_Help.getString(mContext, R.string.v2a));
        // create output directory
        sd.mkdirs();
        File outputFile = new File(sd.getAbsolutePath(), BG_Help.getFileName(new_url) + "_" + System.currentTimeMillis() + ".aac");
        final String opath = outputFile.getAbsolutePath();
        // remove an existing file with the same name
        if (outputFile.exists()) {
            outputFile.delete();
        }

        // mBitrate gets a "k" suffix, so the default "128" becomes "-b:a 128k".
        String[] complexCommand = {"-i",spath,"-vn", "-acodec","aac","-b:a",mBitrate+"k","-metadata", "title="+mTitle,"-metadata", "artist="+mArtist,
                "-metadata", "album="+mAlbum,"-metadata","genre="+mGenre, "-preset","ultrafast", "-write_id3v2","1", opath};
        BG_Help.showLog("AAC Start");

        // The callback handles outcomes exactly as in fastaac.
        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {

                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    BG_Help.showLog("AAC Success");
                    mDialog.dismiss();
                    convert.setEnabled(true);
                    Next(opath);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    convert.setEnabled(true);
                    mDialog.dismiss();
                    BG_Help.Toast(mContext, "Failed");
                }
            }
        });
    }
    /**
     * Encodes with libmp3lame at mBitrate and is the only builder that also applies the advance
     * options: sample rate, channel count and a volume filter with optional fades.
     */
    void mp3(String spath){
        File sd = new File(BG_Help.getFolderPath(mContext) + File.separator + BG_Help.getString(mContext, R.string.v2a));
        // create output directory
        sd.mkdirs();
        File outputFile = new File(sd.getAbsolutePath(), BG_Help.getFileName(new_url) + "_" + System.currentTimeMillis() + ".mp3");
        final String opath = outputFile.getAbsolutePath();
        // remove an existing file with the same name
        if (outputFile.exists()) {
            outputFile.delete();
        }

        // "48000Hz" gives "-ar 48000". "Stereo" gives "-ac 2" and any other text, such as "Mono",
        // gives "-ac 1".
        String mh=mHz.replace("Hz","");
        // One channel is the default; only the exact text "Stereo" switches it to two.
        String mc="1";
        if(mChannel.equals("Stereo")){
            mc="2";
        }

        // The percent becomes a factor: mVolume 150 gives 1.5 and "volume=1.5", and the default
        // 100 gives "volume=1.0".
        float v=mVolume;
        int mfadein=0;
        if(!mFadein.equals("off")){
            // "3s" loses its suffix and parses to 3; the text comes from the fade list, and only
            // "off" is skipped.
            mfadein=Integer.parseInt(mFadein.replace("s",""));
        }
        int mfadeout=0;
        if(!mFadeout.equals("off")){
            mfadeout=Integer.parseInt(mFadeout.replace("s",""));
        }
        v=v/100;

        // Whole seconds of the loaded video minus the fade-out length. A 95,400 ms video with "5s"
        // gives 95 - 5 = 90, so the fade-out starts at 90 s and reaches silence at 95 s.
        // list_dialog keeps each fade shorter than half the length, so this stays positive.
        int lastSec=bg_video.getDuration() /1000-mfadeout;
        // A fade that is "off" is left out: afade with d=0 fades over its default second instead.
        // With both fades "off" the filter is "volume=1.0", which leaves the audio unchanged.
        String[] complexCommand = {"-i",spath, "-codec:a","libmp3lame", "-b:a",mBitrate+"k", "-metadata", "title="+mTitle, "-metadata", "artist="+mArtist,
                "-metadata", "album="+mAlbum,"-metadata","genre="+mGenre, "-ar",mh, "-ac",mc ,"-af",
                "volume="+v+(mfadein>0 ? ",afade=t=in:ss=0:d="+mfadein : "")+(mfadeout>0 ? ",afade=t=out:st="+lastSec+":d="+(mfadeout) : ""),"-preset","ultrafast",opath};
        BG_Help.showLog("MP3 Start");
        // The callback handles outcomes exactly as in fastaac.
        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {

                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    BG_Help.showLog("MP3 Success");
                    mDialog.dismiss();
                    convert.setEnabled(true);
                    Next(opath);
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    convert.setEnabled(true);
                    mDialog.dismiss();
                    BG_Help.Toast(mContext, "Failed");
                }
            }
        });
    }
    /**
     * The popup opens with the current tags and can be closed only by its buttons. Done copies the
     * three fields and the genre label into the tag fields; cancel drops every edit, including a
     * genre picked in the list.
     */
    void edit_tag_dialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bg_edit_tag_popup);
        dialog.setCancelable(false);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        BG_Help.setSize(mainLay, 852, 892, false);
        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));


        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txt_artist = dialog.findViewById(R.id.txt_artist);
        TextView txt_album = dialog.findViewById(R.id.txt_album);
        setTypface(txt_title);
        setTypface(txt_artist);
        setTypface(txt_album);

        EditText edit_title = dialog.findViewById(R.id.edit_title);
        EditText edit_artist = dialog.findViewById(R.id.edit_artist);
        EditText edit_album = dialog.findViewById(R.id.edit_album);
        TextView genre = dialog.findViewById(R.id.genre);
        LinearLayout sel_genre = dialog.findViewById(R.id.sel_genre);
        setTypface(edit_title);
        setTypface(edit_artist);
        setTypface(edit_album);
        setTypface(genre);

        edit_title.setText(mTitle);
        edit_artist.setText(mArtist);
        edit_album.setText(mAlbum);
        genre.setText(mGenre);

        ImageView cancel = dialog.findViewById(R.id.cancel);
        ImageView done = dialog.findViewById(R.id.done);

        BG_Help.setSize(cancel, 266, 100, false);
        BG_Help.setSize(done, 266, 100, false);
        BG_Help.setMargin(done, 80, 0, 0, 0, false);

        sel_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The genre list writes its choice into this popup's label, not into mGenre, so it
                // counts only after done.
                list_dialog(genre,1);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitle=edit_title.getText().toString();
                mArtist=edit_artist.getText().toString();
                mAlbum=edit_album.getText().toString();
                mGenre=genre.getText().toString();
                dialog.cancel();
            }
        });
        dialog.show();
    }
    /**
     * Shows a list picker and writes the tapped entry into txt. val 1 shows genres, 2 frequencies,
     * 3 channels, and any other value the fade lengths; each case sets its own size, title, string
     * array and background.
     */
    void list_dialog(TextView txt, int val) {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bg_list_popup);
        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));
        // Padding comes from BG_Help.w, applied equally on all four sides.
        int p = BG_Help.w(65);
        mainLay.setPadding(p, p, p, p);
        String opt[];
        if(val==1){
            BG_Help.setSize(mainLay, 490, 790, false);
            title.setText("Genre");
            opt = getResources().getStringArray(R.array.genre);
            mainLay.setBackgroundResource(R.drawable.genre_popup);
        }else if(val==2){
            BG_Help.setSize(mainLay, 532, 700, false);
            title.setText("Frequency");
            opt = getResources().getStringArray(R.array.frequency);
            mainLay.setBackgroundResource(R.drawable.fre_popup);
        }
        else if(val==3){
            BG_Help.setSize(mainLay, 460, 420, false);
            title.setText("Channel");
            opt = getResources().getStringArray(R.array.channel);
            mainLay.setBackgroundResource(R.drawable.cha_popup);
        }
        else{
            BG_Help.setSize(mainLay, 532, 790, false);
            title.setText("Fade");
            opt = getResources().getStringArray(R.array.fade);
            mainLay.setBackgroundResource(R.drawable.fade_popup);
        }
        ListView list = dialog.findViewById(R.id.list);
        // The array is copied into a list so the adapter can show it and the click handler can
        // look up the tapped text by position.
        final ArrayList<String> arrayList = new ArrayList<>();
        for (String s : opt) {
            arrayList.add(s);
        }
        BG_ArrayAdapter arrayAdapter = new BG_ArrayAdapter(this, arrayList);
        list.setAdapter(arrayAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fade must be shorter than half the video: 9,800 ms gives 9 s, halved by
                // integer division to 4, so "3s" is accepted and "5s" refused. A refused entry
                // still closes the popup and leaves the label as it was.
                if(val==4){
                    String str = arrayList.get(position);
                    if (str.equals("off")) {
                        txt.setText(arrayList.get(position));
                    } else {
                        str = str.replace("s", "");
                        int a = Integer.parseInt(str);
                        int Dsec = bg_video.getDuration() / 1000;
                        Dsec = Dsec / 2;
                        if (Dsec > a) {
                            txt.setText(arrayList.get(position));
                        } else {
                            BG_Help.Toast(mContext, "Audio length is not matched");
                        }
                    }
                }else{
                    txt.setText(arrayList.get(position));
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the MP3 options prefilled from the fields and closable only by its buttons. Done
     * copies frequency, channel and both fades; the volume seek bar writes mVolume on every
     * change, so a volume change is kept even after cancel.
     */
    void advance_dialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bg_advance_popup);
        dialog.setCancelable(false);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        BG_Help.setSize(mainLay, 852, 1010, false);
        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(BG_Help.getTypeface(mContext, "arialbd.ttf"));

        TextView txt_frequency = dialog.findViewById(R.id.txt_fre);
        TextView txt_channel = dialog.findViewById(R.id.txt_cha);
        TextView txt_fade_in = dialog.findViewById(R.id.txt_fin);
        TextView txt_fade_out = dialog.findViewById(R.id.txt_fout);
        TextView txt_volume = dialog.findViewById(R.id.txt_vol);
        setTypface(txt_frequency);
        setTypface(txt_channel);
        setTypface(txt_fade_in);
        setTypface(txt_fade_out);
        setTypface(txt_volume);

        LinearLayout sel_frequency = dialog.findViewById(R.id.sel_frequency);
        TextView frequency = dialog.findViewById(R.id.frequency);
        LinearLayout sel_channel = dialog.findViewById(R.id.sel_channel);
        TextView channel = dialog.findViewById(R.id.channel);
        LinearLayout sel_fade_in = dialog.findViewById(R.id.sel_fade_in);
        TextView fade_in = dialog.findViewById(R.id.fade_in);
        LinearLayout sel_fade_out = dialog.findViewById(R.id.sel_fade_out);
        TextView fade_out = dialog.findViewById(R.id.fade_out);
        TextView volume_percent = dialog.findViewById(R.id.volume_percent);
        SeekBar volume_seek = dialog.findViewById(R.id.volume_seek);
        // The range 0 to 300 percent maps to a volume factor of 0.0 to 3.0 in mp3.
        volume_seek.setMax(300);
        volume_seek.setProgress(mVolume);
        volume_percent.setText(mVolume+"%");
        setTypface(frequency);
        setTypface(channel);
        setTypface(fade_in);
        setTypface(fade_out);
        setTypface(volume_percent);

        ImageView cancel = dialog.findViewById(R.id.cancel);
        ImageView done = dialog.findViewById(R.id.done);

        BG_Help.setSize(cancel, 266, 100, false);
        BG_Help.setSize(done, 266, 100, false);
        BG_Help.setMargin(done, 80, 0, 0, 0, false);

        frequency.setText(mHz);
        channel.setText(mChannel);
        fade_in.setText(mFadein);
        fade_out.setText(mFadeout);

        sel_frequency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_dialog(frequency,2);
            }
        });
        sel_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_dialog(channel,3);
            }
        });
        // Both fade selectors use the same list (val 4), so each gets the same half-length check
        // against the loaded video.
        sel_fade_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_dialog(fade_in,4);
            }
        });
        sel_fade_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_dialog(fade_out,4);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHz=frequency.getText().toString();
                mChannel=channel.getText().toString();
                mFadein=fade_in.getText().toString();
                mFadeout=fade_out.getText().toString();
                dialog.cancel();
            }
        });
        volume_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVolume=progress;
                volume_percent.setText(mVolume+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.show();
    }
    /**
     * Creates a new non-cancelable popup in mDialog on each call; the FFmpeg callbacks close it.
     * Its seek bar has a range of 0 to 100 and is disabled so taps cannot move it.
     */
    void progress_dialog() {
        mDialog = new Dialog(this);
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
        // An empty click listener makes the panel consume taps.
        mainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
     * Stores the output path in BG_Help.mMusicPath for the player, finishes the folder and video
     * list screens when their static references are set, raises isShowArea again, asks the media
     * scanner to index the file as audio, then opens the player and finishes this screen.
     */
    void Next(String mpath){
        BG_Help.mMusicPath=mpath;
        if(BG_FolderActivity.mActivity!=null){
            BG_FolderActivity.mActivity.finish();
        }
        if(BG_VideoListActivity.mActivity!=null){
            BG_VideoListActivity.mActivity.finish();
        }
        AppOpenManager.isShowArea = true;
        MediaScannerConnection.scanFile(mContext,new String[]{BG_Help.mMusicPath},new String[]{"audio/*"},null);
        BG_Help.nextwithnew(mContext,BG_MusicPlayerActivity.class);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Stopping the loop keeps run from reading the player and views after the activity is
        // gone.
        seekHandler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
    /* admob banner ads */
    private void loadBanner() {
        // Create an ad request.
        AdSize adSize = getAdSize();
        // The adaptive size is set on adView before loadAd; the request is built by ConsentSDK.
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in density-independent pixels: 1080 px at density 3.0 gives 360, the width passed
        // to the anchored adaptive banner size for the current orientation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
