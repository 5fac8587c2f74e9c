package com.obnolio.xiaoxuntong.screens;

/** Holds the tag under which the receiver picker leaves the short-version notice data. */
public class ShortVersionFragment {
    public static final String TAG = "ShortVersionFragment";
}
