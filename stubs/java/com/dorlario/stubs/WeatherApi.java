/*
 * Stand-in for the weather API's current weather (api.openweathermap.org/data/2.5/weather), which
 * cannot be reached here. It answers q=<city>[,<country>] from a small table of readings of Thai
 * cities, the city matched ignoring case, in the API's JSON: temperatures in kelvin, or in °C with
 * units=metric. An unknown city gives 404 and {"cod":"404","message":"city not found"}. Its icons
 * are files under stubs/data/openweathermap.org/img/w/, served by FeedServer.
 */
package com.dorlario.stubs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherApi {

    /** A reading: city, temperature in kelvin, humidity %, pressure hPa, condition, description, icon. */
    static final Object[][] READINGS = {
        {"Bangkok", 305.15, 62, 1009, "Clouds", "scattered clouds", "03d"},
        {"Chiang Mai", 299.35, 71, 1012, "Rain", "light rain", "10d"},
        {"Khon Kaen", 301.85, 55, 1011, "Clear", "clear sky", "01d"},
        {"Phuket", 302.65, 80, 1008, "Thunderstorm", "thunderstorm with rain", "11d"},
    };

    static final class Answer {
        final int status;
        final String json;

        Answer(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    static Answer weather(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] place = params.getOrDefault("q", "").split(",");
        boolean thai = place.length < 2 || place[1].trim().equalsIgnoreCase("th");
        for (Object[] r : READINGS) {
            if (thai && ((String) r[0]).equalsIgnoreCase(place[0].trim())) {
                double kelvin = (Double) r[1];
                double temp = "metric".equals(params.get("units")) ? kelvin - 273.15 : kelvin;
                return new Answer(200, String.format(Locale.ROOT,
                        "{\"weather\":[{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                                + "\"main\":{\"temp\":%.2f,\"humidity\":%d,\"pressure\":%d},\"name\":\"%s\",\"cod\":200}",
                        r[4], r[5], r[6], temp, r[2], r[3], r[0]));
            }
        }
        return new Answer(404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
    }
}
