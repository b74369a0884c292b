// Stands in for the InfiniteIndicator banner library's Page: an image and a click listener.
package cn.lightsky.infiniteindicator.page;

public class Page {

    public final Object res;
    public final OnPageClickListener onPageClickListener;

    public Page(String data, String url, OnPageClickListener listener) {
        this.res = url;
        this.onPageClickListener = listener;
    }
}
