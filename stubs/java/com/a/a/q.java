// Thin adapter: the obfuscated name of Picasso 2.5.2's MemoryPolicy (com.squareup.picasso.MemoryPolicy).
package com.a.a;

public enum q { NO_CACHE, NO_STORE }
