/*
 * Chooses how an in-app message's HTML markup is fetched and parses the server's JSON reply.
 * create returns ServiceMarkupSource when SilverEgg flags the message's first item and
 * DefaultMarkupSource otherwise. Callers pass MarkupParams to fetchMarkup, and the store uses the
 * returned string as the download URL. MarkupResponse.parse turns the reply into a success flag
 * plus rendered HTML.
 */
package io.repro.android.message.fetch;

import androidx.annotation.NonNull;

import io.repro.android.message.model.Message;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class MarkupSource {

    public static class MarkupParams {
        private String userId;
        private String prodId;

        public static MarkupParams create() {
            return new MarkupParams();
        }

        public MarkupParams setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public MarkupParams setProdId(String prodId) {
            this.prodId = prodId;
            return this;
        }

        public String getUserId() {
            return userId;
        }

        public String getProdId() {
            return prodId;
        }
    }

    public static class MarkupResponse implements Serializable {
        public boolean success = false;
        public MarkupContent result = new MarkupContent();

        /**
         * Never throws on a missing path. If results, results.message or rendered_html is absent,
         * renderedHtml is left null, while success still follows the top-level flag, which
         * defaults to false.
         */
        public static MarkupResponse parse(JSONObject object) {
            MarkupResponse response = new MarkupResponse();
            response.success = object.optBoolean("success", false);
            try {
                JSONObject payloadWrapper = object.getJSONObject("results");
                JSONObject payload = payloadWrapper.getJSONObject("message");
                response.result.html.renderedHtml = payload.getString("rendered_html");
            } catch (JSONException e) {
                response.result.html.renderedHtml = null;
            }
            return response;
        }

        public class MarkupContent implements Serializable {
            public MarkupHtml html = new MarkupHtml();

            public class MarkupHtml implements Serializable {
                public String renderedHtml;

                /**
                 * Whitespace-only HTML counts as empty; for example, "  \n" trims to length 0.
                 */
                public boolean isEmpty() {
                    return renderedHtml == null || renderedHtml.trim().length() == 0;
                }
            }
        }
    }

    /**
     * Precondition: the message has at least one item, because the SilverEgg check reads the first
     * one.
     */
    @NonNull
    public static MarkupSource create(@NonNull Message message) {
        if (SilverEgg.isSilverEggItem(message)) {
            return new ServiceMarkupSource();
        }
        return new DefaultMarkupSource();
    }

    protected abstract String fetchMarkup(Message message, MarkupParams params);
}
