package bg.vd.vtomvid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shared state and static helpers used by every screen.
 */
public class BG_Help {

    public static String mVideoPath, mMusicPath, mTempPath;
    /**
     * true: the video list opens the cutter; false: it opens video to audio.
     */
    public static boolean isVideoCutter;
    public static int isFromScreen;
    /**
     * Screen size in pixels, set by FS before any screen lays out its views.
     */
    public static int width, height;

    static HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Full screen, and records the screen size that w() and h() scale by.
     */
    public static void FS(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * Scales a value of the 1080-pixel-wide design to this screen's width: 90 at 720 px gives 60.
     */
    public static int w(int v) {
        return v * width / 1080;
    }

    /**
     * Scales a value of the 1920-pixel-high design to this screen's height.
     */
    public static int h(int v) {
        return v * height / 1920;
    }

    static int scale(int v, boolean byHeight) {
        return byHeight ? h(v) : w(v);
    }

    /**
     * Sets the view's own layout size; the flag scales by screen height instead of width.
     */
    public static void setSize(View view, int w, int h, boolean byHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = scale(w, byHeight);
        params.height = scale(h, byHeight);
        view.setLayoutParams(params);
    }

    /**
     * Sets the view's own margins; the flag scales by screen height instead of width.
     */
    public static void setMargin(View view, int l, int t, int r, int b, boolean byHeight) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(scale(l, byHeight), scale(t, byHeight), scale(r, byHeight), scale(b, byHeight));
        view.setLayoutParams(params);
    }

    public static Typeface getTypeface(Context context, String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }

    public static ProgressDialog setPD(Context context, String message, boolean cancelable) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCancelable(cancelable);
        return progress;
    }

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String text) {
        Log.d("BG_Help", text);
    }

    public static void next(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * As next, from a context that may not be an Activity.
     */
    public static void nextwithnew(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The app's output folder on external storage; each tool saves in a sub-folder of it.
     */
    public static String getFolderPath(Context context) {
        return Environment.getExternalStorageDirectory() + File.separator + getString(context, R.string.app_name);
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Milliseconds as "MM:SS", or "HH:MM:SS" from an hour on: text the screens show and that
     * FFmpeg reads as a time.
     */
    public static String getDuration(long ms) {
        long sec = Math.max(ms, 0) / 1000;
        if (sec >= 3600)
            return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    static String getMetadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static long getVideoDurationL(String path) {
        try {
            return Long.parseLong(getMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVideoDurationS(String path) {
        return getDuration(getVideoDurationL(path));
    }

    public static String getVideoDate(String path) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(new File(path).lastModified()));
    }

    public static String getName(String path) {
        return new File(path).getName();
    }

    /**
     * The file name without its extension.
     */
    public static String getFileName(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isVideoHaveAudioTrack(String path) {
        return "yes".equals(getMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    public static String[] arrayMerge(String[] first, String[] second) {
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
