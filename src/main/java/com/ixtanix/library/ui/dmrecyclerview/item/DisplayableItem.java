/*
 * Marker type with no members, implemented by the head, footer and load-more list items.
 */
package com.ixtanix.library.ui.dmrecyclerview.item;

public interface DisplayableItem {
}
