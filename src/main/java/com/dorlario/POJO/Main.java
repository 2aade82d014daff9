package com.dorlario.POJO;

/** The readings of the weather API's answer. */
public class Main {

    private Double temp;
    private Integer humidity;
    private Integer pressure;

    public Double getTemp() {
        return temp;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public Integer getPressure() {
        return pressure;
    }
}
