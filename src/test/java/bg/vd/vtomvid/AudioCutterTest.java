/*
 * Drives the audio cutter through Robolectric, with real .mp3 tones that Media writes with ffmpeg
 * under external storage. The start screen's audio cutter entry opens the music list, and a tapped
 * row starts BG_Music_Edit for a result with the song's path. The tests check the list's order and
 * search, a range cut that lands in the AudioCutter folder and opens the player, and a failed cut
 * that only shows a toast.
 */
package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    /**
     * Clicks the start entry, opens whatever screen is started next, and polls the main looper
     * until the list's adapter is set. Each test makes its files before calling it.
     */
    BG_MusicListActivity musicList() throws Exception {
        Media.start().findViewById(R.id.audioCutter).performClick();
        BG_MusicListActivity list = Media.open(BG_MusicListActivity.class);
        Media.waitFor(() -> list.adapter != null);
        return list;
    }

    @Test
    public void listsTheMp3FilesInOrderAndOpensTheCutter() throws Exception {
        // The expected order "1.mp3 B.mp3 a.mp3 b.mp3" is plain character-code order: '1' is 49,
        // 'B' is 66, 'a' is 97 and 'b' is 98.
        for (String name : new String[]{"b", "B", "1", "a"})
            Media.mp3("Music/" + name + ".mp3", 1);
        // The .wav sits in the same folder, so the four-title string also proves that only .mp3
        // files are listed.
        Media.external("Music/x.wav").createNewFile();
        BG_MusicListActivity list = musicList();
        ListView rows = list.findViewById(R.id.music_list);
        String order = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            order += list.songs.get(i).getTitle() + " ";
        assertEquals("1.mp3 B.mp3 a.mp3 b.mp3 ", order);

        ((EditText) list.findViewById(R.id.search)).setText("a");
        assertEquals(1, rows.getAdapter().getCount());
        Media.tapRow(rows, 0);
        // The cutter is started for a result, and its "mp" extra carries the picked file's
        // absolute path.
        ShadowActivity.IntentForResult cut = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BG_Music_Edit.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(Media.external("Music/a.mp3").getPath(), cut.intent.getStringExtra("mp"));
    }

    /**
     * Kept by editor so that a test can later hand the cutter's result back to this same list.
     */
    BG_MusicListActivity list;

    /**
     * The cutter, opened from the music list on its one song.
     */
    BG_Music_Edit editor(String song, int seconds) throws Exception {
        Media.mp3("Music/" + song, seconds);
        list = musicList();
        Media.tapRow(list.findViewById(R.id.music_list), 0);
        return Media.open(BG_Music_Edit.class);
    }

    @Test
    public void cutsTheRangeOpensThePlayerAndClosesTheList() throws Exception {
        BG_Music_Edit editor = editor("song.mp3", 10);
        // Drags the thumbs to 1605 ms and 5301 ms of the 10 s tone. The labels show whole mm:ss,
        // and the later checks use those labels rather than the drag targets.
        Media.dragRange(editor.seek_bar, editor.path, 1605, 5301);
        Media.tap(editor.findViewById(R.id.play_pause));
        // Playing starts from the left label's time in milliseconds; for example, "00:01" gives
        // 1000.
        assertEquals(Media.seconds(editor.leftTime) * 1000, editor.player.getCurrentPosition());
        editor.done.performClick();
        // Polls until the player screen is started, which also waits out the cut running off the
        // main thread.
        Media.open(BG_MusicPlayerActivity.class);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The output path is read from the shared BG_Help.mMusicPath and must match
        // song_<digits>.mp3 in AudioCutter.
        File out = new File(BG_Help.mMusicPath);
        assertEquals(new File(BG_Help.getFolderPath(editor), "AudioCutter"), out.getParentFile());
        assertTrue(out.getName().matches("song_\\d+\\.mp3"));
        Media.assertCutAsLabelled(out.getPath(), editor.path, editor.leftTime, editor.rightTime);

        // Only when the RESULT_OK is fed back to the list does the list finish.
        shadowOf(list).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aFailedCutSaysSoAndStays() throws Exception {
        BG_Music_Edit editor = editor("gone.mp3", 2);
        // With its source deleted before Done, the cut must fail with a "Failed" toast, and the
        // editor must stay open.
        new File(editor.path).delete();
        editor.done.performClick();
        Media.waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
    }
}
