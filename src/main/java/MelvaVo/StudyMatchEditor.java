/*
 * Editor for a protocol's named study match, limited to one clause that holds a modality term and
 * at most one study description term. The constructor parses the stored match and throws
 * MatchFormatException when it has any other shape. onActivate builds the editor controls, and
 * onDeactivate and onRefresh both use them, so onActivate must run first. onRefresh writes back a
 * new clause under the same match name.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Layouts.ParagraphLayout;

import XmlSchema.MatchExpression.NamedMatch;

import java.util.List;

public class StudyMatchEditor extends SearchTermValidator {
   private AttributeCriterionEditor pane;
   private Term descriptionTerm;

   public StudyMatchEditor(ProtocolDataSource dataSource, LayoutProtocol protocol) throws MatchFormatException {
      super("Study Matching", dataSource, protocol);
      this.parseClauses();
   }

   @Override
   public void onActivate() {
      this.setLayout(new ParagraphLayout());
      this.pane = new AttributeCriterionEditor();
      this.add(this.pane.getAttributeComponent());
      this.add(this.pane.getOperatorComponent());
      this.add(this.pane.getValueComponent());
   }

   @Override
   public void onDeactivate() {
      this.pane.setCriteria(this.descriptionTerm);
   }

   @Override
   public void onRefresh() {
      // The modality term is rebuilt from the data source each time, so any stored modality value
      // is replaced rather than edited.
      Term modalityTerm = this.createModalityTerm();
      Term term = this.pane.getTerm();
      Clause clause = new Clause();
      clause.addTerm(modalityTerm);
      clause.addTerm(term);
      this.saveClause(clause);
   }

   private NamedMatch getNamedMatch() {
      return protocol.getNamedMatch();
   }

   private void saveClause(Clause clause) {
      String name = this.getNamedMatch().getName();
      NamedMatch filter = new NamedMatch(name, clause);
      protocol.setNamedMatch(filter);
   }

   /**
    * Zero clauses count as an empty clause, which leads to the default description term. More than
    * one clause is rejected. Inside the clause, modality terms are checked against the data
    * source's modality, a second description term or any other attribute throws, and the
    * description operator is validated.
    */
   public void parseClauses() throws MatchFormatException {
      NamedMatch filter = this.getNamedMatch();
      Clause searchClause;
      if (filter.getNumberOfClauses() == 0) {
         searchClause = new Clause();
      } else {
         if (filter.getNumberOfClauses() != 1) {
            throw new MatchFormatException("Too many clauses in study match:" + filter.getNumberOfClauses());
         }

         searchClause = filter.getClause(0);
      }

      // Reset first, so a repeated call does not count the earlier term as a duplicate.
      this.descriptionTerm = null;
      for (Term term : (List<Term>) searchClause.getTermList()) {
         String attribute = term.getAttribute();
         if (attribute.equals("StudyModality")) {
            this.validateModality(term, dataSource.getModality());
         } else if (attribute.equals(SearchOperandLookup.STUDY_DESCRIPTION)) {
            if (this.descriptionTerm != null) {
               throw new MatchFormatException("Multiple description terms not supported.");
            }

            this.descriptionTerm = term;
         } else {
            throw new MatchFormatException("Unsupported term in study match: " + term);
         }
      }

      if (this.descriptionTerm == null) {
         this.descriptionTerm = this.createDescriptionTerm();
      } else {
         this.validateOperator(this.descriptionTerm);
      }

   }

   private Term createModalityTerm() {
      return new Term("StudyModality", Operator.EQUALS, dataSource.getModality().getCode());
   }

   private Term createDescriptionTerm() {
      // The default term is CONTAINSALL with an empty value.
      return new Term(SearchOperandLookup.STUDY_DESCRIPTION, Operator.CONTAINSALL, "");
   }
}
