/*
 * A template's identifier and name, with its item descriptions listed or looked up by row.
 */
package com.syrobex.datamodels.dicom.sr.template;

import java.util.List;

public interface SrTemplate {

    String getId();

    String getName();

    List getItemDescriptions();

    ItemDescription getItemDescription(int templateRow);
}
