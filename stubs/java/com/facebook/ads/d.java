// Stand-in for the Facebook Audience Network SDK: AdListener under its obfuscated name.
package com.facebook.ads;

public interface d {

    /** onError(Ad, AdError) */
    void a(a_2 ad, c_2 error);

    /** onAdLoaded(Ad) */
    void a(a_2 ad);

    /** onAdClicked(Ad) */
    void b(a_2 ad);
}
