/*
 * Exercises the audio merger. Its picker lists .mp3 files from more than one folder, filters them
 * by search and refuses a single pick. Two picks go on to the merge screen, whose Done writes
 * merge_<digits>.mp3 in AudioMerger and opens the player. A second test leaves the picker while
 * its scan is still pending and checks that the progress dialog goes with it.
 */
package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioMergerTest {

    @Test
    public void mergesTheTwoPickedFilesIntoTheMergeFolder() throws Exception {
        Media.mp3("Music/b_two.mp3", 3);
        Media.mp3("Music/a_one.mp3", 2);
        Media.mp3("Other/c_three.mp3", 1);
        Media.start().findViewById(R.id.audioMerger).performClick();
        BG_MusicListActivity2 picker = Media.open(BG_MusicListActivity2.class);
        ListView list = picker.findViewById(R.id.list);
        Media.waitFor(() -> list.getAdapter() != null);
        // All three files are counted, including the one in Other.
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) picker.findViewById(R.id.search)).setText("thr");
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.search)).setText("");
        assertEquals(3, list.getAdapter().getCount());

        Media.tapRow(list, 0);
        picker.findViewById(R.id.done).performClick();
        // One pick is refused with a toast, and no merge screen opens.
        assertEquals("Minimum 2 files", ShadowToast.getTextOfLatestToast());

        // The expected 5 s output means rows 0 and 1 are the 2 s and 3 s files; adding the 1 s
        // file would give 3 or 4 s.
        Media.tapRow(list, 1);
        picker.findViewById(R.id.done).performClick();
        BG_MergeMusicActivity merge = Media.open(BG_MergeMusicActivity.class);
        // The second picked row must be laid out and shown whole before Done is tapped.
        Media.shown(merge.list.getRecyclerView().getChildAt(1));
        merge.findViewById(R.id.done).performClick();
        BG_MusicPlayerActivity player = Media.open(BG_MusicPlayerActivity.class);

        File out = new File(BG_Help.mMusicPath);
        assertEquals(new File(BG_Help.getFolderPath(merge), "AudioMerger"), out.getParentFile());
        assertTrue(out.getName().matches("merge_\\d+\\.mp3"));
        // 2 s plus 3 s gives 5 s, within 0.2 s.
        assertEquals(5.0, Media.seconds(out.getPath()), 0.2);
        assertTrue(picker.isFinishing());
        assertTrue(player != null);
    }

    @Test
    public void leavingWhileTheScanRunsTakesItsDialogAlong() throws Exception {
        // The paused executor holds the scan unrun through pause, stop and destroy, so the dialog
        // must close without the scan's help. runAll then lets the scan finish after the screen is
        // gone, and idle runs what it posts to the main thread.
        PausedExecutorService scan = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(scan);
        ActivityController<BG_MusicListActivity2> screen = Robolectric.buildActivity(BG_MusicListActivity2.class).setup();
        assertTrue(screen.get().progress.isShowing());
        screen.pause().stop().destroy();
        assertFalse(screen.get().progress.isShowing());
        scan.runAll();
        Media.idle();
    }
}
