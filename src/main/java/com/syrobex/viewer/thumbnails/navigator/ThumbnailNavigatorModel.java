/*
 * Holds the state of a thumbnail navigator as named properties in a MapDataModel: the displayed
 * study models, which studies are expanded or pinned, the current, selected and highlighted
 * studies, the date format style, the relevance filter, the orientation and a collapsed flag.
 * Typed getters cast the stored values back. The expanded set and pinned map are never changed in
 * place: setExpanded, setCollapsed and setPinState copy the current immutable collection into a
 * mutable one, edit the copy and store a new immutable copy, so collections already handed out by
 * the getters keep their old contents.
 */
package com.syrobex.viewer.thumbnails.navigator;

import MelvaVo.SessionStudy;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ThumbnailNavigatorModel extends MapDataModel {

    public static final ModelProperty DisplayedStudyModels = new ModelProperty(ImmutableList.class, "DisplayedStudyModels");

    public static final ModelProperty ExpandedStudies = new ModelProperty(ImmutableSet.class, "ExpandedStudies");
    public static final ModelProperty PinnedStudiesMap = new ModelProperty(ImmutableMap.class, "PinnedStudies");
    public static final ModelProperty CurrentStudy = new ModelProperty(SessionStudy.class, "CurrentStudy");
    public static final ModelProperty SelectedViewingAreaStudy = new ModelProperty(SessionStudy.class, "SelectedViewingAreaStudy");
    public static final ModelProperty DateFormatStyle = new ModelProperty(Integer.class, "DateFormatStyle");
    public static final ModelProperty ShowRelevantStudiesOnly = new ModelProperty(Boolean.class, "ShowRelevantStudiesOnly");
    public static final ModelProperty DisplayOrientation = new ModelProperty(DisplayOrientations.class, "DisplayOrientation");
    public static final ModelProperty Collapsed = new ModelProperty(Boolean.class, "Collapsed");
    public static final ModelProperty HighlightStudy = new ModelProperty(SessionStudy.class, "HighlightStudy");

    /**
     * getProperties returns this fixed list of the ten properties declared above; a new property
     * must be added here as well to be reported.
     */
    private static final ImmutableList PROPERTIES = ImmutableList.of(DisplayedStudyModels, ExpandedStudies, PinnedStudiesMap,
            CurrentStudy, SelectedViewingAreaStudy, DateFormatStyle, ShowRelevantStudiesOnly, DisplayOrientation, Collapsed,
            HighlightStudy);

    /**
     * Sets every property except SelectedViewingAreaStudy; the expanded set and pinned map start
     * empty and no study is highlighted.
     */
    public ThumbnailNavigatorModel(ImmutableList studyModels, int dateStyle, SessionStudy currentStudy,
            boolean showRelevantStudiesOnly, DisplayOrientations initialDisplayOrientation, boolean initialCollapsed) {
        setProperty(DisplayedStudyModels, studyModels);
        setProperty(ExpandedStudies, ImmutableSet.of());
        setProperty(PinnedStudiesMap, ImmutableMap.of());
        setProperty(CurrentStudy, currentStudy);
        setProperty(DateFormatStyle, dateStyle);
        setProperty(ShowRelevantStudiesOnly, showRelevantStudiesOnly);
        setProperty(DisplayOrientation, initialDisplayOrientation);
        setProperty(Collapsed, initialCollapsed);
        setProperty(HighlightStudy, null);
    }

    @Override
    public Collection getProperties() {
        return PROPERTIES;
    }

    public ImmutableList getDisplayedStudyModels() {
        return (ImmutableList) getProperty(DisplayedStudyModels);
    }

    public SessionStudy getCurrentStudy() {
        return (SessionStudy) getProperty(CurrentStudy);
    }

    /**
     * Unboxes the stored Integer; the constructor always stores one, since it takes an int.
     */
    public int getDateFormatStyle() {
        return (Integer) getProperty(DateFormatStyle);
    }

    public boolean getShowRelevantStudiesOnly() {
        return (Boolean) getProperty(ShowRelevantStudiesOnly);
    }

    public SessionStudy getSelectedViewportStudy() {
        return (SessionStudy) getProperty(SelectedViewingAreaStudy);
    }

    public DisplayOrientations getDisplayOrientation() {
        return (DisplayOrientations) getProperty(DisplayOrientation);
    }

    public Boolean getCollapsed() {
        return (Boolean) getProperty(Collapsed);
    }

    public SessionStudy getStudyToHighlight() {
        return (SessionStudy) getProperty(HighlightStudy);
    }

    public ImmutableSet getExpandedStudies() {
        return (ImmutableSet) getProperty(ExpandedStudies);
    }

    /**
     * Only removes the study from the expanded set and does not touch the Collapsed property; when
     * the study is not expanded it returns without storing a new set.
     */
    public void setCollapsed(SessionStudy study) {
        if (!isExpanded(study)) {
            return;
        }

        Set expandedStudies = Sets.newHashSet(getExpandedStudies());
        expandedStudies.remove(study);
        setProperty(ExpandedStudies, ImmutableSet.copyOf(expandedStudies));
    }

    /**
     * Adds the study to the expanded set unless present; a null study passes isExpanded but then
     * makes ImmutableSet.copyOf throw NullPointerException, since Guava immutable collections
     * reject nulls.
     */
    public void setExpanded(SessionStudy study) {
        if (isExpanded(study)) {
            return;
        }

        Set expandedStudies = Sets.newHashSet(getExpandedStudies());
        expandedStudies.add(study);
        setProperty(ExpandedStudies, ImmutableSet.copyOf(expandedStudies));
    }

    public boolean isExpanded(SessionStudy study) {
        return getExpandedStudies().contains(study);
    }

    public ImmutableMap getPinnedStudiesMap() {
        return (ImmutableMap) getProperty(PinnedStudiesMap);
    }

    /**
     * Always stores a new map, overwriting any previous state for the study even when unchanged; a
     * null study or state makes ImmutableMap.copyOf throw NullPointerException.
     */
    public void setPinState(SessionStudy study, ThumbnailNavigatorStudyModel.PinnedStates state) {
        Map map = Maps.newHashMap(getPinnedStudiesMap());
        map.put(study, state);
        setProperty(PinnedStudiesMap, ImmutableMap.copyOf(map));
    }

    public enum DisplayOrientations {
        HORIZONTAL, VERTICAL
    }
}
