/*
 * Reports whether a study is a prior and how it matched; NONE answers not prior, with
 * CURRENT_STUDY as the match result.
 */
package MelvaVo;

public interface PriorStatusProvider {

    public static final PriorStatusProvider NONE = new PriorStatusProvider() {
        @Override
        public boolean isPrior() {
            return false;
        }

        @Override
        public OrderMatchResult getMatchResult() {
            return OrderMatchResult.CURRENT_STUDY;
        }
    };

    boolean isPrior();

    OrderMatchResult getMatchResult();
}
