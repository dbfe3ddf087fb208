// Thin adapter: the obfuscated name (com.google.a.g) of Gson's GsonBuilder; hands on to the real Gson.
package com.google.a;

import com.google.gson.GsonBuilder;

public class g {

    private final GsonBuilder builder = new GsonBuilder();

    /** create() */
    public f a() {
        return new f(builder.create());
    }
}
