/*
 * Wraps a list of selected series or studies, sorted on construction, and answers status questions
 * about it. The level is decided once from the first element: a SeriesEntry means series level,
 * while anything else or an empty list means study level, and the methods then cast items to
 * match. getAllSeries flattens study selections into one cached list of their series. Status is
 * read from the "Status" attribute as a ConnectionStatus, with OFFLINE and UNAVAILABLE treated as
 * needing action and ONLINE as ready.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SeriesOrStudySelection
{
    /**
     * Sorted copy of the selection as a fixed-size Arrays.asList list; null only when the
     * constructor was given null.
     */
    public List items;
    /**
     * Built lazily by getAllSeries and never rebuilt, so later edits to items are not reflected.
     */
    public List flattenedItems;
    public boolean seriesLevel;
    
    /**
     * seriesLevel must be set before sortItems runs, because the sort branches on it.
     */
    public SeriesOrStudySelection(final List inSelections) {
        if (inSelections != null && inSelections.size() > 0) {
            this.seriesLevel = (inSelections.get(0) instanceof SeriesEntry);
        }
        this.items = this.sortItems(inSelections);
    }
    
    /**
     * Sorts a copy held in an array, so the caller's list keeps its order, though at study level
     * each StudySet first sorts its own series in place; series use the keys PName, SerDate and
     * SerNum, and studies use PName and StuDate, each flagged true.
     */
    private List sortItems(final List inSelections) {
        if (inSelections == null) {
            return null;
        }
        final SortKeyComparator keys = new SortKeyComparator("PName", true, "SerDate", true, "SerNum", true);
        if (this.seriesLevel) {
            final SeriesEntry[] temp = (SeriesEntry[]) inSelections.toArray(new SeriesEntry[0]);
            Arrays.sort(temp, keys);
            return Arrays.asList(temp);
        }
        for (final StudySet selection : (List<StudySet>) inSelections) {
            selection.sortSeries(keys);
        }
        final StudySet[] sorted = (StudySet[]) inSelections.toArray(new StudySet[0]);
        Arrays.sort(sorted, new SortKeyComparator("PName", true, "StuDate", true, null, true));
        return Arrays.asList(sorted);
    }
    
    public List getItems() {
        return this.items;
    }
    
    public boolean isSeriesLevel() {
        return this.seriesLevel;
    }
    
    /**
     * At study level, concatenates the series map values of each study in sorted study order.
     */
    public List getAllSeries() {
        if (this.flattenedItems == null) {
            if (this.seriesLevel) {
                this.flattenedItems = new ArrayList(this.items);
            }
            else {
                final List ser = new ArrayList();
                for (int size = this.items.size(), iStu = 0; iStu < size; ++iStu) {
                    final StudySet selection = (StudySet) this.items.get(iStu);
                    ser.addAll(selection.getSeriesMap().values());
                }
                this.flattenedItems = ser;
            }
        }
        return this.flattenedItems;
    }
    
    /**
     * The series UID is read from the attribute named by the series' own getSeriesType(); at study
     * level a match is a series map key equal to that value.
     */
    public boolean containsSeries(final SeriesEntry seriesEntry) {
        final String uid = (String) seriesEntry.getAttribute(seriesEntry.getSeriesType());
        if (this.seriesLevel) {
            for (final SeriesEntry seriesEntryTmp : (List<SeriesEntry>) this.items) {
                if (uid.equals(seriesEntryTmp.getAttribute(seriesEntry.getSeriesType()))) {
                    return true;
                }
            }
        }
        else {
            for (final StudySet studySet : (List<StudySet>) this.items) {
                if (studySet.getSeriesMap().containsKey(uid)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private void logStatus(final SeriesEntry se, final ConnectionStatus cs) {
        DebugManager.getDefault().printTrace("Series [" + se + "] has status " + cs);
    }
    
    /**
     * At series level the sources of matching series are collected, not the series themselves, so
     * two offline series from one source give one entry while countActionable counts both.
     */
    public Set getActionableItems() {
        final Set<Object> items = new LinkedHashSet<Object>();
        if (this.seriesLevel) {
            for (int size = this.items.size(), iSer = 0; iSer < size; ++iSer) {
                final SeriesEntry series = (SeriesEntry) this.items.get(iSer);
                final ConnectionStatus cs = (ConnectionStatus) series.getAttribute("Status");
                if (cs == ConnectionStatus.OFFLINE || cs == ConnectionStatus.UNAVAILABLE) {
                    items.add(series.getSource());
                }
            }
        }
        else {
            for (int size = this.items.size(), iStu = 0; iStu < size; ++iStu) {
                final StudySet studyset = (StudySet) this.items.get(iStu);
                final ConnectionStatus cs = (ConnectionStatus) studyset.getAttribute("Status");
                if (cs == ConnectionStatus.OFFLINE || cs == ConnectionStatus.UNAVAILABLE) {
                    items.add(studyset);
                }
            }
        }
        return items;
    }
    
    /**
     * Decides per element by its runtime type rather than by seriesLevel.
     */
    public int countActionable() {
        int res = 0;
        for (int size = this.items.size(), iStu = 0; iStu < size; ++iStu) {
            final Object obj = this.items.get(iStu);
            final ConnectionStatus cs = (obj instanceof SeriesEntry) ? (ConnectionStatus) ((SeriesEntry)obj).getAttribute("Status") : (ConnectionStatus) ((StudySet)obj).getAttribute("Status");
            if (cs == ConnectionStatus.OFFLINE || cs == ConnectionStatus.UNAVAILABLE) {
                ++res;
            }
        }
        return res;
    }
    
    public String getSelectionDescription() {
        if (this.seriesLevel) {
            return "Selected series";
        }
        return "Selected studies";
    }
    
    /**
     * Counts only OFFLINE series across all studies; UNAVAILABLE ones are not counted here.
     */
    public int countOfflineSeries() {
        final List allSeries = this.getAllSeries();
        int result = 0;
        for (final Object series : allSeries) {
            final SeriesEntry se = (SeriesEntry)series;
            if ((ConnectionStatus) se.getAttribute("Status") == ConnectionStatus.OFFLINE) {
                ++result;
            }
        }
        return result;
    }
    
    /**
     * Stops and returns true at the first UNAVAILABLE series, logging it.
     */
    public boolean hasFinishedSeries() {
        final List allSeries = this.getAllSeries();
        for (final SeriesEntry se : (List<SeriesEntry>) allSeries) {
            final ConnectionStatus cs = (ConnectionStatus) se.getAttribute("Status");
            if (cs == ConnectionStatus.UNAVAILABLE) {
                this.logStatus(se, cs);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Example at study level: an ONLINE study with three series adds all three whatever their own
     * status, while an OFFLINE study with one ONLINE series adds only that series.
     */
    public List getReadyItems() {
        final List res = new ArrayList();
        if (this.seriesLevel) {
            for (int size = this.items.size(), iSer = 0; iSer < size; ++iSer) {
                final SeriesEntry series = (SeriesEntry) this.items.get(iSer);
                final ConnectionStatus cs = (ConnectionStatus) series.getAttribute("Status");
                if (cs == ConnectionStatus.ONLINE) {
                    res.add(series);
                }
            }
        }
        else {
            for (int size = this.items.size(), iStu = 0; iStu < size; ++iStu) {
                final StudySet studyset = (StudySet) this.items.get(iStu);
                final ConnectionStatus cs = (ConnectionStatus) studyset.getAttribute("Status");
                if (cs == ConnectionStatus.ONLINE) {
                    res.addAll(studyset.getSeriesMap().values());
                }
                else {
                    for (final Object value : studyset.getSeriesMap().values()) {
                        final SeriesEntry se = (SeriesEntry)value;
                        final ConnectionStatus seriesStatus = (ConnectionStatus) se.getAttribute("Status");
                        if (seriesStatus == ConnectionStatus.ONLINE) {
                            res.add(se);
                        }
                    }
                }
            }
        }
        return res;
    }
    
    /**
     * Same scan as hasFinishedSeries, but for UNKNOWN status.
     */
    public boolean hasUnknownSeries() {
        final List allSeries = this.getAllSeries();
        for (final SeriesEntry se : (List<SeriesEntry>) allSeries) {
            final ConnectionStatus cs = (ConnectionStatus) se.getAttribute("Status");
            if (cs == ConnectionStatus.UNKNOWN) {
                this.logStatus(se, cs);
                return true;
            }
        }
        return false;
    }
}
