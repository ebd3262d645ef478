/*
 * Bundles the username, password, automatic-login flag and media player for a customer login
 * request. The three credential values are fixed at construction and have no setters; only the
 * FoMediaPlayer can be replaced afterwards, through setFoMediaPlayer.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * Holds the user credentials for an authentication request
 */
@SuppressWarnings("serial")
public class HttpCustomerAuthRequest extends HttpBaseRequest {

    // Instance variables used to hold the request parameters
    private String username;
    private String password;
    private boolean automaticLogin;
    private FoMediaPlayer foMediaPlayer;

    /**
     * Stores the arguments as given, with autoLogin becoming automaticLogin. No argument is
     * checked for null or empty.
     */
    public HttpCustomerAuthRequest(String username, String password, boolean autoLogin,
                                   FoMediaPlayer foMediaPlayer) {
        this.username = username;
        this.password = password;
        this.automaticLogin = autoLogin;
        this.foMediaPlayer = foMediaPlayer;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAutomaticLogin() {
        return automaticLogin;
    }

    public FoMediaPlayer getFoMediaPlayer() {
        return foMediaPlayer;
    }

    public void setFoMediaPlayer(FoMediaPlayer foMediaPlayer) {
        this.foMediaPlayer = foMediaPlayer;
    }

}
