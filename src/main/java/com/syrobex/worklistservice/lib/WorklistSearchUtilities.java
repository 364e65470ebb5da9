/*
 * Builds, inspects and applies search-framework Match expressions for worklist orders, requested
 * procedures and their scheduled procedure steps. Filtering wraps a Match in a commons-collections
 * Predicate that holds when any scheduled step under the object satisfies the match, using the
 * shared worklist operand lookup. Query inspection runs the static property/operator predicates
 * over each clause's terms to pull out values, splitting EXACTLYIN operands and rejecting clauses
 * with too many matching terms. Builder methods create terms and single-clause matches, while the
 * add methods change the caller's Match in place by adding a term to every clause or appending
 * clauses.
 */
package com.syrobex.worklistservice.lib;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;
import DataModels.SearchFramework.MatchUtilities;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep.ScheduledProcedureStepProperty;
import com.syrobex.worklistservice.lib.exception.UnsupportedQueryServiceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;

public class WorklistSearchUtilities {
   /**
    * Each predicate pairs a model property with an operator and selects matching terms of a query,
    * either through MatchUtilities or, in getQueryValue, by direct evaluation against a Term; the
    * EQUALS and EXACTLYIN pairs let both single-value and list-valued status terms be found.
    */
   private static final WorklistSearchUtilitiesModelPropertyPredicate STATUS_EXACTLYIN_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus, Operator.EXACTLYIN);
   private static final WorklistSearchUtilitiesModelPropertyPredicate STATUS_EQUALS_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus, Operator.EQUALS);
   private static final WorklistSearchUtilitiesModelPropertyPredicate COMPUTED_ORDER_STATUS_EXACTLYIN_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistOrder.ComputedOrderStatus, Operator.EXACTLYIN);
   private static final WorklistSearchUtilitiesModelPropertyPredicate COMPUTED_ORDER_STATUS_EQUALS_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistOrder.ComputedOrderStatus, Operator.EQUALS);
   private static final WorklistSearchUtilitiesModelPropertyPredicate PATIENT_ID_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistPatient.PatientId, Operator.EQUALS);
   private static final WorklistSearchUtilitiesModelPropertyPredicate ACCESSION_NUMBER_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistOrder.AccessionNumber, Operator.EQUALS);
   private static final WorklistSearchUtilitiesModelPropertyPredicate ACCESSION_NUMBER_LIST_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistOrder.AccessionNumber, Operator.EXACTLYIN);
   /**
    * The recorded-by and recording-date predicates use collection-contains operators, whose terms
    * extractValuesFromTerms returns as single raw values.
    */
   private static final WorklistSearchUtilitiesModelPropertyPredicate RECORDED_BY_USER_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistAudioInfo.RecordedBy, Operator.COLLECTION_CONTAINS_EXACTLY);
   private static final WorklistSearchUtilitiesModelPropertyPredicate LOWER_RECORDED_DATE_USER_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistAudioInfo.RecordingDate, Operator.COLLECTION_CONTAINS_GREATER_OR_EQUAL);
   private static final WorklistSearchUtilitiesModelPropertyPredicate HIGHER_RECORDED_DATE_USER_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistAudioInfo.RecordingDate, Operator.COLLECTION_CONTAINS_LESS_OR_EQUAL);
   /**
    * The requested, observation and completion date pairs are tried in that order by
    * getStudyDateQueryParams, one pair per date kind.
    */
   private static final WorklistSearchUtilitiesModelPropertyPredicate REQUESTED_DATE_GREATEREQUAL_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistScheduledProcedureStep.RequestedDateTime, Operator.GREATEREQUAL);
   private static final WorklistSearchUtilitiesModelPropertyPredicate REQUESTED_DATE_LESSEQUAL_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistScheduledProcedureStep.RequestedDateTime, Operator.LESSEQUAL);
   private static final WorklistSearchUtilitiesModelPropertyPredicate OBSERVATION_DATE_GREATEREQUAL_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistScheduledProcedureStep.ObservationDateTime, Operator.GREATEREQUAL);
   private static final WorklistSearchUtilitiesModelPropertyPredicate OBSERVATION_DATE_LESSEQUAL_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistScheduledProcedureStep.ObservationDateTime, Operator.LESSEQUAL);
   private static final WorklistSearchUtilitiesModelPropertyPredicate COMPLETION_DATE_GREATEREQUAL_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistScheduledProcedureStep.CompletionDateTime, Operator.GREATEREQUAL);
   private static final WorklistSearchUtilitiesModelPropertyPredicate COMPLETION_DATE_LESSEQUAL_TERM_PREDICATE =
         new WorklistSearchUtilitiesModelPropertyPredicate(WorklistScheduledProcedureStep.CompletionDateTime, Operator.LESSEQUAL);

   /**
    * Keeps each order for which some scheduled step of some requested procedure satisfies the
    * match; every element must be a WorklistOrder or the cast in the predicate throws
    * ClassCastException.
    */
   public static List filterOrders(Collection orders, final Match match) {
      return (CollectionUtilities.filter(orders, createWorklistMatchPredicate(match)));
   }

   /**
    * Same as filterOrders but for requested procedures, testing only that procedure's own
    * scheduled steps.
    */
   public static List filterProcedures(Collection procedures, final Match match) {
      return (CollectionUtilities.filter(procedures, createWorklistProcedureMatchPredicate(match)));
   }

   /**
    * The Match is captured by reference and read at each evaluation, so it is not fixed when the
    * predicate is created.
    */
   public static Predicate createWorklistMatchPredicate(final Match match) {
      return new Predicate() {
         public boolean evaluate(Object object) {
            return (withMatchEvaluateAcrossProcedureSteps(match, (WorklistOrder)object));
         }
      };
   }

   public static Predicate createWorklistProcedureMatchPredicate(final Match match) {
      return new Predicate() {
         public boolean evaluate(Object object) {
            return (withMatchEvaluateAcrossProcedureSteps(match, (WorklistRequestedProcedure)object));
         }
      };
   }

   /**
    * getNumberOfMatchingOrders reports the negation of this result for each match.
    */
   public static boolean isSupported(Match match) {
      return match.isSupported(WorklistOperandLookup.WORKLIST_OPERAND_LOOKUP);
   }

   /**
    * Returns on the first satisfying step, so later steps are not evaluated; an order with no
    * requested procedures, or only procedures without steps, never matches.
    */
   private static boolean withMatchEvaluateAcrossProcedureSteps(Match match, WorklistOrder order) {
      for (Iterator i = order.getRequestedProcedures().iterator(); i.hasNext();) {
         Collection procedureSteps = ((WorklistRequestedProcedure)i.next()).getScheduledProcedureSteps();
         for (Iterator j = procedureSteps.iterator(); j.hasNext();) {
            WorklistScheduledProcedureStep procedureStep = (WorklistScheduledProcedureStep)j.next();
            if (match.isSatisfied(procedureStep, WorklistOperandLookup.WORKLIST_OPERAND_LOOKUP)) {
               return (true);
            }
         }
      }
      return (false);
   }

   /**
    * A procedure with no scheduled steps never matches, whatever the match contains.
    */
   private static boolean withMatchEvaluateAcrossProcedureSteps(Match match, WorklistRequestedProcedure procedure) {
      Collection procedureSteps = procedure.getScheduledProcedureSteps();
      for (Iterator j = procedureSteps.iterator(); j.hasNext();) {
         WorklistScheduledProcedureStep procedureStep = (WorklistScheduledProcedureStep)j.next();
         if (match.isSatisfied(procedureStep, WorklistOperandLookup.WORKLIST_OPERAND_LOOKUP)) {
            return (true);
         }
      }
      return (false);
   }

   /**
    * True for a one-clause match whose clause holds a patient-id EQUALS term, even alongside other
    * terms; containsOnlyPatientIdQuery further allows no other term. Example: one clause with
    * patient-id and accession EQUALS terms gives true here and false there.
    */
   public static boolean isPatientIdQuery(Match match) {
      return (isOneClauseAndSatisifiesPredicateAtLeastOnce(match, PATIENT_ID_TERM_PREDICATE));
   }

   public static boolean containsOnlyPatientIdQuery(Match match) {
      return (isSingleClauseAndPredicate(match, PATIENT_ID_TERM_PREDICATE));
   }

   /**
    * Like isPatientIdQuery but for an accession-number EQUALS term; a one-clause match built by
    * buildOrderMatchQuery passes.
    */
   public static boolean isAccessionNumberQuery(Match match) {
      return (isOneClauseAndSatisifiesPredicateAtLeastOnce(match, ACCESSION_NUMBER_TERM_PREDICATE));

   }

   /**
    * A match with zero clauses, or with two or more, gives false even when every clause holds the
    * term.
    */
   private static boolean isOneClauseAndSatisifiesPredicateAtLeastOnce(Match match, Predicate predicate) {
      if (match.getNumberOfClauses() != 1) {
         return (false);
      }
      return (MatchUtilities.clauseContainsTerm(match.getClause(0), predicate));
   }

   private static boolean isSingleClauseAndPredicate(Match match, Predicate predicate) {
      if (match.getNumberOfClauses() != 1) {
         return (false);
      }
      // A clause with more than one term is rejected before the term test, so extra terms of any
      // property disqualify the query.
      if (match.getClause(0).getNumberOfTerms() > 1) {
         return (false);
      }
      return (MatchUtilities.clauseContainsTerm(match.getClause(0), predicate));
   }

   /**
    * Throws IllegalArgumentException when the lone clause has no patient-id EQUALS term, and
    * getQueryValue already throws when the clause count is not one, so callers should test
    * isPatientIdQuery first.
    */
   public static String getQueryPatientId(Match match) {
      String patientId = getQueryValue(match, PATIENT_ID_TERM_PREDICATE);
      if (patientId == null) {
         throw new IllegalArgumentException("Match expression does not contain a patient ID term: " + match);
      }

      return (patientId);
   }

   public static String getQueryAccessionNumber(Match match) {
      String accessionNumber = getQueryValue(match, ACCESSION_NUMBER_TERM_PREDICATE);
      if (accessionNumber == null) {
         throw new IllegalArgumentException("Match expression does not contain an accession number term: " + match);
      }

      return (accessionNumber);
   }

   /**
    * Returns the value of the first term in the single clause that satisfies the predicate, so
    * term order decides which value wins when several match; null when none does.
    */
   private static String getQueryValue(Match match, Predicate predicate) {
      if (match.getNumberOfClauses() != 1) {
         throw new IllegalArgumentException("Unsupported match expression - too many clauses: " + match);
      }

      Iterator termsIt = match.getClause(0).getTermList().iterator();
      while (termsIt.hasNext()) {
         Term term = (Term)termsIt.next();
         if (predicate.evaluate(term)) {
            return (term.getValue());
         }
      }

      return (null);
   }

   /**
    * Two predicate lists, step status and computed order status, are checked separately: each may
    * match at most one term per clause, but a clause may hold one of each. Values from both are
    * merged per clause. Example: clause 0 with status EQUALS "A" and clause 1 with a
    * computed-status EXACTLYIN term give "A" followed by that operand's parts; if any clause has
    * no status term the result is empty.
    */
   public static List getStatusesFromTerms(Match match) throws UnsupportedQueryServiceException {
      List predicateLists = new ArrayList();
      predicateLists.add(CollectionUtilities.finalList(new WorklistSearchUtilitiesModelPropertyPredicate[] {STATUS_EQUALS_PREDICATE, STATUS_EXACTLYIN_PREDICATE}));
      //Used for models that compute the order status from the procedure step status
      predicateLists.add(CollectionUtilities.finalList(new WorklistSearchUtilitiesModelPropertyPredicate[] {COMPUTED_ORDER_STATUS_EQUALS_PREDICATE,
            COMPUTED_ORDER_STATUS_EXACTLYIN_PREDICATE}));

      return (getValuesFromTermsForPredicateLists(match, predicateLists, false));
   }

   /**
    * True only when every match yields accession numbers from every clause; an empty list of
    * matches yields an empty collection and so false.
    */
   public static boolean isAccessionNumberListQuery(List matches) throws UnsupportedQueryServiceException {
      return (!getAccessionNumbersFromTerms(matches).isEmpty());
   }

   /**
    * Only the EXACTLYIN-built accession predicate is used. The result is all or nothing: the first
    * match lacking values returns an empty list and discards numbers already gathered. Duplicates
    * across matches are kept.
    */
   public static Collection getAccessionNumbersFromTerms(List matches) throws UnsupportedQueryServiceException {
      List predicates = CollectionUtilities.finalList(new WorklistSearchUtilitiesModelPropertyPredicate[] {ACCESSION_NUMBER_LIST_TERM_PREDICATE});
      Collection accessionNumbers = new ArrayList();
      for (Iterator i = matches.iterator(); i.hasNext();) {
         List values = getValuesFromTerms((Match)i.next(), predicates, false);
         if (values.isEmpty()) {
            return (Collections.emptyList());
         }

         accessionNumbers.addAll(values);
      }

      return (accessionNumbers);
   }

   /**
    * At most one recorded-by term per clause is allowed; a second throws
    * UnsupportedQueryServiceException.
    */
   public static List getRecordedByUserNameFromTerms(Match match) throws UnsupportedQueryServiceException {
      return (getValuesFromTerms(match, CollectionUtilities.finalList(new WorklistSearchUtilitiesModelPropertyPredicate[] {RECORDED_BY_USER_TERM_PREDICATE}), false));
   }

   /**
    * The true flag permits several lower-bound terms per clause, so every such value from every
    * clause is returned rather than one per clause.
    */
   public static List getLowerBoundRecordingDateFromTerms(Match match) throws UnsupportedQueryServiceException {
      return (getValuesFromTerms(match, CollectionUtilities.finalList(new WorklistSearchUtilitiesModelPropertyPredicate[] {LOWER_RECORDED_DATE_USER_TERM_PREDICATE}), true));
   }

   public static List getHigherBoundRecordingDateFromTerms(Match match) throws UnsupportedQueryServiceException {
      return (getValuesFromTerms(match, CollectionUtilities.finalList(new WorklistSearchUtilitiesModelPropertyPredicate[] {HIGHER_RECORDED_DATE_USER_TERM_PREDICATE}), true));
   }

   /**
    * Wraps a single predicate list so the shared per-list logic can be reused.
    */
   private static List getValuesFromTerms(Match match, List predicates, boolean allowMulipleTermsPerClause) throws UnsupportedQueryServiceException {
      List predicateLists = new ArrayList();
      predicateLists.add(predicates);

      return (getValuesFromTermsForPredicateLists(match, predicateLists, allowMulipleTermsPerClause));
   }

   /**
    * allMatchingTermsForPredicates is indexed first by predicate list, then by clause;
    * matchingTermsStorage holds one bucket per clause and merges terms from all lists. The
    * one-term limit is checked per list per clause, not on the merged bucket. The code relies on
    * each per-list result having no more entries than the match has clauses, or get(j) on the
    * storage fails.
    */
   private static List getValuesFromTermsForPredicateLists(Match match, List predicateLists, boolean allowMulipleTermsPerClause)
         throws UnsupportedQueryServiceException {
      List allMatchingTermsForPredicates = getMatchingTermsPerPredicateList(match, predicateLists);
      List matchingTermsStorage = new ArrayList();
      for (int i = 0; i < match.getNumberOfClauses(); i++) {
         matchingTermsStorage.add(new ArrayList());
      }

      for (int i = 0; i < allMatchingTermsForPredicates.size(); i++) {
         List matchingTermsPerClause = (List)allMatchingTermsForPredicates.get(i);
         for (int j = 0; j < matchingTermsPerClause.size(); j++) {
            // The error names only the predicates of list i, the list whose terms broke the limit.
            if (!(allowMulipleTermsPerClause) && ((List)matchingTermsPerClause.get(j)).size() > 1) {
               throwTooManyTermsException(match, (List)predicateLists.get(i), (List)matchingTermsPerClause.get(j));
            }
            ((List)matchingTermsStorage.get(j)).addAll((Collection)matchingTermsPerClause.get(j));
         }
      }

      return (extractValuesFromTerms(matchingTermsStorage));
   }

   /**
    * Any empty clause bucket empties the whole result, so values are reported only when every
    * clause constrains the property; a match with no clauses gives an empty list. Single-value
    * operators add the raw value, EXACTLYIN adds each split part of its operand, and any other
    * operator throws.
    */
   private static List extractValuesFromTerms(List matchingTermsPerPredicate) throws UnsupportedQueryServiceException {
      List accessionNumbers = new ArrayList();

      Iterator matchingTermsPerPredicateIt = matchingTermsPerPredicate.iterator();
      while (matchingTermsPerPredicateIt.hasNext()) {
         List matchingTerms = (List)matchingTermsPerPredicateIt.next();
         if (matchingTerms.isEmpty()) {
            return (Collections.emptyList());
         }

         Iterator it = matchingTerms.iterator();
         while (it.hasNext()) {
            Term term = (Term)it.next();
            if (term.getOperator().equals(Operator.EQUALS)
                  || term.getOperator().equals(Operator.COLLECTION_CONTAINS_EXACTLY)
                  || term.getOperator().equals(Operator.COLLECTION_CONTAINS_GREATER_OR_EQUAL)
                  || term.getOperator().equals(Operator.COLLECTION_CONTAINS_LESS_OR_EQUAL)
                  || term.getOperator().equals(Operator.GREATEREQUAL)
                  || term.getOperator().equals(Operator.LESSEQUAL)) {
               accessionNumbers.add(term.getValue());
            } else if (term.getOperator().equals(Operator.EXACTLYIN)) {
               // An EXACTLYIN operand is a joined list as built by Operator.joinOperand, so it is
               // split back into separate values.
               accessionNumbers.addAll(Operator.splitOperand(term.getValue()));
            } else {
               throw new UnsupportedQueryServiceException("Unsupported operator for attribute matching. Got "
                     + term.getOperator().getName() + " from term: " + term.toString());
            }
         }
      }

      return (accessionNumbers);
   }

   /**
    * One entry per predicate list in the same order as predicateLists, so index i matches
    * predicateLists.get(i) when an error is reported.
    */
   private static List getMatchingTermsPerPredicateList(Match match, List predicateLists) {
      List allMatchingTerms = new ArrayList();
      Iterator predicateListsIt = predicateLists.iterator();
      while (predicateListsIt.hasNext()) {
         allMatchingTerms.add(MatchUtilities.getMatchingTerms(match, (List)predicateListsIt.next()));
      }

      return (allMatchingTerms);
   }

   /**
    * Always throws. Example message start with two predicates: "A clause can only have one term
    * with [p1] or [p2]", followed by the term count, the terms and the whole match.
    */
   private static void throwTooManyTermsException(Match match, List predicates, List terms)
         throws UnsupportedQueryServiceException {
      StringBuilder message = new StringBuilder("A clause can only have one term with ");
      for (int i = 0; i < predicates.size(); i++) {
         if (i > 0) {
            message.append(" or ");
         }
         message.append("[" + predicates.get(i) + "]");
      }
      message.append("\nGot these " + terms.size() + " terms:\n" + terms.toString() + "\n" + "From this match expression:\n" + match);
      throw new UnsupportedQueryServiceException(message.toString());
   }

   /**
    * Chooses between the computed order status property and the scheduled step status property;
    * both overloads add an EQUALS term.
    */
   public static void addStatusConstraints(Match match, String status, boolean isComputed) {
      if (isComputed) {
         addComputedStatusConstraints(match, status);
      } else {
         addStatusConstraints(match, status);
      }
   }

   /**
    * Changes the given match in place by adding the same status term to each of its clauses.
    */
   public static void addStatusConstraints(Match match, String status) {
      MatchUtilities.addTermToAllClauses(match, buildStatusTerm(status));
   }

   public static void addComputedStatusConstraints(Match match, String status) {
      MatchUtilities.addTermToAllClauses(match, buildComputedStatusTerm(status));
   }

   public static Term buildStatusTerm(String status) {
      return (new Term(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus.getName(), Operator.EQUALS, status));
   }

   public static Term buildComputedStatusTerm(String status) {
      return (new Term(WorklistOrder.ComputedOrderStatus.getName(), Operator.EQUALS, status));
   }

   /**
    * A copy of the match is made first. The dictatable lock-state term is then added to every
    * clause of the original and the lock-owner term to every clause of the copy, and the copy's
    * clauses are appended to the original, which ends with twice as many clauses.
    */
   public static void addExcludeLockedAndReservedByOtherTerm(Match match, String username) {
      Match lockedReservedMatch = new Match(match);
      MatchUtilities.addTermToAllClauses(match, buildDictatableOnlyTerm());
      MatchUtilities.addTermToAllClauses(lockedReservedMatch, buildLockedByUsernameTerm(username));

      Iterator clauseIt = lockedReservedMatch.getClauseList().iterator();
      while (clauseIt.hasNext()) {
         match.addClause((Clause)clauseIt.next());
      }
   }

   private static Term buildDictatableOnlyTerm() {
      // The single value is joined into an operand so it can be used with CONTAINSANY.
      String lockedStateOperand = Operator.joinOperand(CollectionUtilities.finalList(new String[] {"dictatable"}));
      return (new Term(WorklistRequestedProcedure.LockState.getName(), Operator.CONTAINSANY, lockedStateOperand));
   }

   private static Term buildLockedByUsernameTerm(String username) {
      return (new Term(WorklistRequestedProcedure.LockOwner.getName(), Operator.EQUALS, username));
   }

   /**
    * Collection overloads build EXACTLYIN terms from a joined operand, which
    * extractValuesFromTerms later splits back into values.
    */
   public static void addStatusConstraints(Match match, Collection status, boolean isComputed) {
      if (isComputed) {
         addComputedStatusConstraints(match, status);
      } else {
         addStatusConstraints(match, status);
      }
   }

   public static void addStatusConstraints(Match match, Collection status) {
      MatchUtilities.addTermToAllClauses(match, buildStatusTerm(status));
   }

   public static void addComputedStatusConstraints(Match match, Collection status) {
      MatchUtilities.addTermToAllClauses(match, buildComputedStatusTerm(status));
   }

   public static Term buildStatusTerm(Collection status) {
      return (new Term(WorklistScheduledProcedureStep.ScheduledProcedureStepStatus.getName(), Operator.EXACTLYIN, Operator.joinOperand(status)));
   }

   public static Term buildComputedStatusTerm(Collection status) {
      return (new Term(WorklistOrder.ComputedOrderStatus.getName(), Operator.EXACTLYIN, Operator.joinOperand(status)));
   }

   /**
    * Produces one clause with one accession EQUALS term, the shape isAccessionNumberQuery and
    * getQueryAccessionNumber accept.
    */
   public static Match buildOrderMatchQuery(WorkflowItemId wiid) {
      return (buildOrderMatchQuery(wiid.getAccessionNumber()));
   }

   public static Match buildOrderMatchQuery(String accessionNumber) {
      return (new Match(new Clause(buildAccessionNumberEqualityTerm(accessionNumber))));
   }

   public static Match buildPatientIdMatch(String patientId) {
      return (new Match(new Clause(buildPatientIdEqualTerm(patientId))));
   }

   /**
    * One clause with both terms: isPatientIdQuery and isAccessionNumberQuery are true for it,
    * containsOnlyPatientIdQuery is false.
    */
   public static Match buildPatientIdAndAccessionMatch(String patientId, String accessionNumber) {
      return (new Match(new Clause(CollectionUtilities.finalList(new Term[] {buildPatientIdEqualTerm(patientId),
            buildAccessionNumberEqualityTerm(accessionNumber)}))));
   }

   private static Term buildPatientIdEqualTerm(String patientId) {
      return (new Term(WorklistPatient.PatientId.getName(), Operator.EQUALS, patientId));
   }

   public static Term buildAccessionNumberEqualityTerm(String accessionNumber) {
      return (new Term(WorklistOrder.AccessionNumber.getName(), Operator.EQUALS, accessionNumber));
   }

   /**
    * The EXACTLYIN form is the one selected by the accession list predicate and so read back by
    * getAccessionNumbersFromTerms.
    */
   public static Term buildAccessionNumberEqualityTerm(Collection accessionNumbers) {
      return (new Term(WorklistOrder.AccessionNumber.getName(), Operator.EXACTLYIN, Operator.joinOperand(accessionNumbers)));
   }

   public static Term buildRecordedByUserNameContainsTerm(String userName) {
      return (new Term(WorklistAudioInfo.RecordedBy.getName(), Operator.COLLECTION_CONTAINS_EXACTLY, userName));
   }

   /**
    * Date overloads format through Term.getValueFromDate; the String overload below takes an
    * already formatted value, and no such overload exists for the upper bound.
    */
   public static Term buildLowerBoundRecordingDateContainsTerm(Date lowerBound) {
      return (new Term(WorklistAudioInfo.RecordingDate.getName(), Operator.COLLECTION_CONTAINS_GREATER_OR_EQUAL,
            Term.getValueFromDate(lowerBound)));
   }

   public static Term buildLowerBoundRecordingDateContainsTerm(String lowerBoundString) {
      return (new Term(WorklistAudioInfo.RecordingDate.getName(), Operator.COLLECTION_CONTAINS_GREATER_OR_EQUAL, lowerBoundString));
   }

   public static Term buildHigherBoundRecordingDateContainsTerm(Date higherBound) {
      return (new Term(WorklistAudioInfo.RecordingDate.getName(), Operator.COLLECTION_CONTAINS_LESS_OR_EQUAL,
            Term.getValueFromDate(higherBound)));
   }

   /**
    * One MatchResult per match in the same order, passing the count of filtered orders, the
    * negated isSupported result and false to MatchResult.create; each match runs a full filter
    * over all orders.
    */
   public static List getNumberOfMatchingOrders(List matches, Collection orders) {
      List numberOfMatchingOrdersPerSearch = new ArrayList(matches.size());
      for (Iterator i = matches.iterator(); i.hasNext();) {
         Match match = (Match)i.next();
         numberOfMatchingOrdersPerSearch.add(MatchResult.create(match, Integer.valueOf(filterOrders(orders, match).size()), !(WorklistSearchUtilities
               .isSupported(match)), false));
      }

      return (numberOfMatchingOrdersPerSearch);
   }

   /**
    * The property name comes from the caller, not from a model constant, so any date property can
    * be bounded.
    */
   public static Term buildStudyDateLowerBoundTerm(String studyProperty, Date lowerBound) {
      return (new Term(studyProperty, Operator.GREATEREQUAL, Term.getValueFromDate(lowerBound)));
   }

   public static Term buildStudyDateHigherBoundTerm(String studyProperty, Date higherBound) {
      return (new Term(studyProperty, Operator.LESSEQUAL, Term.getValueFromDate(higherBound)));
   }

   /**
    * Returns null for an empty set; otherwise sorts and takes the last element for an upper bound,
    * the first for a lower one. The values are compared as strings, so the choice is chronological
    * only if their formatted form sorts that way.
    */
   public static String getBoundingDate(Set dateSet, boolean higherBound) {
      if (dateSet.isEmpty()) {
         return (null);
      }

      List dates = CollectionUtilities.sort(dateSet);
      int boundingDateIndex = 0;
      if (higherBound) {
         boundingDateIndex = dates.size() - 1;
      }

      return ((String)dates.get(boundingDateIndex));
   }

   /**
    * Tries requested, then observation, then completion date; the first kind for which every match
    * has both bounds wins, and null means none qualified.
    */
   public static WorklistSearchUtilitiesStudyDateQueryParams getStudyDateQueryParams(List matches) throws UnsupportedQueryServiceException {
      WorklistSearchUtilitiesStudyDateQueryParams params = extractStudyDateQueryParams(matches, REQUESTED_DATE_GREATEREQUAL_TERM_PREDICATE,
            REQUESTED_DATE_LESSEQUAL_TERM_PREDICATE, WorklistScheduledProcedureStep.RequestedDateTime);
      if (params != null) {
         return (params);
      }

      params = extractStudyDateQueryParams(matches, OBSERVATION_DATE_GREATEREQUAL_TERM_PREDICATE,
            OBSERVATION_DATE_LESSEQUAL_TERM_PREDICATE, WorklistScheduledProcedureStep.ObservationDateTime);
      if (params != null) {
         return (params);
      }

      return (extractStudyDateQueryParams(matches, COMPLETION_DATE_GREATEREQUAL_TERM_PREDICATE, COMPLETION_DATE_LESSEQUAL_TERM_PREDICATE,
            WorklistScheduledProcedureStep.CompletionDateTime));
   }

   /**
    * True exactly when some date kind yields a range; it can still throw when a clause holds two
    * bound terms of the same kind.
    */
   public static boolean isOverviewQuery(List matches) throws UnsupportedQueryServiceException {
      if (getStudyDateQueryParams(matches) == null) {
         return (false);
      }

      return (true);
   }

   /**
    * Combines the per-match ranges into one span from the earliest start to the latest end.
    * Example: ranges 1–5 and 3–9 give 1–9. Any match lacking a bound returns null at once, and an
    * empty list of matches also returns null.
    */
   private static WorklistSearchUtilitiesStudyDateQueryParams extractStudyDateQueryParams(List matches, WorklistSearchUtilitiesModelPropertyPredicate startDatePredicate,
         WorklistSearchUtilitiesModelPropertyPredicate endDatePredicate, ScheduledProcedureStepProperty studyDateType) throws UnsupportedQueryServiceException {
      WorklistSearchUtilitiesStudyDateQueryParams sameParams = null;
      for (Iterator i = matches.iterator(); i.hasNext();) {
         WorklistSearchUtilitiesStudyDateQueryParams params = extractStudyDateQueryParams((Match)i.next(), startDatePredicate, endDatePredicate, studyDateType);
         if (params == null) {
            return (null);
         }

         if (sameParams == null) {
            sameParams = params;
         } else {
            Date earliestStartDate = sameParams.getStartDate().before(params.getStartDate()) ? sameParams.getStartDate() : params.getStartDate();
            Date latestEndDate = sameParams.getEndDate().after(params.getEndDate()) ? sameParams.getEndDate() : params.getEndDate();
            sameParams = new WorklistSearchUtilitiesStudyDateQueryParams(studyDateType, earliestStartDate, latestEndDate);
         }
      }

      return (sameParams);
   }

   /**
    * Start values from all clauses go into a set, so repeated values collapse; with the false flag
    * a clause holding two start terms, or two end terms, throws. Any clause lacking the term
    * empties the set, which leads to null.
    */
   private static WorklistSearchUtilitiesStudyDateQueryParams extractStudyDateQueryParams(Match match, WorklistSearchUtilitiesModelPropertyPredicate startDatePredicate,
         WorklistSearchUtilitiesModelPropertyPredicate endDatePredicate, ScheduledProcedureStepProperty studyDateType) throws UnsupportedQueryServiceException {
      Set startDateStrings = new HashSet();
      startDateStrings.addAll(getValuesFromTerms(match, CollectionUtilities.finalList(new WorklistSearchUtilitiesModelPropertyPredicate[] {startDatePredicate}), false));
      if (!startDateStrings.isEmpty()) {
         Set endDateStrings = new HashSet();
         endDateStrings.addAll(getValuesFromTerms(match, CollectionUtilities.finalList(new WorklistSearchUtilitiesModelPropertyPredicate[] {endDatePredicate}), false));
         if (!endDateStrings.isEmpty()) {
            // Takes the smallest start string and the largest end string so the range covers every
            // clause's bounds before they are turned back into dates.
            return (new WorklistSearchUtilitiesStudyDateQueryParams(studyDateType, Term.getValueAsDate(getBoundingDate(startDateStrings, false)), Term
                  .getValueAsDate(getBoundingDate(endDateStrings, true))));
         }
      }

      return (null);
   }
}
