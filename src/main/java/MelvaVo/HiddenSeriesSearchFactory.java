/*
 * Searches hidden series read from a directory, accepting only clauses of one or two terms that
 * name the series or study instance UID.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class HiddenSeriesSearchFactory extends AbstractSearchFactory {
    public HiddenSeriesSearchFactory(File directory) {
        super(directory, new String[] {DicomAttribute.SeriesInstanceUID.getName(), DicomAttribute.StudyInstanceUID.getName()});
    }

    public List loadModels(File directory) throws Exception {
        return PatientStudySearch.getHiddenSeries(PatientStudySearch.readPatientStudies(directory));
    }

    /**
     * The whole clause is rejected with IllegalArgumentException if it has zero terms, has more
     * terms than the two allowed attribute names, or uses any other attribute. A valid clause
     * comes back as a new Clause built from it.
     */
    public Clause filterClause(Clause clause) {
        if (clause.getNumberOfTerms() > attributes.length) {
            throw new IllegalArgumentException("Don't know how to read match expressions at with more than " + attributes.length + " terms.");
        }
        if (clause.getNumberOfTerms() <= 0) {
            throw new IllegalArgumentException("Must have at least 1 term!");
        }

        for (Iterator it = clause.getTermList().iterator(); it.hasNext();) {
            Term term = (Term) it.next();
            if (!Arrays.asList(attributes).contains(term.getAttribute())) {
                throw new IllegalArgumentException("Only understand the attributes " + attributes);
            }
        }
        return new Clause(clause);
    }
}
