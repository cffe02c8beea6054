/*
 * Checks BubblePushView, the in-app popup shown over a host activity when a manager message
 * arrives. setUp starts the plug-in with a callback that records the chat ids it is asked to open,
 * adds a manager and a chat on the server, and builds a plain host activity. popup finds the popup
 * in the host's content frame. The tests cover the content shown for image and file messages, the
 * tap and close paths, reuse of the same popup for the next push, and clamping of the media aspect
 * ratio.
 */
package com.dordavel.channel.plugin.android.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.entity.Previewable;
import com.dordavel.channel.plugin.android.store.InAppPushStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ChatServer;
import testsupport.Await;
import testsupport.Plugin;

@RunWith(RobolectricTestRunner.class)
public class PushPopupTest {
    private final ChatServer server = new ChatServer();
    /**
     * Receives the chat ids passed to the open callback given to Plugin.start.
     */
    private final List<String> opened = new ArrayList<>();
    private String managerId;
    private String chatId;
    private Activity host;

    @Before
    public void setUp() {
        Plugin.start(server, "user-1", opened::add);
        managerId = (String) server.addManager("Mina", null).get("id");
        chatId = (String) server.openChat("user-1", managerId).get("id");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Plugin.stop(server);
    }

    /**
     * Returns null when no popup is attached, but the tests use the result directly, even before
     * any message, so they rely on the popup being attached once the host activity is set up.
     */
    private BubblePushView popup() {
        ViewGroup content = host.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BubblePushView) {
                return (BubblePushView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAPushedMessageAndReportsItsTap() {
        // The message carries one image file of 400 by 300.
        server.writeMessage(chatId, managerId, "Hello there", Map.of("files",
                List.of(Map.of("id", "f1", "name", "cat.png", "type", "image", "url", "http://localhost/cat.png", "width", 400, "height", 300))));
        BubblePushView popup = popup();
        Await.until(() -> popup.getVisibility() == View.VISIBLE);
        assertEquals("Mina", text(popup, R.id.ch_textPopUpName));
        assertEquals("Hello there", text(popup, R.id.ch_viewPopUpMessage));
        // An image message shows the media view and hides the avatar and the file-name row.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ch_viewPopUpMedia).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.ch_avatarPopUp).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.ch_textPopUpFileName).getVisibility());
        // The ratio is taken from the file's width and height, 400:300.
        assertEquals("W,400:300", ((ConstraintLayout.LayoutParams) popup.findViewById(R.id.ch_viewPopUpMedia).getLayoutParams()).dimensionRatio);

        // Tapping the root sends the chat id to the open callback and hides the popup.
        popup.findViewById(R.id.ch_rootPopUp).performClick();
        assertEquals(List.of(chatId), opened);
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void fileRowAndCloseClearTheStoreAndTheNextPushShows() {
        Map<String, Object> pdf = Map.of("id", "f2", "name", "report.pdf", "type", "file", "url", "http://localhost/r.pdf");
        // Three file entries, all the same PDF.
        server.writeMessage(chatId, managerId, "Files", Map.of("files", List.of(pdf, pdf, pdf)));
        BubblePushView popup = popup();
        Await.until(() -> popup.getVisibility() == View.VISIBLE);
        // The file row shows the first name with the count in brackets, giving report.pdf (3).
        assertEquals("report.pdf (3)", text(popup, R.id.ch_textPopUpFileName));
        // When the file row is shown, the message text is limited to one line.
        assertEquals(1, ((TextView) popup.findViewById(R.id.ch_viewPopUpMessage)).getMaxLines());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ch_avatarPopUp).getVisibility());

        popup.findViewById(R.id.ch_buttonPopUpClose).performClick();
        // Closing clears the stored push as well as hiding the popup.
        assertNull(InAppPushStore.get().inAppPushMessage.get());
        assertEquals(View.GONE, popup.getVisibility());

        // The next push shows on the same screen.
        server.writeMessage(chatId, managerId, "Again", Map.of());
        Await.until(() -> popup.getVisibility() == View.VISIBLE);
        // The next push reuses the same popup instance rather than adding a new one.
        assertSame(popup, popup());
        assertEquals("Again", text(popup, R.id.ch_viewPopUpMessage));
    }

    @Test
    public void mediaRatioIsClampedBetweenSquareAndWide() {
        BubblePushView popup = popup();
        String[] ratios = new String[3];
        // The sizes 300:600 (taller than square), 3200:1000 (3.2, wider than 16:9, which is about
        // 1.78) and 1200:800 (1.5, in range) are expected to give 1:1, 16:9 and the unchanged
        // 1200:800.
        int[][] sizes = {{300, 600}, {3200, 1000}, {1200, 800}};
        for (int i = 0; i < 3; i++) {
            int[] size = sizes[i];
            // Only the width and height of the Previewable are set, so setMediaSize gets exactly
            // the sizes above.
            popup.setMediaSize(new Previewable() {
                public int getWidth() {
                    return size[0];
                }

                public int getHeight() {
                    return size[1];
                }
            });
            ratios[i] = ((ConstraintLayout.LayoutParams) popup.findViewById(R.id.ch_viewPopUpMedia).getLayoutParams()).dimensionRatio;
        }
        assertEquals(List.of("W,1:1", "W,16:9", "W,1200:800"), List.of(ratios));
    }
}
