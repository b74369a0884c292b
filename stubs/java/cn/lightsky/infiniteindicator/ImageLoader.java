// Stands in for the InfiniteIndicator banner library's image loader interface.
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void load(Context context, ImageView targetView, Object res);
}
