/*
 * Lets the user pick a range of the audio file in the extra "mp" with a two-thumb bar, preview it,
 * and save it as a new .mp3 with FFmpeg. onCreate prepares a MediaPlayer on the path and sizes the
 * bar to its duration. Play starts the preview at the left thumb, and seekUpdation reposts itself
 * on seekHandler every 10 ms until the right thumb; stopplay ends that loop. Done stops playback
 * and calls cutAudio, whose callback stores the output in BG_Help.mMusicPath and opens the music
 * player on success.
 */
package bg.vd.vtomvid;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.vtomvid.appopenad.AppOpenManager;
import bg.vd.vtomvid.model.VideoSliceSeekBar;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

/**
 * Audio cutter: picks a range of the .mp3 in the extra "mp", cuts it with FFmpeg into the audio
 * cutter folder, opens the player on the result and returns RESULT_OK.
 */
public class BG_Music_Edit extends AppCompatActivity {

    ImageView back, done, play_pause;
    TextView title, filename, time, leftTime, rightTime;
    LinearLayout video_cutter_box;
    VideoSliceSeekBar seek_bar;
    Context mContext;
    String path;
    MediaPlayer player;
    ProgressDialog progress;

    /**
     * seekHandler and run form the preview loop; each seekUpdation call schedules the next one.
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
        BG_Help.FS(this);
        setContentView(R.layout.bg_activity_music_edit);
        mContext = this;
        path = getIntent().getStringExtra("mp");

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        filename = findViewById(R.id.filename);
        time = findViewById(R.id.time);
        video_cutter_box = findViewById(R.id.video_cutter_box);
        seek_bar = findViewById(R.id.seek_bar);
        leftTime = findViewById(R.id.leftTime);
        rightTime = findViewById(R.id.rightTime);
        play_pause = findViewById(R.id.play_pause);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad flag is off while the cut runs; the success callback sets it back to
                // true.
                AppOpenManager.isShowArea = false;
                // Playback stops first, so the preview loop is not left posting behind the
                // progress dialog.
                stopplay();
                cutAudio();
            }
        });

        filename.setText(BG_Help.getName(path));
        time.setText(BG_Help.getVideoDurationS(path));

        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            Log.e("BG_Music_Edit", e.toString());
        }
        rightTime.setText(BG_Help.getDuration(player.getDuration()));
        // The bar spans the whole file in milliseconds, with thumbs at 0 and the full length. A
        // minimum gap of 0 lets the thumbs meet but not cross.
        seek_bar.setMaxValue(player.getDuration());
        seek_bar.setLeftProgress(0);
        seek_bar.setRightProgress(player.getDuration());
        seek_bar.setProgressMinDiff(0);
        seek_bar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                leftTime.setText(BG_Help.getDuration(leftThumb));
                rightTime.setText(BG_Help.getDuration(rightThumb));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    stopplay();
                } else {
                    // Plays the chosen range from its start; seekUpdation stops at its end.
                    player.seekTo(seek_bar.getLeftProgress());
                    player.start();
                    seekUpdation();
                    play_pause.setImageResource(R.drawable.pause_button);
                }
            }
        });

        title.setTypeface(BG_Help.getTypeface(mContext, "Poppins-Bold.ttf"));
        filename.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        time.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        leftTime.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        rightTime.setTypeface(BG_Help.getTypeface(mContext, "arial.ttf"));
        BG_Help.setSize(back, 100, 100, false);
        BG_Help.setSize(done, 100, 100, false);
        BG_Help.setSize(play_pause, 120, 120, false);
        BG_Help.setSize(time, 198, 84, false);
        BG_Help.setSize(video_cutter_box, 944, 250, false);
    }

    public void seekUpdation() {
        int currentPosition = player.getCurrentPosition();
        // Stops once the position reaches the right thumb. Example: with a range of 5000 to 15000,
        // a position of 15010 calls stopplay and hides the mark.
        if (currentPosition < seek_bar.getRightProgress()) {
            seek_bar.videoPlayingProgress(currentPosition);
            seekHandler.postDelayed(run, 10);
        } else {
            stopplay();
        }
    }

    void stopplay() {
        // A null token removes every pending callback and message on this handler, which ends the
        // preview loop.
        seekHandler.removeCallbacksAndMessages(null);
        if (player.isPlaying())
            player.pause();
        play_pause.setImageResource(R.drawable.play_button);
        seek_bar.removeVideoStatusThumb();
    }

    /**
     * Cuts the range between the thumbs into <name>_<time>.mp3 in the audio cutter folder.
     */
    void cutAudio() {
        File folder = new File(BG_Help.getFolderPath(mContext) + File.separator + BG_Help.getString(mContext, R.string.acut));
        // Creates the output folder and any missing parents; a folder that already exists is left
        // as it is.
        folder.mkdirs();
        // The millisecond stamp makes each cut's name distinct: song.mp3 gives song_<millis>.mp3.
        final String out = new File(folder, BG_Help.getFileName(path) + "_" + System.currentTimeMillis() + ".mp3").getAbsolutePath();

        // "-ss" before "-i" seeks the input to the left thumb, "-t" gives the length as right
        // minus left, and "-y" overwrites. getDuration formats both times as MM:SS. Example:
        // thumbs at 5000 and 65000 give "-ss 00:05" and "-t 01:00". A right thumb of 125400 with
        // the left at 0 gives "-t 02:05", since getDuration drops the milliseconds.
        String[] complexCommand = {"-ss", BG_Help.getDuration(seek_bar.getLeftProgress()), "-y", "-i", path,
                "-t", BG_Help.getDuration(seek_bar.getRightProgress() - seek_bar.getLeftProgress()), out};
        progress = BG_Help.setPD(mContext, "Cutting...", false);
        progress.show();
        BG_Help.showLog("Audio Cut Start");
        FFmpeg.executeAsync(complexCommand, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                progress.dismiss();
                if (returnCode == RETURN_CODE_SUCCESS) {
                    BG_Help.showLog("Audio Cut Success");
                    AppOpenManager.isShowArea = true;
                    BG_Help.mMusicPath = out;
                    // Adds the new file to the media index so media lists can find it.
                    MediaScannerConnection.scanFile(mContext, new String[]{out}, new String[]{"audio/*"}, null);
                    BG_Help.next(mContext, BG_MusicPlayerActivity.class);
                    // RESULT_OK tells the opening screen that a file was made. Finishing after the
                    // player starts means back from the player skips this editor.
                    setResult(RESULT_OK);
                    finish();
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    BG_Help.Toast(mContext, "Failed");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends the preview and its loop.
        stopplay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's resources; the player cannot be used after this.
        player.release();
        super.onDestroy();
    }
}
