/*
 * Static helpers that build request urls and read the device's network identity. buildUrl turns a
 * Volley request method and a parameter map into a query string. getIpAddress walks the interfaces
 * for an IPv4 address, and getMACAddress formats one interface's hardware address. Both address
 * methods return an empty string, not an exception, when nothing is found or the lookup fails. The
 * class keeps no state beyond its log tag.
 */
package com.evlazo.android.fokusonlibrary.util;

import android.util.Log;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Static network helpers of the library.
 */
public final class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Private so the class cannot be instantiated.
     */
    private NetworkUtils() {
    }

    /**
     * Appends the params, URL-encoded, to a GET or DELETE url; other methods send them in the body.
     */
    public static String buildUrl(String url, int method, Map<String, String> params) {
        if (params == null || params.isEmpty() || (method != Request.Method.GET && method != Request.Method.DELETE)) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is sent as "key=" with an empty value, and keys are URL-encoded as
                // well.
                builder.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or "".
     */
    public static String getIpAddress() {
        try {
            // Interfaces are taken in the order the platform lists them, so which address is
            // "first" depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped; the first IPv4 address of the first usable
                    // interface is returned.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getIpAddress", e);
        }
        return "";
    }

    /**
     * The hardware address of the interface as AA:BB:CC:DD:EE:FF, or "" when it has none.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // getByName gives null for an unknown name, and an interface without a hardware
            // address gives null too; both cases end as "".
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte part : mac) {
                // %02X writes each signed byte as two upper-case hex digits (byte -1 becomes FF),
                // and a colon goes before every part except the first.
                builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02X", part));
            }
            return builder.toString();
        } catch (SocketException e) {
            // Unlike getIpAddress, this failure is not logged; the caller just gets "".
            return "";
        }
    }
}
