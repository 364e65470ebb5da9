/*
 * Holds one set of print settings: protocol name, true-size and collate flags, margin, and the
 * DICOM print attributes listed in PROPERTIES. Every write goes through setProperty, which first
 * converts the value with DataModelBuilder.convertValue. Equality and hash code are computed over
 * the same PROPERTIES list, so two protocols with matching values for every listed key compare
 * equal. The layout helpers derive the grid size from the stored image display format string.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.DataModelBuilder;
import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PrintProtocol extends MapDataModel {

    public static ModelProperty Name = new ModelProperty(String.class, "Name", "Protocol");
    public static ModelProperty TrueSize = new ModelProperty(Boolean.class, "TrueSize", "True Size");
    public static ModelProperty Collate = new ModelProperty(Boolean.class, "Collate", "Collate");
    public static ModelProperty Margin = new ModelProperty(Integer.class, "Margin", "Print Margin");

    public static final List PROPERTIES =
            Collections.unmodifiableList(Arrays.asList(new ModelProperty[] {
                    Name, TrueSize, Collate, Margin, DicomAttribute.NumberOfCopies,
                    DicomAttribute.PrintPriority, DicomAttribute.MediumType, DicomAttribute.FilmDestination,
                    DicomAttribute.ImageDisplayFormat, DicomAttribute.FilmOrientation, DicomAttribute.FilmSizeID,
                    DicomAttribute.MagnificationType, DicomAttribute.SmoothingType, DicomAttribute.BorderDensity,
                    DicomAttribute.EmptyImageDensity, DicomAttribute.MinDensity, DicomAttribute.MaxDensity,
                    DicomAttribute.Trim, DicomAttribute.ConfigurationInformation,
                    DicomAttribute.RequestedResolutionID
            }));

    public PrintProtocol() {
        super();
    }

    public PrintProtocol(PrintProtocol source) {
        DataModelBuilder.copyValues(this, source);
    }

    /**
     * The typed setters all pass through here, so the conversion applies to every write made
     * through this class's setProperty.
     */
    public void setProperty(ModelProperty property, Object value) throws IllegalArgumentException {
        super.setProperty(property, DataModelBuilder.convertValue(property, value));
    }

    public Collection getProperties() {
        return PROPERTIES;
    }

    public void setName(String name) {
        setProperty(Name, name);
    }

    public String getName() {
        return (String) getProperty(Name);
    }

    public void setTrueSize(boolean value) {
        setProperty(TrueSize, new Boolean(value));
    }

    /**
     * Unboxes the stored Boolean, so TrueSize must hold a value before this is called; the same
     * holds for Collate in collate.
     */
    public boolean isTrueSize() {
        return ((Boolean) getProperty(TrueSize)).booleanValue();
    }

    public boolean collate() {
        return ((Boolean) getProperty(Collate)).booleanValue();
    }

    /**
     * Rows come from the height of the dimension parsed from the display format, columns from its
     * width.
     */
    public int getImageDisplayFormatRows() {
        return DicomPrintConstants.getImageDisplayFormatDimension(
            (String) getProperty(DicomAttribute.ImageDisplayFormat)).height;
    }

    public int getImageDisplayFormatColumns() {
        return DicomPrintConstants.getImageDisplayFormatDimension(
            (String) getProperty(DicomAttribute.ImageDisplayFormat)).width;
    }

    /**
     * Exact, case-sensitive match; an unset orientation and "LANDSCAPE" both give false.
     */
    public boolean isPortraitFilmOrientation() {
        return "PORTRAIT".equals((String) getProperty(DicomAttribute.FilmOrientation));
    }

    /**
     * For a format of 2 rows and 3 columns this gives 6 images per film.
     */
    public int getImagesPerFilm() {
        return getImageDisplayFormatRows() * getImageDisplayFormatColumns();
    }

    public String toString() {
        return (String) getProperty(Name);
    }

    /**
     * Uses the same property list as equals, so equal protocols hash alike.
     */
    public int hashCode() {
        return DataModelBuilder.hashCode(this, getProperties());
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PrintProtocol)) {
            return false;
        }
        return DataModelBuilder.equals(this, (PrintProtocol) obj, getProperties());
    }
}
