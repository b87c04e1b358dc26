package com.galvavio.mobile.ui.header;

/** Whether the app header is shown over the current screen. */
public enum HeaderVisibility {
    VISIBLE,
    INVISIBLE
}
