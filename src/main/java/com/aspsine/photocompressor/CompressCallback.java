/*
 * Callback for photo compression: resulting paths, failure, or progress against a maximum.
 */
package com.aspsine.photocompressor;

import java.util.List;

public interface CompressCallback {
    void onComplete(List<String> paths);

    void onFailure(Exception e);

    void onProgress(int progress, int max);
}
