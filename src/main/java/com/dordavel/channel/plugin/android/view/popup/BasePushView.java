/*
 * Base in-app push pop-up. It inflates a subclass-chosen layout in a hidden state; show then fills
 * it with the sender's profile, the text blocks, and a web-page or file preview, optionally sounds
 * an alarm, and makes it visible. Subclasses decide the layout, the media sizing and the text line
 * limits. Tapping the card or the media reports the message's chat id to the listener and hides
 * the view. The close button clears the store's in-app push message and closes the pop-up through
 * UserAction. item holds the shown message between show and resetView.
 */
package com.dordavel.channel.plugin.android.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.action.UserAction;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.entity.Previewable;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.WebPage;
import com.dordavel.channel.plugin.android.selector.ProfileSelector;
import com.dordavel.channel.plugin.android.store.InAppPushStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.channel.plugin.android.util.AlarmCenter;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout;
import com.dordavel.channel.plugin.android.view.layout.message.TextMessageView;
import com.dordavel.channel.plugin.android.view.listener.OnPushClickListener;
import com.dordavel.channel.plugin.android.view.media_thumbnail.AbsPopUpMediaThumbnailView;
import com.dordavel.channel.plugin.android.view.textview.FileRowTextView;
import com.dordavel.com.annimon.stream.Stream;

public abstract class BasePushView extends LinearLayout {
    protected Context context;

    protected View root;
    protected View itemRoot;

    protected TextMessageView viewPopupMessage;
    protected View buttonPopupClose;
    protected AvatarLayout avatarPopup;
    protected TextView textPopupName;
    protected FileRowTextView viewFileRow;
    private View imagePopUpImageMultiple;
    protected AbsPopUpMediaThumbnailView viewPopUpMedia;

    protected @Nullable OnPushClickListener onPushClickListener;
    protected @Nullable Binder binder;

    protected @Nullable Message item;

    /**
     * init calls this from the super-constructor chain, before subclass field initialisers have
     * run, so implementations must not depend on subclass fields.
     */
    protected abstract int getLayoutId();

    /**
     * Called just before the media view is bound, for both previewable files and web pages.
     */
    protected abstract void setMediaSize(Previewable previewable);

    /**
     * Line limit used when the message has neither a previewable file nor a web page.
     */
    protected abstract int getDefaultTextMaxLine();

    protected abstract int getAttachmentTextMaxLine();

