package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * Representation of a device registration request. The user and player travel along with the
 * request so the success listener can finish the login with them.
 */
@SuppressWarnings("serial")
public class HttpRegisterRequest extends HttpBaseRequest {

    /**
     * Both fields start null until their setters run.
     */
    private User user;
    private FoMediaPlayer foMediaPlayer;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public FoMediaPlayer getFoMediaPlayer() {
        return foMediaPlayer;
    }

    /**
     * Keeps the caller's player object itself, not a copy.
     */
    public void setFoMediaPlayer(FoMediaPlayer foMediaPlayer) {
        this.foMediaPlayer = foMediaPlayer;
    }
}
