// Thin adapter: the obfuscated name (com.google.a.c.a_2) of Gson's TypeToken; subclassed anonymously
// to capture a generic type, as with com.google.gson.reflect.TypeToken.
package com.google.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {

    private final Type type;

    protected a_2() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** getType() */
    public Type b() {
        return type;
    }
}
