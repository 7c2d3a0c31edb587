/*
 * Checks the saved screen over files placed in the app's output folders. The two .mp3 files fill
 * the audio list and the .mp4 fills the video grid. A tapped row opens the player or the video
 * player, with the tapped file's path in the matching BG_Help static.
 */
package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    @Test
    public void listsTheSavedFilesAndOpensTheirPlayers() throws Exception {
        String converted = Media.mp3("Video To Audio/VideoToAudio/clip_1.mp3", 1);
        String merged = Media.mp3("Video To Audio/AudioMerger/merge_2.mp3", 1);
        String cut = Media.video("Video To Audio/VideoCutter/cut_3.mp4", 1, false);
        Media.start().findViewById(R.id.saved).performClick();
        BG_SavedActivity saved = Media.open(BG_SavedActivity.class);
        ListView audios = saved.findViewById(R.id.audioList);
        GridView videos = saved.findViewById(R.id.videoGrid);
        assertEquals(2, audios.getAdapter().getCount());
        assertEquals(1, videos.getAdapter().getCount());

        // Row 1 is the merged file and row 0 the converted one. Each open is checked through the
        // static path it leaves behind.
        Media.tapRow(audios, 1);
        Media.open(BG_MusicPlayerActivity.class);
        assertEquals(merged, BG_Help.mMusicPath);
        Media.tapRow(audios, 0);
        Media.open(BG_MusicPlayerActivity.class);
        assertEquals(converted, BG_Help.mMusicPath);
        Media.tapRow(videos, 0);
        Media.open(BG_Video_Player.class);
        assertEquals(cut, BG_Help.mVideoPath);
    }
}
