package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2's DefaultDrmSessionManager (no real decryption module): opens a
 * session on the media DRM, sends its key request through the callback, hands the licence back,
 * and tells each listener on its handler whether the keys loaded.
 */
public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
    }

    public void addListener(Handler handler, DefaultDrmSessionEventListener listener) {
        listeners.add(new Object[] {handler, listener});
    }

    /**
     * Runs the whole exchange of opening a session, requesting keys and providing the licence
     * synchronously on the calling thread, and throws on failure. ExoPlayer's
     * DefaultDrmSessionManager instead hands out sessions from acquireSession and loads keys
     * asynchronously.
     */
    @Override
    public void acquireKeys() throws DrmSession.DrmSessionException {
        try {
            byte[] sessionId = mediaDrm.openSession();
            byte[] request = mediaDrm.getKeyRequest(sessionId, optionalKeyRequestParameters);
            mediaDrm.provideKeyResponse(sessionId, callback.executeKeyRequest(uuid, request));
        } catch (final Exception e) {
            dispatch(listener -> listener.onDrmSessionManagerError(e));
            throw new DrmSession.DrmSessionException(e);
        }
        dispatch(DefaultDrmSessionEventListener::onDrmKeysLoaded);
    }

    private void dispatch(final java.util.function.Consumer<DefaultDrmSessionEventListener> event) {
        for (final Object[] entry : listeners) {
            ((Handler) entry[0]).post(() -> event.accept((DefaultDrmSessionEventListener) entry[1]));
        }
    }
}
