package com.ixtelix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.PreferenceStore;

/**
 * Stores the pid parameter of the referrer. For example, "a=1&pid=abc&c=2" stores "abc". A
 * referrer ending in "&pid=" splits to one element, so nothing is stored.
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrerString = intent.getStringExtra("referrer");
        if (referrerString != null) {
            String campaignId = "&pid=";
            if (referrerString.contains(campaignId)) {
                String[] campaign = referrerString.split(campaignId);
                if (campaign.length > 1) {
                    PreferenceStore.setPreference(R.string.key_referrer, campaign[1].split("&")[0]);
                }

            }
        }
    }
}
