/*
 * Shows a news feed for one topic in a RecyclerView with pull-to-refresh, mixing native and banner
 * ads in through NewsAdapter. onCreate resolves the topic and requests ads; onCreateView binds
 * views, builds the list and calls refreshContent, which either shows an offline state or calls
 * loadFeed. loadFeed answers from a static cache shared by all instances when the entry is fresh,
 * and otherwise starts RssFeedParser, which reports back through onFeedLoaded or onError.
 * onFeedLoaded sorts, shows and caches the items and records the update time, which goes to the
 * host or to a label depending on AppGridLayout.infiniteScroll.
 */
package com.ixtelix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.app.ServerConfig;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.rss.FeedCallback;
import com.ixtelix.helpers.rss.FeedItem;
import com.ixtelix.helpers.rss.FeedResult;
import com.ixtelix.helpers.rss.RssFeedParser;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.adapters.NewsAdapter;
import com.ixtelix.ui.transform.SimpleDividerItemDecoration;
import com.facebook.ads.NativeAdsManager;
import com.startapp.android.publish.nativead.NativeAdDetails;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FeedCallback {

    /**
     * A topic's index in this array is the spinner position that setupSpinner selects for it.
     */
    public static final String[] TOPIC_CODES = new String[]{"h", "w", "b", "n", "t", "el", "p", "e", "s", "m"};

    /**
     * Static, so entries outlive the fragment and are shared by every instance; keyed by the
     * joined feed URLs, so each topic and language pair has its own entry.
     */
    private static HashMap<String, FeedResult> feedCache = new HashMap<>();

    /**
     * Also static, so a recreated fragment can show the last update text in onResume before any
     * new load.
     */
    private static String lastUpdateText;

    private LinearLayout noInternetLayout;
    private ImageView noInternetButton;
    private SwipeRefreshLayout swipeRefresh;

    private NewsAdapter newsAdapter;
    private ProgressBar progressBar;
    private NewsListener listener;

    private NativeAdsManager adsManager;
    private ArrayList<NativeAdDetails> nativeAds;

    private String topic;
    private int topicIndex;
    private String feedKey;

    public static NewsFragment newInstance(String topic) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString("topic", topic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = getArguments().getString("topic", "h");
        // A missing argument gives topic "h" and index 0; an unknown code matches nothing and
        // leaves topicIndex at 0, while "t" sets it to 4.
        for (int i = 0; i < TOPIC_CODES.length; i++) {
            if (TOPIC_CODES[i].equals(topic)) {
                topicIndex = i;
            }
        }

        loadAds();
    }

    /**
     * Requests 10 native ads and fetches 10 banner ads, both handed to the adapter on each setData
     * call; pull-to-refresh calls this again and replaces the previous manager and list.
     */
    private void loadAds() {
        adsManager = new NativeAdsManager(getContext(), "YOUR_FB_PLACEMENT_ID", 10);
        adsManager.loadAds();
        nativeAds = AdManager.getBannerAds(getContext(), 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Infinite-scroll mode uses the plain layout; the other layout adds the topic spinner and
        // the navigation bar padding.
        int layoutId = AppGridLayout.infiniteScroll ? R.layout.fragment_news : R.layout.fragment_news_drawer;
        View rootView = inflater.inflate(layoutId, container, false);

        // Order matters: bindViews sets progressBar, which setupNewsList hands to NewsAdapter, and
        // refreshContent needs the newsAdapter and swipeRefresh that setupNewsList creates.
        bindViews(rootView);
        if (!AppGridLayout.infiniteScroll) {
            setupSpinner(rootView);
            applyNavBarPadding(rootView);
        }
        setupNewsList(rootView);

        refreshContent();

        return rootView;
    }

    /**
     * Reserves room for the on-screen navigation bar with bottom padding on the refresh layout and
     * a visible background strip of the same height; the cast requires that strip's parent to be a
     * FrameLayout.
     */
    private void applyNavBarPadding(View rootView) {
        if (AppGridLayout.hasNavigationBarFlag()) {
            Logger.debug("softKeyExist");
            View refreshLayout = rootView.findViewById(R.id.news_swipe_refresh_layout);
            refreshLayout.setPadding(0, 0, 0, AppGridLayout.getNavigationBarHeight());
            View navigationBarBg = rootView.findViewById(R.id.fake_nav_bar_bg);
            navigationBarBg.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) navigationBarBg.getLayoutParams();
            lp.height = AppGridLayout.getNavigationBarHeight();
            navigationBarBg.setLayoutParams(lp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false only re-shows the stored text, which may come from an earlier instance.
        updateLastUpdateText(false);
    }

    private void setupSpinner(View rootView) {
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_nav);

        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(getContext(), R.array.news_cat, R.layout.spinner_news_title);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_news);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(topicIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // setSelection also fires this callback with topicIndex; the check ignores that,
                // so only an actual change of topic reaches the host.
                if (topicIndex != position) {
                    listener.onSectionChanged(position);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing.
            }
        });

        for (int i = 0; i < TOPIC_CODES.length; i++) {
            if (TOPIC_CODES[i].equals(topic)) {
                spinner.setSelection(i);
            }
        }
    }

    public void bindViews(View rootView) {
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.no_internet_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.empty);
        noInternetButton = (ImageView) rootView.findViewById(R.id.no_internet_btn);

    }

    /**
     * With no network, an adapter with no items yet shows the offline layout, while one already
     * showing items keeps them, stops the refresh spinner and shows a toast. The offline button
     * retries only once the network is back.
     */
    public void refreshContent() {
        if (!LauncherUtils.isNetworkConnected(getActivity())) {
            if (newsAdapter.items == null) {
                noInternetLayout.setVisibility(View.VISIBLE);
            } else {
                swipeRefresh.setRefreshing(false);
                LauncherUtils.showToast(getActivity().getApplicationContext(), R.string.no_internet);
            }
            progressBar.setVisibility(View.GONE);
            // refresh button click
            noInternetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LauncherUtils.isNetworkConnected(getActivity())) {
                        LauncherUtils.showToast(getActivity().getApplicationContext(), R.string.no_internet);
                    } else {
                        noInternetLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadFeed();
                    }
                }
            });
        } else {
            loadFeed();
        }
    }

    private void loadFeed() {
        String lang = Locale.getDefault().getLanguage();
        // A single URL asking for RSS output for this topic in the device language, 30 items.
        String[] urls = new String[]{ServerConfig.newsFeed + "?output=rss&topic=" + topic + "&hl=" + lang + "&num=30"};

        feedKey = joinUrls(urls);
        // A cached feed is reused for 20 minutes.
        if (feedCache.containsKey(feedKey)) {
            FeedResult feedResult = feedCache.get(feedKey);
            long timePassed = System.currentTimeMillis() - feedResult.getTimestamp();
            // 20 * 60 * 1000 is 1,200,000 ms: an entry stored 15 minutes ago is shown as is, while
            // one stored 25 minutes ago is removed and fetched again.
            if (timePassed < 20 * 60 * 1000) {
                newsAdapter.setData(feedResult.getItems(), true, adsManager, nativeAds);
                swipeRefresh.setRefreshing(false);
                return;
            } else {
                feedCache.remove(feedKey);
            }
        }
        // The result arrives through onFeedLoaded or onError on this fragment.
        new RssFeedParser().setUrls(urls).start(this);
    }

    /**
     * Concatenates with no separator; with the single URL used here, the key is that URL.
     */
    private String joinUrls(String[] urls) {
        StringBuilder sb = new StringBuilder();
        for (String url : urls) sb.append(url);
        return sb.toString();
    }

    private void setupNewsList(View rootView) {
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        rv.addItemDecoration(new SimpleDividerItemDecoration(getContext().getApplicationContext()));
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // listener is set in onAttach, which runs before onCreateView, so the adapter receives the
        // host.
        newsAdapter = new NewsAdapter(progressBar, listener);
        rv.setAdapter(newsAdapter);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.news_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorGrayText, R.color.colorPrimaryDark);

    }

    @Override
    public void onRefresh() {
        // Drops the cached entry first so that loadFeed fetches instead of reusing it, then
        // requests fresh ads.
        feedCache.remove(feedKey);
        refreshContent();
        loadAds();
    }

    @Override
    public void onFeedLoaded(List<FeedItem> feedItems) {
        noInternetLayout.setVisibility(View.GONE);
        // Sorts newest first in place; the same sorted list is cached below.
        Collections.sort(feedItems, FeedItem.BY_DATE_DESC);
        newsAdapter.setData(feedItems, false, adsManager, nativeAds);
        swipeRefresh.setRefreshing(false);

        // This timestamp starts the 20-minute window that loadFeed checks.
        feedCache.put(feedKey, new FeedResult(feedItems, System.currentTimeMillis()));
        updateLastUpdateText(true);
    }

    /**
     * With newUpdate, builds the text from the updated string plus the current date and time. In
     * infinite-scroll mode with a host attached, the text goes to the host; otherwise it goes to
     * the tvLastUpdate view when the layout has one. Does nothing when the fragment is not added.
     */
    private void updateLastUpdateText(boolean newUpdate) {
        if (isAdded()) {
            if (newUpdate) {
                lastUpdateText = getString(R.string.updated) + DateFormat.getDateTimeInstance().format(new Date());
            }
            if (AppGridLayout.infiniteScroll && listener != null) {
                listener.updateLastUpdateLabel(lastUpdateText);
            } else {
                TextView lastUpdate = (TextView) getView().findViewById(R.id.tvLastUpdate);
                if (lastUpdate != null) lastUpdate.setText(lastUpdateText);
            }
        }
    }

    @Override
    public void onError(String error) {
        // The feed could not be read: stop both spinners and tell the user.
        Logger.error(error);
        // The parser may report after the fragment has left its activity; the check keeps the view
        // and activity calls from running then.
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            LauncherUtils.showToast(getActivity().getApplicationContext(), R.string.news_load_failed);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NewsListener) {
            this.listener = (NewsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NewsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Implemented by the host activity; this fragment calls onSectionChanged and
     * updateLastUpdateLabel and passes the listener on to NewsAdapter.
     */
    public interface NewsListener {
        void onArticleSelected(FeedItem feedItem);

        void onSectionChanged(int sectionNumber);

        void onTitleChanged(String title);

        void updateLastUpdateLabel(String text);
    }

}
