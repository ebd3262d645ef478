package com.google.android.exoplayer2.drm;

import java.util.HashMap;

/**
 * Stand-in for ExoPlayer 2's ExoMediaDrm (no real content decryption module): sessions, the key
 * request that a licence server answers, and the answer handed back.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {
    byte[] openSession() throws Exception;

    byte[] getKeyRequest(byte[] sessionId, HashMap<String, String> optionalParameters) throws Exception;

    void provideKeyResponse(byte[] sessionId, byte[] response) throws Exception;

    void release();
}
