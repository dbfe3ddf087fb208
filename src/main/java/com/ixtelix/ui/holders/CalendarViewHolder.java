/*
 * Draws the calendar widget cell from the current date at each bind. It shows the day of the month
 * and, depending on a stored preference, either the month or the weekday. The text is colored from
 * the theme over a themed calendar icon.
 */
package com.ixtelix.ui.holders;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.utils.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarViewHolder extends BaseViewHolder {
	private TextView monthView;
	private TextView dayView;
	private ImageView calendarIcon;

	public CalendarViewHolder(View itemView, int viewType, ItemActionListener listener, int sectionNum) {
		super(itemView, viewType, listener, sectionNum);
		// enable click
		clickable = true;

		monthView = (TextView) itemView.findViewById(R.id.item_app_month);
		dayView = (TextView) itemView.findViewById(R.id.item_app_day);
		calendarIcon = (ImageView) itemView.findViewById(R.id.sqare);
	}

	@Override
	public void bindSection(AppCell itemGroup, AppItem item) {
		super.bindSection(itemGroup, item);
		// The item's label becomes the cell caption; the date itself is read fresh from the device
		// clock on every bind.
		updateCalendar(item.label);
	}

	private void updateCalendar(String monthDay) {
		if (dayView != null && monthView != null) {

			if (label != null) {
				label.setText(monthDay);
				label.setTextColor(ThemeManager.iconLabelColor);
			}
			
			final Calendar calendar = Calendar.getInstance();
			// "dd" always gives two digits, so the fifth day of a month shows as 05.
			SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd", Locale.getDefault());
			dayView.setText(simpleDateformat.format(calendar.getTime()));

			SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
			SimpleDateFormat dayDateFormat = new SimpleDateFormat("E", Locale.getDefault());

			// With key_calendar set, the upper text shows the weekday abbreviation from "E";
			// otherwise it shows the month abbreviation from "MMM". Both use the device locale.
			if (PreferenceStore.getBooleanPreference(R.string.key_calendar, false))
				monthView.setText(dayDateFormat.format(calendar.getTime()));
			else
				monthView.setText(monthDateFormat.format(calendar.getTime()));

			// fetch Theme colors
			int monthColor = ThemeManager.getThemeColor("calendarWidgetTextColor", Color.WHITE, itemView.getContext());
			// The day color falls back to the month color, which falls back to white, so a theme
			// that sets only the first key colors both texts.
			int dayColor = ThemeManager.getThemeColor("calendarWidgetTextColor2", monthColor, itemView.getContext());
			monthView.setTextColor(monthColor);
			dayView.setTextColor(dayColor);

			String uri = ThemeManager.getIconUri(R.drawable.ic_cal, itemView.getContext());
			Picasso.with(itemView.getContext())
				.load(Uri.parse(uri))
				.into(calendarIcon);
		}
	}
}
