package com.evlazo.android.fokusonlibrary.model;

/**
 * ProductType enum
 * 
 * @desc The ProductType enum.
 * 
 */
public enum ProductType {
	/* 0 */	NETWORK_RECORDING,
	/* 1 */	XOD_SHOP
}
