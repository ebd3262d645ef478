package com.google.android.exoplayer2.drm;

import android.util.Base64;

import com.google.android.exoplayer2.util.Util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2's FrameworkMediaDrm, standing in for the device's content decryption
 * module: it knows the Widevine scheme only, opens sessions, writes a key request naming the scheme
 * and session, and takes a non-empty licence as the session's keys.
 */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private final UUID uuid;
    private final Set<String> openSessions = new HashSet<>();
    private final Set<String> sessionsWithKeys = new HashSet<>();
    private boolean released;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Accepts only the Widevine UUID. ExoPlayer's FrameworkMediaDrm wraps the platform MediaDrm
     * and accepts any scheme the device supports.
     */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (!Util.getDrmUuid("widevine").equals(uuid)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new FrameworkMediaDrm(uuid);
    }

    @Override
    public synchronized byte[] openSession() {
        if (released) {
            throw new IllegalStateException("released");
        }
        byte[] sessionId = new byte[16];
        new SecureRandom().nextBytes(sessionId);
        openSessions.add(key(sessionId));
        return sessionId;
    }

    @Override
    public synchronized byte[] getKeyRequest(byte[] sessionId, HashMap<String, String> optionalParameters) {
        if (!openSessions.contains(key(sessionId))) {
            throw new IllegalStateException("No such session");
        }
        // The request is plain JSON text naming the scheme and session. A real content decryption
        // module generates its own licence challenge bytes here.
        String request = "{\"scheme\":\"" + uuid + "\",\"session\":\"" + key(sessionId) + "\"}";
        return request.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void provideKeyResponse(byte[] sessionId, byte[] response) throws Exception {
        if (!openSessions.contains(key(sessionId))) {
            throw new IllegalStateException("No such session");
        }
        if (response == null || response.length == 0) {
            throw new Exception("Empty licence");
        }
        sessionsWithKeys.add(key(sessionId));
    }

    @Override
    public synchronized void release() {
        released = true;
        openSessions.clear();
        sessionsWithKeys.clear();
    }

    private static String key(byte[] sessionId) {
        return Base64.encodeToString(sessionId, Base64.NO_WRAP);
    }
}
