// Thin adapter: Picasso 2.5.2's RequestCreator under the obfuscated API the app calls (the class name
// never appears in the app; "y" is chosen here). Every call is handed on to the real RequestCreator.
// Transformations are the real com.squareup.picasso.Transformation, so one transformation class
// serves both the obfuscated and the plain Picasso calls.
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.Set;

public class y {

    // Picasso holds targets weakly; the wrappers are kept here until their load ends.
    private static final Set<Target> PENDING = new HashSet<>();

    private final RequestCreator request;

    y(RequestCreator request) {
        this.request = request;
    }

    /** fit() */
    public y a() {
        request.fit();
        return this;
    }

    /** centerCrop() */
    public y c() {
        request.centerCrop();
        return this;
    }

    /** resize(int, int) */
    public y a(int targetWidth, int targetHeight) {
        request.resize(targetWidth, targetHeight);
        return this;
    }

    /** placeholder(int) */
    public y a(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    /** error(int) */
    public y b(int errorResId) {
        request.error(errorResId);
        return this;
    }

    /** priority(Picasso.Priority) */
    public y a(u.e priority) {
        request.priority(Picasso.Priority.valueOf(priority.name()));
        return this;
    }

    /** memoryPolicy(MemoryPolicy) */
    public y a(q policy) {
        request.memoryPolicy(MemoryPolicy.valueOf(policy.name()));
        return this;
    }

    /** transform(Transformation) */
    public y a(Transformation transformation) {
        request.transform(transformation);
        return this;
    }

    /** fetch() */
    public void d() {
        request.fetch();
    }

    /** into(ImageView) */
    public void a(ImageView target) {
        request.into(target);
    }

    /** into(ImageView, Callback) */
    public void a(ImageView target, final e callback) {
        request.into(target, callback == null ? null : new Callback() {
            @Override
            public void onSuccess() {
                callback.a();
            }

            @Override
            public void onError() {
                callback.b();
            }
        });
    }

    /** into(Target) */
    public void a(final ad target) {
        Target wrapper = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PENDING.remove(this);
                target.a(bitmap, u.d.valueOf(from.name()));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                PENDING.remove(this);
                target.a(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                target.b(placeHolderDrawable);
            }
        };
        PENDING.add(wrapper);
        request.into(wrapper);
    }
}
