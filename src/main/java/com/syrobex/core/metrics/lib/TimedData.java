package com.syrobex.core.metrics.lib;

import java.math.BigInteger;
import java.time.Duration;

/**
 * An accumulated value together with the time elapsed while accumulating it.
 */
public interface TimedData {
    /**
     * Time spent while accumulating the value.
     */
    Duration getElapsedTime();
    BigInteger getAccumulatedValue();
}
