/*
 * Clicks one Play Store offer five times through AdItem.handleClick. It checks that each click
 * opens a market link, that each click logs its placement name, and that the loyal-user event is
 * logged once, from the fourth click on. A StartAppAdItem click is then counted by its
 * NativeAdDetails and starts no activity. All counts read the shared AppsFlyerLib.events list.
 */
package com.ixtelix.helpers.datamanager.ads2;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager.AdCategory;
import com.ixtelix.helpers.datamanager.AdManager.AdPlacement;
import com.startapp.android.publish.nativead.NativeAdDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdItemTest {

    /** Every click is recorded under its placement; the 4th click ever also marks a loyal user, once; StartApp ads take their own click. */
    @Test
    public void clicksAreRecordedLoyalUserOnFourthStartAppByItsSdk() {
        Application app = RuntimeEnvironment.getApplication();
        AdItem offer = new AdItem("com.example.maps", "https://play.google.com/store/apps/details?id=com.example.maps",
                "Trail Maps", AdCategory.TRAVEL, null, 4.3f);
        // The loyal-user event name comes from string resources, as it does in the app.
        String loyal = app.getString(R.string.is_loyal_user_ad_click);
        for (int i = 1; i <= 5; i++) {
            AdItem.handleClick(app, offer, AdPlacement.SONAR);
            assertEquals("market://details?id=com.example.maps", shadowOf(app).getNextStartedActivity().getDataString());
            // The count is 0 for clicks 1 to 3, then 1 for clicks 4 and 5, so the event is not
            // logged again.
            assertEquals(i < 4 ? 0 : 1, Collections.frequency(AppsFlyerLib.events, loyal));
        }
        // Each of the five clicks logs the placement name "SONAR".
        assertEquals(5, Collections.frequency(AppsFlyerLib.events, "SONAR"));

        NativeAdDetails details = new NativeAdDetails("Ad", "http://127.0.0.1:8089/images/app-notes.png", "com.ad", null, 4f);
        AdItem.handleClick(app, new StartAppAdItem(details, AdCategory.GENERAL), AdPlacement.FOLDER);
        // The StartApp details record the click themselves, and no activity is started for it.
        assertEquals(1, details.clicks);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The StartApp click still logs its placement "FOLDER" once.
        assertEquals(1, Collections.frequency(AppsFlyerLib.events, "FOLDER"));
    }
}
