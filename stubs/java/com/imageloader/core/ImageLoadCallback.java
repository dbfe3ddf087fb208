// Replacement for the image loader the app calls as com.imageloader.core (no served library of that
// name): the result callback of ImageLoader.into.
package com.imageloader.core;

public interface ImageLoadCallback {

    void onSuccess();

    void onError();
}
