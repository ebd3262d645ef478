package com.evlazo.android.service;

public interface SplashInterface {
    void finishSplash();
}
