package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cast SDK's RemoteMediaClient, standing in for the media player of one cast
 * receiver: load fetches the content URL as a receiver would (BUFFERING, then PLAYING or PAUSED as
 * autoplay says, or IDLE with an error reason when it can't be fetched); play, pause, stop and
 * seek move the receiver's state, the position follows the clock while playing, and listeners
 * hear every status change on the main looper.
 */
public class RemoteMediaClient {
    private static final int STATUS_FAILED = 2100;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private long positionMs;
    private long positionClockMs;

    /** Stand-in only: the media player of a new receiver, with nothing loaded. */
    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Unlike the Cast SDK, which sends the load request to the receiver and learns the outcome
     * from the receiver's status messages, this stub requests the content URL from the device
     * itself on a new thread. Only http or https URLs that answer with a 2xx code within the
     * timeouts count as loaded. The new state is set on the main looper, and only if no other load
     * or command has moved the player out of buffering meanwhile.
     */
    public PendingResult<MediaChannelResult> load(final MediaInfo info, final MediaLoadOptions options) {
        mediaInfo = info;
        positionMs = Math.max(0, options.getPlayPosition());
        setState(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
        final PendingResult<MediaChannelResult> pending = new PendingResult<>();
        new Thread(() -> {
            final boolean fetched = fetch(info.getContentId());
            handler.post(() -> {
                if (mediaInfo == info && getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                    if (fetched) {
                        setState(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                                MediaStatus.IDLE_REASON_NONE);
                    } else {
                        setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
                    }
                }
                pending.setResult(result(fetched ? 0 : STATUS_FAILED));
            });
        }, "StandInReceiverLoader").start();
        return pending;
    }

    public PendingResult<MediaChannelResult> play() {
        return command(getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
    }

    public PendingResult<MediaChannelResult> pause() {
        int state = getPlayerState();
        return command(state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_BUFFERING,
                MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    }

    public PendingResult<MediaChannelResult> stop() {
        return command(getPlayerState() != MediaStatus.PLAYER_STATE_IDLE, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        boolean loaded = getPlayerState() != MediaStatus.PLAYER_STATE_IDLE;
        if (loaded) {
            positionMs = Math.max(0, position);
            positionClockMs = SystemClock.elapsedRealtime();
            notifyStatus();
        }
        return done(loaded);
    }

    /**
     * Unlike the Cast SDK, where play, pause and stop go to the receiver and the new state comes
     * with its next status, this stub changes the state at once. It fails the command at once when
     * the current state does not allow it.
     */
    private PendingResult<MediaChannelResult> command(boolean allowed, int state, int idleReason) {
        if (allowed) {
            setState(state, idleReason);
        }
        return done(allowed);
    }

    private PendingResult<MediaChannelResult> done(boolean success) {
        PendingResult<MediaChannelResult> pending = new PendingResult<>();
        pending.setResult(result(success ? 0 : STATUS_FAILED));
        return pending;
    }

    private static MediaChannelResult result(int statusCode) {
        final Status status = new Status(statusCode);
        return () -> status;
    }

    private void setState(int state, int idleReason) {
        positionMs = getApproximateStreamPosition();
        positionClockMs = SystemClock.elapsedRealtime();
        mediaStatus = new MediaStatus(state, idleReason);
        notifyStatus();
    }

    private void notifyStatus() {
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onStatusUpdated();
            }
        });
    }

    private static boolean fetch(String contentId) {
        try {
            URL url = new URL(contentId);
            if (!url.getProtocol().startsWith("http")) {
                return false;
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            try {
                int code = connection.getResponseCode();
                return code >= 200 && code < 300;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public long getApproximateStreamPosition() {
        if (getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING) {
            return positionMs;
        }
        long position = positionMs + SystemClock.elapsedRealtime() - positionClockMs;
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    public boolean isPlaying() {
        return getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public int getPlayerState() {
        return mediaStatus == null ? MediaStatus.PLAYER_STATE_IDLE : mediaStatus.getPlayerState();
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
