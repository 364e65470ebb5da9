/*
 * Pairs the validation rules inherited from DataModelValidator with a PrintProtocol of default
 * values. Each setValid overload here registers the rule with the superclass and then stores the
 * matching default, so rules and defaults are set together. verifyConfiguration checks that every
 * PrintProtocol property received a default. getMasterPrinterConfiguration builds a full set of
 * DICOM value lists, while getEmptyConfiguration pins the layout attributes to single values and
 * accepts anything for the rest.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.validation.DataModelValidator;
import com.syrobex.datamodels.validation.Validator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrinterConfiguration extends DataModelValidator {

    /**
     * Default for each configured property; its Name doubles as the configuration's name in
     * verification errors.
     */
    private PrintProtocol mDefaultValues;

    /**
     * Seeds the three non-DICOM protocol properties, so callers only need to add the DICOM
     * attributes and the name before verifyConfiguration passes.
     */
    public PrinterConfiguration() {
        mDefaultValues = new PrintProtocol();
        setValidValues(PrintProtocol.Collate,
                new Boolean[] {Boolean.TRUE, Boolean.FALSE }, Boolean.FALSE);
        setValidValues(PrintProtocol.TrueSize,
                new Boolean[] { Boolean.TRUE, Boolean.FALSE }, Boolean.FALSE);
        setValidRange(PrintProtocol.Margin, 0, 20, 20);
    }

    public PrinterConfiguration(PrinterConfiguration source) {
        super(source);
        // The defaults are copied rather than shared, so editing one configuration's defaults
        // leaves the source's alone.
        mDefaultValues = new PrintProtocol(source.mDefaultValues);
    }

    public Object getDefaultValue(ModelProperty property) {
        return mDefaultValues.getProperty(property);
    }

    /**
     * Stores a copy, so later edits to the caller's protocol do not leak in; getDefaultProtocol
     * instead returns the live object, and changes made to it alter this configuration.
     */
    public void setDefaultProtocol(PrintProtocol protocol) {
        mDefaultValues = new PrintProtocol(protocol);
    }

    public PrintProtocol getDefaultProtocol() {
        return mDefaultValues;
    }

    /**
     * Registers the range with the superclass, then boxes the default; e.g. the constructor's
     * Margin call allows 0 to 20 and makes 20 the default.
     */
    public void setValidRange(
        ModelProperty property, int minimum, int maximum, int defaultValue) {
        setValidRange(property, minimum, maximum);
        mDefaultValues.setProperty(property, new Integer(defaultValue));
    }

    /**
     * A single allowed value that is also the default pins the property to that value.
     */
    public void setValidValue(ModelProperty property, Object value) {
        setValidValues(property, new Object[] { value }, value);
    }

    public void setValidValues(ModelProperty property, List values, Object defaultValue) {
        setValidValues(property, values);
        mDefaultValues.setProperty(property, defaultValue);
    }

    public void setValidValues(ModelProperty property, Object[] values, Object defaultValue) {
        setValidValues(property, values);
        mDefaultValues.setProperty(property, defaultValue);
    }

    public void setValidValuesAndRange(
            ModelProperty property, Object[] values, int minimum, int maximum, Object defaultValue) {
        setValidValuesAndRange(property, values, minimum, maximum);
        mDefaultValues.setProperty(property, defaultValue);
    }

    public List getImageDisplayFormats() {
        return getValidator(DicomAttribute.ImageDisplayFormat).getValidValues();
    }

    /**
     * Only String and Integer properties can be opened up, receiving "" or 0 as default; any other
     * value class, such as Boolean, throws, though the superclass call has already run.
     */
    public void acceptAnyValue(ModelProperty property) {
        super.acceptAnyValue(property);
        if (property.getValueClass() == String.class) {
            mDefaultValues.setProperty(property, "");
        } else if (property.getValueClass() == Integer.class) {
            mDefaultValues.setProperty(property, new Integer(0));
        } else {
            throw new IllegalArgumentException("Add a special case for property " + property.getName());
        }
    }

    public boolean hasImageLayoutSettings() {
        return hasSettings(DicomAttribute.ImageDisplayFormat);
    }

    public boolean hasFilmOrientationSettings() {
        return hasSettings(DicomAttribute.FilmOrientation);
    }

    public boolean hasFilmImageSizeSettings() {
        return hasSettings(DicomAttribute.FilmSizeID);
    }

    public void setDefaultProtocolName(String name) {
        mDefaultValues.setProperty(PrintProtocol.Name, name);
    }

    /**
     * A null value is checked as if it were this configuration's default, so an unset property
     * passes whenever its default does.
     */
    public boolean isValidProperty(Validator validator, ModelProperty property, Object value) {
        return super.isValidProperty(validator, property, (value != null) ? value : getDefaultValue(property));
    }

    /**
     * True only when a validator exists and lists at least one valid value; a null validator or an
     * empty list counts as no settings.
     */
    private boolean hasSettings(ModelProperty property) {
        Validator validator = getValidator(property);
        if ((validator == null) || validator.getValidValues().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Maps each attribute's getJdtDname number to the protocol's value for it, skipping attributes
     * without listed values; every list element must be a DicomAttribute, or the cast throws
     * ClassCastException.
     */
    public Map getModule(List attributes, PrintProtocol protocol) {
        Map map = new HashMap();
        Iterator iterator = attributes.iterator();
        while (iterator.hasNext()) {
            DicomAttribute attribute = (DicomAttribute) iterator.next();
            if (hasSettings(attribute)) {
                map.put(new Integer(attribute.getJdtDname()), protocol.getProperty(attribute));
            }
        }
        return map;
    }

    /**
     * Fails with IllegalStateException naming the first property, in PrintProtocol.PROPERTIES
     * order, whose default is still null.
     */
    public void verifyConfiguration() {
        Iterator iterator = PrintProtocol.PROPERTIES.iterator();
        while (iterator.hasNext()) {
            ModelProperty property = (ModelProperty) iterator.next();
            if (getDefaultValue(property) == null) {
                throw new IllegalStateException("Printer " + mDefaultValues.getName()
                    + " is missing a default value for property " + property.getName());
            }
        }
    }

    /**
     * XOR of the defaults' hash and the superclass hash, matching equals, which requires both
     * parts to be equal.
     */
    public int hashCode() {
        return mDefaultValues.hashCode() ^ super.hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PrinterConfiguration)) {
            return false;
        }
        PrinterConfiguration configuration = (PrinterConfiguration) obj;
        if (!mDefaultValues.equals(configuration.mDefaultValues)) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * The name is set first so a verification error names this configuration; the final
     * verifyConfiguration confirms every protocol property got a default.
     */
    public static PrinterConfiguration getMasterPrinterConfiguration() {
        PrinterConfiguration configuration = new PrinterConfiguration();
        configuration.setDefaultProtocolName("Master Configuration Defaults");
        configuration.setValidRange(DicomAttribute.NumberOfCopies, 1, 99, 1);
        configuration.setValidValues(DicomAttribute.PrintPriority,
            new String[] { "LOW", "MED", "HIGH"}, "MED");
        configuration.setValidValues(DicomAttribute.MediumType,
            new String[] {
                "PAPER", "CLEAR FILM", "BLUE FILM", "MAMMO CLEAR FILM", "MAMMO BLUE FILM" }, "CLEAR FILM");
        configuration.setValidValues(DicomAttribute.FilmDestination,
            new String[] {
                "MAGAZINE", "PROCESSOR", "BIN1", "BIN2", "BIN3", "BIN4",
                "BIN5", "BIN6", "BIN7", "BIN8", "BIN9", "BIN10" }, "PROCESSOR");
        configuration.setValidValues(DicomAttribute.ImageDisplayFormat,
                DicomPrintConstants.createEntries(
                        "STANDARD\\", PrinterConfiguration.createMasterImageDisplayFormat()),
                "STANDARD\\1,1");
        configuration.setValidValues(DicomAttribute.FilmOrientation,
                new String[] { "PORTRAIT", "LANDSCAPE" }, "PORTRAIT");
        configuration.setValidValues(DicomAttribute.FilmSizeID,
                new String[] { "8INX10IN", "8_5INX11IN", "10INX12IN", "10INX14IN",
                    "11INX14IN", "11INX17IN", "14INX14IN", "14INX17IN", "14INX36IN",
                    "14INX51IN", "24CMX24CM", "24CMX30CM", "A4", "A3" }, "8INX10IN");
        configuration.setValidValues(DicomAttribute.MagnificationType,
                new String[] {"NONE", "BILINEAR", "REPLICATE", "CUBIC"}, "NONE");
        configuration.setValidValues(DicomAttribute.SmoothingType,
                new String[] { "1", "2", "3", "4", "5", "6", "7", "9", "10",
                    "11", "12", "13", "14", "15", "NORMAL", "ENHANCED" }, "NORMAL");
        configuration.setValidValues(DicomAttribute.RequestedResolutionID,
                new String[] { "STANDARD", "HIGH" }, "STANDARD");
        // Border and empty-image density combine the listed names with a 0 to 350 range,
        // defaulting to BLACK.
        configuration.setValidValuesAndRange(DicomAttribute.BorderDensity,
                new String[] { "BLACK", "WHITE" }, 0, 350, "BLACK");
        configuration.setValidValuesAndRange(DicomAttribute.EmptyImageDensity,
                new String[] { "BLACK", "WHITE" }, 0, 350, "BLACK");
        // MinDensity defaults to the bottom of its range and MaxDensity to the top: 0 and 399.
        configuration.setValidRange(DicomAttribute.MinDensity, 0, 399, 0);
        configuration.setValidRange(DicomAttribute.MaxDensity, 0, 399, 399);
        configuration.setValidValues(DicomAttribute.Trim,
                new String[] { "YES", "NO" }, "NO");
        configuration.setValidValues(DicomAttribute.ConfigurationInformation,
            new String[] { "Value 1", "Value 2", "Value 3", "Value 4", "Value 5" }, "Value 1");
        configuration.verifyConfiguration();
        return configuration;
    }

    /**
     * Emits 100 space-separated "column,row" pairs with the column varying fastest: "1,1 2,1 ...
     * 10,1 1,2 ... 10,10 ", including a trailing space.
     */
    public static String createMasterImageDisplayFormat() {
        StringBuffer buffer = new StringBuffer();
        for (int row = 1; row <= 10; row++) {
            for (int column = 1; column <= 10; column++) {
                buffer.append(column + "," + row + " ");
            }
        }
        return buffer.toString();
    }

    public static PrinterConfiguration getEmptyConfiguration() {
        // Anonymous subclass whose initializer runs after the PrinterConfiguration constructor, so
        // the Collate, TrueSize and Margin defaults already exist.
        return new PrinterConfiguration() {
            {
                setDefaultProtocolName("");
                // The three layout attributes are pinned to one value each, which is also their
                // default.
                setValidValue(DicomAttribute.ImageDisplayFormat, "STANDARD\\1,1");
                setValidValue(DicomAttribute.FilmOrientation, "PORTRAIT");
                setValidValue(DicomAttribute.FilmSizeID, "8INX10IN");
                // The remaining attributes accept any value, defaulting to "" or 0 by their value
                // class.
                acceptAnyValue(DicomAttribute.NumberOfCopies);
                acceptAnyValue(DicomAttribute.PrintPriority);
                acceptAnyValue(DicomAttribute.MediumType);
                acceptAnyValue(DicomAttribute.FilmDestination);
                acceptAnyValue(DicomAttribute.MagnificationType);
                acceptAnyValue(DicomAttribute.SmoothingType);
                acceptAnyValue(DicomAttribute.BorderDensity);
                acceptAnyValue(DicomAttribute.EmptyImageDensity);
                acceptAnyValue(DicomAttribute.MinDensity);
                acceptAnyValue(DicomAttribute.MaxDensity);
                acceptAnyValue(DicomAttribute.Trim);
                acceptAnyValue(DicomAttribute.ConfigurationInformation);
                acceptAnyValue(DicomAttribute.RequestedResolutionID);
                // Replaces the empty name set at the start, so this is the name the defaults
                // report.
                setDefaultProtocolName("No Configuration");
            }
            // Reports every value as invalid.
            public boolean isValid(Object value) {
                return false;
            }
        };
    }
}
