package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Holds the email address and language of a forgot password request
 */
@SuppressWarnings("serial")
public class HttpForgotPasswordRequest extends HttpBaseRequest {

    /**
     * Both fields start null, and nothing here checks them before the request is sent.
     */
    private String email;
    private String lang;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
