// Stand-in for the Facebook Audience Network SDK (Ad). Ads stand-ins answer "no ad" unless a test sets one.
package com.facebook.ads;

public interface Ad {

    void destroy();
}
