package com.dorlario.POJO;

import java.util.List;

/** The weather API's answer for one city, as Gson fills it. */
public class Model {

    private String name;
    private Main main;
    private List<Weather> weather;

    public String getName() {
        return name;
    }

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }
}
