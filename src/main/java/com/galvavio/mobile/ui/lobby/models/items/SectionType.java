/*
 * Section header styles, from none to dynamic, by colour and icon side.
 */
package com.galvavio.mobile.ui.lobby.models.items;

public enum SectionType{
    none,
    red,
    white,
    redwithrighticon,
    whitewithrighticon,
    redwithlefticon,
    whitewithleftticon,
    dynamic
}
