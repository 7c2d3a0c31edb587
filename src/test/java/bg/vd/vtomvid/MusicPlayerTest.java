package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    BG_MusicPlayerActivity player(String path) {
        BG_Help.mMusicPath = path;
        return Robolectric.buildActivity(BG_MusicPlayerActivity.class).setup().get();
    }

    @Test
    public void showsTheNameAndPlayPauseSwitches() throws Exception {
        BG_MusicPlayerActivity player = player(Media.mp3("Music/song.mp3", 3));
        assertEquals("song.mp3", ((TextView) player.findViewById(R.id.filename)).getText().toString());
        ImageView playPause = player.findViewById(R.id.play_pause);
        assertTrue(player.bg_video.isPlaying());
        playPause.performClick();
        assertFalse(player.bg_video.isPlaying());
        assertEquals(R.drawable.play_button, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(player.bg_video.isPlaying());
        assertEquals(R.drawable.pause_button, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    AlertDialog deleteDialog(BG_MusicPlayerActivity player) {
        player.findViewById(R.id.delete).performClick();
        Media.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteAskedYesRemovesTheFileAndClosesNoKeepsIt() throws Exception {
        String path = Media.mp3("Music/keep.mp3", 2);
        BG_MusicPlayerActivity player = player(path);
        deleteDialog(player).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Media.idle();
        assertTrue(new File(path).exists());
        assertFalse(player.isFinishing());

        deleteDialog(player).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Media.idle();
        assertFalse(new File(path).exists());
        assertTrue(player.isFinishing());
    }
}
