package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    /**
     * Sets the static path first, because the screen reads it while it is being set up.
     */
    BG_MusicPlayerActivity player(String path) {
        BG_Help.mMusicPath = path;
        return Robolectric.buildActivity(BG_MusicPlayerActivity.class).setup().get();
    }

    @Test
    public void showsTheNameAndPlayPauseSwitches() throws Exception {
        BG_MusicPlayerActivity player = player(Media.mp3("Music/song.mp3", 3));
        assertEquals("song.mp3", ((TextView) player.findViewById(R.id.filename)).getText().toString());
        ImageView playPause = player.findViewById(R.id.play_pause);
        // Playback starts on open, and each click flips it: paused shows play_button and playing
        // shows pause_button.
        assertTrue(player.bg_audio.isPlaying());
        playPause.performClick();
        assertFalse(player.bg_audio.isPlaying());
        assertEquals(R.drawable.play_button, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(player.bg_audio.isPlaying());
        assertEquals(R.drawable.pause_button, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theArtworkAndControlsAreShownAboveTheBanner() throws Exception {
        BG_MusicPlayerActivity player = player(Media.mp3("Music/song.mp3", 1));
        // Each of the art, play and share views must be inside the window's visible area at its
        // full size.
        for (int id : new int[]{R.id.art, R.id.play_pause, R.id.share})
            Media.shown(player.findViewById(id));
    }

    /**
     * Idles the looper so that the confirm dialog is shown, then returns the newest dialog.
     */
    AlertDialog deleteDialog(BG_MusicPlayerActivity player) {
        player.findViewById(R.id.delete).performClick();
        Media.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteAskedYesRemovesTheFileAndClosesNoKeepsIt() throws Exception {
        String path = Media.mp3("Music/keep.mp3", 2);
        BG_MusicPlayerActivity player = player(path);
        // "No" must leave both the file and the screen, so the same screen can then be asked again
        // and answered "yes".
        deleteDialog(player).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Media.idle();
        assertTrue(new File(path).exists());
        assertFalse(player.isFinishing());

        deleteDialog(player).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Media.idle();
        assertFalse(new File(path).exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void shareStartsTheChooserWithTheFileWhenFileLinksAreChecked() throws Exception {
        // What Android 7 and later do for apps that target 24 or more: a file:// link leaving the app throws.
        StrictMode.enableDeathOnFileUriExposure();
        // The file is placed under Video To Audio/VideoToAudio so that the saved screen lists it.
        // The player is then reached through start, saved and the first audio row.
        String path = Media.mp3("Video To Audio/VideoToAudio/clip_1.mp3", 1);
        Media.start().findViewById(R.id.saved).performClick();
        Media.tapRow(Media.open(BG_SavedActivity.class).findViewById(R.id.audioList), 0);
        Media.open(BG_MusicPlayerActivity.class).findViewById(R.id.share).performClick();
        // The chooser is the next started intent, and the share intent it wraps must carry a
        // stream Uri whose path is the file's.
        Intent chooser = Media.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Audio", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(path, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void leavingStopsThePositionLoopAndReleasesThePlayer() throws Exception {
        BG_Help.mMusicPath = Media.mp3("Music/song.mp3", 1);
        ActivityController<BG_MusicPlayerActivity> screen = Robolectric.buildActivity(BG_MusicPlayerActivity.class).setup();
        BG_MusicPlayerActivity player = screen.get();
        // After back and a full teardown, no run callback may stay queued on seekHandler, and the
        // player must be in END, the state release() leaves it in.
        player.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(player.seekHandler.hasCallbacks(player.run));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.bg_audio).getState());
    }
}