    public BasePushView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public BasePushView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public BasePushView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @Initializer
    @SuppressWarnings("ConstantConditions")
    protected void init(Context context) {
        this.context = context;

        root = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        root.setVisibility(GONE);

        itemRoot = root.findViewById(R.id.ch_rootPopUp);
        itemRoot.setOnClickListener(view -> onClickPush());

        avatarPopup = root.findViewById(R.id.ch_avatarPopUp);
        textPopupName = root.findViewById(R.id.ch_textPopUpName);
        viewPopupMessage = root.findViewById(R.id.ch_viewPopUpMessage);
        viewFileRow = root.findViewById(R.id.ch_textPopUpFileName);
        viewPopUpMedia = root.findViewById(R.id.ch_viewPopUpMedia);
        viewPopUpMedia.setOnPushClickListener(view -> onClickPush());
        imagePopUpImageMultiple = root.findViewById(R.id.ch_imagePopUpImageMultiple);
        buttonPopupClose = root.findViewById(R.id.ch_buttonPopUpClose);
        buttonPopupClose.setOnClickListener(view -> {
            // Unlike a tap, closing does not call hide, so item and the bound content stay until
            // the next show or resetView.
            InAppPushStore.get().inAppPushMessage.set(null);
            UserAction.closePopUp();
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (binder != null) {
            binder.unbind();
        }
    }

    protected void bindProfileData(String personType, String personId) {
        // The avatar is shown and handed the profile even when that profile is null, so the
        // avatar's own null handling applies. The name falls back to ResUtils.getUnknown().
        ProfileEntity profile = ProfileSelector.getProfile(personType, personId);

        avatarPopup.setVisibility(VISIBLE);
        avatarPopup.set(profile);
        textPopupName.setText(profile != null ? profile.getName() : ResUtils.getUnknown());
    }

    public void setPushClickListener(OnPushClickListener listener) {
        onPushClickListener = listener;
    }

    public void show(final Message item) {
        // Resetting first drops the previous message and media. Profile binding runs before
        // content binding, so a subclass's setMediaSize can hide the avatar again. The alarm
        // sounds only when the push-alarm preference is on, and before the view becomes visible.
        resetView();

        this.item = item;

        bindProfileData(item.getPersonType(), item.getPersonId());
        bindContent(item);

        if (PrefSupervisor.isEnabledPushAlarm(context)) {
            AlarmCenter.alarm(context);
        }

        root.setVisibility(VISIBLE);
    }

    protected void bindContent(Message message) {
        // Every optional part is hidden first, so nothing from a previously shown message remains
        // visible.
        viewFileRow.setVisibility(GONE);
        viewPopupMessage.setVisibility(GONE);
        viewPopUpMedia.setVisibility(GONE);
        imagePopUpImageMultiple.setVisibility(GONE);

        if (message.getBlocks() != null && !message.getBlocks().isEmpty()) {
            viewPopupMessage.setVisibility(VISIBLE);
            // Text with no attachment, or with only a non-previewable file, gets the default line
            // limit. A previewable file or a web page switches it to the attachment limit.
            viewPopupMessage.setMaxLines(!message.containsPreviewableFile() && message.getWebPage() == null ? getDefaultTextMaxLine() : getAttachmentTextMaxLine());
            viewPopupMessage.setBlocks(message.getBlocks());
        }

        if (message.getWebPage() != null) {
            bindWebPage(message.getId(), message.getWebPage());
        }

        File attachedFile = message.getPrimaryFile();

        if (attachedFile == null) {
            return;
        }

        // A web page takes the media slot, so a previewable file appears as media only when the
        // message has no web page.
        if (attachedFile.isPreviewable() && message.getWebPage() == null) {
            bindMedia(message, attachedFile);
        }

        // A non-previewable file always gets the file row. A previewable file gets it only when
        // hasBlocks is false, so an image with no text shows both the media and the row. An image
        // that comes with both a web page and text is shown neither as media nor as a row.
        if (!attachedFile.isPreviewable() || !message.hasBlocks()) {
            viewFileRow.setVisibility(VISIBLE);
            // Passes the total number of files, previewable or not.
            viewFileRow.setFile(attachedFile, message.getFiles().size());
        }
    }

    private void bindMedia(Message message, File attachedFile) {
        setMediaSize(attachedFile);

        // Counts the previewable files across all attachments, and more than one shows the
        // multiple-media indicator. Stream.ofNullable treats a null list as empty.
        boolean hasMultipleMedia = Stream.ofNullable(message.getFiles())
                .filter(File::isPreviewable)
                .toList()
                .size() > 1;

        if (hasMultipleMedia) {
            imagePopUpImageMultiple.setVisibility(VISIBLE);
        }

        viewPopUpMedia.setVisibility(VISIBLE);
        viewPopUpMedia.setAttachment(message.getId(), attachedFile);
    }

    private void bindWebPage(String messageId, WebPage webPage) {
        setMediaSize(webPage);

        viewPopUpMedia.setVisibility(VISIBLE);
        viewPopUpMedia.setWebPage(messageId, webPage);
    }

    private void hide() {
        resetView();
    }

    public void resetView() {
        // item is cleared, so a tap arriving after a reset reaches no listener.
        item = null;

        root.setVisibility(GONE);
        viewPopUpMedia.clear();

        if (viewPopupMessage != null) {
            viewPopupMessage.setText("");
        }
    }

    /**
     * The listener fires only while a message is shown, but the view hides either way.
     */
    private void onClickPush() {
        if (item != null && onPushClickListener != null) {
            onPushClickListener.onPushClick(item.getChatId());
        }

        hide();
    }
}
