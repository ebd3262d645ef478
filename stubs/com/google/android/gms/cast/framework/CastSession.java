package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Stand-in for the Cast SDK's CastSession (no cast device here): the sender's session on one
 * stand-in receiver; its media client is there while the session is connected.
 */
public class CastSession extends Session {
    final String routeId;
    private final RemoteMediaClient receiver;
    boolean connected;
    boolean ending;

    CastSession(String routeId, RemoteMediaClient receiver) {
        this.routeId = routeId;
        this.receiver = receiver;
    }

    public boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? receiver : null;
    }

    RemoteMediaClient receiver() {
        return receiver;
    }
}
