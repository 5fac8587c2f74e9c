package com.obnolio.xiaoxuntong.screens;

/** Holds the tag under which screens leave arguments for the chat list they return to. */
public class MessageListScreen3 {
    public static final String TAG = "MessageListScreen3";
}
