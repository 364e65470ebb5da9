package MelvaVo;

public interface SelectionListener {

    /**
     * item may be null. isTool is true only for changes made by addTool.
     */
    public void onSelectionChanged(RenderResult item, boolean isTool);
}
