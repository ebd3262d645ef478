/*
 * Receives casting events: a disconnect, a connection state change reported together with the
 * current device and session, and a fresh list of devices.
 */
package com.evlazo.fokuson.mediaplayer;

import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;

import java.util.List;

public interface FoCastingListener {

    void onCastDisconnected();

    void onCastStateChanged(CastingConnectionState castingConnectionState, CastingDevice castingDevice, CastingSession castingSession);

    void onCastDeviceListChanged( List<CastingDevice> castingDevices);
}
