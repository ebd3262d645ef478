package com.evlazo.android.fokusonlibrary.model;

/**
 * ChannelLock enum
 * 
 * @desc The ChannelLock enum.
 * 
 */
public enum ChannelLock {
	/* 0 */	UNDEFINED,
	/* 1 */	LOCKED,
	/* 2 */	UNLOCKED
}
