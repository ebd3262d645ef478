/*
 * Queues HTTP requests as PlainStringRequest objects on the shared Volley request queue. The
 * authenticated variants add the active user's username and password and throw when there is no
 * active user. Every request gets a listener from createHttpRequestSuccessListener. That listener
 * passes the response to the callback given with the request, or else to the listener registered
 * at response time, or else drops it. Errors arrive as an empty response with a status mapped from
 * the Volley error. getInstance must be called first, because it sets the context and the user
 * service.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.PlainStringRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserMissingException;
import com.evlazo.android.fokusonlibrary.service.UserService;

import java.util.HashMap;

/**
 * A simple REST controller for handling communication with various web apis.
 */
public class HttpRestController extends BaseController {

  private static HttpRestController sInstance;

  /**
   * Replaced with a new UserService on every getInstance call.
   */
  private static UserService sUserService;

  /**
   * Read when a response arrives, not when the request is queued, so a request queued after
   * registration is lost if the listener is unregistered before its response.
   */
  private OnHttpRestListener mOnHttpRestListener;

  /**
   * Call when initiating the application to make sure resources are ready when needed
   */
  public static HttpRestController getInstance(Context context) {
    setContext(context);
    sUserService = new UserService(getContext());

    if (sInstance == null) {
      sInstance = new HttpRestController();
    }

    return sInstance;
  }

  /**
   * Register listener when needed. If responses are expected when the app is in background
   * the listener will be null and callbacks will NOT be fired.
   * @param onHttpRestListener
   */
  public void registerOnHttpRestListener(OnHttpRestListener onHttpRestListener) {
    mOnHttpRestListener = onHttpRestListener;
  }

  /**
   * Unregister listener, e.g. in onPause to make sure no responses are triggered when
   * the app is in background and that the app is not leaking memory.
   */
  public void unregisterOnHttpRestListener() {
    mOnHttpRestListener = null;
  }

  /**
   * The active user is looked up on each call; when there is none, nothing is queued and
   * UserMissingException is thrown.
   */
  public void httpRequestAuthenticated(String url, int method, HashMap<String, String> headers,
      Object tag) throws UserMissingException {
    User activeUser = sUserService.getActiveUser();

    if (null != activeUser) {
      RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
      queue.add(new PlainStringRequest<>(method, url, createHttpRequestSuccessListener(null), headers,
          activeUser.getUsername(), activeUser.getPassword(), tag));
    } else {
      throw new UserMissingException("No active user found");
    }
  }

  /**
   * Same as the variant above, but the response goes to the given callback instead of the
   * registered listener.
   */
  public void httpRequestAuthenticated(String url, int method, HashMap<String, String> headers,
      Object tag, OnHttpRestListener callback) throws UserMissingException {
    User activeUser = sUserService.getActiveUser();

    if (null != activeUser) {
      RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
      queue.add(new PlainStringRequest<>(method, url, createHttpRequestSuccessListener(callback), headers,
          activeUser.getUsername(), activeUser.getPassword(), tag));
    } else {
      throw new UserMissingException("No active user found");
    }
  }

  /**
   * Unauthenticated request whose result goes to the registered listener, if one is set when the
   * response arrives.
   */
  public void httpRequest(String url, int method, HashMap<String, String> headers, Object tag) {
    RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
    queue.add(new PlainStringRequest<>(method, url, createHttpRequestSuccessListener(null), headers, tag));
  }

  public void httpRequest(String url, int method, HashMap<String, String> headers, Object tag,
      OnHttpRestListener callback) {
    RequestQueue queue = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
    queue.add(new PlainStringRequest<>(method, url, createHttpRequestSuccessListener(callback), headers, tag));
  }

  /**
   * The callback is captured per request, so a request-specific callback always takes priority
   * over the shared listener.
   */
  private PlainStringRequest.HttpResponseListener<Object> createHttpRequestSuccessListener(
      final OnHttpRestListener callback) {
    return new PlainStringRequest.HttpResponseListener<Object>() {
      @Override public void onResponse(String response, Object tag) {
        if (callback != null) {
          callback.onResponse(response, NetworkStatus.SUCCESS, tag);
        } else {
          if (null != mOnHttpRestListener) {
            mOnHttpRestListener.onResponse(response, NetworkStatus.SUCCESS, tag);
          }
        }
      }

      @Override public void onErrorResponse(VolleyError error, Object tag) {
        if (callback != null) {
          // Error responses carry an empty string, so the caller must check the status to tell a
          // failure from an empty success.
          callback.onResponse("", VolleyService.getVolleyErrorNetworkStatus(error), tag);
        } else {
          if (null != mOnHttpRestListener) {
            mOnHttpRestListener.onResponse("", VolleyService.getVolleyErrorNetworkStatus(error), tag);
          }
        }
      }
    };
  }

  public interface OnHttpRestListener {
    void onResponse(String response, NetworkStatus status, Object tag);
  }
}
