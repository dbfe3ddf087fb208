/*
 * Shows the weather most recently stored in WeatherManager.lastWeather: current conditions, up to
 * nine hourly items in a horizontal scroller, and a five-day min/max row with a graph. It also
 * fetches a native ad for the bottom container. onCreate makes the handler and starts the ad
 * request. onCreateView binds the views, and each onResume copies the weather and calls
 * updateWeather, which uses compassDirection and addHourlyItem. The adLoaded and startAppRequested
 * flags are shared by the Facebook callbacks and the 1200 ms timeout. StartApp offers are
 * requested on a load error, on an unexpected ad, or when nothing has loaded in time, and not
 * again once the request has been made.
 */
package com.ixtelix.ui.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads.NativeAdLoader;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.datamanager.ads2.StartAppAdItem;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.WeatherActivity;
import com.ixtelix.ui.widgets.WeatherManager;
import com.ixtelix.ui.widgets.weather.GraphView;
import com.ixtelix.ui.widgets.weather.WeatherTextView;
import com.ixtelix.ui.widgets.weather.model.WeatherData;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the Facebook ad listener for the first native ad and as the StartApp AdEventListener for
 * the fallback offers.
 */
public class WeatherFragment extends Fragment implements com.facebook.ads.AdListener, AdEventListener {

    /**
     * Copied from WeatherManager.lastWeather on each resume. updateWeather reads conditions,
     * temperatures, winds and clouds with one shared index, so those lists must line up entry for
     * entry.
     */
    private WeatherData weatherData;
    /**
     * Read from preferences at the start of each updateWeather, defaulting to R.string.c. A
     * case-insensitive match with R.string.f switches temperatures and wind to imperial. The value
     * is also shown after every number.
     */
    private String temperatureUnit;

    private TextView locationText;
    private TextView temperatureText;
    private TextView degreesText;
    private TextView descriptionText;
    private TextView windText;
    private TextView rainText;
    private TextView cloudsText;
    private ImageView weatherIcon;
    private ImageView clothingIcon;
    private ImageView rightArrow;

    private GraphView graphView;

