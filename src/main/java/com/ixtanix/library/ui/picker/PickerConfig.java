/*
 * Constants for debug logging; the enable flag is a compile-time false constant.
 */
package com.ixtanix.library.ui.picker;

public class PickerConfig {

    public static final String DEBUG_TAG = "damai_library";
    public static final boolean DEBUG_ENABLE = false;

}
