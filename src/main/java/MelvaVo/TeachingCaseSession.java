/*
 * Holds the state of a teaching-case viewing session: the current case, a patient resolved from
 * the case's first series UID, series handles mapped to their UIDs, and reconstructed series
 * stored as loaders under caller-given names. loadTeachingCase resets everything before storing
 * the new case. The session is idle only when there is no case and no registered series.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TeachingCaseSession extends AbstractViewerSession {
    private Map seriesLoaders;
    private Map seriesNames;
    private SeriesSetPatient patient;
    private TeachingCase teachingCase;

    public TeachingCaseSession(final CaseEditorWindow caseEditorWindow) {
        super(caseEditorWindow);
        // Registers the session's window with the context's window manager before the state is
        // initialized.
        topic.getContext().getWindowManager().addWindow(topic);
        this.reset(true);
    }

    /**
     * Replaces both maps with new ones and clears the patient; the teaching case is cleared only
     * when b is true.
     */
    public void reset(final boolean b) {
        this.patient = null;
        this.seriesLoaders = new HashMap();
        this.seriesNames = new HashMap();
        if (b) {
            this.teachingCase = null;
        }
    }

    public KeyImageSeries getLoader(final String s) {
        return (KeyImageSeries) this.seriesLoaders.get(s);
    }

    public SeriesSetPatient getPatient() {
        return this.patient;
    }

    @Override
    public void initHandlers() {
        super.keyBindingRegistry = new KeyboardShortcutHandler(super.topic);
    }

    public TeachingCase getTeachingCase() {
        return this.teachingCase;
    }

    public boolean isIdle() {
        return this.teachingCase == null && this.seriesNames.isEmpty();
    }

    public void loadTeachingCase(final TeachingCase teachingCase) {
        this.reset(true);
        this.teachingCase = teachingCase;
        this.patient = this.resolvePatient();
    }

    /**
     * Only the first series UID is used. The result is null when the list is null or empty or when
     * the series set has no header for that UID.
     */
    private SeriesSetPatient resolvePatient() {
        SeriesSetPatient patient = null;
        final List seriesUids = this.teachingCase.getSeriesUids();
        if (seriesUids != null && !seriesUids.isEmpty()) {
            final String s = (String)seriesUids.iterator().next();
            final SeriesSet d = super.topic.getContext().getSeriesSet();
            final SeriesHeader seriesHeader = d.getSeriesHeader(s);
            if (seriesHeader != null) {
                patient = d.getPatient(seriesHeader.getPatientId());
            }
        }
        return patient;
    }

    public void registerLoader(final ImageSeries imageSeries, final String s) {
        // Every series is recorded by its handle; unregisterLoader later removes it with a fresh
        // handle, so this relies on equal handles for the same series.
        this.seriesNames.put(imageSeries.createSeriesHandle(), imageSeries.createSeriesHandle().getSeriesUid());
        // Only reconstructed series become loaders under the given name.
        if (imageSeries.isReconstructed()) {
            this.seriesLoaders.put(s, imageSeries);
        }
    }

    /**
     * Removes every handle entry whose UID matches; the iterator's remove avoids
     * ConcurrentModificationException. Loaders are left unchanged.
     */
    public void removeSeries(final SessionSeries series) {
        final Iterator<String> iterator = (Iterator<String>)this.seriesNames.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(series.getSeriesUid())) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes every loader name mapped to this exact instance, compared by identity, then removes
     * its handle entry.
     */
    public void unregisterLoader(final KeyImageSeries keyImageSeries) {
        final Iterator iterator = this.seriesLoaders.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == keyImageSeries) {
                iterator.remove();
            }
        }
        this.seriesNames.remove(keyImageSeries.createSeriesHandle());
    }

    public void setPatientIfNull(final SeriesSetPatient patient) {
        if (this.patient == null) {
            this.patient = patient;
        }
    }

    public boolean hasLoader(final String s) {
        return this.seriesLoaders.containsKey(s);
    }

    public boolean containsSeries(final String s) {
        // Scans every value, so lookup time grows with the number of registered series.
        return this.seriesNames.containsValue(s);
    }

    public boolean hasAnySeries() {
        return !this.seriesNames.isEmpty();
    }
}