    /**
     * Receives the inflated hourly items. graphItems must already hold five column children with a
     * day text, an icon and a max text at child 0, 1 and 2, and graphItemsMins five min texts.
     */
    private LinearLayout scrollItems;
    private LinearLayout graphItems;
    private LinearLayout graphItemsMins;
    /**
     * The parent passed to onCreateView. It serves only as the layout-params parent when hourly
     * items are inflated, with attachToRoot false.
     */
    private ViewGroup container;
    private LinearLayout addContainer;
    /**
     * Created in onCreate before loadNativeAd posts the timeout runnable to it. onDestroy clears
     * everything it holds.
     */
    private Handler handler;
    /**
     * Set only when the Facebook ad is rendered; the delayed check then skips the fallback.
     */
    private boolean adLoaded;
    private com.facebook.ads.NativeAd nativeAd;
    /**
     * Set just before the StartApp request is sent. Later Facebook results are destroyed and the
     * fallback is not requested twice.
     */
    private boolean startAppRequested;

    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // Runs once per fragment instance, not once per view, so recreating the view does not
        // request a new ad.
        loadNativeAd();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.weather_main_fragment, container, false);

        initViews(view);
        // A new view starts with no hourly items, so it gets its nine again.
        hourItemCount = 0;
        setupDotsButton(view);
        this.container = container;

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null token removes every pending post, including the 1200 ms ad check, so it cannot
        // run after destruction.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume so the screen shows the latest fetch. With no weather yet,
        // the views keep their layout defaults.
        weatherData = WeatherManager.lastWeather;
        if (weatherData != null) {
            updateWeather();
        }
    }


    /**
     * Writes nothing to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void initViews(View view) {
        locationText = (TextView) view.findViewById(R.id.locationTextView);
        weatherIcon = (ImageView) view.findViewById(R.id.weatherIcon);
        clothingIcon = (ImageView) view.findViewById(R.id.clothing);
        rightArrow = (ImageView) view.findViewById(R.id.rightArrow);
        temperatureText = (TextView) view.findViewById(R.id.temperatureTextView);
        degreesText = (TextView) view.findViewById(R.id.degresTextView);
        descriptionText = (TextView) view.findViewById(R.id.descriptionTextView);

        windText = (TextView) view.findViewById(R.id.windTextView);
        rainText = (TextView) view.findViewById(R.id.rainTextView);
        cloudsText = (TextView) view.findViewById(R.id.cloudsTextView);
        graphView = (GraphView) view.findViewById(R.id.graphView);
        scrollItems = (LinearLayout) view.findViewById(R.id.scrollItemsContainer);

        graphItems = (LinearLayout) view.findViewById(R.id.graph_items);
        graphItemsMins = (LinearLayout) view.findViewById(R.id.graph_items_mins);
        addContainer = (LinearLayout) view.findViewById(R.id.add_container);

        HorizontalScrollView horizontScroller = (HorizontalScrollView)view.findViewById(R.id.horizontScroller);
        horizontScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Uses the scroll position at the moment of the touch. For example, at 150 with
                // the arrow visible the arrow fades out, and at 40 with alpha 0 it fades in;
                // exactly 100 changes nothing. Returning false lets the scroller still handle the
                // event.
                int scrollX = view.getScrollX();
                if (scrollX > 100 && rightArrow.getAlpha() > 0) {
                    ViewAnimations.fadeOut(rightArrow, 0, 100);
                } else if (scrollX < 100 && rightArrow != null && rightArrow.getAlpha() == 0) {
                    ViewAnimations.fadeIn(rightArrow, 0, 100);
                }
                return false;
            }
        });
    }

    /**
     * The dots icon moves the host's pager to page 1 with a smooth scroll. The host must be a
     * WeatherActivity, and no listener is set while the fragment is detached.
     */
    private void setupDotsButton(View view) {
        if (getActivity() != null) {
            view.findViewById(R.id.dotsIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((WeatherActivity) getActivity()).viewPager.setCurrentItem(1, true);
                }
            });
        }
    }

    //********************************************** weather views update

    private void updateWeather() {
        temperatureUnit = PreferenceStore.getStringPreference(R.string.key_temp_unit, getString(R.string.c));

        // Rendering is skipped when city is null or conditions is empty; the body reads
        // city's name and country and index 0 of conditions, temperatures, winds and clouds.
        if (!(weatherData.city == null || weatherData.conditions.size() == 0)) {

            // Builds a two-line label such as "London,\nGB." from the city's name and country.
            String location = weatherData.city.getName().concat(",\n").concat(weatherData.city.getCountry()).concat(".");
            locationText.setText(location);

            weatherIcon.setImageResource(WeatherManager.iconForCode(weatherData.conditions.get(0).getCode()));
            clothingIcon.setImageResource(WeatherManager.clothingIconForCode(weatherData.conditions.get(0).getCode()));

            float tempVal = weatherData.temperatures.get(0).getTemp();
            if (temperatureUnit.equalsIgnoreCase(getString(R.string.f))) {
                // Converted as a float before rounding: 20 gives 68.
                tempVal = tempVal * 9f / 5f + 32f;
            }
            String temperature = String.valueOf(Math.round(tempVal));
            degreesText.setText(temperatureUnit);
            temperatureText.setText(temperature);



            String weatherDescription = weatherData.conditions.get(0).getDescription();
            // Upper-cases the first letter and lower-cases the rest, so "light RAIN" becomes
            // "Light rain". This needs a description of at least one character.
            weatherDescription = weatherDescription.substring(0, 1).toUpperCase(Locale.US) + weatherDescription.substring(1).toLowerCase(Locale.US);
            descriptionText.setText(weatherDescription);

            float windSpeed = weatherData.winds.get(0).getSpeed();
            // The Fahrenheit setting also selects miles per hour: 5 m/s × 2.237 = 11.185, which
            // rounds to "11 m/h". Otherwise the speed is rounded and shown in m/s.
            String wind = temperatureUnit.equalsIgnoreCase(getString(R.string.f)) ? String.format("%d", Math.round(windSpeed * 2.237f)).concat(" m/h") :
                    Integer.toString(Math.round(windSpeed)).concat(" m/s");
            String compass = compassDirection();
            String windDirection = wind.concat("\n").concat(compass);
            windText.setText(windDirection);
            String rain = Integer.toString(weatherData.conditions.get(0).getRain()).concat("%");
            rainText.setText(rain);
            String clouds = Integer.toString(weatherData.clouds.get(0).getCoverage()).concat("%");
            cloudsText.setText(clouds);


            // dateTime is split on a space into a date and a time. The date of the first entry
            // opens the first day group.
            String day = weatherData.conditions.get(0).getDateTime().split(" ")[0];
            float[] minTempsCurrent = new float[5];
            float[] maxTempsCurrent = new float[5];
            int[] timeItemsIcons = new int[5];
            int dayIndex = 0;

            if (day != null || !day.isEmpty()) {

                // The sentinels 2000 and -2000 make the first matching entry replace both. The
                // icon follows the entry with the highest max, and on a tie the earlier entry
                // keeps it.
                int icon = R.drawable.weather_clear_sky_day_s;
                float minTemp = 2000;
                float maxTemp = -2000;

                // Groups consecutive entries by date into at most five slots. Both branches offer
                // every entry to addHourlyItem, which caps the total at nine, so the hourly strip
                // shows the first nine entries in list order across date boundaries.
                for (int i = 0; i < weatherData.conditions.size(); i++) {

                    String[] time = weatherData.conditions.get(i).getDateTime().split(" ");
                    String timeDate = time[0];

                    if (timeDate.equalsIgnoreCase(day)) {
                        float min = weatherData.temperatures.get(i).getMin();
                        float max = weatherData.temperatures.get(i).getMax();
                        if (min < minTemp) {
                            minTemp = min;
                        }
                        if (max > maxTemp) {
                            maxTemp = max;
                            icon = WeatherManager.iconForCode(weatherData.conditions.get(i).getCode());
                        }
                        if (hourItemCount < maxHourItems) {
                            addHourlyItem(i, time, scrollItems);
                        }
                    } else {
                        // a new date starts: store the finished day's min, max and icon
                        addHourlyItem(i, time, scrollItems);
                        // For dates A, A, B: reaching B writes A's min, max and icon to slot 0,
                        // then B's own values start the next group.
                        minTempsCurrent[dayIndex] = minTemp;
                        maxTempsCurrent[dayIndex] = maxTemp;
                        timeItemsIcons[dayIndex] = icon;
                        day = timeDate;
                        minTemp = weatherData.temperatures.get(i).getMin();
                        maxTemp = weatherData.temperatures.get(i).getMax();
                        icon = WeatherManager.iconForCode(weatherData.conditions.get(i).getCode());
                        dayIndex++;
                    }
                }
                // store the last date group too
                if (dayIndex < 5) {
                    minTempsCurrent[dayIndex] = minTemp;
                    maxTempsCurrent[dayIndex] = maxTemp;
                    timeItemsIcons[dayIndex] = icon;
                    dayIndex++;
                }

            }

            // Today's DAY_OF_WEEK and the next four, taken from the device clock rather than the
            // forecast dates. Calendar wraps the week, so a Friday (6) gives 6, 7, 1, 2, 3.
            int[] week = new int[5];
            Calendar cal = Calendar.getInstance();
            int weekDay = cal.get(Calendar.DAY_OF_WEEK);

            week[0] = weekDay;

            for (int i = 1; i <= 4; i++) {
                cal.add(Calendar.DATE, 1);
                weekDay = cal.get(Calendar.DAY_OF_WEEK);
                week[i] = weekDay;
            }


            Logger.debug(Arrays.toString(maxTempsCurrent));

            if(dayIndex < 0) {
                dayIndex = 0;
            }

            // repeat the last stored day for the remaining slots
            if (dayIndex < 5) {
                // With three stored days, dayIndex is 3, and slots 3 and 4 copy slot 2.
                for (int i = dayIndex; i < 5; i++) {
                    minTempsCurrent[i] = minTempsCurrent[dayIndex - 1];
                    maxTempsCurrent[i] = maxTempsCurrent[dayIndex - 1];
                    timeItemsIcons[i] = timeItemsIcons[dayIndex - 1];
                }
            }

            // Fills the five columns in order, using the same index for week, icons, max and min
            // values.
            for(int i = 0; i < timeItemsIcons.length; i ++) {

                LinearLayout item = (LinearLayout) graphItems.getChildAt(i);

                WeatherTextView weatherDay = (WeatherTextView) item.getChildAt(0);
                // Uses the shortest localized day-name form for the column header.
                String d = DateUtils.getDayOfWeekString(week[i], DateUtils.LENGTH_SHORTEST);
                weatherDay.setText(d);
                ImageView weatherIcon = (ImageView) item.getChildAt(1);
                weatherIcon.setImageResource(timeItemsIcons[i]);

                // On the Celsius path the stored values are only rounded.
                int max = Math.round(maxTempsCurrent[i]);
                int min = Math.round(minTempsCurrent[i]);

                if(temperatureUnit.equalsIgnoreCase(getString(R.string.f))) {
                    // Converted as floats before rounding, like the current temperature: 21 gives 70.
                    min = Math.round(minTempsCurrent[i] * 9f / 5f + 32f);
                    max = Math.round(maxTempsCurrent[i] * 9f / 5f + 32f);
                }

                // The number is followed directly by the unit text, with no separator.
                String maxTemp = String.format("%d", max).concat(temperatureUnit);
                WeatherTextView weatherMax = (WeatherTextView) item.getChildAt(2);
                weatherMax.setText(maxTemp);

                String minTemp = String.format("%d", min).concat(temperatureUnit);
                WeatherTextView weatherMin = (WeatherTextView) graphItemsMins.getChildAt(i);
                weatherMin.setText(minTemp);
            }

            Logger.debug(Arrays.toString(maxTempsCurrent));

            // The graph always gets the unconverted arrays, whatever unit the labels show.
            graphView.setData(minTempsCurrent, maxTempsCurrent);
        }
    }

    /**
     * Maps the first wind's bearing onto sixteen 22.5° sectors centred on the compass points; for
     * example, 40° lies in 33.75–56.25 and gives "NE". N spans both sides of 0, so negative values
     * and values above 348.75 also give "N".
     */
    private String compassDirection() {

        String direction;
        float degrees = weatherData.winds.get(0).getDegrees();

        if (degrees > 348.75f || degrees < 11.25f) {
            direction = "N";
        } else if (degrees >= 11.25f && degrees < 33.75f) {
            direction = "NNE";
        } else if (degrees >= 33.75f && degrees < 56.25f) {
            direction = "NE";
        } else if (degrees >= 56.25f && degrees < 78.75f) {
            direction = "ENE";
        } else if (degrees >= 78.75f && degrees < 101.25f) {
            direction = "E";
        } else if (degrees >= 101.25f && degrees < 123.75f) {
            direction = "ESE";
        } else if (degrees >= 123.75f && degrees < 146.25f) {
            direction = "SE";
        } else if (degrees >= 146.25f && degrees < 168.75f) {
            direction = "SSE";
        } else if (degrees >= 168.75f && degrees < 191.25f) {
            direction = "S";
        } else if (degrees >= 191.25f && degrees < 213.75f) {
            direction = "SSW";
        } else if (degrees >= 213.75f && degrees < 236.25f) {
            direction = "SW";
        } else if (degrees >= 236.25f && degrees < 258.75f) {
            direction = "WSW";
        } else if (degrees >= 258.75f && degrees < 281.25f) {
            direction = "W";
        } else if (degrees >= 281.25f && degrees < 303.75f) {
            direction = "WNW";
        } else if (degrees >= 303.75f && degrees < 326.25f) {
            direction = "NW";
        } else if (degrees >= 326.25f && degrees < 348.75f) {
            direction = "NNW";
        } else {
            direction = "";
        }

        return direction;
    }

    /**
     * Counts the hourly items added to the current view and is shared by updateWeather and
     * addHourlyItem. It is reset only in onCreateView, so a later updateWeather on the same view
     * adds none.
     */
    private int hourItemCount = 0;
    private int maxHourItems = 9;

    /**
     * hour is the index into the parallel lists, and time is the split dateTime whose second part
     * starts with the hour. "15:00" gives "3 PM", "12:00" gives "12 PM" and "00:00" gives "0 AM".
     * The counter rises even when no activity is attached and no view gets added.
     */
    private void addHourlyItem(int hour, String[] time, LinearLayout rootview) {

        if (hourItemCount < maxHourItems) {
            hourItemCount++;

            String[] timeHour = time[1].split(":");
            int hours = Integer.valueOf(timeHour[0]);
            float tempVal = weatherData.temperatures.get(hour).getTemp();
            if (temperatureUnit.equalsIgnoreCase(getString(R.string.f))) {
                tempVal = tempVal * 9f / 5f + 32f;
            }
            String am = "AM";
            if (hours >= 12) {
                am = "PM";
                if (hours > 12) {
                    hours -= 12;
                }
            }

            String hourT = String.valueOf(hours).concat(" ").concat(am);
            String temperature = String.valueOf(Math.round(tempVal));

            if (getActivity() != null) {
                // The item is inflated against the saved container only for layout params, then
                // added to rootview.
                LinearLayout item = (LinearLayout) getActivity().getLayoutInflater()
                        .inflate(R.layout.weather_scroll_item, container, false);

                WeatherTextView hourText = (WeatherTextView) item.findViewById(R.id.hourTextView);
                hourText.setText(hourT);

                ImageView icon = (ImageView) item.findViewById(R.id.itemIcon);
                icon.setImageResource(WeatherManager.iconForCode(weatherData.conditions.get(hour).getCode()));

                WeatherTextView temp = (WeatherTextView) item.findViewById(R.id.item_temperatureTextView);
                temp.setText(temperature);

                WeatherTextView degr = (WeatherTextView) item.findViewById(R.id.item_degresTextView);
                degr.setText(temperatureUnit);

                rootview.addView(item);
            }
        }
    }

    /**
     * Requests the Facebook native ad with this fragment as listener. After 1200 ms, if no ad has
     * been rendered and StartApp was not yet requested, the StartApp offers are requested.
     */
    private void loadNativeAd() {

        nativeAd = new com.facebook.ads.NativeAd(getContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adLoaded) {
                    if(!startAppRequested) {
                        Logger.debug("switching to startApp after postDelaid");
                        showStartAppOffers();
                    }
                }
            }
        }, 1200);
    }

    private void showStartAppOffers() {
        // The flag is set only when the request really goes out, so a call while detached leaves
        // the flag false and the error path or load path can still request it later.
        if(isAdded()) {
            startAppRequested = true;
            AdManager.requestAd(getContext(), this, AdManager.AdPlacement.WEATHER_ACTIVITY);
        }
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
        // The failed ad is destroyed, and the fallback is requested unless it already has been.
        ad.destroy();
        if(!startAppRequested) {
            Logger.debug("switching to startApp after Error");
            showStartAppOffers();
        }
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        Logger.debug("onAdLoaded 1");
        // Once StartApp has been requested, a late Facebook ad is discarded so the two never both
        // fill the container.
        if(startAppRequested) {
            ad.destroy();
        } else if (nativeAd == null || nativeAd != ad) {
            Logger.debug("switching to startApp after null");
            ad.destroy();
            showStartAppOffers();
        } else {
            // Set before rendering so the pending delayed check sees the ad as loaded.
            adLoaded = true;
            Logger.debug("onAdLoaded 2");
            NativeAdViewAttributes config = new NativeAdViewAttributes()
                    .setBackgroundColor(Color.parseColor("#40FFFFFF"))
                    .setTitleTextColor(Color.WHITE).setDescriptionTextColor(Color.WHITE).setButtonTextColor(Color.parseColor("#39b54a"))
                    .setButtonColor(0).setButtonBorderColor(0);
            // Renders the template with height 100. The lookup returns addContainer itself,
            // because it carries the searched id.
            View view = NativeAdView.render(getContext(), nativeAd, NativeAdView.Type.HEIGHT_100, config);
            LinearLayout container = (LinearLayout) addContainer.findViewById(R.id.add_container);
            container.addView(view);
        }
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
    }


    /**
     * Drops every view reference plus nativeAd and weatherData, so the destroyed hierarchy is not
     * held. weatherData is filled again on the next resume, and a late ad callback now takes the
     * discard branch of onAdLoaded.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (nativeAd != null) {
            nativeAd = null;
        }

        if (weatherData != null) {
            weatherData = null;
        }

        if (locationText != null) {
            locationText = null;
        }

        if (temperatureText != null) {
            temperatureText = null;
        }

        if (degreesText != null) {
            degreesText = null;
        }

        if (descriptionText != null) {
            descriptionText = null;
        }

        if (windText != null) {
            windText = null;
        }

        if (rainText != null) {
            rainText = null;
        }

        if (cloudsText != null) {
            cloudsText = null;
        }

        if (weatherIcon != null) {
            weatherIcon = null;
        }

        if (clothingIcon != null) {
            clothingIcon = null;
        }

        if (rightArrow != null) {
            rightArrow = null;
        }

        if (graphView != null) {
            graphView = null;
        }

        if (scrollItems != null) {
            scrollItems = null;
        }

        if (graphItems != null) {
            graphItems = null;
        }

        if (graphItemsMins != null) {
            graphItemsMins = null;
        }

        if (container != null) {
            container = null;
        }

        if (addContainer != null) {
            addContainer = null;
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        if(isAdded()) {
            // The stored referrer is used if present, otherwise the one from AppsFlyer. It feeds
            // into the label that selects which StartApp ads belong to this placement.
            String referrer = PreferenceStore.getStringPreference(R.string.key_referrer, null);
            if (referrer == null) {
                referrer = com.appsflyer.AppsFlyerProperties.getInstance().getReferrer(getContext().getApplicationContext());
            }
            String adLabel = NativeAdLoader.placementLabel(AdManager.AdPlacement.WEATHER_ACTIVITY, referrer);
            try {
                StartAppNativeAd startAppNativeAd = (StartAppNativeAd) ad;
                List<NativeAdDetails> nativeAds = startAppNativeAd.getNativeAds(adLabel);
                // For each returned ad, an impression is sent, an offer layout is inflated into
                // addContainer, and its image is loaded through Picasso. The view is tagged with
                // its AdItem for offerClickListener.
                for (NativeAdDetails nativeAdDetails : nativeAds) {
                    AdManager.AdCategory category = NativeAdLoader.toCategory(nativeAdDetails.getCategory());
                    final StartAppAdItem item = new StartAppAdItem(nativeAdDetails, category);
                    nativeAdDetails.sendImpression(getContext());
                    ViewGroup adItemContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                            R.layout.weather_activity_start_app_offer, addContainer, true);
                    ImageView offerIcon = (ImageView) adItemContainer.findViewById(R.id.icon);
                    Picasso.with(getContext()).load(Uri.parse(item.getImageUrl())).fit().into(offerIcon);
                    TextView offerLabel = (TextView) adItemContainer.findViewById(R.id.label);
                    offerLabel.setText(item.getTitle());
                    adItemContainer.setOnClickListener(offerClickListener);
                    adItemContainer.setTag(R.string.tag_offer, item);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {

    }

    /**
     * Reads the AdItem stored under R.string.tag_offer in onReceiveAd and hands it to
     * AdItem.handleClick with the same placement used for the request.
     */
    private View.OnClickListener offerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AdItem item = (AdItem) v.getTag(R.string.tag_offer);
            AdItem.handleClick(v.getContext(), item, AdManager.AdPlacement.WEATHER_ACTIVITY);
        }
    };
}
