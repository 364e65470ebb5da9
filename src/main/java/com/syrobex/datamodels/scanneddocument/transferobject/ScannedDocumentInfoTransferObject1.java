/*
 * Copies a ScannedDocumentInfo into plain fields, storing the source type enum by its constant
 * name, and readResolve rebuilds the info from them.
 */
package com.syrobex.datamodels.scanneddocument.transferobject;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentInfo.DocumentSourceType;

import java.util.List;

public class ScannedDocumentInfoTransferObject1
{
    private List mFileInfos;
    private String mDocumentDescription;
    private String mDocumentSourceLabel;
    private String mDocumentSourceType;

    public ScannedDocumentInfoTransferObject1()
    {
    }

    public ScannedDocumentInfoTransferObject1( final ScannedDocumentInfo info )
    {
        // Takes its own copy of the file info list, so later changes to the source list do not
        // reach this object.
        mFileInfos = Lists.newArrayList( info.getScannedFileInfoList() );
        mDocumentDescription = info.getDocumentDescription();
        mDocumentSourceLabel = info.getDocumentSourceLabel();
        mDocumentSourceType = info.getDocumentSourceType().name();
    }

    public ScannedDocumentInfo readResolve()
    {
        // valueOf throws IllegalArgumentException if the stored name matches no DocumentSourceType
        // constant, and NullPointerException if it is null.
        return new ScannedDocumentInfo( mFileInfos, mDocumentDescription, mDocumentSourceLabel, DocumentSourceType.valueOf( mDocumentSourceType ) );
    }
}
