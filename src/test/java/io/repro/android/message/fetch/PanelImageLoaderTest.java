/*
 * Tests PanelImageLoader with files served by StandInServer under /images/: a 4×3 PNG, a 2×2 PNG
 * and a plain-text file. loadImage sets the item's image status on both success and failure, while
 * a failed prefetchImage leaves the status at NOT_LOADED. Loads and prefetches fill a cache that
 * is read back with getCachedSize and getCachedBitmap. pruneDiskCache removes the entries that no
 * listed message refers to.
 */
package io.repro.android.message.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.util.Pair;

import io.repro.android.Utils;
import io.repro.android.message.model.Message;
import io.repro.android.message.model.MessageItem;

import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;
import testsupport.Images;

@RunWith(RobolectricTestRunner.class)
public class PanelImageLoaderTest {
    private StandInServer server;
    private PanelImageLoader loader;

    @Before
    public void setUp() throws Exception {
        Utils.setContext(RuntimeEnvironment.getApplication());
        testsupport.Network.online();
        server = new StandInServer("token-1");
        server.images.put("panel.png", Images.png(4, 3));
        server.images.put("other.png", Images.png(2, 2));
        server.images.put("text.png", "not an image".getBytes());
        loader = PanelImageLoader.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String url(String name) {
        return server.url() + "/images/" + name;
    }

    @Test
    public void loadsFromTheFallbackUrlAndCachesIt() {
        // The first URL has no image, so the loader falls back to the second, and the cache
        // records that fallback URL as the source.
        MessageItem item = new MessageItem(null, false, url("missing.png"), url("panel.png"));
        loader.loadImage(item);
        assertEquals(MessageItem.ImageStatus.LOADED_OK, item.getImageStatus());
        Pair<String, Point> size = loader.getCachedSize(item);
        assertEquals(url("panel.png"), size.first);
        // The size comes from the decoded 4×3 PNG.
        assertEquals(new Point(4, 3), size.second);
        assertEquals(url("panel.png"), loader.getCachedBitmap(item).first);

        MessageItem failedPrefetch = new MessageItem(null, false, url("gone.png"));
        // Both attempts fail on gone.png: a prefetch leaves the status at NOT_LOADED, while a load
        // marks it LOADED_FAILED.
        loader.prefetchImage(failedPrefetch);
        assertEquals(MessageItem.ImageStatus.NOT_LOADED, failedPrefetch.getImageStatus());
        MessageItem failedLoad = new MessageItem(null, false, url("gone.png"));
        loader.loadImage(failedLoad);
        assertEquals(MessageItem.ImageStatus.LOADED_FAILED, failedLoad.getImageStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void prefetchOfDataThatIsNotAnImageCachesNothing() {
        MessageItem notAnImage = new MessageItem(null, false, url("text.png"));
        loader.prefetchImage(notAnImage);
        assertEquals(MessageItem.ImageStatus.NOT_LOADED, notAnImage.getImageStatus());
        // Nothing is cached when decoding fails.
        assertNull(loader.getCachedSize(notAnImage));
    }

    @Test
    public void pruneKeepsOnlyReferencedDiskEntries() {
        MessageItem kept = new MessageItem(null, false, url("panel.png"));
        MessageItem dropped = new MessageItem(null, false, url("other.png"));
        loader.prefetchImage(kept);
        loader.prefetchImage(dropped);
        // Confirms that the entry existed before pruning.
        assertNotNull(loader.getCachedSize(dropped));

        // The only listed message refers to kept, so the entry for dropped is removed.
        loader.pruneDiskCache(Collections.singletonList(new Message("m", Message.Type.HTML, new Date(),
                Collections.singletonList(kept), null)));
        assertNotNull(loader.getCachedSize(kept));
        assertNull(loader.getCachedSize(dropped));
    }
}
