/*
 * Supplies critical result communications by accession number, accepts a replacement list, and
 * reports the known accession numbers and the pending count.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;

import java.util.List;
import java.util.Set;

public interface CriticalResultProvider {

    public ResultCommunication getResultCommunication(String accessionNumber);

    public void setResultCommunications(List criticals);

    public Set getAllAccessionNumbers();

    public int getNumberPending();

}
