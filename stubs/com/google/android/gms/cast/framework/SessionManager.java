package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cast SDK's SessionManager (no cast device here): starts a CastSession when a
 * stand-in receiver's route is selected and ends it on request (selecting the default route
 * again); listeners hear each step on the main looper.
 */
public class SessionManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    SessionManager(Context context) {
        this.context = context;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (sessionClass.isAssignableFrom(CastSession.class) && !listeners.contains(listener)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public void endCurrentSession(final boolean stopCasting) {
        final CastSession session = currentSession;
        if (session == null || session.ending) {
            return;
        }
        session.ending = true;
        handler.post(() -> {
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionEnding(session);
            }
        });
        handler.post(() -> {
            if (stopCasting) {
                session.receiver().stop();
            }
            session.connected = false;
            if (currentSession == session) {
                currentSession = null;
            }
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionEnded(session, 0);
            }
            MediaRouter router = MediaRouter.getInstance(context);
            if (router.getSelectedRoute().getId().endsWith(":" + session.routeId)) {
                router.getDefaultRoute().select();
            }
        });
    }

    void startSession(final CastSession session) {
        endCurrentSession(false);
        currentSession = session;
        handler.post(() -> {
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionStarting(session);
            }
        });
        handler.post(() -> {
            if (currentSession != session) {
                return;
            }
            session.connected = true;
            // The session id is a random UUID in this stub; in the Cast SDK it is the id of the
            // receiver application's session.
            String sessionId = UUID.randomUUID().toString();
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionStarted(session, sessionId);
            }
        });
    }

    void endSessionOn(String routeId) {
        if (currentSession != null && currentSession.routeId.equals(routeId)) {
            endCurrentSession(false);
        }
    }
}
