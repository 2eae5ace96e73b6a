/*
 * Read-only source of current conditions. Most readings come as strings, the temperatures as
 * doubles and the pressure state as an int. Two flags tell whether the temperature and the wind
 * values are metric.
 */
package com.aws.android.lib.data.conditions;

/**
 * Supplies the fields of Conditions.
 */
public interface ConditionsParser {

    String getDewPoint();

    String getAvgWindDirection();

    String getAvgWindSpeed();

    String getHumidity();

    String getMonthlyRain();

    String getPresure();

    String getRainfall();

    String getRainfallRate();

    String getWindChillOrHeatIndex();

    String getGustWindDirection();

    String getGustWindSpeed();

    double getHiTemp();

    double getLoTemp();

    double getTemperature();

    int getPresureState();

    boolean isTemperatureDataInMetric();

    boolean isWindDataInMetric();
}
