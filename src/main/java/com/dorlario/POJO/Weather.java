package com.dorlario.POJO;

/** One weather condition of the weather API's answer. */
public class Weather {

    private String main;
    private String description;
    private String icon;

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
