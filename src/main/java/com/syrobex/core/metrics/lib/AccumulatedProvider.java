/*
 * Metric provider that reports an accumulated BigInteger total, its time span in seconds, and a
 * rate with its speed unit.
 */
package com.syrobex.core.metrics.lib;

import com.syrobex.common.utilities.lib.SpeedUnit;

import java.math.BigInteger;

public interface AccumulatedProvider extends MetricProvider {

    public BigInteger getTotal();

    public long getTotalTimeInSec();

    public float getRate();

    public SpeedUnit getRateUnit();
}
