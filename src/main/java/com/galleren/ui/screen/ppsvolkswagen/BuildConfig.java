package com.galleren.ui.screen.ppsvolkswagen;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
