/*
 * Builds search Clauses that match requested procedures by modality, procedure code, body parts,
 * details or study description, and reads those parts back out of a Clause. Builders put a
 * modality term first, using EXACTLYIN over the joined modality names, and then add optional
 * terms. Readers scan the term list for the first term with a given attribute and return its value
 * or operator, or a default: the empty string, null or NameFormatter.UNKNOWN. updateClause chains
 * the two: it reads modality, body parts and details from a clause and rebuilds the clause with
 * another body part operator. The comparator sorts clauses with more terms first, then those with
 * more body parts, then those with a details term.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ClauseFormatter {
    /**
     * Body parts travel as one string joined by this separator. buildClause splits on it and
     * bodyPartsOf joins the stored operand with it again, so a clause rebuilt from bodyPartsOf
     * keeps the same parts in the same order.
     */
    public static final String separator = ",";
    public static final String modalityAttribute = WorklistRequestedProcedure.NormalizedModality.getName();
    public static final String procedureCodeAttribute = WorklistRequestedProcedure.NormalizedProcedureCode.getName();
    public static final String bodyPartAttribute = WorklistRequestedProcedure.ProcedureBodyPartList.getName();
    public static final String detailsAttribute = WorklistRequestedProcedure.Details.getName();
    /**
     * Unlike the other attribute names, this one is a fixed literal and is not read from
     * WorklistRequestedProcedure.
     */
    public static final String studyDescriptionAttribute = "StudyDescription";

    /**
     * The result holds only the study description term and no modality term, so modalityOf on it
     * returns NameFormatter.UNKNOWN.
     */
    public static Clause studyDescriptionClause(Operator operator, String studyDescription) {
        Clause clause = new Clause();
        clause.addTerm(new Term(studyDescriptionAttribute, operator, studyDescription));
        return clause;
    }

    public static Clause procedureCodeClause(NameFormatter modalityType, String procedureCode) {
        // The asserts run only when assertions are enabled. Without them, a null modalityType
        // fails with a NullPointerException in modalityTerm, and an empty code goes into the term
        // unchanged.
        assert modalityType != null;
        assert !StringCheck.isStringEmpty(procedureCode);

        Clause clause = new Clause();
        clause.addTerm(modalityTerm(modalityType));
        clause.addTerm(new Term(procedureCodeAttribute, Operator.EQUALS, procedureCode));
        return clause;
    }

    public static Clause clauseForBodyParts(NameFormatter modalityType, String bodyParts, String details) {
        // Body parts here must match as a collection; updateClause reuses buildClause to put in
        // any other operator.
        return buildClause(modalityType, bodyParts, details, Operator.COLLECTION_EQUAL);
    }

    private static Clause buildClause(NameFormatter modalityType, String bodyParts, String details, Operator operator) {
        assert modalityType != null;
        Clause cl = new Clause();
        cl.addTerm(modalityTerm(modalityType));

        // Empty body parts or details leave their term out, so the clause may hold only the
        // modality term. String.split drops trailing empty parts but keeps spaces: "HEAD,NECK,"
        // gives HEAD and NECK, while "HEAD, NECK" gives HEAD and " NECK".
        if (!StringCheck.isStringEmpty(bodyParts)) {
            cl.addTerm(new Term(bodyPartAttribute, operator, Operator.joinOperand(Arrays.asList(bodyParts.split(separator)))));
        }

        if (!StringCheck.isStringEmpty(details)) {
            // Details always use EQUALS, whatever operator the body part term gets.
            cl.addTerm(new Term(detailsAttribute, Operator.EQUALS, details));
        }
        return cl;
    }

    public static Clause updateClause(Clause clause, Operator operator, boolean resetDetails) {
        // A clause without body parts becomes a clause holding only Term.FALSE, not a
        // modality-only clause.
        if (bodyPartsOf(clause).isEmpty()) {
            return new Clause(Term.FALSE);
        } else {
            // Only modality, body parts and details are carried over; a procedure code or study
            // description term in the input is absent from the result. With resetDetails, the
            // empty string makes buildClause skip the details term.
            return buildClause(modalityOf(clause), bodyPartsOf(clause), resetDetails ? "" : detailsOf(clause), operator);
        }
    }

    private static Term modalityTerm(NameFormatter modalityType) {
        // All names of the modality type become one joined operand, which modalityOf later splits
        // again to look the type up.
        return new Term(modalityAttribute, Operator.EXACTLYIN, Operator.joinOperand(modalityType.getModalityNames()));
    }

    /**
     * Returns the first term whose attribute equals the given name, or null when none does.
     * Elements are cast to Term, so a list holding anything else throws ClassCastException.
     */
    private static Term findTermByAttribute(List terms, String attribute) {
        for (Iterator iter = terms.iterator(); iter.hasNext();) {
            Term term = (Term) iter.next();
            if (term.getAttribute().equals(attribute)) {
                return term;
            }
        }
        return null;
    }

    /**
     * A missing modality term falls back to NameFormatter.UNKNOWN.
     */
    public static NameFormatter modalityOf(Clause clause) {
        List terms = clause.getTermList();
        for (Iterator termsIter = terms.iterator(); termsIter.hasNext();) {
            Term term = (Term) termsIter.next();
            if (term.getAttribute().equals(modalityAttribute)) {
                // Only the first modality term is used; its operand is split back into names and
                // resolved through the ModalityRegistry singleton.
                return ModalityRegistry.getInstance().findByNames(Operator.splitOperand(term.getValue()));
            }
        }
        return NameFormatter.UNKNOWN;
    }

    public static String bodyPartsOf(Clause clause) {
        List terms = clause.getTermList();
        for (Iterator termsIter = terms.iterator(); termsIter.hasNext();) {
            Term term = (Term) termsIter.next();
            if (term.getAttribute().equals(bodyPartAttribute)) {
                // The ordered split keeps the stored order, so an operand built from HEAD and NECK
                // comes back as "HEAD,NECK".
                List bodyParts = Operator.splitOperandOrdered(term.getValue());
                return StringJoin.collectionJoin(bodyParts, separator);
            }
        }
        return "";
    }

    /**
     * Returns null, not a default operator, when the clause has no body part term.
     */
    public static Operator bodyPartOperator(Clause clause) {
        List terms = clause.getTermList();
        for (Iterator termsIter = terms.iterator(); termsIter.hasNext();) {
            Term term = (Term) termsIter.next();
            if (term.getAttribute().equals(bodyPartAttribute)) {
                return term.getOperator();
            }
        }
        return null;
    }

    /**
     * An absent details term and an empty stored value both give the empty string.
     */
    public static String detailsOf(Clause clause) {
        List terms = clause.getTermList();
        for (Iterator termsIter = terms.iterator(); termsIter.hasNext();) {
            Term term = (Term) termsIter.next();
            if (term.getAttribute().equals(detailsAttribute)) {
                return term.getValue();
            }
        }
        return "";
    }

    public static String procedureCodeOf(Clause clause) {
        List terms = clause.getTermList();
        for (Iterator termsIter = terms.iterator(); termsIter.hasNext();) {
            Term term = (Term) termsIter.next();
            if (term.getAttribute().equals(procedureCodeAttribute)) {
                return term.getValue();
            }
        }

        return "";
    }

    public static String studyDescriptionOf(Clause clause) {
        List terms = clause.getTermList();

        for (Iterator termsIter = terms.iterator(); termsIter.hasNext();) {
            Term term = (Term) termsIter.next();
            if (term.getAttribute().equals(studyDescriptionAttribute)) {
                return term.getValue();
            }
        }

        return "";
    }

    public static Operator studyDescriptionOperator(Clause clause) {
        List terms = clause.getTermList();
        for (Iterator termsIter = terms.iterator(); termsIter.hasNext();) {
            Term term = (Term) termsIter.next();
            if (term.getAttribute().equals(studyDescriptionAttribute)) {
                return term.getOperator();
            }
        }
        return null;
    }

    public static Comparator clauseComparator() {
        // This is a raw Comparator: compare casts both arguments to Clause, so it can sort only
        // collections of Clause.
        return new Comparator() {
            public int compareClauses(Clause c1, Clause c2) {
                List terms1 = c1.getTermList();
                List terms2 = c2.getTermList();

                final int size1 = terms1.size();
                final int size2 = terms2.size();

                // More terms sort first, since size2 - size1 is negative when c1 is larger: 3
                // terms against 2 gives -1.
                if (size1 != size2) {
                    return size2 - size1;
                }

                final Term bpterms1 = findTerm(terms1, bodyPartAttribute);
                final Term bpterms2 = findTerm(terms2, bodyPartAttribute);

                // When both clauses have body parts, the count of parts decides, with more first:
                // HEAD,NECK against HEAD gives 1 - 2 = -1. Equal counts compare as 0 without
                // looking at details.
                if (bpterms1 != null && bpterms2 != null) {
                    final List s1 = Operator.splitOperandOrdered(bpterms1.getValue());
                    final List s2 = Operator.splitOperandOrdered(bpterms2.getValue());
                    final int s1Size = s1.size();
                    final int s2Size = s2.size();
                    return s2Size - s1Size;
                } else if (bpterms1 == null && bpterms2 == null) {
                    final Term dterms1 = findTerm(terms1, detailsAttribute);
                    final Term dterms2 = findTerm(terms2, detailsAttribute);

                    // When neither side has body parts, a clause with a details term sorts before
                    // one without; both or neither compare equal.
                    if (dterms1 != null && dterms2 != null || dterms1 == null && dterms2 == null) {
                        return 0;
                    }
                    return dterms1 != null ? -1 : 1;
                }

                // Clauses with a body part term sort first
                if (bpterms1 == null) {
                    return 1;
                }
                if (bpterms2 == null) {
                    return -1;
                }

                return 0;
            }

            @Override
            public int compare(Object o1, Object o2) {
                Clause c1 = (Clause) o1;
                Clause c2 = (Clause) o2;
                return compareClauses(c1, c2);
            }
        };
    }

    /**
     * Public entry to the same first-match lookup; the comparator uses it too.
     */
    public static Term findTerm(List terms, String attribute) {
        return findTermByAttribute(terms, attribute);
    }
}
