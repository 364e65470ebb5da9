package MelvaVo;

public class SeriesProcessor extends ElementTreeWalker {
    @Override
    public boolean shouldDescendAxis(RenderingIntentSequence node) {
        // An axis with no findings left is removed and not entered.
        if (this.currentNode.getChildren().isEmpty()) {
            this.currentNode.removeFromParent();
            return false;
        }
        return true;
    }

    @Override
    public boolean shouldDescendGroup(CadSingleImageFinding group) {
        // Groups are never descended.
        return false;
    }
}
