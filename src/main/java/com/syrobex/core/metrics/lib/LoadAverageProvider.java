package com.syrobex.core.metrics.lib;

/**
 * Provides Load Average information, which estimates system load over the last k minutes.
 *
 * A system load average of 3.25 means that there was enough work to keep an
 * equivalent of 3.25 processors busy over the period of the measurement.
 */
public interface LoadAverageProvider extends MetricProvider {


    /**
     * Returns an estimate of the system load averaged over the last minute.
     * The returned value can be interpreted as the capacity this system is operating at (1.0 is full capacity).
     * Note that this interpretation is not valid if the system has multiple processing units.
     */
    float get1MinuteAverage();

    /**
     * Returns an estimate of the system load averaged over the last five minutes.
     * The returned value can be interpreted as the capacity this system is operating at (1.0 is full capacity).
     * Note that this interpretation is not valid if the system has multiple processing units.
     */
    float get5MinutesAverage();

    /**
     * Returns an estimate of the system load averaged over the last fifteen minutes.
     * The returned value can be interpreted as the capacity this system is operating at (1.0 is full capacity).
     * Note that this interpretation is not valid if the system has multiple processing units.
     */
    float get15MinutesAverage();

}
