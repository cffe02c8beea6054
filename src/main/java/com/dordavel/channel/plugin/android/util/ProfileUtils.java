package com.dordavel.channel.plugin.android.util;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

public class ProfileUtils {
    /**
     * A profile value as text; numbers without a needless ".0" (31.0 shows as "31").
     */
    @Nullable
    public static String getFormattedString(@Nullable Object value) {
        if (value instanceof Number) {
            // Goes through the decimal text, so 31.0 gives "31", 1.50 gives "1.5" and 1.0E20 gives
            // "100000000000000000000".
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }
}
