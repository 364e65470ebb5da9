/*
 * Converts a modalities-in-study term into one "Modality<label>=1" flag per modality, joined with
 * "&". The constructor builds a value-to-label map from label/value pairs. Each modality code is
 * then swapped for its label when one exists, or sent as is. An equals term supplies one modality
 * and an exactly-in term a split list. Any other operator is logged and gives an empty string.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.LabelValuePair;

import StringUtilities.StringEncoder;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModalityHandler
    implements SearchParamHandler
{

    public ModalityHandler(List modalityLabels)
    {
        labelMap = new LinkedHashMap();
        for(Iterator i = modalityLabels.iterator(); i.hasNext();)
        {
            LabelValuePair pair = (LabelValuePair)i.next();
            // Keyed by value so a code can be looked up directly; if two pairs share a value, the
            // later label replaces the earlier.
            labelMap.put(pair.getValue(), pair.getLabel());
        }

    }

    private String labelFor(String modality)
    {
        String label = (String)labelMap.get(modality);
        if(label != null)
            return label;
        else
            return modality;
    }

    @Override
    public String toUrlParam(Term term)
    {
        Operator operator = term.getOperator();
        List modalities = new ArrayList();
        if(operator.equals(Operator.EQUALS))
            modalities.add(term.getValue());
        else
        if(operator.equals(Operator.EXACTLYIN))
            modalities.addAll(Operator.splitOperand(term.getValue()));
        else
            SearchUrlBuilder.logUnsupportedTerm(term);
        StringBuffer url = new StringBuffer(100);
        Debug debug = DebugManager.getDefault();
        for(Iterator i = modalities.iterator(); i.hasNext();)
        {
            String modality = labelFor((String)i.next());
            // "&" only goes between entries; buildQuery adds the leading one.
            if(url.length() > 0)
                url.append("&");
            // The encoded label is part of the parameter name and the value is always 1. For
            // example, a term splitting into CT and MR, with no labels mapped, gives
            // "ModalityCT=1&ModalityMR=1".
            url.append("Modality" + StringEncoder.urlEncodeISO_8859_1(modality, debug) + "=1");
        }

        return url.toString();
    }

    @Override
    public String getAttributeName()
    {
        return DicomAttribute.ModalitiesInStudy.getName();
    }

    private Map labelMap;
}
