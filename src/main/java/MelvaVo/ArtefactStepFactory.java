/*
 * Sets up a viewer step named Artefact. Its pair-name formatter ignores the case id and puts
 * RISPACS-SYNCHRO| in front of the second argument, so "x" becomes "RISPACS-SYNCHRO|x".
 */
package MelvaVo;

public class ArtefactStepFactory extends ViewerStepFactory
{
   private static final String NAME = "Artefact";

   public ArtefactStepFactory() {
      super(NAME, createPrefixer(), null);
   }

   private static PairNameFormatter createPrefixer() {
      return new PairNameFormatter()
      {
         @Override
         public String format(String caseId, String s) {
            StringBuilder sb = new StringBuilder();
            sb.append("RISPACS-SYNCHRO|");
            sb.append(s);
            return sb.toString();
         }
      };
   }

   @Override
   public String getDisplayName() {
      return NAME;
   }
}
