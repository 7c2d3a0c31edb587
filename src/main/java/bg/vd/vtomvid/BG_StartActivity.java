/*
 * Launcher that asks for the storage or media read permissions, then wires one button per tool.
 * Both video buttons open the same folder screen, and each first sets BG_Help.isVideoCutter, which
 * decides where that screen's video list leads. The two audio buttons open their own list screens,
 * and "saved" opens BG_SavedActivity.
 */
package bg.vd.vtomvid;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Launcher screen: one entry per tool. Asks for the storage permission that the scans need.
 */
public class BG_StartActivity extends AppCompatActivity {

    /**
     * Request code passed with the permission request, so its answer can be matched in the result
     * callback.
     */
    static final int STORAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The music player shares file:// links, which the platform's default policy refuses.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        BG_Help.FS(this);
        setContentView(R.layout.bg_activity_start);

        // From API 33 on, file access is asked for as the media permissions for audio and video;
        // earlier releases use read and write external storage.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            // One missing permission is enough to ask for the whole set; the break keeps it to a
            // single request.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, STORAGE);
                break;
            }
        }

        ((TextView) findViewById(R.id.title)).setTypeface(BG_Help.getTypeface(this, "Poppins-Bold.ttf"));

        findViewById(R.id.video2audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the folder screen starts, so it and its video list see which tool was
                // chosen.
                BG_Help.isVideoCutter = false;
                BG_Help.next(BG_StartActivity.this, BG_FolderActivity.class);
            }
        });
        findViewById(R.id.videoCutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BG_Help.isVideoCutter = true;
                BG_Help.next(BG_StartActivity.this, BG_FolderActivity.class);
            }
        });
        findViewById(R.id.audioCutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BG_Help.next(BG_StartActivity.this, BG_MusicListActivity.class);
            }
        });
        findViewById(R.id.audioMerger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BG_Help.next(BG_StartActivity.this, BG_MusicListActivity2.class);
            }
        });
        findViewById(R.id.saved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BG_Help.next(BG_StartActivity.this, BG_SavedActivity.class);
            }
        });
    }
}
