/*
 * Robolectric tests for the popup media thumbnails. Each test builds a bubble or full-screen
 * thumbnail on a real activity and gives it a video, a YouTube page or an image parsed through the
 * plug-in's Gson. It then inspects the player view that the thumbnail holds as its last child.
 * Playback time moves only with the main looper's clock, so position and progress checks depend on
 * how far play or idleFor advanced it. Resuming is checked by attaching the same message and media
 * again after clear().
 */
package com.dordavel.channel.plugin.android.view.video_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.WebPage;
import com.dordavel.channel.plugin.android.util.ParseUtils;
import com.dordavel.channel.plugin.android.view.media_thumbnail.BubblePopUpMediaThumbnailView;
import com.dordavel.channel.plugin.android.view.media_thumbnail.FullScreenPopUpMediaThumbnailView;
import com.dordavel.channel.plugin.android.view.youtube.player.views.CHYouTubePlayerView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopUpPlayersTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A minimal video attachment; the id lets tests tell the same video apart from a different one
     * when checking where playback resumes.
     */
    private static File video(String id) {
        return ParseUtils.getCustomGson().fromJson("{\"id\":\"" + id + "\",\"type\":\"video\",\"url\":\"http://localhost/v.mp4\"}", File.class);
    }

    /**
     * Assumes the player view is the thumbnail's last child; the cast throws ClassCastException if
     * that child is of another type.
     */
    private static <T> T player(ViewGroup thumbnail, Class<T> type) {
        return type.cast(thumbnail.getChildAt(thumbnail.getChildCount() - 1));
    }

    /** Lets the player run: the device clock and the one-second progress ticker both move on. */
    private static void play(long seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The real sleep is just over one second so that a ticker driven by wall-clock time fires
        // at least once; the idle that follows runs whatever the ticker posted.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullScreenVideoStartsMutedSwitchesVolumeAndResumes() throws Exception {
        AtomicInteger fullScreenClicks = new AtomicInteger();
        FullScreenPopUpMediaThumbnailView thumbnail = new FullScreenPopUpMediaThumbnailView(activity);
        thumbnail.setOnFullScreenPopUpClickListener(fullScreenClicks::incrementAndGet);
        thumbnail.setAttachment("m1", video("v1"));
        FullScreenPopUpVideoPlayerView player = player(thumbnail, FullScreenPopUpVideoPlayerView.class);
        // A full-screen video starts muted, at volume 0.
        assertEquals(0f, player.exoPlayer.getVolume(), 0);
        // Each volume button switches between 0 and 1, and each click also reaches the full-screen
        // click listener, which gives the count of 2 checked below.
        player.findViewById(R.id.ch_buttonVideoVolumeOff).performClick();
        assertEquals(1f, player.exoPlayer.getVolume(), 0);
        player.findViewById(R.id.ch_buttonVideoVolumeOn).performClick();
        assertEquals(0f, player.exoPlayer.getVolume(), 0);
        assertEquals(2, fullScreenClicks.get());

        // After three seconds of play, clearing the thumbnail and attaching the same message and
        // video again must restore the position, so at least 3000 ms is expected.
        play(3);
        thumbnail.clear();
        thumbnail.setAttachment("m1", video("v1"));
        assertTrue(player(thumbnail, FullScreenPopUpVideoPlayerView.class).exoPlayer.getCurrentPosition() >= 3000);
        // Same message but a different video id: playback starts at zero, so the saved position is
        // tied to the video as well as to the message.
        thumbnail.setAttachment("m1", video("v2"));
        assertEquals(0, player(thumbnail, FullScreenPopUpVideoPlayerView.class).exoPlayer.getCurrentPosition());
    }

    @Test
    public void aStartingVideoPausesThePlayingOne() {
        FullScreenPopUpMediaThumbnailView first = new FullScreenPopUpMediaThumbnailView(activity);
        first.setAttachment("m1", video("a"));
        FullScreenPopUpVideoPlayerView playing = player(first, FullScreenPopUpVideoPlayerView.class);
        assertTrue(playing.exoPlayer.getPlayWhenReady());
        // Starting a video in a bubble thumbnail pauses the full-screen one, so only one video
        // plays at a time across both popup kinds.
        new BubblePopUpMediaThumbnailView(activity).setAttachment("m2", video("b"));
        assertFalse(playing.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void youTubeVideoShowsProgressAndResumes() throws Exception {
        WebPage page = ParseUtils.getCustomGson().fromJson("{\"url\":\"https://youtu.be/abc\",\"youtubeId\":\"abc\"}", WebPage.class);
        BubblePopUpMediaThumbnailView thumbnail = new BubblePopUpMediaThumbnailView(activity);
        thumbnail.setWebPage("m3", page);
        ProgressBar progress = player(thumbnail, BubblePopUpYouTubeVideoPlayerView.class).findViewById(R.id.ch_progress);
        // Five seconds of looper time give a progress of 5 on a bar whose maximum is the player's
        // fixed duration in seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(CHYouTubePlayerView.DURATION_SECONDS, progress.getMax());
        assertEquals(5, progress.getProgress());

        thumbnail.clear();
        thumbnail.setWebPage("m3", page);
        ProgressBar resumed = player(thumbnail, BubblePopUpYouTubeVideoPlayerView.class).findViewById(R.id.ch_progress);
        // This only idles and does not move the clock, so a progress of 5 shows that the earlier
        // value was restored rather than played again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, resumed.getProgress());
    }

    @Test
    public void imagesAreSizedByTheirKindOfPopup() {
        // Bubble images take their height from this dimension and full-screen images take their
        // width from the next one; a 400×200 image keeps its 2:1 ratio, giving 2*bubble × bubble
        // and full × full/2.
        int bubble = activity.getResources().getDimensionPixelSize(R.dimen.ch_popup_bubble_attachment_min_width);
        int full = activity.getResources().getDimensionPixelSize(R.dimen.ch_popup_full_screen_attachment_max_height);
        File image = ParseUtils.getCustomGson().fromJson("{\"id\":\"i\",\"type\":\"image\",\"url\":\"http://localhost/i.png\",\"width\":400,\"height\":200}", File.class);
        BubblePopUpMediaThumbnailView small = new BubblePopUpMediaThumbnailView(activity);
        small.setAttachment("m", image);
        assertEquals(new Point(2 * bubble, bubble), size(small));
        FullScreenPopUpMediaThumbnailView large = new FullScreenPopUpMediaThumbnailView(activity);
        large.setAttachment("m", image);
        assertEquals(new Point(full, full / 2), size(large));
    }

    private static Point size(ViewGroup thumbnail) {
        // Reads the requested size from the layout params of the first child, where the image view
        // sits; these are the requested sizes, not measured ones.
        ViewGroup.LayoutParams params = thumbnail.getChildAt(0).getLayoutParams();
        return new Point(params.width, params.height);
    }
}
