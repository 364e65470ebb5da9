/*
 * Collects the settings for one monitored metric through a fluent chain and hands control back to
 * the owning builder when monitoredBy is called. Each setter refuses a second call through
 * checkState, so every value is written at most once, and each setter that takes an object also
 * rejects null. The provider class and the summarizer class are checked against each other as soon
 * as both are present, whichever is set first. monitoredBy fills in the default provider class,
 * checks that the required values were given and returns the builder, after which the getters
 * expose the stored values.
 */
package com.syrobex.core.metrics.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.inject.Key;
import com.google.inject.internal.MoreTypes;

import java.lang.annotation.Annotation;

class MonitorMetricElementImpl implements MetricHelperBuilder.MonitorMetricElement {

    /**
     * The builder that monitoredBy and getBuilder return, so the caller's chain continues on it
     * after this element is finished.
     */
    final MetricHelperBuilderImpl mBuilder;

    private Class<? extends Annotation> mAnnotation;
    private Class<?> mSummaryProviderClass;
    private Key<? extends InstantMetricProvider<?>> mInstantMetricProviderKey;
    private Class<? extends MetricSummarizerUpdater<?>> mMetricsSummarizerClass;
    private Class<?> mMeasureClass;

    MonitorMetricElementImpl(final MetricHelperBuilderImpl builder) {
        this.mBuilder = builder;
    }

    /**
     * Zero means "not yet set". withUpdatePeriodSec accepts only positive values, so zero can
     * never be a real period, and monitoredBy treats it as missing.
     */
    private int mUpdatePeriodSec = 0;
    private Class<? extends Annotation> mMonitoringScheduler;

    /**
     * {@inheritDoc}
     */
    @Override
    public MonitorMetricElementImpl withAnnotation(final Class<? extends Annotation> annotation) {
        checkNotNull(annotation);
        checkState(mAnnotation == null, "Annotation value already set.");
        mAnnotation = annotation;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MonitorMetricElementImpl withProviderClass(final Class<?> summaryProviderClass) {
        checkNotNull(summaryProviderClass);
        checkState(mSummaryProviderClass == null, "Summary provider value already set.");
        mSummaryProviderClass = summaryProviderClass;
        // If withMetricInfo ran first, the match is checked here. Otherwise the summarizer class
        // is still null and the check happens later, inside withMetricInfo.
        checkSummaryProviderAndSummarizerClassMatch();
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> MonitorMetricElementImpl withMetricInfo(
            final Class<? extends MetricSummarizerUpdater<T>> metricsSummarizerClass,
            final Key<? extends InstantMetricProvider<T>> instantMetricProviderKey) {

        // The key is checked before anything is assigned, so a null or repeated key leaves the
        // element unchanged.
        checkNotNull(instantMetricProviderKey);
        checkState(mInstantMetricProviderKey == null, "InstantMetricProvider value already set");

        checkNotNull(metricsSummarizerClass);
        checkState(mMetricsSummarizerClass == null, "MetricsSummarizerClass was already set");
        mMetricsSummarizerClass = metricsSummarizerClass;
        checkSummaryProviderAndSummarizerClassMatch();

        mInstantMetricProviderKey = instantMetricProviderKey;
        // Resolves the T of MetricSummarizerUpdater<T> as seen from the summarizer class. For
        // example, a summarizer declared as implementing MetricSummarizerUpdater<Long> yields
        // Long.class. The cast requires T to resolve to a plain Class.
        mMeasureClass = (Class<?>) MoreTypes
                .resolveTypeVariable(metricsSummarizerClass, metricsSummarizerClass,
                        MetricSummarizerUpdater.class.getTypeParameters()[0]);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MonitorMetricElementImpl withUpdatePeriodSec(final int updatePeriodSec) {
        // Rejects zero and negative values. For example, -5 throws IllegalArgumentException with
        // "was -5" in the message.
        checkArgument(updatePeriodSec > 0,
                "MetricMeasurmentHelper was provided with an illegal value for the update period (should be >0, was "
                        + updatePeriodSec + ")");
        // Compared with 0 because 0 marks the field as unset. The check at 81 already excludes 0
        // as an input.
        checkState(mUpdatePeriodSec == 0, "updatePeriodSec was already set");
        mUpdatePeriodSec = updatePeriodSec;
        return this;
    }

    @Override
    public MetricHelperBuilderImpl monitoredBy(final Class<? extends Annotation> monitoringScheduler) {
        checkNotNull(monitoringScheduler);
        checkState(mMonitoringScheduler == null, "MonitoringScheduler was already set");
        mMonitoringScheduler = monitoringScheduler;

        // Without a withProviderClass call, the summary is provided under the summarizer's own
        // class. If the summarizer class is also null, this stays null and the check at 101 fails.
        if (mSummaryProviderClass == null) {
            mSummaryProviderClass = mMetricsSummarizerClass;
        }

        // These required checks run only here, so an incomplete element is detected when the chain
        // is finished, not at each step.
        checkState(mAnnotation != null, "withAnnotation() call is required");
        checkState(mInstantMetricProviderKey != null, "withInstantMetricProviderKey() call is required");
        checkState(mMetricsSummarizerClass != null, "withMetricSummarizerClass() call is required");
        checkState(mUpdatePeriodSec != 0, "withUpdatePeriodSec() call is required");

        return mBuilder;
    }

    /**
     * isAssignableFrom requires the provider class to be the summarizer class or one of its
     * supertypes. For example, an interface as the provider and a class implementing it as the
     * summarizer passes, while the reverse throws IllegalStateException. This does nothing while
     * either class is null.
     */
    private void checkSummaryProviderAndSummarizerClassMatch() {
        if (mMetricsSummarizerClass != null && mSummaryProviderClass != null) {
            checkState(mSummaryProviderClass.isAssignableFrom(mMetricsSummarizerClass),
                    "MetricMeasurmentHelper: Cannot provide class " + mSummaryProviderClass
                            + " from " + mMetricsSummarizerClass);
        }
    }

    public MetricHelperBuilderImpl getBuilder() {
        return mBuilder;
    }

    public Class<? extends Annotation> getAnnotation() {
        return mAnnotation;
    }

    public Class<?> getProviderClass() {
        return mSummaryProviderClass;
    }

    public Key<? extends InstantMetricProvider<?>> getInstantMetricProviderKey() {
        return mInstantMetricProviderKey;
    }

    public Class<? extends MetricSummarizerUpdater<?>> getMetricsSummarizerClass() {
        return mMetricsSummarizerClass;
    }

    public Class<?> getMeasureClass() {
        return mMeasureClass;
    }

    public int getUpdatePeriodSec() {
        return mUpdatePeriodSec;
    }

    public Class<? extends Annotation> getMonitoringScheduler() {
        return mMonitoringScheduler;
    }

}
