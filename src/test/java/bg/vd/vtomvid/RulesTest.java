/*
 * Checks rules kept by BG_Help and the range bar: getDuration's time text, w's scaling by
 * BG_Help.width, and dragging the cutter's thumbs, where one thumb cannot pass the other and both
 * time labels follow.
 */
package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import bg.vd.vtomvid.model.VideoSliceSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void durationsAreTimesFfmpegReads() {
        // -1 gives "00:00". 65_999 ms gives "01:05", so the fraction is dropped, not rounded. A
        // full hour switches to hh:mm:ss.
        assertEquals("00:00", BG_Help.getDuration(-1));
        assertEquals("01:05", BG_Help.getDuration(65_999));
        assertEquals("01:00:00", BG_Help.getDuration(3_600_000));
    }

    @Test
    public void designSizesScaleWithTheScreenWidth() {
        // With the screen width set to 720, a design size of 90 becomes 60.
        BG_Help.width = 720;
        assertEquals(60, BG_Help.w(90));
    }

    @Test
    public void draggingAThumbMovesItWithinTheOtherAndTellsTheScreen() throws Exception {
        BG_Help.mVideoPath = Media.video("Movies/clip.mp4", 8, false);
        BG_VideoCutActivity cutter = Robolectric.buildActivity(BG_VideoCutActivity.class).setup().get();
        Media.prepare(cutter.videoView);
        VideoSliceSeekBar bar = cutter.seek_bar;
        // A right target of 0 drags the right thumb past the left one at 2000 ms. It stops there,
        // so both sides read 2000 and "00:02".
        Media.dragRange(bar, BG_Help.mVideoPath, 2000, 0);
        assertEquals(2000, bar.getLeftProgress());
        assertEquals("00:02", ((TextView) cutter.findViewById(R.id.leftTime)).getText().toString());
        assertEquals(2000, bar.getRightProgress());
        assertEquals("00:02", ((TextView) cutter.findViewById(R.id.rightTime)).getText().toString());
    }
}
