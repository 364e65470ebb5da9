/*
 * Searches patient studies read from a directory by study instance UID only.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StudySearchFactory extends AbstractSearchFactory {
    public StudySearchFactory(File directory) {
        super(directory, new String[] {DicomAttribute.StudyInstanceUID.getName()});
    }

    public List loadModels(File directory) throws Exception {
        return PatientStudySearch.readPatientStudies(directory);
    }

    /**
     * Terms on other attributes are dropped rather than rejected, so a clause with none kept
     * yields an empty criteria map and every study matches. Several StudyInstanceUID terms are all
     * kept.
     */
    public Clause filterClause(Clause common) {
        Clause filtered = new Clause();
        for (Iterator it = common.getTermList().iterator(); it.hasNext();) {
            Term term = (Term) it.next();
            if (Arrays.asList(attributes).contains(term.getAttribute())) {
                filtered.addTerm(term);
            }
        }
        return filtered;
    }

}
