package MelvaVo;

public class SeriesProcessor extends ElementTreeWalker {
    @Override
    public boolean shouldDescendAxis(RenderingIntentSequence node) {
        // An axis with no findings is marked skipped and not entered.
        if (this.currentNode.getFindings().isEmpty()) {
            this.currentNode.markSkipped();
            return false;
        }
        return true;
    }

    @Override
    public boolean shouldDescendGroup(RenderingIntentGroup group) {
        // Groups are never descended.
        return false;
    }
}
