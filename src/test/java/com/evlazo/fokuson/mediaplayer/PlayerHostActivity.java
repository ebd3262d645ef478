/*
 * Stands in for the activity that hosts the player and cast fragments, turning their callbacks
 * into test-visible state. Each player and casting callback appends one string to events, some
 * with an argument such as the error, the subtitle index, or the connection and play state, so
 * tests can compare the whole ordered list. The ad callbacks record nothing. Casting callbacks
 * also keep the last device list and connection state in public fields that tests poll, and DRM
 * info and the player MAC come from drmInfo and the constant.
 */
package com.evlazo.fokuson.mediaplayer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;
import com.evlazo.fokuson.widgetportal.model.AdSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Test host for the player fragments, as the main activity hosts them: adds a fragment to its
 * content and records what the player and casting callbacks tell it.
 */
public class PlayerHostActivity extends Activity implements FoMediaPlayerCallback, FoCastingListener {
    /**
     * Returned by getPlayerMac. The player test expects this same value in the MAC header of the
     * licence request.
     */
    public static final String MAC = "00:11:22:33:44:55";

    /**
     * Entries are appended in callback order, and tests clear the list before a step so only what
     * that step caused is compared.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * getDrmInfo returns this same map, so entries a test puts in after creation are the ones the
     * player sees.
     */
    public final Map<String, String> drmInfo = new HashMap<>();
    /**
     * Stays null until the first device-list callback, which is why the casting test checks for
     * null before reading the size.
     */
    public List<CastingDevice> devices;
    public CastingConnectionState castState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The fragment is added under the tag PLAYER, replacing whatever is in the content view.
     * executePendingTransactions makes it attached before show returns, so tests can call into it
     * right away.
     */
    public void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "PLAYER").commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    public boolean heard(String event) {
        return events.contains(event);
    }

    @Override
    public void onSubtitlesUpdated(List<FoMediaPlayerSubtitle> list, int selectedSubtitlesIndex) {
        events.add("onSubtitlesUpdated:" + selectedSubtitlesIndex);
    }

    @Override
    public void onAdStart(JSONObject adBreak) {
    }

    @Override
    public void onAdEnd(JSONObject adBreak) {
    }

    @Override
    public void onAdBreakStart(JSONObject adBreak) {
    }

    @Override
    public void onAdBreakEnd(JSONObject adBreak) {
    }

    @Override
    public void onAdSession(AdSession adSession, JSONObject ad) {
    }

    @Override
    public Map<String, String> getDrmInfo() {
        return drmInfo;
    }

    @Override
    public void onCompletion() {
        events.add("onCompletion");
    }

    @Override
    public void onPlayerError(FoMediaPlayerError error, String message) {
        // The error is recorded by its string form, e.g. "onPlayerError:IO_EXCEPTION", and the
        // message is dropped.
        events.add("onPlayerError:" + error);
    }

    @Override
    public void onPlayerBuffering(int percentage) {
        // The percentage is dropped, so repeated buffering reports look identical in the log.
        events.add("onPlayerBuffering");
    }

    @Override
    public void onPlayerBufferingEnded() {
        events.add("onPlayerBufferingEnded");
    }

    @Override
    public void onDebug(String debug) {
        events.add("onDebug:" + debug);
    }

    @Override
    public void requestMetaData() {
        events.add("requestMetaData");
    }

    @Override
    public void onPlaybackStarted() {
        events.add("onPlaybackStarted");
    }

    @Override
    public void onPlaybackPaused() {
        events.add("onPlaybackPaused");
    }

    @Override
    public void onPlaybackStop() {
        events.add("onPlaybackStop");
    }

    @Override
    public void onPlaybackStopped() {
        events.add("onPlaybackStopped");
    }

    @Override
    public void onStreamOpened() {
        events.add("onStreamOpened");
    }

    @Override
    public void onPlayerLifeCycleResume() {
        events.add("onPlayerLifeCycleResume");
    }

    @Override
    public String getPlayerMac() {
        return MAC;
    }

    @Override
    public void onCastDisconnected() {
        events.add("onCastDisconnected");
    }

    @Override
    public void onCastStateChanged(CastingConnectionState state, CastingDevice device, CastingSession session) {
        castState = state;
        // Expects a non-null session. The entry joins the connection state and play state, e.g.
        // "onCastStateChanged:CONNECTED:BUFFERING".
        events.add("onCastStateChanged:" + state + ":" + session.getPlayState());
    }

    @Override
    public void onCastDeviceListChanged(List<CastingDevice> castingDevices) {
        // Keeps the list reference exactly as given, and the event records only its size.
        devices = castingDevices;
        events.add("onCastDeviceListChanged:" + castingDevices.size());
    }
}
