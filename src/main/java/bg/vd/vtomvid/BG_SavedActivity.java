/*
 * Lists the files saved in the app's output sub-folders, with audio in a list and cutter videos in
 * a grid. onResume refills both ArrayLists from disk and notifies the adapters that onCreate built
 * on them. A tap stores the path in a BG_Help static and opens the matching player, which reads
 * it.
 */
package bg.vd.vtomvid;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bg.vd.vtomvid.adapter.BG_AudioAdapter;
import bg.vd.vtomvid.adapter.BG_VideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the tools saved: the audio files of video to audio, the merger and the audio cutter, and
 * the videos of the cutter. A tap opens the player on that file.
 */
public class BG_SavedActivity extends AppCompatActivity {

    ImageView back;
    TextView title;
    ListView audioList;
    GridView videoGrid;
    BaseAdapter audioAdapter, videoAdapter;
    ArrayList<String> audios = new ArrayList<>();
    ArrayList<String> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BG_Help.FS(this);
        setContentView(R.layout.bg_activity_saved);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        audioList = findViewById(R.id.audioList);
        videoGrid = findViewById(R.id.videoGrid);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapters get these list objects, and onResume clears and refills them in place.
        // Putting new list objects in these fields would not change what the adapters were given.
        audioAdapter = new BG_AudioAdapter(this, audios);
        audioList.setAdapter(audioAdapter);
        videoAdapter = new BG_VideoAdapter(this, videos);
        videoGrid.setAdapter(videoAdapter);

        audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static path must be set before the player starts, because that screen reads
                // it when it is created.
                BG_Help.mMusicPath = audios.get(position);
                BG_Help.next(BG_SavedActivity.this, BG_MusicPlayerActivity.class);
            }
        });
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BG_Help.mVideoPath = videos.get(position);
                BG_Help.next(BG_SavedActivity.this, BG_Video_Player.class);
            }
        });

        title.setTypeface(BG_Help.getTypeface(this, "Poppins-Bold.ttf"));
        BG_Help.setSize(back, 100, 100, false);
    }

    /**
     * Lists the folders again, so a file deleted in the player is gone on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        audios.clear();
        // Audio order is video to audio, then the merger, then the audio cutter, each sorted by
        // path.
        addFiles(audios, R.string.v2a);
        addFiles(audios, R.string.amerge);
        addFiles(audios, R.string.acut);
        videos.clear();
        addFiles(videos, R.string.vcut);
        audioAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();
    }

    void addFiles(ArrayList<String> list, int folder) {
        // A tool folder that does not exist yet gives null here. That tool then adds nothing and
        // the list keeps the other folders' files.
        File[] files = new File(BG_Help.getFolderPath(this), BG_Help.getString(this, folder)).listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        // Only plain files are listed; sub-folders are skipped.
        for (File file : files)
            if (file.isFile())
                list.add(file.getAbsolutePath());
    }
}
