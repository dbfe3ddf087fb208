// Thin adapter: the obfuscated name (com.google.a.f) of Gson's Gson; hands on to the real Gson.
package com.google.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class f {

    private final Gson gson;

    public f() {
        this(new Gson());
    }

    f(Gson gson) {
        this.gson = gson;
    }

    /** toJson(Object) */
    public String a(Object src) {
        return gson.toJson(src);
    }

    /** fromJson(String, Type) */
    public <T> T a(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            throw new t(e);
        }
    }
}
