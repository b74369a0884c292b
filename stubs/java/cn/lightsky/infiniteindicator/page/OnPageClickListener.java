// Stands in for the InfiniteIndicator banner library's page click listener.
package cn.lightsky.infiniteindicator.page;

public interface OnPageClickListener {

    void onPageClick(int position, Page page);
}
