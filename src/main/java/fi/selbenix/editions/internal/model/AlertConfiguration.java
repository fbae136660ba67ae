/*
 * Plain fields that Gson fills from the snake_case keys; missing keys leave Java defaults, so
 * nagType is 0 and buttons is null.
 */
package fi.selbenix.editions.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * An alert the server asks the app to show, from the app config or the issues list. Read by Gson.
 */
public class AlertConfiguration {
    @SerializedName("identifier")
    public String identifier;
    @SerializedName("title")
    public String title;
    @SerializedName("message")
    public String message;
    /** 0 shows the alert on every launch; other values once per identifier. */
    @SerializedName("nag_type")
    public int nagType;
    @SerializedName("buttons")
    public Button[] buttons;

    public int getNagType() {
        return nagType;
    }

    /**
     * One alert button, with its label and action URL.
     */
    public static class Button {
        @SerializedName("title")
        public String title;
        @SerializedName("action_url")
        public String actionUrl;
    }
}
