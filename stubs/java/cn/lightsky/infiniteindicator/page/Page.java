// Stands in for the InfiniteIndicator banner library's Page: a label, an image and a click listener.
package cn.lightsky.infiniteindicator.page;

public class Page {

    public final String data;
    public final Object res;
    public final OnPageClickListener onPageClickListener;

    public Page(String data, String url, OnPageClickListener listener) {
        this.data = data;
        this.res = url;
        this.onPageClickListener = listener;
    }
}
