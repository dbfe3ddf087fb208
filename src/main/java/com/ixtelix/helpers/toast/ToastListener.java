/*
 * No-op base for MascotToast callbacks, so callers override only what they need.
 */
package com.ixtelix.helpers.toast;

public abstract class ToastListener {

    public void onToastClicked() {}
    
    public void onToastExpired() {}
}
