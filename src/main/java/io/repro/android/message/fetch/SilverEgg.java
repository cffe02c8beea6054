/*
 * Holds process-wide SilverEgg settings in static fields and checks messages and JSON objects for
 * SilverEgg markers.
 */
package io.repro.android.message.fetch;

import androidx.annotation.NonNull;

import io.repro.android.Logger;
import io.repro.android.Repro;
import io.repro.android.message.model.Message;
import io.repro.android.message.model.MessageItem;

import java.util.List;

import org.json.JSONObject;

public class SilverEgg {
    private static String cookie;
    private static String prodKey;

    /**
     * Falls back to the Repro user ID when no non-empty cookie is set, and returns null when that
     * ID is also null or empty.
     */
    public static String getCookie() {
        if (cookie == null || cookie.isEmpty()) {
            String userID = Repro.getUserID();
            if (userID != null && !userID.isEmpty()) {
                return userID;
            }
            return null;
        }
        return cookie;
    }

    /**
     * A null value is logged and ignored, so the previous value stays. An empty string is stored,
     * and getCookie then treats it as unset.
     */
    public static void setCookie(String value) {
        if (value == null) {
            Logger.e("SilverEggIntegration: Cookie cannot be set to null.");
        } else {
            cookie = value;
        }
    }

    /**
     * Reads only the first item, so an empty item list throws instead of returning false.
     */
    public static boolean isSilverEggItem(@NonNull Message message) {
        List<?> items = message.getItems();
        MessageItem firstItem = (MessageItem) items.get(0);
        return firstItem.isSilverEgg();
    }

    /**
     * True when either key is present, whatever its value. hasBothKeys instead requires both
     * values to be non-empty.
     */
    public static boolean containsSilverEgg(JSONObject object) {
        return object.has("silverEggCref") || object.has("silverEggProd");
    }

    public static String getProdKey() {
        return prodKey;
    }

    public static void setProdKey(String value) {
        if (value == null) {
            Logger.e("SilverEggIntegration: ProdKey cannot be set to null.");
        } else {
            prodKey = value;
        }
    }

    public static boolean hasBothKeys(JSONObject object) {
        String prodKey = object.optString("silverEggProd", null);
        String cref = object.optString("silverEggCref", null);
        return isNonEmpty(prodKey) && isNonEmpty(cref);
    }

    private static boolean isNonEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
