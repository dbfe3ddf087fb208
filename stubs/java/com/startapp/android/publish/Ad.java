// Stand-in for the StartApp SDK (Ad): the base of the ad objects handed to AdEventListener.
package com.startapp.android.publish;

public abstract class Ad {
}
