package com.ixtelix.helpers.flash;

public interface FlashListener {

    void onFlashStateChanged(boolean isOn);

    void onFlashError(String error);
}
