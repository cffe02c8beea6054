/*
 * Describes one item of a message: its service name, a silverEgg flag and its image URLs. It also
 * holds a load status that starts as NOT_LOADED and can be changed by anyone holding the item.
 */
package io.repro.android.message.model;

import androidx.annotation.Nullable;

/**
 * One panel of a message; its images are tried in the order of their URLs.
 */
public class MessageItem {

    public enum ImageStatus { NOT_LOADED, LOADED_OK, LOADED_FAILED }

    private final String serviceName;
    private final boolean silverEgg;
    private final String[] imageUrls;
    /**
     * volatile makes a status set on one thread visible to others without locking.
     */
    private volatile ImageStatus imageStatus = ImageStatus.NOT_LOADED;

    /**
     * Called with no URLs, the array is empty, so hasImages is false and getImageUrl returns null.
     */
    public MessageItem(@Nullable String serviceName, boolean silverEgg, String... imageUrls) {
        this.serviceName = serviceName;
        this.silverEgg = silverEgg;
        this.imageUrls = imageUrls;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isSilverEgg() {
        return silverEgg;
    }

    @Nullable
    public String getImageUrl() {
        // Only the first URL is returned; the others are reachable through getImageUrls.
        return hasImages() ? imageUrls[0] : null;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public boolean hasImages() {
        return imageUrls.length > 0;
    }

    public ImageStatus getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(ImageStatus status) {
        imageStatus = status;
    }
}
