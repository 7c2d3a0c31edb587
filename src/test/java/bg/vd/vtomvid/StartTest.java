/*
 * Launches the start screen through the package's launch intent and checks that it asks for
 * READ_MEDIA_VIDEO. It then checks that each of the five entries starts its screen, and that the
 * first two set BG_Help.isVideoCutter to the mode they open.
 */
package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensEachEntry() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("bg.vd.vtomvid");
        BG_StartActivity start = Robolectric.buildActivity(BG_StartActivity.class, launch).setup().get();
        assertTrue(Arrays.asList(shadowOf(start).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_MEDIA_VIDEO));
        // The permission request is the first started intent; dropping it lets each entry's intent
        // be read next.
        Media.nextStarted(); // the permission request

        int[] entries = {R.id.video2audio, R.id.videoCutter, R.id.audioCutter, R.id.audioMerger, R.id.saved};
        Class<?>[] screens = {BG_FolderActivity.class, BG_FolderActivity.class, BG_MusicListActivity.class,
                BG_MusicListActivity2.class, BG_SavedActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Button entry = start.findViewById(entries[i]);
            System.out.println("Start screen entry: " + entry.getText());
            // The flag is set to the opposite of what each of the first two entries should leave,
            // true before Video to Audio and false before Video Cutter, so the check fails if an
            // entry does not set it.
            BG_Help.isVideoCutter = i == 0;
            entry.performClick();
            assertEquals(screens[i].getName(), Media.nextStarted().getComponent().getClassName());
            if (i < 2)
                assertEquals(i == 1, BG_Help.isVideoCutter);
        }
        // Opening the entries must not close the start screen.
        assertFalse(start.isFinishing());
    }
}
