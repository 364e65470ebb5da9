/*
 * Checks a search Match before use and reports the first problem as a message, with an empty
 * string meaning it passed. validate demands exactly one clause, then runs the duplicate, study
 * date and operator checks on that clause's terms in that order, stopping at the first non-blank
 * result. requireValid turns a message into an exception, and buildMatch wraps terms in a single
 * clause so they meet the one-clause rule.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MatchValidator {
      
   /**
    * Attributes that may appear at most once in a match; other attributes can repeat freely.
    */
   private static final Set PRIMARY_ATTRIBUTES;
 /**
  * The only attributes allowed to use EXACTLYIN.
  */
 private static final Set RELATED_ATTRIBUTES;
   
   static {

       Set primaryAttributes = new HashSet();
       primaryAttributes.add(DicomAttribute.PatientName.getName());
       primaryAttributes.add(DicomAttribute.PatientID.getName());
       primaryAttributes.add(DicomAttribute.SeriesInstanceUID.getName());
       primaryAttributes.add(DicomAttribute.StudyInstanceUID.getName());
       primaryAttributes.add(DicomAttribute.ModalitiesInStudy.getName());
       primaryAttributes.add(DicomAttribute.StudyDescription.getName());
       PRIMARY_ATTRIBUTES = Collections.unmodifiableSet(primaryAttributes);

       Set relatedAttributes = new HashSet();
       relatedAttributes.add(DicomAttribute.ModalitiesInStudy.getName());
       relatedAttributes.add(DicomAttribute.SeriesInstanceUID.getName());
       relatedAttributes.add(DicomAttribute.StudyInstanceUID.getName());
       relatedAttributes.add(DicomAttribute.PatientID.getName());
       relatedAttributes.add(DicomAttribute.SOPInstanceUID.getName());
       RELATED_ATTRIBUTES = Collections.unmodifiableSet(relatedAttributes);
   }
 
   public static String validate(Match match) {

      // Any clause count other than one, including zero, is rejected here; the later checks read
      // clause 0 only.
      if (match.getClauseList().size() != 1) {
         return "Too many clauses. Expected 1 got " + match.getClauseList().size();
         
      }
      
      String errorStr;
      
      errorStr = checkDuplicateTerms(match);
      if (!StringCheck.isStringBlank(errorStr)) {
         return errorStr;
         
      }
      
      errorStr = checkStudyDateTerms(match);
      if (!StringCheck.isStringBlank(errorStr)) {
         return errorStr;
         
      }
      
      errorStr = checkOperators(match);
      if (!StringCheck.isStringBlank(errorStr)) {
         return errorStr;
         
      }
      
      return "";
      
   }
   
   private static String checkOperators(Match match) {
       
       List<Term> termList = (List<Term>) match.getClause(0).getTermList();
       // Terms are checked in list order and the first offending one sets the message. CONTAINSANY
       // is refused for every attribute, while CONTAINSALL passes only when its value splits into
       // a single operand.
       for (Term term : termList) {

       if (term.getOperator() == Operator.EXACTLYIN && !RELATED_ATTRIBUTES.contains(term.getAttribute())) {
           return term.getAttribute() + " is not allowed to use " + Operator.EXACTLYIN;
       }
       if (term.getOperator() == Operator.CONTAINSANY) {
          return Operator.CONTAINSANY + " Operator is not allowed.";
       }
       if (term.getOperator() == Operator.CONTAINSALL) {
           if(Operator.splitOperand(term.getValue()).size() > 1) {
               return term.getAttribute() + " is trying to pass multiple values with the " + Operator.CONTAINSALL + " Operator.";
           }
       }
       }
       
       return "";
   }
   
   
   private static String checkDuplicateTerms(Match match) {

      Set usedAttributes = new HashSet();
      
      List<Term> termList = (List<Term>)match.getClause(0).getTermList();
      for (Term term : termList) {
         String attribute = term.getAttribute();
         
         // usedAttributes only records primary attributes, so two PatientID terms fail on the
         // second one, while two terms on an attribute outside the set pass.
         if (!PRIMARY_ATTRIBUTES.contains(attribute)) {
            continue;
         }
         
         if (usedAttributes.contains(attribute)) {
            return "Duplicate term: " + attribute;
         }
         
         usedAttributes.add(attribute);
      }
      
      return "";
   }
   
   public static void requireValid(Match match) {

       String errorString = validate(match);
      if (!StringCheck.isStringBlank(errorString)) {
         // A blank message means valid; anything else becomes an IllegalArgumentException carrying
         // the reason.
         throw new IllegalArgumentException("Match expression is badly formed: " + errorString);
         
      }
   }
   
   private static String checkStudyDateTerms(Match match) {

       // Slots 0, 1 and 2 hold the first StudyDate term seen with GREATEREQUAL, LESSEQUAL and
       // EQUALS respectively. A second term with the same operator fails, so a range of one lower
       // and one upper bound passes.
       Term[] termList = new Term[3];

       List<Term> matchList = (List<Term>) match.getClause(0).getTermList();
       for (Term term : matchList) {

           if (!term.getAttribute().equals(DicomAttribute.StudyDate.getName())) {
               continue;
           }

           if (term.getOperator() == Operator.GREATEREQUAL) {

               if (termList[0] != null) {
                   return "Duplicate Study date term with Operator.GREATEREQUAL";
               }

               termList[0] = term;

           } else if(term.getOperator() == Operator.LESSEQUAL){

               if (termList[1] != null) {
                   return "Duplicate Study date term with Operator.LESSEQUAL";
               }

               termList[1] = term;

           } else if (term.getOperator() == Operator.EQUALS){
               
               if (termList[2] != null) {
                   return "Duplicate Study date term with Operator.EQUALS";
               }
               
               termList[2] = term;
           } else {
               
               // Any StudyDate operator besides those three is rejected.
               return "Study date term expects " + Operator.GREATEREQUAL.getName() + " or " + Operator.LESSEQUAL.getName() + " got " + term.getOperator().getName();
           }
       }
       return "";
   }
   
   public static Match buildMatch(Term[] terms){
       Match match = new Match();
       
       Clause clause = new Clause();
       
       // Terms go into one clause in array order; an empty array yields a clause with no terms.
       for( int i =0; i < terms.length; i++){
           Term term = terms[i];
           clause.addTerm(term);
       }
       match.addClause(clause);
       
       return match;
   }
}
