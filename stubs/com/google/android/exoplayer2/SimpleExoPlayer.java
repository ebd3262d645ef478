/*
 * Unlike ExoPlayer, events always go to the main looper rather than the looper the player was
 * built on, and each prepare starts its own loading thread instead of using one playback thread.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer: a player with no renderer. prepare() reads the
 * source's manifest on a worker thread (then the DRM keys, when a session manager was given and the
 * media is protected) and moves BUFFERING to READY; while READY and playing the position follows
 * the clock, and a source with a known duration ends in ENDED. A seek goes through BUFFERING back
 * to READY. Listeners hear every change on the main looper.
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final int[] rendererTrackTypes;
    private final TrackSelector trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long positionClockMs;
    private int generation;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };
    private final Runnable seekDoneRunnable = new Runnable() {
        @Override
        public void run() {
            setState(STATE_READY);
        }
    };

    SimpleExoPlayer(int[] rendererTrackTypes, TrackSelector trackSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.rendererTrackTypes = rendererTrackTypes;
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        final int preparation = ++generation;
        handler.removeCallbacks(endRunnable);
        handler.removeCallbacks(seekDoneRunnable);
        positionMs = 0;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExoPlaybackException failure = null;
                try {
                    mediaSource.load();
                    if (drmSessionManager != null && mediaSource.isProtected()) {
                        drmSessionManager.acquireKeys();
                    }
                } catch (IOException e) {
                    failure = ExoPlaybackException.createForSource(e);
                } catch (DrmSession.DrmSessionException e) {
                    failure = ExoPlaybackException.createForRenderer(e);
                } catch (RuntimeException e) {
                    failure = ExoPlaybackException.createForUnexpected(e);
                }
                final ExoPlaybackException error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preparation != generation) {
                            return;
                        }
                        if (error != null) {
                            fail(error);
                        } else {
                            prepared(mediaSource);
                        }
                    }
                });
            }
        }, "StandInPlayerLoader").start();
    }

    private void prepared(MediaSource mediaSource) {
        durationMs = mediaSource.getDurationMs();
        trackSelector.onTracksLoaded(rendererTrackTypes, mediaSource.getTrackGroups());
        final TrackSelectionArray selections = new TrackSelectionArray();
        // Listeners get an empty selection array here, whereas ExoPlayer reports the selections
        // its track selector made.
        notifyListeners(listener -> listener.onTracksChanged(mediaSource.getTrackGroups(), selections));
        setState(STATE_READY);
    }

    private void fail(final ExoPlaybackException error) {
        notifyListeners(listener -> listener.onPlayerError(error));
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean ready = playWhenReady;
        final int current = state;
        notifyListeners(listener -> listener.onPlayerStateChanged(ready, current));
        handler.removeCallbacks(endRunnable);
        if (state == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    private void notifyListeners(final Consumer<EventListener> event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    event.accept(listener);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            positionClockMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        long target = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        positionClockMs = SystemClock.elapsedRealtime();
        if (state != STATE_IDLE) {
            setState(STATE_BUFFERING);
            handler.removeCallbacks(seekDoneRunnable);
            handler.post(seekDoneRunnable);
        }
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            long position = positionMs + SystemClock.elapsedRealtime() - positionClockMs;
            return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
        }
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    /**
     * This stub gives a fixed 100 once ready or ended and 0 otherwise, unlike ExoPlayer, which
     * derives the percentage from the buffered position and the duration.
     */
    public int getBufferedPercentage() {
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        generation++;
        handler.removeCallbacks(seekDoneRunnable);
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
        if (reset) {
            positionMs = 0;
            durationMs = C.TIME_UNSET;
        }
    }

    public void release() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    /**
     * Does nothing here, as there is no video renderer; ExoPlayer clears the surface set on its
     * video renderers.
     */
    public void clearVideoSurface() {
    }

    /**
     * The mode is only stored and read back; ExoPlayer also passes it to its video renderers.
     */
    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public int getVideoScalingMode() {
        return videoScalingMode;
    }
}
