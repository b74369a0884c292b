/*
 * Header list item that holds no data; its type alone marks the header row.
 */
package com.ixtanix.library.ui.dmrecyclerview.item;

/**
 * 顶部ITEM
 */
public class HeadViewItem implements DisplayableItem {

    public HeadViewItem() {
    }
}
