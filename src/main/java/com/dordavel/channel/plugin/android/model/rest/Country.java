package com.dordavel.channel.plugin.android.model.rest;

public class Country {
    private String name;
    /** The dialing code without "+", such as "82". */
    private String code;

    public String getName() {
        return name;
    }

    /**
     * Prepend "+" before dialing; "82" becomes "+82".
     */
    public String getCode() {
        return code;
    }
}
