/*
 * Robolectric tests for the photo album screen and the download screen it opens, run against a
 * local server that serves one generated 40 by 30 PNG. They check that the image loads, that taps
 * toggle the overlay, and that the link button copies the URL and shows a toast. They also check
 * that an unusable URL closes the screen and that a download saves the exact bytes or reports
 * failure with a toast.
 */
package com.dordavel.channel.plugin.android.activity.photo_album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.Await;
import testsupport.Images;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {
    /**
     * A new server in each test is built in setUp and stopped in tearDown.
     */
    private StandInServer server;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer("token");
        // Kept so the downloaded file can be compared byte for byte with what was served.
        png = Images.png(40, 30);
        // Served under the name cat.png, so other names such as gone.png are not found.
        server.images.put("cat.png", png);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs the activity through create, start and resume with the url and filename extras
     * in its intent.
     */
    private PhotoAlbumActivity open(String url) {
        Intent intent = new Intent().putExtra("url", url).putExtra("filename", "cat.png");
        return Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The up comes 50 ms after the down, so the pair is treated as a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Advances the main looper by 600 ms so delayed tap handling and the overlay's change run
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void showsTheImageTogglesTheOverlayAndCopiesTheLink() {
        String url = server.url() + "/images/cat.png";
        PhotoAlbumActivity activity = open(url);
        ImageView photo = activity.findViewById(R.id.iv_accessary_image);
        // The image loads asynchronously from the server, so the test waits for a drawable before
        // tapping.
        Await.until(() -> photo.getDrawable() != null);

        View overlay = activity.findViewById(R.id.layout_image);
        // The first tap hides the overlay, and the second brings it back fully opaque at alpha 1.
        tap(photo);
        assertEquals(View.GONE, overlay.getVisibility());
        tap(photo);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(1f, overlay.getAlpha(), 0.01);

        activity.findViewById(R.id.button_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The link was copied.", ShadowToast.getTextOfLatestToast());

        // A string that is not a URL makes the activity finish right after setup.
        assertTrue(open("not a url").isFinishing());
    }

    @Test
    public void downloadsTheFileOrSaysItFailed() throws Exception {
        PhotoAlbumActivity activity = open(server.url() + "/images/cat.png");
        activity.findViewById(R.id.button_download).performClick();
        // Robolectric only records the started intent and does not run it, so the download
        // activity is built by hand from that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
        Await.until(download::isFinishing);
        // The file is saved under the app's external Downloads directory with the filename extra
        // as its name.
        File saved = new File(download.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cat.png");
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertEquals("The file was saved.", ShadowToast.getTextOfLatestToast());

        // Asking for a name the server does not have makes the download end with the failure
        // toast.
        Intent missing = new Intent().putExtra("url", server.url() + "/images/gone.png").putExtra("filename", "gone.png");
        DownloadActivity failed = Robolectric.buildActivity(DownloadActivity.class, missing).setup().get();
        Await.until(failed::isFinishing);
        assertEquals("The download failed.", ShadowToast.getTextOfLatestToast());
    }
}
