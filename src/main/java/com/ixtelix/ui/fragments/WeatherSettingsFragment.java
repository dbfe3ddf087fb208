/*
 * Settings screen for weather: it reads the temperature unit and update interval from
 * PreferenceStore, shows them, and writes a new value each time their rows are tapped. A city
 * field starts a background search as the user types, and the JSON results refill its dropdown.
 * Choosing or submitting a city saves it and triggers a weather refresh. The current-position
 * button clears the saved city and asks the host to relocate. One shared click listener dispatches
 * by view id, and the host activity must be a WeatherActivity, since its adapter and
 * permissionRequester are reached by cast.
 */
package com.ixtelix.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.events.TempUnitChangedEvent;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.WeatherActivity;
import com.ixtelix.ui.customviews.CustomAutoCompleteTextView;
import com.ixtelix.ui.widgets.WeatherManager;
import com.ixtelix.ui.widgets.weather.WeatherApiClient;
import com.ixtelix.ui.widgets.weather.model.CityItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSettingsFragment extends Fragment
{


	/**
	 * Parallel arrays: the label at index i names the interval in minutes at the same index, so
	 * both must keep the same length and order.
	 */
	private static String[] intervalLabels =
	{"1h", "3h", "6h", "1d"};
	private static int[] intervalMinutes =
	{60, 180, 360, 1440};
	// temp unit in Fahrenheits or Celsius
	private String tempUnit;
	private TextView measureUnitTextView;
	// minutes interval for updating weather data
	private int updateInterval;
	private TextView intervalTextView;
	private CustomAutoCompleteTextView autoCompleteView;
	private ArrayAdapter<String> cityAdapter;
	/**
	 * Dispatches on view id; autoComplete and currentLocationLayout are registered too but have no
	 * case, so they reach default.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			switch (view.getId())
			{
				case R.id.updateIntervalLayout:
					String label = intervalTextView.getText()
							.toString();
					// Cycles to the next interval: "3h" at index 1 shows "6h" and stores 360.
					for (int i = 0;
						 i < intervalLabels.length;
						 i++)
					{
						if (label.equals(intervalLabels[i]))
						{
							int index = i;
							// Wraps the last entry: "1d" at index 3 becomes -1, so "1h" and 60 are
							// used next.
							if (index == intervalLabels.length - 1)
							{
								index = -1;
							}
							intervalTextView.setText(intervalLabels[index + 1]);
							PreferenceStore.setPreferenceByKey(getString(R.string.key_update_interval), intervalMinutes[index + 1]);
							break;
						}
					}
					break;
				case R.id.tempUnitLayout:
					// The displayed text is the source of truth; anything other than the C string
					// switches to C.
					tempUnit = measureUnitTextView.getText()
							.toString();
					if (tempUnit.equals(getString(R.string.c)))
					{
						tempUnit = getString(R.string.f);
					}
					else
					{
						tempUnit = getString(R.string.c);
					}
					measureUnitTextView.setText(tempUnit);
					PreferenceStore.setPreference(R.string.key_temp_unit, tempUnit);
					if (getActivity() != null)
					{
						((WeatherActivity) getActivity()).adapter.notifyDataSetChanged();
					}
					EventBus.getDefault()
							.post(new TempUnitChangedEvent());
					break;
				case R.id.refreshLayout:
					if (getActivity() != null)
					{
						((WeatherActivity) getActivity()).permissionRequester.refreshLocation();
					}
					break;
				case R.id.smallSearch:
					Logger.debug("Search button click");
					// Saves only while the field has focus; otherwise the tap does nothing.
					if (autoCompleteView.isFocused())
					{
						saveSelectedCity();
					}
					break;
				case R.id.currentPosition:
					Logger.debug("currentPosition button click");
					useCurrentPosition();
					break;
				default:
					break;
			}
		}
	};

	public static WeatherSettingsFragment newInstance()
	{
		return new WeatherSettingsFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.weather_settings_fragment, container, false);
		// Must run before bindViews, which displays tempUnit and updateInterval.
		loadSettings();
		bindViews(v);
		return v;
	}

	/**
	 * Saves no state; the settings are read again from PreferenceStore in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
	}

	private void loadSettings()
	{
		tempUnit = PreferenceStore.getStringPreference(R.string.key_temp_unit, getString(R.string.c));
		// Defaults are the C string and 60 minutes, which matches the "1h" label.
		updateInterval = PreferenceStore.getIntPreference(R.string.key_update_interval, 60);
	}

	private void bindViews(View v)
	{
		measureUnitTextView = (TextView) v.findViewById(R.id.measureUnitTextView);
		measureUnitTextView.setText(tempUnit);
		intervalTextView = (TextView) v.findViewById(R.id.interval);
		// If the stored interval matches no entry, the label keeps its layout text, and a later
		// tap on the interval row finds no matching label and changes nothing.
		for (int i = 0;
			 i < intervalMinutes.length;
			 i++)
		{
			if (intervalMinutes[i] == updateInterval)
			{
				intervalTextView.setText(intervalLabels[i]);
				break;
			}
		}
		setupAutoComplete(v);
		v.findViewById(R.id.tempUnitLayout)
				.setOnClickListener(clickListener);
		v.findViewById(R.id.currentLocationLayout)
				.setOnClickListener(clickListener);
		v.findViewById(R.id.autoComplete)
				.setOnClickListener(clickListener);
		v.findViewById(R.id.smallSearch)
				.setOnClickListener(clickListener);
		v.findViewById(R.id.refreshLayout)
				.setOnClickListener(clickListener);
		v.findViewById(R.id.updateIntervalLayout)
				.setOnClickListener(clickListener);
		v.findViewById(R.id.currentPosition)
				.setOnClickListener(clickListener);
	}

	private void setupAutoComplete(View v)
	{
		autoCompleteView = (CustomAutoCompleteTextView) v.findViewById(R.id.autoComplete);
		// A mutable ArrayList is needed because showResults calls clear and addAll; a fixed-size
		// Arrays.asList list would throw on those calls.
		cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("'")));
		autoCompleteView.setAdapter(cityAdapter);
		// Read once and captured by the focus listener, so a city saved later in this view does
		// not change the hint until the view is rebuilt.
		final String savedCity = PreferenceStore.getStringPreference(R.string.key_saved_city, null);
		if (savedCity != null)
		{
			autoCompleteView.setText("");
			autoCompleteView.setHint(savedCity);
		}
		autoCompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// On focus the text is emptied, and the saved city, or "London UK" when none is
				// saved, is shown as a hint before the keyboard is requested.
				if (hasFocus)
				{
					autoCompleteView.setText("");
					autoCompleteView.setHint((savedCity == null) ? "London UK" : savedCity);
					showKeyboard(autoCompleteView);
				}
			}
		});
		autoCompleteView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A search starts only when there are more than one character; each further change
				// starts a new CitySearchTask with the field's full text.
				if (s.length() > 1 && autoCompleteView != null)
				{
					String textToSearch = autoCompleteView.getEditableText()
							.toString();
					new CitySearchTask(textToSearch).execute();
				}
			}
		});
		autoCompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				Logger.debug("onEditorAction");
				boolean handled = false;
				// Only the search action is consumed; returning false leaves other actions to
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					saveSelectedCity();
					handled = true;
				}
				return handled;
			}
		});
		autoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id)
			{
				Logger.debug("onItemClick");
				saveSelectedCity();
			}
		});
	}

	private void saveSelectedCity()
	{
		// Saves whatever text the field holds, typed or picked from the dropdown (for example
		// "Paris, FR"); empty text saves nothing and changes nothing.
		String cityString = null;
		if (autoCompleteView != null)
		{
			cityString = autoCompleteView.getText()
					.toString();
		}
		if (cityString != null && cityString.length() > 0)
		{
			PreferenceStore.setPreference(R.string.key_saved_city, cityString);
			LauncherUtils.hideKeyboard(getActivity());
			// A new WeatherManager is created on each save.
			WeatherManager weatherManager = new WeatherManager();
			weatherManager.refresh(true);
			if (getActivity() != null)
			{
				((WeatherActivity) getActivity()).adapter.notifyDataSetChanged();
			}
		}
	}

	private void useCurrentPosition()
	{
		// Clears the saved city first; with no activity attached, only the preference removal and
		// the keyboard hiding take effect.
		PreferenceStore.removePreference(R.string.key_saved_city);
		LauncherUtils.hideKeyboard(getActivity());
		if (getActivity() != null)
		{
			((WeatherActivity) getActivity()).permissionRequester.refreshLocation();
			((WeatherActivity) getActivity()).adapter.notifyDataSetChanged();
		}
	}


	private void showKeyboard(View v)
	{
		if (getActivity() != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onDestroyView()
	{
		// Nulling these makes a CitySearchTask that finishes after the view is gone find
		// cityAdapter null and log, instead of filling a detached list.
		super.onDestroyView();
		if (measureUnitTextView != null)
		{
			measureUnitTextView = null;
		}
		if (intervalTextView != null)
		{
			intervalTextView = null;
		}
		if (autoCompleteView != null)
		{
			autoCompleteView = null;
		}
		if (cityAdapter != null)
		{
			cityAdapter = null;
		}
	}

	/**
	 * Inner, non-static class, so it reads the fragment's cityAdapter only when results arrive.
	 */
	public class CitySearchTask extends AsyncTask<Void, Void, String>
	{
		String searchText;

		public CitySearchTask(String text)
		{
			// Only spaces are encoded: "New York" becomes "New%20York", and other characters pass
			// through unchanged.
			searchText = text.replace(" ", "%20");
			Logger.debug("JSONSearchTask, textToSearch=" + searchText);
		}

		@Override
		protected String doInBackground(Void... params)
		{
			Logger.debug("doInBackground, textToSearch=" + searchText);
			String data = new WeatherApiClient().searchCities(searchText);
			Logger.debug("data=" + data);
			return data;
		}

		@Override
		protected void onPostExecute(String citiesJson)
		{
			showResults(citiesJson);
		}

		protected void showResults(String citiesJson)
		{
			// Runs on the main thread through onPostExecute; a null result, such as a failed
			// request, only logs.
			super.onPostExecute(citiesJson);

			if (citiesJson == null)
			{
				Logger.debug("citiesJson is null");
			}
			else
			{
				ArrayList<CityItem> cities = new ArrayList<>();
				ArrayList<String> citiesFullName = new ArrayList<>();
				try
				{
					// Expects an object whose "list" array holds entries with "name", "id" and
					// "sys.country".
					JSONObject citiesObject = new JSONObject(citiesJson);
					JSONArray citiesArray = citiesObject.getJSONArray("list");
					for (int i = 0;
						 i < citiesArray.length();
						 i++)
					{
						JSONObject cityObject = citiesArray.getJSONObject(i);
						String name = cityObject.getString("name");
						String id = cityObject.getString("id");
						String country = cityObject.getJSONObject("sys")
								.getString("country");
						CityItem city = new CityItem(id, name, country);
						citiesFullName.add(name.concat(", ")
								.concat(country));
						cities.add(city);
					}
				}
				catch (JSONException e)
				{
					// On a parse error, the cities read before the failure are kept and still
					// shown.
					e.printStackTrace();
				}
				if (cityAdapter != null)
				{
					cityAdapter.clear();
					// The dropdown is replaced in full with "name, country" strings; cities and
					// citiesFullName grow together, so their sizes match.
					cityAdapter.addAll(citiesFullName.toArray(new String[cities.size()]));
					cityAdapter.notifyDataSetChanged();
					for (int i = 0;
						 i < cities.size();
						 i++)
					{
						Log.d("cities", cities.get(i)
								.getId() + "," + cities.get(
								i)
								.getName());
					}
				}
				else
				{
					Logger.error("mAutoCompleteAdapter == null");
				}
			}
		}
	}
}
