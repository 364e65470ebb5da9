/*
 * Wraps a StudyContext and overrides six of its values: source, linked flag, grid, orientation,
 * window level and reformat data. Each override left null falls back to the wrapped context.
 * Instances come only from the static factories, which unwrap an existing wrapper first, so the
 * wrapped context is never itself an override. create returns the unwrapped context instead of a
 * wrapper when every override argument is null. Title, description and rule matching are delegated
 * to ViewStates with this object, so they see the overridden values.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.Collection;
import java.util.UUID;

/**
 * The fields in this class will override the values used by the original
 * StudyContext.
 */
public class OverrideViewDescription implements StudyContext {

    private final StudyContext original;
    /**
     * A Boolean rather than a boolean, so null can mean falling back to original.isLinked().
     */
    private final Boolean mirrored;
    /**
     * Holds the result of grid.copy(), and getGrid hands out a further copy() rather than this
     * field.
     */
    private final Grid grid;
    private final ChronologyTag dataSource;
    private final PatientViewOrientation orientation;
    private final ViewWindowLevel windowLevel;
    private final ReformatData reformatData;

    private OverrideViewDescription(
            StudyContext original,
            ChronologyTag dataSource,
            Boolean mirrored,
            Grid grid,
            PatientViewOrientation orientation,
            ViewWindowLevel windowLevel,
            ReformatData reformatData) {
        // Rejecting a wrapper as the original keeps wrapping one level deep, which is also why
        // unwrap only needs to look one level down.
        if (original instanceof OverrideViewDescription) {
            throw new IllegalArgumentException("Original view can not be a OverrideViewDescription");
        }
        this.original = original;
        this.mirrored = mirrored;
        if (grid != null) {
            this.grid = grid.copy();
        } else {
            this.grid = null;
        }
        this.dataSource = dataSource;
        this.orientation = orientation;
        this.windowLevel = windowLevel;
        this.reformatData = reformatData;
    }

    @Override
    public boolean isActive() {
        return original.isActive();
    }

    @Override
    public UUID getUuid() {
        return null;
    }

    @Override
    public DatasetType getDatasetType() {
        return original.getDatasetType();
    }

    @Override
    public ChronologyTag getSource() {
        // Example: with dataSource null and an original whose source is S, this returns S; once
        // dataSource is set, it wins.
        if (dataSource != null) {
            return dataSource;
        }
        return original.getSource();
    }

    @Override
    public Grid getGrid() {
        if (grid != null) {
            return grid.copy();
        }
        return original.getGrid();
    }

    @Override
    public boolean isLinked() {
        if (mirrored != null) {
            return mirrored.booleanValue();
        }
        return original.isLinked();
    }

    @Override
    public PatientViewOrientation getOrientation() {
        if (orientation != null) {
            return orientation;
        }
        return original.getOrientation();
    }

    @Override
    public ViewWindowLevel getWindowLevel() {
        if (windowLevel != null) {
            return windowLevel;
        }
        return original.getWindowLevel();
    }

    @Override
    public ReformatData getReformatData() {
        if (reformatData != null) {
            return reformatData;
        }
        return original.getReformatData();
    }

    @Override
    public String getTitle() {
        return ViewStates.buildLabel(this);
    }

    @Override
    public boolean accepts(ViewContext viewerContext,
                           Collection viewerDatasets,
                           SeriesInfo viewOptions,
                           boolean applyMismatch) {
        return ViewStates.matchesRule(this, viewerContext, viewerDatasets, viewOptions, applyMismatch);
    }

    @Override
    public boolean isDefault() {
        return original.isDefault();
    }

    @Override
    public String toString() {
        return ViewStates.describe(this);
    }

    @Override
    public int getIndex() {
        return original.getIndex();
    }

    public StudyContext getOriginal() {
        return original;
    }

    /**
     * Reads every value of os through its getters. Values that os inherited from its original
     * therefore become explicit overrides in the result, and only the linked flag changes.
     */
    public static StudyContext withMirrored(StudyContext os, boolean mirrored) {
        return create(os, os.getSource(), Boolean.valueOf(mirrored), os.getGrid(), os.getOrientation(),
                os.getWindowLevel(), os.getReformatData());
    }

    /**
     * Same pattern as withMirrored, with the grid or the data source replaced instead.
     */
    public static StudyContext withGrid(StudyContext os, Grid g) {
        return create(os, os.getSource(), Boolean.valueOf(os.isLinked()), g, os.getOrientation(), os.getWindowLevel(),
                os.getReformatData());
    }

