/*
 * Response to an active-profile settings update, with only base response fields.
 */
package com.evlazo.android.fokusonlibrary.access.model;

public class HttpProfileActiveUpdateSettingResponse extends HttpBaseResponse {
}
