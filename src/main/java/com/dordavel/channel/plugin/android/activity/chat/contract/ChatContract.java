/*
 * Defines the contract between the chat screen and its presenter. The View side receives pushed
 * state about the chat, the welcome content and fetching, plus commands such as showing a country
 * dialog, dimming the input, alerting about a new message and scrolling. The Presenter side takes
 * user intents: sending text or files, cancelling, resending or removing failed items, action
 * clicks, backward paging, and the profile-bot flow. In that flow, requestCountries,
 * showCountryDialog and selectCountry all take a ProfileBotMessageItem, so the item being edited
 * can be carried through the whole round trip.
 */
package com.dordavel.channel.plugin.android.activity.chat.contract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.model.ProfileBotMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendFileItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;
import com.dordavel.channel.plugin.android.activity.common.chat.ChatContentType;
import com.dordavel.channel.plugin.android.contract.BaseAdapterPresenter;
import com.dordavel.channel.plugin.android.contract.BaseView;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.ActionButton;
import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;

import java.util.List;

public interface ChatContract {

    interface View extends BaseView {
        /**
         * The chat and the input text message may both be null. The three flags tell the view
         * whether the first or last page is involved and whether this is the initial load.
         */
        void onChatStateChange(@Nullable UserChat userChat,
                               @Nullable Message inputTextMessage,
                               boolean firstPage,
                               boolean lastPage,
                               boolean initLoad);
        void onWelcomeStateChange(@NonNull ChatContentType contentType,
                                  boolean showBottomMessage);

        void onFetchStateChange(@NonNull FetchState fetchState);

        void showCountryDialog(List<Country> countries, ProfileBotMessageItem item);

        void setInputDim(boolean selectCountryState);

        void showNewMessageAlert(ProfileEntity manager);

        void scrollToBottom();

        boolean isScrollOnBottom();
    }

    interface Presenter extends BaseAdapterPresenter {
        /**
         * Takes a SendItem, the same type resend accepts, so a failed item can either be retried
         * or dropped.
         */
        void removeFailedItem(SendItem item);

        /* SendText */
        void sendText(String text);
        /* Send File */
        void uploadFiles(List<PhotoItem> items);
        /* Cancel sending File */
        void cancelSendingFile(SendFileItem item);
        /* Resend message */
        void resend(SendItem item);

        void onActionClick(@NonNull String actionType, @NonNull ActionButton button);

        void onCreateSupportBotClick();
        /**
         * Paging
         */
        void fetchBackwardMessages();

        void requestCountries(ProfileBotMessageItem profileBotMessageItem);

        void updateProfile(ProfileBotMessageItem profileBotMessageItem);

        void selectCountry(String countryCode, ProfileBotMessageItem profileBotMessageItem);
    }
}
