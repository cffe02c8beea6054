/*
 * Bubble variant of the push pop-up. It supplies the bubble layout, hides the avatar whenever a
 * media or web-page preview is bound, and clamps the media box's aspect ratio. Text gets one line
 * when the shown message's primary file is not previewable and two lines otherwise, with the same
 * rule whether or not an attachment is present.
 */
package com.dordavel.channel.plugin.android.view.popup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.entity.Previewable;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.com.annimon.stream.Optional;

import java.util.Locale;

public class BubblePushView extends BasePushView {
    public BubblePushView(@NonNull Context context) {
        super(context);
    }

    public BubblePushView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BubblePushView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_plugin_view_push_bubble;
    }

    @Override
    protected void setMediaSize(Previewable previewable) {
        // In this layout, the preview replaces the avatar.
        avatarPopup.setVisibility(GONE);

        // A zero height skips the change and keeps the previous dimensionRatio. Ratios below 1
        // become square and ratios above 16:9 are capped: 100x300 gives "W,1:1", 400x100 gives
        // "W,16:9", and 400x300 gives "W,400:300". Locale.ENGLISH keeps the digits ASCII for
        // ConstraintLayout to parse.
        if (previewable.getHeight() != 0) {
            final float r = (float) previewable.getWidth() / (float) previewable.getHeight();
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewPopUpMedia.getLayoutParams();
            if (r < 1.f) {
                params.dimensionRatio = "W,1:1";
            } else if (r > 16.f / 9.f) {
                params.dimensionRatio = "W,16:9";
            } else {
                params.dimensionRatio = String.format(Locale.ENGLISH, "W,%d:%d", previewable.getWidth(), previewable.getHeight());
            }
        }
    }

    @Override
    protected int getDefaultTextMaxLine() {
        // Reads item, which show sets before content binding. A missing item or a missing primary
        // file yields 2.
        return Optional.ofNullable(item)
                .map(Message::getPrimaryFile)
                .filter(f -> !f.isPreviewable())
                .map(f -> 1)
                .orElse(2);
    }

    @Override
    protected int getAttachmentTextMaxLine() {
        return getDefaultTextMaxLine();
    }
}
