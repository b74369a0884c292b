/*
 * State of a load-more row: a label plus a flag for hiding its progress indicator, which
 * hideProgress switches into the finished state.
 */
package com.ixtanix.library.ui.dmrecyclerview.item;

public class LoadMoreItem implements DisplayableItem {

    private String name;
    private Boolean isHideProgress;

    public LoadMoreItem(String name, Boolean isHideProgress) {
        this.name = name;
        this.isHideProgress = isHideProgress;
    }

    public Boolean getIsHideProgress() {
        return isHideProgress;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the flag and swaps the label for a fixed all-loaded text; no method switches it back.
     */
    public void hideProgress() {
        isHideProgress = true;
        name = "已加载全部";
    }
}
