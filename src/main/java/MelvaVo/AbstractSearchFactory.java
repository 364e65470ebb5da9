/*
 * Searches the models loaded from one directory for those whose properties equal every kept term
 * of a single-clause match. Subclasses supply loadModels and filterClause. search applies
 * filterClause to the one clause, turns the kept terms into an attribute-to-value map, and scans
 * the models in load order, stopping at the limit. create wraps search in a task whose cancel does
 * nothing.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchFactory;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractSearchFactory implements SearchFactory {
    public final String[] attributes;

    private final File directory;

    public AbstractSearchFactory(File directory, String[] attributes) {
        this.directory = directory;
        this.attributes = attributes;
    }

    /**
     * Models are loaded before the clause count is checked. The hit count is never negative, so a
     * negative maxResults never triggers the break and every hit is returned.
     */
    public List search(Match match, int maxResults) throws Exception {
        List models = loadModels(directory);
        if (match.getNumberOfClauses() != 1) {
            throw new IllegalArgumentException("Don't know how to read match expressions at with more than 1 clause.");
        }
        Map criteria = toCriteriaMap(filterClause(match.getClause(0)));

        List hits = new ArrayList();
        for (Iterator it = models.iterator(); it.hasNext();) {
            DataModel series = (DataModel) it.next();
            if (matchesCriteria(criteria, series)) {
                hits.add(series);
            }
            if (hits.size() == maxResults) {
                break;
            }
        }
        return hits;
    }

    public abstract List loadModels(File directory) throws Exception;

    /**
     * An empty map matches every model, and a missing property fails the match. For example,
     * {StudyInstanceUID: 1.2} matches only a model whose value equals 1.2 exactly.
     */
    private boolean matchesCriteria(Map criteria, DataModel series) {
        for (Iterator it = criteria.keySet().iterator(); it.hasNext();) {
            String attribute = (String) it.next();
            String expected = (String) criteria.get(attribute);
            String actual = (String) series.getProperty(DicomAttribute.getAttributeFromName(attribute));
            if (actual == null || !actual.equals(expected)) {
                return false;
            }
        }
        return true;
    }

    public abstract Clause filterClause(Clause common);

    /**
     * If several terms name the same attribute, the later term's value overwrites the earlier one.
     */
    private Map toCriteriaMap(Clause clause) {
        Map criteria = new HashMap();
        for (int i = 0; i < clause.getNumberOfTerms(); i++) {
            criteria.put(clause.getTerm(i).getAttribute(), clause.getTerm(i).getValue());
        }
        return criteria;
    }

    public CancellableCallable create(final Match match, final int maxResults) {
        return new CancellableCallable() {
            public Object call() throws Exception {
                return search(match, maxResults);
            }

            public void cancel() { }
        };
    }
}
