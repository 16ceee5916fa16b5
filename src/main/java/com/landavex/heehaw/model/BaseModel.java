package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the Gson models. An error reply of the API has the same shape, so it is read into a
 * plain BaseModel: a message and a list of errors, each with a code and the field or resource it
 * concerns.
 */
public class BaseModel implements Serializable {

    @SerializedName("message")
    private String message;
    @SerializedName("errors")
    private List<APIError> errors;

    public BaseModel() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Null when the JSON had no "errors" key.
     */
    public List<APIError> getErrors() {
        return errors;
    }

    /**
     * One entry of the "errors" list.
     */
    public static class APIError implements Serializable {
        @SerializedName("code")
        private int code;
        @SerializedName("field")
        private String field;
        @SerializedName("resource")
        private String resource;
        @SerializedName("custom")
        private Custom custom;

        public int getCode() {
            return code;
        }

        public String getField() {
            return field;
        }

        public String getResource() {
            return resource;
        }

        public Custom getCustom() {
            return custom;
        }
    }

    /**
     * Extra data of an error; a failed login that needs a captcha carries the captcha site key.
     */
    public static class Custom implements Serializable {
        @SerializedName("captcha_public_key")
        private String captchaPublicKey;

        public String getCaptchaPublicKey() {
            return captchaPublicKey;
        }
    }
}
