/*
 * Wraps a UserSettings under the JSON key "user_setting", which gives the nested shape
 * {"user_setting": {silence, vibrate, currency_iso}}. The constructor builds the inner settings
 * from three values in one step. UserSettings is a non-static inner class, so each instance keeps
 * a reference to the container it was created through. User stores such an inner object directly,
 * not the container.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSettingsContainer implements Serializable {
    @SerializedName("user_setting")
    private UserSettings userSettings;

    public UserSettingsContainer(boolean silence, boolean vibrate, String currencyIso) {
        userSettings = new UserSettings(silence, vibrate, currencyIso);
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Because this is an inner class, Java serialization of an instance also writes its enclosing
     * container through the hidden outer reference. That is why the container must stay
     * Serializable as well.
     */
    public class UserSettings implements Serializable {

        /**
         * Without annotations, these two use "silence" and "vibrate" as their JSON keys, and a
         * missing key leaves false.
         */
        private boolean silence;
        private boolean vibrate;
        @SerializedName("currency_iso")
        private String currencyIso;

        public UserSettings(boolean silence, boolean vibrate, String currencyIso) {
            this.silence = silence;
            this.vibrate = vibrate;
            this.currencyIso = currencyIso;
        }

        public boolean isSilence() {
            return silence;
        }

        public void setSilence(boolean silence) {
            this.silence = silence;
        }

        public boolean isVibrate() {
            return vibrate;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        public String getCurrencyIso() {
            return currencyIso;
        }

        public void setCurrencyIso(String currencyIso) {
            this.currencyIso = currencyIso;
        }

    }
}
