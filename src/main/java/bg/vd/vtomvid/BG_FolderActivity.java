/*
 * Walks external storage on a background task, collects video files grouped by the folder that
 * holds them, and shows one grid cell per folder. onCreate shows a progress dialog and starts
 * VideoFinder. Its onPreExecute empties folders, doInBackground fills it through the recursive
 * checkDirectory, and onPostExecute turns each entry into a VideoData in the static al_images that
 * the grid adapter shows.
 */
package bg.vd.vtomvid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bg.vd.vtomvid.adapter.BG_Folder_Adapter;
import bg.vd.vtomvid.model.VideoData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Grid of the folders on external storage that hold videos. BG_VideoListActivity reads al_images
 * by the tapped folder's index.
 */
public class BG_FolderActivity extends AppCompatActivity {

    /**
     * Static so the next screen can read a folder's videos by its grid position; it is emptied and
     * rebuilt after each scan.
     */
    public static ArrayList<VideoData> al_images = new ArrayList<>();
    public static Activity mActivity;

    /**
     * Compared with the end of the lowercased file name, so entries must be lowercase and include
     * the dot.
     */
    static final String[] VIDEO_TYPES = {".mp4", ".mkv", ".3gp", ".avi", ".mov", ".webm"};

    RecyclerView folderList;
    ImageView back;
    TextView title;
    ProgressDialog progress;
    /**
     * Folder path to its video paths, in the order the walk finds them.
     */
    LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BG_Help.FS(this);
        setContentView(R.layout.bg_activity_folder);
        mActivity = this;

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        folderList = findViewById(R.id.folderList);
        folderList.setLayoutManager(new GridLayoutManager(this, 2));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title.setTypeface(BG_Help.getTypeface(this, "Poppins-Bold.ttf"));
        BG_Help.setSize(back, 100, 100, false);

        progress = BG_Help.setPD(this, "Loading...", false);
        new VideoFinder().execute();
    }

    @Override
    protected void onDestroy() {
        // A scan still running keeps its dialog up, so it goes with the screen.
        progress.dismiss();
        // Clears the reference only while it still points at this screen, so a newer instance that
        // has already set itself is kept.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    class VideoFinder extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Emptied before the walk starts, so a repeated scan does not mix old folders into the
            // new result.
            folders.clear();
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            checkDirectory(Environment.getExternalStorageDirectory());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            al_images.clear();
            for (Map.Entry<String, ArrayList<String>> folder : folders.entrySet())
                al_images.add(new VideoData(new File(folder.getKey()).getName(), folder.getValue()));
            progress.dismiss();
            folderList.setAdapter(new BG_Folder_Adapter(BG_FolderActivity.this, al_images, false));
        }
    }

    /**
     * Recursively collects the video files under the given folder, grouped by their folder.
     */
    void checkDirectory(File file) {
        try {
            File[] fl = file.listFiles();
            // When a folder cannot be listed, listFiles gives null and Arrays.sort throws. The
            // catch below logs it and that call returns, so the caller's walk goes on. Sorting by
            // path keeps folder and file order the same between scans.
            Arrays.sort(fl);
            for (File f : fl) {
                if (f.isDirectory()) {
                    checkDirectory(f);
                } else if (isVideo(f.getName())) {
                    String parent = f.getParent();
                    // A folder becomes a key only at its first video, so folders without videos
                    // never show. Keys are full paths, so two same-named folders in different
                    // places stay apart.
                    if (!folders.containsKey(parent))
                        folders.put(parent, new ArrayList<String>());
                    folders.get(parent).add(f.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Log.e("BG_FolderActivity", e.toString());
        }
    }

    static boolean isVideo(String name) {
        // Example: "Clip.MP4" lowercases to "clip.mp4", which ends with ".mp4", so it counts;
        // "clip.mp4.txt" does not.
        for (String type : VIDEO_TYPES)
            if (name.toLowerCase().endsWith(type))
                return true;
        return false;
    }
}
