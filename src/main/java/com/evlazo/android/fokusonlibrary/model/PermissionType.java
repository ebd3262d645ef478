package com.evlazo.android.fokusonlibrary.model;

/**
 * PermissionType enum
 * 
 * @desc The PermissionType enum.
 * 
 */
public enum PermissionType {
	/* 0 */	GRANTED,
	/* 1 */	REQUEST_PERMISSION_RATIONALE,
	/* 2 */	REQUEST_PERMISSION;

}
