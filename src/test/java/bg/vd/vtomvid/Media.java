package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import bg.vd.vtomvid.model.VideoSliceSeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: makes media with ffmpeg on external storage, reads it back with ffprobe, and lets
 * the host's media layer (Robolectric's shadows) report what ffprobe finds.
 */
class Media {

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue(String.join(" ", command) + "\n" + output, process.waitFor() == 0);
        return output;
    }

    /**
     * A file under external storage, its folder made.
     */
    static File external(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Audio made louder at each whole second, so that a part's start tells where in its source it began.
     */
    static final String LOUDER = "volume=0.2*(1+floor(t)):eval=frame";

    /**
     * A 640x360 video of the given seconds, with an AAC track of noise when withAudio; registered with the host.
     */
    static String video(String path, int seconds, boolean withAudio) throws Exception {
        String out = external(path).getAbsolutePath();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=640x360:rate=25:duration=" + seconds));
        if (withAudio)
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "anoisesrc=color=pink:amplitude=0.5:duration=" + seconds, "-af", LOUDER, "-c:a", "aac"));
        command.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", out));
        run(command.toArray(new String[0]));
        return register(out);
    }

    /**
     * An .mp3 of a tone of the given seconds; registered with the host.
     */
    static String mp3(String path, int seconds) throws Exception {
        String out = external(path).getAbsolutePath();
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-af", LOUDER, "-c:a", "libmp3lame", "-b:a", "128k", out);
        return register(out);
    }

    /**
     * ffprobe's key=value entries, e.g. probe(p, "stream=channels", "a:0") or probe(p, "format_tags", null).
     */
    static Map<String, String> probe(String path, String entries, String streams) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1"));
        if (streams != null)
            command.addAll(Arrays.asList("-select_streams", streams));
        command.add(path);
        Map<String, String> values = new HashMap<>();
        for (String line : run(command.toArray(new String[0])).split("\n"))
            if (line.contains("="))
                values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1).trim());
        return values;
    }

    static double seconds(String path) throws Exception {
        return Double.parseDouble(probe(path, "format=duration", null).get("duration"));
    }

    /**
     * The mean level in dB of the audio between the two times.
     */
    static double meanVolume(String path, double from, double to) throws Exception {
        String output = run("ffmpeg", "-nostdin", "-i", path, "-af", "atrim=" + from + ":" + to + ",volumedetect", "-f", "null", "-");
        String level = output.substring(output.indexOf("mean_volume:") + 12);
        return Double.parseDouble(level.substring(0, level.indexOf("dB")).trim());
    }

    /**
     * Lets the host's media retriever and player report the file's real length and audio track.
     */
    static String register(String path) throws Exception {
        int ms = (int) Math.round(seconds(path) * 1000);
        boolean audio = probe(path, "stream=codec_type", "a").containsKey("codec_type");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        if (audio)
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return path;
    }

    /**
     * What the host does once a VideoView's file is ready: its length is known and onPrepared runs.
     */
    static void prepare(VideoView videoView) throws Exception {
        String path = shadowOf(videoView).getVideoPath();
        register(path);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(videoView).setDuration(player.getDuration());
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds (ffmpeg and scans work on other threads).
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits for the next screen the app starts, checks its class and opens it as the host would.
     */
    static <T extends Activity> T open(Class<T> cls) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /**
     * Lets the screen's window lay the list out, scrolls a list view to the row as a user would,
     * and taps the row, which must be shown.
     */
    static void tapRow(ViewGroup list, int row) {
        idle();
        android.widget.AdapterView<?> view = list instanceof android.widget.AdapterView ? (android.widget.AdapterView<?>) list : null;
        if (view != null) {
            view.setSelection(row);
            idle();
        }
        View item = list.getChildAt(view != null ? row - view.getFirstVisiblePosition() : row);
        assertTrue("row " + row + " shown", item != null && item.getGlobalVisibleRect(new Rect()));
        if (view != null)
            view.performItemClick(item, row, row);
        else
            item.performClick();
    }

    /**
     * Lets the window lay the view out; the view must be shown whole.
     */
    static void shown(View view) {
        idle();
        Rect shown = new Rect();
        assertTrue(view + " shown whole", view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight());
    }

    /**
     * A finger put down on the shown view at fromX from its left edge, at half its height, moved
     * to toX and lifted, through its window.
     */
    static void drag(View view, float fromX, float toX) {
        shown(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, actions[i], at[0] + (i == 0 ? fromX : toX), y, 0));
        idle();
    }

    static void tap(View view) {
        drag(view, view.getWidth() / 2f, view.getWidth() / 2f);
    }

    /**
     * Drags the range bar's left thumb, then its right one, by touch to the given milliseconds of
     * its source.
     */
    static void dragRange(VideoSliceSeekBar bar, String source, int left, int right) throws Exception {
        shown(bar);
        int length = (int) Math.round(seconds(source) * 1000);
        float thumb = bar.getHeight() / 4f, track = bar.getWidth() - 2 * thumb;
        drag(bar, 0, thumb + track * left / length);
        drag(bar, bar.getWidth() - 1, thumb + track * right / length);
    }

    static int seconds(TextView label) {
        String[] time = label.getText().toString().split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    /**
     * The cut lasts from the left label to the right one and starts as its source sounds at the left label.
     */
    static void assertCutAsLabelled(String cut, String source, TextView left, TextView right) throws Exception {
        assertEquals(seconds(right) - seconds(left), seconds(cut), 0.1);
        assertEquals(meanVolume(source, seconds(left), seconds(left) + 0.5), meanVolume(cut, 0, 0.5), 1);
    }

    /**
     * The start screen, with the storage permissions granted as a user would.
     */
    static BG_StartActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        return Robolectric.buildActivity(BG_StartActivity.class).setup().get();
    }

    /**
     * From the start screen's entry to the video list of the folder with the given name.
     */
    static BG_VideoListActivity videoList(int entry, String folder) throws Exception {
        start().findViewById(entry).performClick();
        BG_FolderActivity folders = open(BG_FolderActivity.class);
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) folders.findViewById(R.id.folderList)).getAdapter() != null);
        int index = 0;
        while (!BG_FolderActivity.al_images.get(index).getStr_folder().equals(folder))
            index++;
        tapRow(folders.findViewById(R.id.folderList), index);
        return open(BG_VideoListActivity.class);
    }
}
