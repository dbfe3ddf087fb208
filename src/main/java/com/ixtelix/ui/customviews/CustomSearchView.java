/*
 * Search field that sends a submitted query to a web search page in the browser, lets callers
 * attach an ArrayAdapter that also handles item clicks, and ignores cursor suggestion adapters.
 * When the field gains focus without contacts permission and the related preference is on, it
 * hides the keyboard and shows a mascot toast that leads to the permission request. A back key
 * release then closes that toast before the input method sees the key, and detaching hides the
 * keyboard.
 */
package com.ixtelix.ui.customviews;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.ixtelix.R;
import com.ixtelix.helpers.PermissionHelper;
import com.ixtelix.helpers.toast.MascotToast;
import com.ixtelix.helpers.toast.ToastListener;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.PermissionsActivity;
import com.ixtelix.ui.activities.SearchActivity;


public class CustomSearchView extends SearchView implements View.OnFocusChangeListener {

    /**
     * The SearchView's own text field, looked up by id in initViews.
     */
    public SearchAutoComplete searchAutoComplete;
    /**
     * The contacts hint toast while it exists; cleared when back dismisses it.
     */
    public MascotToast spotlight;

    public CustomSearchView(Context context) {
        super(context);
        initViews();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Wires submit to launchWebSearch and returns true, so SearchView does no further submit
     * handling; text changes return false and are left to the default.
     */
    private void initViews() {
        searchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                launchWebSearch(query);
                return true;
            }
        });

        setOnQueryTextFocusChangeListener(this);
    }

    /**
     * Any cursor adapter passed in is dropped, so suggestions come only from setAdapter.
     */
    @Override
    public void setSuggestionsAdapter(CursorAdapter adapter) {
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        showContactsHint(v, hasFocus);
    }

    private void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        searchAutoComplete.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The adapter must also implement AdapterView.OnItemClickListener; otherwise the cast throws
     * ClassCastException.
     */
    public void setAdapter(ArrayAdapter<?> arrayAdapter) {
        searchAutoComplete.setAdapter(arrayAdapter);
        searchAutoComplete.setOnItemClickListener((AdapterView.OnItemClickListener) arrayAdapter);
    }

    public void setText(String query) {
        searchAutoComplete.setText(query);
    }

    /**
     * The query is escaped with Uri.encode, so "cat food" is sent as cat%20food, and the
     * ACTION_VIEW intent goes to whichever app handles the address.
     */
    private void launchWebSearch(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.searchmobileonline.com/?pubid=YOUR_PUB_ID&q=" + Uri.encode(query)));
        getContext().startActivity(intent);
    }

    /**
     * Needs the view's context to be an Activity holding a FrameLayout with id mascot_root. The
     * keyboard is hidden 100 ms later, and tapping the toast launches PermissionsActivity for
     * READ_CONTACTS with SearchActivity's contacts request code.
     */
    private void showContactsHint(final View toolTipRelativeView, boolean hasFocus) {
        if (hasFocus && !hasContactsPermission() && PreferenceStore.getBooleanPreference(R.string.key_permmision_contacts, true)) {
            toolTipRelativeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) toolTipRelativeView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(toolTipRelativeView.getWindowToken(), 0);
                }
            }, 100);

            FrameLayout root = (FrameLayout) ((Activity)toolTipRelativeView.getContext()).findViewById(R.id.mascot_root);
            spotlight = new MascotToast(root)
                    .setMessage("Click me if you want to include Contacts in search")
                    .setBackgroundAlpha(0.85f)
                    .setListener(new ToastListener() {
                        @Override
                        public void onToastClicked() {
                            String[] permissions = {Manifest.permission.READ_CONTACTS};
                            PermissionsActivity.launch((Activity) getContext(), SearchActivity.REQUEST_CONTACTS, permissions);
                        }
                    });

            spotlight.show();
        }
    }

    private boolean hasContactsPermission() {
        return PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Runs before the input method, so the first back release closes the hint and is consumed;
     * later back keys take the normal path.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP &&
                spotlight != null && spotlight.isShowing()) {
            spotlight.dismiss();
            spotlight = null;
            return true;
        }

        return super.dispatchKeyEventPreIme(event);
    }
}
