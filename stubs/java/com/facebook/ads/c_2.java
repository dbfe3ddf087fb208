// Stand-in for the Facebook Audience Network SDK: AdError under its obfuscated name.
package com.facebook.ads;

public class c_2 extends AdError {

    c_2(String message) {
        super(message);
    }

    /** getErrorMessage() */
    public String b() {
        return getErrorMessage();
    }
}
