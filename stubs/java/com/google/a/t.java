// Thin adapter: the obfuscated name (com.google.a.t) of Gson's JsonSyntaxException.
package com.google.a;

public class t extends RuntimeException {

    public t(Throwable cause) {
        super(cause);
    }
}
