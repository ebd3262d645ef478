package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.api.UserController;

/**
 * Representation of a request to change one setting of the active profile. The callback travels
 * with the request so both listeners can reach it.
 */
@SuppressWarnings("serial")
public class HttpProfileActiveUpdateSettingRequest extends HttpBaseRequest {

    /**
     * key and value are both strings, so callers turn other types into text first.
     */
    private String key;
    private String value;
    /**
     * Not a JSON value; it rides on the request object from the send to the listeners.
     */
    private UserController.OnUserProfileSettingCallback callback;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UserController.OnUserProfileSettingCallback getCallback() {
        return callback;
    }

    public void setCallback(UserController.OnUserProfileSettingCallback callback) {
        this.callback = callback;
    }
}
