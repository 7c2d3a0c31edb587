/*
 * Plays the video at the static BG_Help.mVideoPath in a VideoView, which the caller must set
 * before starting this screen. onPrepared sets the seek bar's range once the duration is known.
 * seekUpdation copies the position into the bar and the time label and posts itself again every 10
 * ms. onPause removes those posts, and a tap on play restarts them.
 */
package bg.vd.vtomvid;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at BG_Help.mVideoPath, with play/pause, seeking and times.
 */
public class BG_Video_Player extends AppCompatActivity {

    VideoView videoView;
    ImageView back, play_pause;
    TextView title, filename, start_time, end_time;
    SeekBar player_seek;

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
        setContentView(R.layout.bg_activity_video_player);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        videoView = findViewById(R.id.videoView);
        filename = findViewById(R.id.filename);
        play_pause = findViewById(R.id.play_pause);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        player_seek = findViewById(R.id.player_seek);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        filename.setText(BG_Help.getName(BG_Help.mVideoPath));
        videoView.setVideoPath(BG_Help.mVideoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The duration is only known once the player is prepared, so the range is set here
                // and not in onCreate.
                end_time.setText(BG_Help.getDuration(videoView.getDuration()));
                player_seek.setMax(videoView.getDuration());
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At the end only the icon changes; the update loop keeps posting.
                play_pause.setImageResource(R.drawable.play_button);
            }
        });
        videoView.start();
        seekUpdation();

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play_pause.setImageResource(R.drawable.play_button);
                } else {
                    // Pending posts are removed before the loop restarts, so one chain runs.
                    // Without this, each pause and resume would add another 10 ms chain.
                    seekHandler.removeCallbacksAndMessages(null);
                    seekUpdation();
                    videoView.start();
                    play_pause.setImageResource(R.drawable.pause_button);
                }
            }
        });
        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The loop's setProgress also lands here, with fromUser false. Seeking only on
                // user drags keeps the video from seeking to its own position every 10 ms.
                if (fromUser)
                    videoView.seekTo(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        title.setTypeface(BG_Help.getTypeface(this, "Poppins-Bold.ttf"));
        filename.setTypeface(BG_Help.getTypeface(this, "arial.ttf"));
        start_time.setTypeface(BG_Help.getTypeface(this, "arial.ttf"));
        end_time.setTypeface(BG_Help.getTypeface(this, "arial.ttf"));
        BG_Help.setSize(back, 100, 100, false);
        BG_Help.setSize(play_pause, 90, 90, false);
    }

    /**
     * Refreshes the time and the seek bar every 10 ms until paused.
     */
    public void seekUpdation() {
        start_time.setText(BG_Help.getDuration(videoView.getCurrentPosition()));
        player_seek.setProgress(videoView.getCurrentPosition());
        // Each call schedules the next, so only removeCallbacksAndMessages ends the loop.
        seekHandler.postDelayed(run, 10);
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the loop and playback; a tap on play starts both again.
        seekHandler.removeCallbacksAndMessages(null);
        videoView.pause();
        play_pause.setImageResource(R.drawable.play_button);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Stops and frees the player before the screen closes.
        videoView.stopPlayback();
        super.onBackPressed();
    }
}
