/*
 * Divider styles whose names match the suffixes of ItemType's top and bottom divider constants.
 */
package com.galvavio.mobile.ui.lobby.models.items;

public enum DividerType{
    regular,regularwhite
}
