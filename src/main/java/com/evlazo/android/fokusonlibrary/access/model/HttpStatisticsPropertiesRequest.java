package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Request for statistics properties that adds no fields to the base request.
 */
public class HttpStatisticsPropertiesRequest extends HttpBaseRequest {
}
