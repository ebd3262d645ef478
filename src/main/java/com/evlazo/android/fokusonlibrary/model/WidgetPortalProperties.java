package com.evlazo.android.fokusonlibrary.model;

import java.io.Serializable;

/**
 * These settings are needed to control various differences between portals -
 * Back key press handling,
 * If the portal has plugged its own player.
 */
public class WidgetPortalProperties implements Serializable {

	private static final long serialVersionUID = 3355620719572598270L;
	/**
	 * Public fields mirror the accessors, so they can be set either directly or through the
	 * setters.
	 */
	public boolean nativeBackEventSupport;
	public boolean isTypeDetailHlsPlayer;
	
	public boolean isTypeDetailHlsPlayer() {
		return isTypeDetailHlsPlayer;
	}
	public void setTypeDetailHlsPlayer(boolean isTypeDetailHlsPlayer) {
		this.isTypeDetailHlsPlayer = isTypeDetailHlsPlayer;
	}
	public boolean isNativeBackEventSupport() {
		return nativeBackEventSupport;
	}
	public void setNativeBackEventSupport(boolean nativeBackEventSupport) {
		this.nativeBackEventSupport = nativeBackEventSupport;
	}

	@Override
	public String toString() {
		// Both flags are printed in field order.
		return "WidgetPortalProperties [nativeBackEventSupport=" + nativeBackEventSupport + ", isTypeDetailHlsPlayer="
				+ isTypeDetailHlsPlayer + "]";
	}
}
