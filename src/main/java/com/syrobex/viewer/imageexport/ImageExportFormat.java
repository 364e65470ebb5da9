package com.syrobex.viewer.imageexport;

/**
 * The file formats images are exported in, with the extension of their files.
 */
public enum ImageExportFormat
{
    /**
     * Extensions are kept without a leading dot.
     */
    JPEG("jpg"),
    TIFF("tif");

    private final String extension;

    private ImageExportFormat(String extension)
    {
        this.extension = extension;
    }

    public String getExtension()
    {
        return extension;
    }
}
