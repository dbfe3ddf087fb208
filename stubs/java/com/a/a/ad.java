// Thin adapter: the obfuscated name of Picasso 2.5.2's Target (com.squareup.picasso.Target).
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ad {

    /** onBitmapLoaded(Bitmap, Picasso.LoadedFrom) */
    void a(Bitmap bitmap, u.d from);

    /** onBitmapFailed(Drawable) */
    void a(Drawable errorDrawable);

    /** onPrepareLoad(Drawable) */
    void b(Drawable placeHolderDrawable);
}
