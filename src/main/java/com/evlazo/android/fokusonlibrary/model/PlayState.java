package com.evlazo.android.fokusonlibrary.model;

/**
 * PlayState enum
 * 
 * @desc The PlayState enum.
 * 
 */
public enum PlayState {
	/* 0 */	PLAYING,
	/* 1 */	PAUSED,
	/* 2 */	IDLE,
	/* 3 */	BUFFERING
}
