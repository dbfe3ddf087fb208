/*
 * Grid cell that shows the current weather icon and temperature, taken from WeatherManager each
 * time the cell is bound.
 */
package com.ixtelix.ui.holders;

import android.view.View;

import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.widgets.WeatherManager;
import com.ixtelix.ui.widgets.weather.CustomWeatherView;

public class WeatherViewHolder extends BaseViewHolder {

    private CustomWeatherView weatherIcon;

    public WeatherViewHolder(View itemView, final int viewType, ItemActionListener listener, int sectionNum) {
        super(itemView, viewType, listener, sectionNum);
        this.weatherIcon = (CustomWeatherView) itemView.findViewById(R.id.item_weather_icon);
        clickable = true;
    }

    @Override
    public void bindSection(AppCell cell, AppItem item) {
        super.bindSection(cell, item);
        // Uses whatever WeatherManager holds at this moment; later changes there appear only after
        // the cell is bound again.
        this.weatherIcon.setWeather(WeatherManager.weatherIcon, WeatherManager.temperatureText, 1500);
    }

}
