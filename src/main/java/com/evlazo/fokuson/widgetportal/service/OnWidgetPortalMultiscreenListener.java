/*
 * Empty interface with no methods, so implementing it adds no required behavior.
 */
package com.evlazo.fokuson.widgetportal.service;

public interface OnWidgetPortalMultiscreenListener {

}
