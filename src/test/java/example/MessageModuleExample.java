/*
 * Walks in order through three of the module's flows and prints each result. A directory of
 * session event files is uploaded as a chunk, an HTML markup is loaded and then found again in
 * memory, and a panel image is loaded from its fallback URL. The context, token, session, base URL
 * and user ID are set first because the uploader, the store and the loader all read them. The
 * server's chunks, markups and images collections hold the inputs and record the uploads.
 */
package example;

import io.repro.android.Config;
import io.repro.android.Repro;
import io.repro.android.Utils;
import io.repro.android.eventupload.EventChunkUploader;
import io.repro.android.message.fetch.MarkupStore;
import io.repro.android.message.fetch.PanelImageLoader;
import io.repro.android.message.model.Message;
import io.repro.android.message.model.MessageItem;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The caller's part of the message/event module, run on the Robolectric device against the
 * stand-in server: uploads a session's events, fetches a markup, loads a panel image.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageModuleExample {

    @Test
    public void run() throws Exception {
        testsupport.Network.online();
        StandInServer server = new StandInServer("example-token");
        Utils.setContext(RuntimeEnvironment.getApplication());
        Config.setSdkToken("example-token");
        Config.setSessionId("session-1");
        Config.ApiConfig.endpoints.setBaseUrl(server.url());
        Repro.setUserID("user-42");

        // context.json plus three numbered event files; 3.json is not valid JSON, so it cannot
        // become an event.
        File dir = Files.createTempDirectory("session-1").toFile();
        String[][] files = {
                {"context.json", "{}"},
                {"1.json", "{\"name\":\"open\",\"tracked_at\":\"2024-05-01T10:00:00.000Z\"}"},
                {"2.json", "{\"name\":\"___repro___set_user_profile\",\"tracked_at\":\"2024-05-01T10:00:01.000Z\"}"},
                {"3.json", "{broken"}};
        for (String[] f : files) {
            try (FileWriter w = new FileWriter(new File(dir, f[0]))) {
                w.write(f[1]);
            }
        }
        EventChunkUploader uploader = new EventChunkUploader(dir, 100, 60_000, "session-1");
        uploader.start();
        // There is no timeout: the loop waits until the server holds a chunk and only one file,
        // context.json, is left in the directory.
        while (server.chunks.isEmpty() || dir.list().length > 1) {
            Thread.sleep(50);
        }
        System.out.println("Chunks received: " + server.chunks.size());
        System.out.println(server.chunks.get(0).toString(2));
        System.out.println("Files left: " + Arrays.toString(dir.list()));

        server.markups.put("msg-1", "<h1>Spring sale</h1>");
        // One HTML message with a single item; its id "msg-1" is what matches the markup just
        // placed on the server.
        Message message = new Message("msg-1", Message.Type.HTML, new Date(),
                Collections.singletonList(new MessageItem(null, false)), null);
        MarkupStore.Markup markup = MarkupStore.getInstance().loadMarkup(message);
        System.out.println("Markup: " + markup + " -> " + markup.getResponse().result.html.renderedHtml);
        // An identity comparison: true means the loaded Markup object itself is held in memory.
        System.out.println("Served from memory: " + (MarkupStore.getInstance().getFromMemory(message) == markup));

        server.images.put("banner.png", testsupport.Images.png(320, 100));
        // The first URL has no image on the server, so the item should end up loaded from
        // banner.png, the 320×100 image just registered.
        MessageItem panel = new MessageItem(null, false,
                server.url() + "/images/missing.png", server.url() + "/images/banner.png");
        PanelImageLoader loader = PanelImageLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.loadImage(panel);
        // getCachedSize returns a pair holding the source URL first and the dimensions second.
        System.out.println("Panel image: " + panel.getImageStatus() + ", cached size "
                + loader.getCachedSize(panel).second + " from " + loader.getCachedSize(panel).first);
        server.stop();
    }
}
