/*
 * Robolectric tests drive the app's video screens: the folder list built from created files, the
 * cutter from range drag through the resolution dialog to the player, the 480 output size, and
 * hiding the loading dialog on a playback error. The cut helper, shared by two tests, checks the
 * written file's folder, name and content and returns the opened player. Static fields such as
 * BG_Help.mVideoPath and BG_FolderActivity.al_images carry state between screens, so the tests
 * read them after the screens run.
 */
package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {

    @Test
    public void foldersWithVideosShowWithCountsAndOpenTheirList() throws Exception {
        // Three videos in two folders plus one non-video file; expecting two folders shows that
        // Documents, holding only notes.txt, is not listed.
        Media.video("Movies/a.mp4", 1, true);
        Media.video("Movies/b.mp4", 1, true);
        Media.video("DCIM/Camera/c.mp4", 1, true);
        Media.external("Documents/notes.txt").createNewFile();

        BG_VideoListActivity list = Media.videoList(R.id.video2audio, "Camera");
        assertEquals(2, BG_FolderActivity.al_images.size());
        // Index 1 is Movies, so Camera comes first; the count cell of that row shows its two
        // videos as (2).
        assertEquals("Movies", BG_FolderActivity.al_images.get(1).getStr_folder());
        RecyclerView grid = BG_FolderActivity.mActivity.findViewById(R.id.folderList);
        assertEquals("(2)", ((TextView) grid.getChildAt(1).findViewById(R.id.vid_count)).getText().toString());
        assertEquals("Camera", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // The Camera list holds only c.mp4, one item.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.videoList)).getAdapter().getItemCount());
    }

    /**
     * Cutter mode: a video of the list, the range dragged to 1.6 s..5.3 s, done and the given resolution button.
     */
    BG_Video_Player cut(int button) throws Exception {
        String source = Media.video("Movies/clip.mp4", 8, true);
        BG_VideoListActivity list = Media.videoList(R.id.videoCutter, "Movies");
        Media.tapRow(list.findViewById(R.id.videoList), 0);
        BG_VideoCutActivity cutter = Media.open(BG_VideoCutActivity.class);
        Media.prepare(cutter.videoView);
        Media.dragRange(cutter.seek_bar, source, 1605, 5301);
        // The player position, in milliseconds, must equal the left label converted from seconds,
        // so the seek follows the label rather than the raw 1605 ms drag.
        assertEquals(Media.seconds(cutter.leftTime) * 1000, cutter.videoView.getCurrentPosition());
        cutter.done.performClick();
        Dialog resolution = ShadowDialog.getLatestDialog();
        Media.tap(resolution.findViewById(button));
        BG_Video_Player player = Media.open(BG_Video_Player.class);
        assertTrue(cutter.isFinishing());
        File out = new File(BG_Help.mVideoPath);
        assertEquals(new File(BG_Help.getFolderPath(cutter), "VideoCutter"), out.getParentFile());
        assertTrue(out.getName().matches("cut_\\d+\\.mp4"));
        // The written clip is checked against the range the labels show.
        Media.assertCutAsLabelled(out.getPath(), source, cutter.leftTime, cutter.rightTime);
        return player;
    }

    @Test
    public void cutterWritesTheOriginalRangeAndThePlayerPlaysIt() throws Exception {
        BG_Video_Player player = cut(R.id.btn_original);
        assertEquals(new File(BG_Help.mVideoPath).getName(), ((TextView) player.findViewById(R.id.filename)).getText().toString());
        // Playback starts on its own once the player opens, and each play_pause click flips it.
        assertTrue(player.videoView.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(player.videoView.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void cutterAt480ScalesTheShorterSide() throws Exception {
        cut(R.id.btn_480);
        Map<String, String> size = Media.probe(BG_Help.mVideoPath, "stream=width,height", "v:0");
        assertEquals("480", size.get("height"));
        // 854 is 480 × 16 / 9 = 853.3 rounded up to an even width, the size expected for a
        // landscape source.
        assertEquals("854", size.get("width"));
    }

    @Test
    public void aVideoThePlayerCannotPlayTakesDownTheLoadingDialog() throws Exception {
        // The path is registered and stored before either activity is built, so both screens start
        // on this one-second clip.
        BG_Help.mVideoPath = Media.register(Media.video("Movies/clip.mp4", 1, true));
        BG_VideoCutActivity cutter = Robolectric.buildActivity(BG_VideoCutActivity.class).setup().get();
        // The shadow keeps the listener the activity registered; calling it with a null player
        // imitates a playback error without a real player.
        shadowOf(cutter.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(cutter.progress.isShowing());
        BG_Video2AudioActivity converter = Robolectric.buildActivity(BG_Video2AudioActivity.class).setup().get();
        shadowOf(converter.bg_video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(converter.progress.isShowing());
    }
}
