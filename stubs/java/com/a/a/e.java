// Thin adapter: the obfuscated name of Picasso 2.5.2's Callback (com.squareup.picasso.Callback).
package com.a.a;

public interface e {

    /** onSuccess() */
    void a();

    /** onError() */
    void b();
}
