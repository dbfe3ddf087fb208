/*
 * Search screen whose dropdown suggests app names from the saved home pages, plus contact names,
 * each mapped to the intent a tap starts. The native ads requested in onCreate arrive in
 * onReceiveAd and are added as label-and-icon views under the search box. Each ad sends its
 * impression when its view is built and routes taps through AdItem.handleClick. The contacts
 * permission flow returns through onActivityResult with REQUEST_CONTACTS. That closes the search
 * view's spotlight hint, then either rebuilds the adapter so contacts appear or records the
 * refusal.
 */
package com.ixtelix.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.PermissionHelper;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads.NativeAdLoader;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.datamanager.ads2.StartAppAdItem;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.customviews.CustomSearchView;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search screen opened by the one-finger pull-down on the home screen: a CustomSearchView whose
 * suggestions are the home apps (and the contacts once READ_CONTACTS is granted), a submitted
 * query opens the web search, and below it the native ads AdManager requests for this screen.
 */
public class SearchActivity extends AppCompatActivity implements AdEventListener {
    /**
     * Request code matched in onActivityResult; whatever starts the permission flow must use the
     * same value.
     */
    public static final int REQUEST_CONTACTS = 3;

    private CustomSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Activity", "SearchActivity");
        setContentView(R.layout.activity_search);
        searchView = findViewById(R.id.searchview);
        searchView.setAdapter(new SuggestionAdapter(this));
        searchView.setIconified(false);
        // This activity is the listener, so onReceiveAd or onFailedToReceiveAd gets the result.
        AdManager.requestAd(this, this, AdManager.AdPlacement.SEARCH_ACTIVITY);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // The AppsFlyer referrer is used only when none was stored. The result selects which
        // placement label the ads are read under.
        String referrer = PreferenceStore.getStringPreference(R.string.key_referrer, null);
        if (referrer == null) {
            referrer = com.appsflyer.AppsFlyerProperties.getInstance().getReferrer(getApplicationContext());
        }
        LinearLayout offers = findViewById(R.id.search_offers);
        // Only the ads of the placement label matching this screen are read, and each becomes one
        // offer view.
        List<NativeAdDetails> nativeAds = ((StartAppNativeAd) ad).getNativeAds(
                NativeAdLoader.placementLabel(AdManager.AdPlacement.SEARCH_ACTIVITY, referrer));
        for (NativeAdDetails details : nativeAds) {
            final StartAppAdItem item = new StartAppAdItem(details, NativeAdLoader.toCategory(details.getCategory()));
            // An impression is sent for every ad as its view is built.
            details.sendImpression(this);
            View cell = getLayoutInflater().inflate(R.layout.search_offer_item, offers, false);
            ((TextView) cell.findViewById(R.id.item_app_label)).setText(item.getTitle());
            Picasso.with(this).load(item.getImageUrl()).into((ImageView) cell.findViewById(R.id.item_app_icon));
            // item is final so the listener can hold it, and each view opens its own ad.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdItem.handleClick(v.getContext(), item, AdManager.AdPlacement.SEARCH_ACTIVITY);
                }
            });
            offers.addView(cell);
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        Logger.debug("no search ads");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTACTS) {
            // The hint is closed on any result, so it does not stay over the search box after the
            // permission screen.
            if (searchView.spotlight != null) {
                searchView.spotlight.dismiss();
                searchView.spotlight = null;
            }
            if (resultCode == RESULT_OK) {
                // Contacts are read only in the constructor, so a new adapter is what makes them
                // appear after the grant.
                searchView.setAdapter(new SuggestionAdapter(this));
            } else {
                // a refusal is not asked again from the hint
                PreferenceStore.setPreference(R.string.key_permmision_contacts, false);
            }
        }
    }

    /**
     * Names of the home apps and, with the permission, of the contacts. A tap opens the app or
     * the contact.
     */
    static class SuggestionAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
        /**
         * Maps each shown name to its intent. The first entry under a name wins, so when an app
         * and a contact share a name, the app is kept.
         */
        private final HashMap<String, Intent> intents = new HashMap<>();

        SuggestionAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            ArrayList<ArrayList<AppCell>> pages = ((MyApplication) context.getApplicationContext()).getPages();
            // hidden apps are listed unless the visible-in-search preference is off, as in the drawer
            boolean showHiddenApps = PreferenceStore.getBooleanPreference(R.string.key_visible_in_search, true);
            if (pages != null) {
                for (ArrayList<AppCell> page : pages) {
                    for (AppCell cell : page) {
                        for (AppItem item : cell.items) {
                            // Items without a launch intent are dropped. This removes built-in
                            // entries, whose packageName is a label, as well as ads and
                            // uninstalled apps.
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.packageName);
                            // With the preference off, a hidden app (isHole) is skipped. With it
                            // on, the default, a hidden app is listed like any other.
                            if (intent != null && (showHiddenApps || !item.isHole)) {
                                add(item.label, intent);
                            }
                        }
                    }
                }
            }
            if (PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS)) {
                Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column 0 is _ID and column 1 is DISPLAY_NAME, in projection order. The
                        // contact URI is CONTENT_URI with the id appended.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, cursor.getString(0));
                        add(cursor.getString(1), new Intent(Intent.ACTION_VIEW, uri));
                    }
                    cursor.close();
                }
            }
        }

        private void add(String name, Intent intent) {
            // Null names, such as a contact without a display name, and repeated names are
            // skipped, which keeps the list and the map in step.
            if (name != null && !intents.containsKey(name)) {
                add(name);
                intents.put(name, intent);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked string is the key into intents. The new-task flag lets the adapter's
            // context start it even when that context is not an activity.
            Intent intent = intents.get(parent.getItemAtPosition(position));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
