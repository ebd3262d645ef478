/*
 * Empty base class with no members; ApplicationService extends it.
 */
package com.evlazo.android.fokusonlibrary.service;

public class BaseService {
}