    public static StudyContext withDataSource(StudyContext os, ChronologyTag dataSet) {
        return create(os, dataSet, Boolean.valueOf(os.isLinked()), os.getGrid(), os.getOrientation(),
                os.getWindowLevel(), os.getReformatData());
    }

    public static StudyContext create(StudyContext os, ChronologyTag dataSet, Boolean mirrored,
                                               Grid g, PatientViewOrientation orientation,
                                               ViewWindowLevel windowLevel,
                                               ReformatData reformatData) {
        // if the original view is already a OverrideViewDescription then we need
        // to redo the overrides
        // rather than double wrap
        StudyContext original = unwrap(os);
        // The template has the same original and no overrides. Equality with it holds only when
        // every override argument is null (a null grid stays null), and in that case the plain
        // original is returned.
        OverrideViewDescription template = new OverrideViewDescription(
                original,
                null,
                null,
                null,
                null,
                null,
                null);
        OverrideViewDescription newDescription = new OverrideViewDescription(
                original,
                dataSet,
                mirrored,
                g,
                orientation,
                windowLevel,
                reformatData);
        // re-using the original view instead of creating a useless override view
        return template.equals(newDescription) ? original : newDescription;
    }

    /**
     * A plain context is copied through ViewStates.copyWithExclusive with its active flag. A
     * wrapper has its original copied that way and its current effective values reapplied through
     * create, so the result wraps the copy.
     */
    public static StudyContext prepare(StudyContext os) {
        if (!(os instanceof OverrideViewDescription)) {
            return ViewStates.copyWithExclusive(os, os.isActive());
        }
        StudyContext originalImport = ViewStates.copyWithExclusive(unwrap(os), os.isActive());
        return create(
                originalImport,
                os.getSource(),
                Boolean.valueOf(os.isLinked()),
                os.getGrid(),
                os.getOrientation(),
                os.getWindowLevel(),
                os.getReformatData());
    }

    /**
     * Only one level needs removing, because the constructor forbids a wrapper inside a wrapper.
     */
    public static StudyContext unwrap(StudyContext os) {
        if (os instanceof OverrideViewDescription) {
            OverrideViewDescription o = (OverrideViewDescription) os;
            return o.getOriginal();
        } else {
            return os;
        }
    }

    /**
     * Uses the same seven fields that equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dataSource == null) ? 0 : dataSource.hashCode());
        result = prime * result + ((grid == null) ? 0 : grid.hashCode());
        result = prime * result + ((mirrored == null) ? 0 : mirrored.hashCode());
        result = prime * result + ((orientation == null) ? 0 : orientation.hashCode());
        result = prime * result + ((original == null) ? 0 : original.hashCode());
        result = prime * result + ((windowLevel == null) ? 0 : windowLevel.hashCode());
        result = prime * result + ((reformatData == null) ? 0 : reformatData.hashCode());
        return result;
    }

    /**
     * Requires the exact same class, so a wrapper never equals its unwrapped original. Each of the
     * seven fields is compared, with null equal only to null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        OverrideViewDescription other = (OverrideViewDescription) obj;
        if (dataSource == null) {
            if (other.dataSource != null) {
                return false;
            }
        } else if (!dataSource.equals(other.dataSource)) {
            return false;
        }
        if (grid == null) {
            if (other.grid != null) {
                return false;
            }
        } else if (!grid.equals(other.grid)) {
            return false;
        }
        if (mirrored == null) {
            if (other.mirrored != null) {
                return false;
            }
        } else if (!mirrored.equals(other.mirrored)) {
            return false;
        }
        if (orientation == null) {
            if (other.orientation != null) {
                return false;
            }
        } else if (!orientation.equals(other.orientation)) {
            return false;
        }
        if (original == null) {
            if (other.original != null) {
                return false;
            }
        } else if (!original.equals(other.original)) {
            return false;
        }
        if (windowLevel == null) {
            if (other.windowLevel != null) {
                return false;
            }
        } else if (!windowLevel.equals(other.windowLevel)) {
            return false;
        }
        if (reformatData == null) {
            if (other.reformatData != null) {
                return false;
            }
        } else if (!reformatData.equals(other.reformatData)) {
            return false;
        }
        return true;
    }
}
