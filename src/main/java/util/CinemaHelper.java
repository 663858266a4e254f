package util;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;

import java.util.List;

import app.ui.CommonUtil;
import app.ui.JsonUtils;

/**
 * Answers from the saved city list (AppSettings.getCityEntitys, the cities with their cinemas).
 */
public class CinemaHelper {

    /** The saved city of that name, or null. */
    public City findCity(String cityName) {
        // Read and parsed from prefs again on every call; nothing is cached.
        String json = AppContext.getInstance().prefs.getCityEntitys();
        // With no saved list or no name, returns null without parsing.
        if(CommonUtil.isEmpty(json) || cityName == null) {
            return null;
        }
        List<City> cities = JsonUtils.fromJson(json, new TypeToken<List<City>>() {
        }.getType());
        // A null parse result counts as no cities.
        if(cities != null) {
            for (City city : cities) {
                // Exact, case-sensitive match; the first city with that name wins.
                if(cityName.equals(city.name)) {
                    return city;
                }
            }
        }
        return null;
    }

    /** True when the saved city of that name has at least one cinema. */
    public boolean hasCinema(String cityName) {
        City city = findCity(cityName);
        return city != null && city.cinemas != null && !city.cinemas.isEmpty();
    }
}
