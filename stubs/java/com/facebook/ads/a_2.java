// Stand-in for the Facebook Audience Network SDK: Ad under its obfuscated name.
package com.facebook.ads;

public interface a_2 {

    /** destroy() */
    void a();
}
