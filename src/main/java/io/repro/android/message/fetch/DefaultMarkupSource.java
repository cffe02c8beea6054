package io.repro.android.message.fetch;

import android.net.Uri;

import io.repro.android.Config;
import io.repro.android.message.model.Message;

/**
 * The markup of a normal HTML message: the markup endpoint with the token and the message ID.
 */
class DefaultMarkupSource extends MarkupSource {

    /**
     * Returns the markup's URL, not the markup. appendQueryParameter percent-encodes the token and
     * the message ID.
     */
    @Override
    protected String fetchMarkup(Message message, MarkupParams params) {
        return Uri.parse(Config.ApiConfig.endpoints.getMarkupUrl()).buildUpon()
                .appendQueryParameter("token", Config.getSdkToken())
                .appendQueryParameter("encoded_id", message.getId())
                .build().toString();
    }
}
