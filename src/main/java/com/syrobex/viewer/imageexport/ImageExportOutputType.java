package com.syrobex.viewer.imageexport;

/**
 * What exported images are for: showing on a screen or printing. Each has its own export settings.
 */
public enum ImageExportOutputType
{
    /**
     * Labels are the text shown; they differ from the constant names only in case.
     */
    DISPLAY("Display"),
    PRINT("Print");

    private final String label;

    private ImageExportOutputType(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }
}
