/*
 * Contract for a casting backend. A caller registers a FoCastingListener, connects by device id,
 * and can read back the current device, session and connection state or the list of available
 * devices. Unregistering takes no argument.
 */
package com.evlazo.fokuson.mediaplayer;

import com.evlazo.android.fokusonlibrary.model.CastingConnectionState;
import com.evlazo.android.fokusonlibrary.model.CastingDevice;
import com.evlazo.android.fokusonlibrary.model.CastingSession;

import java.util.List;

public interface FoCastingController {

    void registerCastingStateListener(FoCastingListener chromeCastListener);

    void unregisterCastingStateListener();

    void connect(String deviceId);

    void disconnect();

    CastingDevice getCastingDevice();

    CastingSession getCastingSession();

    CastingConnectionState getCastingConnectionState();

    List<CastingDevice> getAvailableDevices();

}
