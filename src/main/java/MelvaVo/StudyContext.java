package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.datasettype.EmptyDatasetType;

import java.util.Collection;

/**
 * One viewing context from a protocol list. DEFAULT is built from EmptyDatasetType,
 * PriorKeys.CURRENT and a 1x1 Grid. hashCode and equals are declared so implementations define
 * value equality.
 */
public interface StudyContext extends Identified
{
    /**
     * An empty study context
     */
    StudyContext DEFAULT = ViewStates.create(EmptyDatasetType.INSTANCE, PriorKeys.CURRENT, false, new Grid(1, 1));

    /**
     * @return the type of series to apply the windowLevel to.
     */
    DatasetType getDatasetType();

    /**
     * @return The prior the viewing context pertains to.
     */
    ChronologyTag getSource();

    /**
     * @return the layout
     */
    Grid getGrid();

    /**
     * @return true if the context is linked.
     */
    boolean isLinked();

    /**
     * @return the 3D plane.
     */
    PatientViewOrientation getOrientation();

    /**
     * @return the windowLevel rules for this viewing context.
     */
    ViewWindowLevel getWindowLevel();

    /**
     * @return the reformats in place when this viewing context is applied.
     */
    ReformatData getReformatData();

    /**
     * @return the title of this.
     */
    String getTitle();

    boolean accepts(ViewContext context,
                    Collection priors,
                    SeriesInfo options,
                    boolean forceSelectedSourceCompliance);

    boolean isDefault();

    /**
     * @return the index in the protocol list that this object was created from.
     */
    int getIndex();


    @Override
    int hashCode();

    @Override
    boolean equals(Object obj);
}
