/*
 * Tests the video-to-audio converter. It is reached from start, folder list, "Movies" and the
 * first video: an 8 s test video whose noise track grows louder each second when withAudio.
 * Media.prepare does the host's part once the VideoView is ready. The helpers fill the tag and
 * advanced dialogs, choose a bitrate, convert and wait for the player. ffprobe then checks the
 * output's codec, bitrate, sample rate, channels, tags and length.
 */
package bg.vd.vtomvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Video2AudioTest {

    /**
     * Video to Audio mode: the 8 s video of the list opens the converter, whose video is ready.
     */
    BG_Video2AudioActivity converter(boolean withAudio) throws Exception {
        Media.video("Movies/clip.mp4", 8, withAudio);
        BG_VideoListActivity list = Media.videoList(R.id.video2audio, "Movies");
        Media.tapRow(list.findViewById(R.id.videoList), 0);
        BG_Video2AudioActivity converter = Media.open(BG_Video2AudioActivity.class);
        // Only a video with audio is prepared; the silent one is expected to close the screen
        // without it.
        if (withAudio)
            Media.prepare(converter.bg_video);
        return converter;
    }

    /**
     * Convert, then the music player opens on the file written in the v2a folder.
     */
    String convert(BG_Video2AudioActivity converter, String type) throws Exception {
        // Converting waits for the player, whose path is the output. It must sit in VideoToAudio
        // and match a name such as clip_<digits>.aac.
        converter.findViewById(R.id.convert).performClick();
        Media.open(BG_MusicPlayerActivity.class);
        File out = new File(BG_Help.mMusicPath);
        assertEquals(new File(BG_Help.getFolderPath(converter), "VideoToAudio"), out.getParentFile());
        assertTrue(out.getName(), out.getName().matches(".+_\\d+\\." + type));
        return out.getPath();
    }

    /**
     * Opens a picker of the latest dialog and taps the row with that text.
     */
    void pick(Dialog dialog, int picker, String value) {
        // The row is the value's index in the string array tied to that picker id, with every
        // other id taken as a fade picker. A value not in the array gives -1, and tapRow's shown
        // check then fails.
        dialog.findViewById(picker).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        Media.tapRow(list, Arrays.asList(list.getResources().getStringArray(
                picker == R.id.sel_genre ? R.array.genre : picker == R.id.sel_frequency ? R.array.frequency
                        : picker == R.id.sel_channel ? R.array.channel : R.array.fade)).indexOf(value));
    }

    /**
     * Sets title, artist and album, picks the Jazz genre and presses Done. assertTags expects
     * these values back.
     */
    void editTags(BG_Video2AudioActivity converter) {
        converter.findViewById(R.id.edit_tag).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.edit_title)).setText("My Title");
        ((EditText) tags.findViewById(R.id.edit_artist)).setText("Me");
        ((EditText) tags.findViewById(R.id.edit_album)).setText("Tests");
        pick(tags, R.id.sel_genre, "Jazz");
        tags.findViewById(R.id.done).performClick();
    }

    void assertTags(String out) throws Exception {
        // ffprobe prints format tags with a "TAG:" prefix, for example "TAG:title=My Title".
        Map<String, String> tagsFound = Media.probe(out, "format_tags=title,artist,album,genre", null);
        assertEquals("My Title", tagsFound.get("TAG:title"));
        assertEquals("Me", tagsFound.get("TAG:artist"));
        assertEquals("Tests", tagsFound.get("TAG:album"));
        assertEquals("Jazz", tagsFound.get("TAG:genre"));
    }

    /**
     * Opens the bitrate dialog and taps the given button.
     */
    void bitrate(BG_Video2AudioActivity converter, int button) {
        converter.findViewById(R.id.sel_bitlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void fastAacKeepsTheSourceAudio() throws Exception {
        // No format is picked here. The output is still AAC and must last as long as the source's
        // audio stream, within 0.1 s.
        BG_Video2AudioActivity converter = converter(true);
        editTags(converter);
        String out = convert(converter, "aac");
        assertTrue(converter.isFinishing());
        assertTags(out);
        assertEquals("aac", Media.probe(out, "stream=codec_name", "a:0").get("codec_name"));
        assertEquals(Double.parseDouble(Media.probe(Media.external("Movies/clip.mp4").getPath(), "stream=duration", "a:0").get("duration")),
                Media.seconds(out), 0.1);
    }

    @Test
    public void aacIsEncodedAtTheChosenBitrate() throws Exception {
        BG_Video2AudioActivity converter = converter(true);
        converter.findViewById(R.id.aac).performClick();
        bitrate(converter, R.id.btn_192);
        editTags(converter);
        String out = convert(converter, "aac");
        assertTags(out);
        // The overall bit rate must be 192000 within 20000.
        assertEquals(192000, Integer.parseInt(Media.probe(out, "format=bit_rate", null).get("bit_rate")), 20000);
    }

    @Test
    public void mp3TakesBitrateTagsGenreAndAdvancedOptions() throws Exception {
        BG_Video2AudioActivity converter = converter(true);
        converter.findViewById(R.id.mp3).performClick();
        bitrate(converter, R.id.btn_320);

        editTags(converter);

        // The advanced choices must show up in the output: 48000 Hz, one channel and exactly
        // 320000 bit/s, checked after conversion.
        converter.findViewById(R.id.advance).performClick();
        Dialog advance = ShadowDialog.getLatestDialog();
        pick(advance, R.id.sel_frequency, "48000Hz");
        pick(advance, R.id.sel_channel, "Mono");
        pick(advance, R.id.sel_fade_in, "3s");
        pick(advance, R.id.sel_fade_out, "2s");
        advance.findViewById(R.id.done).performClick();

        String out = convert(converter, "mp3");
        Map<String, String> stream = Media.probe(out, "stream=codec_name,sample_rate,channels,bit_rate", "a:0");
        assertEquals("mp3", stream.get("codec_name"));
        assertEquals("48000", stream.get("sample_rate"));
        assertEquals("1", stream.get("channels"));
        assertEquals("320000", stream.get("bit_rate"));
        assertTags(out);
    }

    @Test
    public void tagAndAdvancePopupsFitTheirWindowAndDoneStoresTheChoice() throws Exception {
        BG_Video2AudioActivity converter = converter(true);
        converter.findViewById(R.id.mp3).performClick();
        // Media.tap sends real touches through the window, so the dialogs must be laid out and hit
        // where drawn. Done stores the title in mTitle and the channel in mChannel.
        Media.tap(converter.findViewById(R.id.edit_tag));
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.edit_title)).setText("Fits");
        for (int id : new int[]{R.id.edit_title, R.id.edit_artist, R.id.edit_album, R.id.sel_genre, R.id.cancel})
            Media.shown(tags.findViewById(id));
        Media.tap(tags.findViewById(R.id.done));
        assertEquals("Fits", converter.mTitle);

        Media.tap(converter.findViewById(R.id.advance));
        Dialog advance = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.sel_frequency, R.id.sel_channel, R.id.sel_fade_in, R.id.sel_fade_out, R.id.volume_seek,
                R.id.volume_percent, R.id.cancel})
            Media.shown(advance.findViewById(id));
        pick(advance, R.id.sel_channel, "Mono");
        Media.tap(advance.findViewById(R.id.done));
        assertEquals("Mono", converter.mChannel);
    }

    @Test
    public void mp3WithFadesOffKeepsTheStartLevel() throws Exception {
        BG_Video2AudioActivity converter = converter(true);
        converter.findViewById(R.id.mp3).performClick();
        String out = convert(converter, "mp3");
        String source = Media.external("Movies/clip.mp4").getPath();
        // Comparing output-minus-source at 0–0.5 s with the same at 3–3.5 s cancels any overall
        // gain, so a fade-in would show as a drop of more than 1.5 dB at the start.
        assertEquals(Media.meanVolume(out, 3, 3.5) - Media.meanVolume(source, 3, 3.5),
                Media.meanVolume(out, 0, 0.5) - Media.meanVolume(source, 0, 0.5), 1.5);
    }

    @Test
    public void cutFirstConvertsTheCut() throws Exception {
        BG_Video2AudioActivity converter = converter(true);
        converter.findViewById(R.id.cut_video).performClick();
        BG_VideoCutActivity cutter = Media.open(BG_VideoCutActivity.class);
        Media.prepare(cutter.videoView);
        // The range is 2000 to 6000 ms, so the converted cut must last 4.0 s within 0.15 s.
        cutter.seek_bar.setLeftProgress(2000);
        cutter.seek_bar.setRightProgress(6000);
        cutter.done.performClick();
        // Polls because the cut finishes off the main thread; the RESULT_OK is then fed back to
        // the converter.
        Media.waitFor(cutter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        shadowOf(converter).receiveResult(cutter.getIntent(), Activity.RESULT_OK, null);

        assertEquals(4.0, Media.seconds(convert(converter, "aac")), 0.15);
    }

    @Test
    public void videoWithoutAudioClosesTheScreen() throws Exception {
        BG_Video2AudioActivity converter = converter(false);
        // A video without audio gets a toast and closes the screen.
        assertEquals("Video has no Audio", ShadowToast.getTextOfLatestToast());
        assertTrue(converter.isFinishing());
    }

    @Test
    public void optionsAndConversionErrorsAreReported() throws Exception {
        BG_Video2AudioActivity converter = converter(true);
        converter.findViewById(R.id.aac).performClick();
        converter.findViewById(R.id.advance).performClick();
        // AAC refuses the advanced options with a toast.
        assertEquals("Not For This Format", ShadowToast.getTextOfLatestToast());

        converter.findViewById(R.id.mp3).performClick();
        converter.findViewById(R.id.advance).performClick();
        Dialog advance = ShadowDialog.getLatestDialog();
        // The 5 s fade-out is refused with a toast, and the label goes back to "off".
        pick(advance, R.id.sel_fade_out, "5s");
        assertEquals("Audio length is not matched", ShadowToast.getTextOfLatestToast());
        assertEquals("off", ((TextView) advance.findViewById(R.id.fade_out)).getText().toString());
        advance.findViewById(R.id.cancel).performClick();

        // With new_url deleted, the convert button is disabled while it runs and enabled again
        // after "Failed", and the screen stays.
        new File(converter.new_url).delete();
        converter.findViewById(R.id.convert).performClick();
        assertFalse(converter.findViewById(R.id.convert).isEnabled());
        Media.waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(converter.findViewById(R.id.convert).isEnabled());
        assertFalse(converter.isFinishing());
    }

    @Test
    public void leavingAfterPlayStopsThePositionLoop() throws Exception {
        BG_Help.mVideoPath = Media.register(Media.video("Movies/clip.mp4", 1, true));
        ActivityController<BG_Video2AudioActivity> screen = Robolectric.buildActivity(BG_Video2AudioActivity.class).setup();
        BG_Video2AudioActivity converter = screen.get();
        Media.prepare(converter.bg_video);
        // Play is pressed before back and teardown; afterwards no run callback may stay queued on
        // seekHandler.
        converter.play_pause.performClick();
        converter.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(converter.seekHandler.hasCallbacks(converter.run));
    }
}
