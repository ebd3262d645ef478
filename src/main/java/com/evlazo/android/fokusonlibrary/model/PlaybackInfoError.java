package com.evlazo.android.fokusonlibrary.model;

/**
 * PlaybackInfoError enum
 * 
 * @desc The PlaybackInfoError enum.
 * 
 */
public enum PlaybackInfoError {
	/**
	 * Unlike the other enums, the first three constants have no index comments; ordinal still runs
	 * from zero in declared order.
	 */
	MAX_PLAYBACK_LEASES_EXCEEDED_CHANNEL,
	MAX_PLAYBACK_LEASES_EXCEEDED_CONCURRENT,
	MAX_PLAYBACK_LEASES_EXCEEDED_DEVICE,
	/* 3 */	UNKNOWN
	
}
