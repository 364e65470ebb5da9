/*
 * Read access to numeric values keyed by a percentile-pair string, with a separate check for
 * whether a key exists.
 */
package com.syrobex.lib.imaging;

public interface PercentileValueAccessor {

    public boolean hasPercentile(String percentilePair);

    public double getPercentileValue(String percentilePair);
    
}
