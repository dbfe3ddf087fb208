// Thin adapter: the obfuscated name (com.a.a.u) under which the app calls Picasso 2.5.2's Picasso.
// Every call is handed on to the real, served Picasso.
package com.a.a;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.io.File;

public class u {

    /** Picasso.Priority */
    public enum e { LOW, NORMAL, HIGH }

    /** Picasso.LoadedFrom */
    public enum d { MEMORY, DISK, NETWORK }

    private final Picasso picasso;

    private u(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Picasso.with(Context) */
    public static u a(Context context) {
        return new u(Picasso.with(context));
    }

    /** load(String) */
    public y a(String path) {
        return new y(picasso.load(path));
    }

    /** load(Uri) */
    public y a(Uri uri) {
        return new y(picasso.load(uri));
    }

    /** load(int resourceId) */
    public y a(int resourceId) {
        return new y(picasso.load(resourceId));
    }

    /** load(File) */
    public y a(File file) {
        return new y(picasso.load(file));
    }

    /** invalidate(String) */
    public void b(String path) {
        picasso.invalidate(path);
    }

    /** invalidate(Uri) */
    public void b(Uri uri) {
        picasso.invalidate(uri);
    }
}
