/*
 * Downloads one feed URL on a background thread, parses it as XML with jsoup and keeps its item
 * elements in a field. The string result carries the outcome to the UI thread, where notifyResult
 * hands the stored elements, or an error naming the URL, to the ItemsCallback. Arguments passed to
 * execute are ignored; the constructor's URL is used.
 */
package com.ixtelix.helpers.rss;

import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class FeedFetchTask extends AsyncTask<String, Object, String> {

    private ItemsCallback callback;
    private String url;
    private Elements items;

    public FeedFetchTask(String url, ItemsCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchItems(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    protected String fetchItems(String... strings) {
        String result;
        try {
            // ignoreContentType accepts non-HTML responses, and the XML parser keeps link elements
            // holding their text.
            Document document = Jsoup.connect(url).ignoreContentType(true).parser(Parser.xmlParser()).get();
            items = document.select("item");
            result = "success";
        } catch (IOException e) {
            e.printStackTrace();
            result = "failure";
        }
        return result;
    }


    protected void notifyResult(String s) {
        super.onPostExecute(s);
        if (s.equals("success")) {
            callback.onItems(items);
        } else if (s.equals("failure")) {
            callback.onError("Failed to parse the url\n" + url);
        }
    }


}
