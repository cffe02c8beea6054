/*
 * Builds the markup request URL for messages whose first item is a SilverEgg item. The URL carries
 * the SDK token, message ID, service user and service name, the device ID and, when one is
 * available, a product ID taken from the message's event properties.
 */
package io.repro.android.message.fetch;

import android.net.Uri;

import io.repro.android.Config;
import io.repro.android.Config.ApiConfig;
import io.repro.android.Logger;
import io.repro.android.Repro;
import io.repro.android.message.model.Message;
import io.repro.android.message.model.MessageItem;

import java.util.Map;

public class ServiceMarkupSource extends MarkupSource {
    protected ServiceMarkupSource() {
    }

    @Override
    protected String fetchMarkup(Message message, MarkupParams params) {
        Uri.Builder builder = Uri.parse(ApiConfig.endpoints.getMarkupUrl()).buildUpon()
                .appendQueryParameter("token", Config.getSdkToken())
                .appendQueryParameter("encoded_id", message.getId());

        // Precondition: the message has at least one item.
        MessageItem item = message.getItems().get(0);

        // params must be non-null here, because its user ID and product key are read directly.
        builder.appendQueryParameter("service_user_id", params.getUserId());
        builder.appendQueryParameter("service_name", item.getServiceName());
        builder.appendQueryParameter("idfv", Repro.getDeviceID());

        Map<String, Object> properties = (message.getEventProperties() != null) ?
                message.getEventProperties().getProperties() :
                null;
        if (properties == null) {
            Logger.w("The prod_id was not set in the API request parameter because the event property is null.");
        } else if (properties.containsKey(params.getProdId())) {
            String prodId = null;
            Object obj = properties.get(params.getProdId());
            if (obj instanceof String) {
                prodId = (String)obj;
            }
            if (prodId == null || prodId.isEmpty()) {
                Logger.e("The prod_id in the event property is an invalid value.");
            } else {
                builder.appendQueryParameter("service_params[product_id]", prodId);
            }
        } else {
            Logger.w("The prod_id was not set in the API request parameter because it is not included in the event properties.");
        }

        return builder.build().toString();
    }
}
