/*
 * Footer list item that holds no data; its type alone marks the footer row.
 */
package com.ixtanix.library.ui.dmrecyclerview.item;

/**
 * 尾部ITEM
 */
public class FooterViewItem implements DisplayableItem {

    public FooterViewItem() {

    }
}
