/*
 * An always-enabled tool plugin named "Edit Teaching Files". It builds the view suited to the
 * window it is asked for, and a TeachingFileModule command bound to itself. The menu-type provider
 * is kept for callers.
 */
package MelvaVo;

public class TeachingFileEditTool extends ToolPlugin{

    public TeachingFileEditTool(TeachingMenuTypes provider){
        this.provider = provider;
    }

    @Override
    public boolean isEnabled(){
        return true;
    }

    @Override
    public String getDisplayName(){
        return "Edit Teaching Files";
    }

    @Override
    public HelpView createView(HelpSource object){
        FrameType frameType = object.getWindowType();
        // Every Viewer is handled by one of these first two checks, split on whether it is the
        // teaching file viewer. The editor frame type and SearchFrame branches are therefore
        // reached only by other sources, and anything else gets null. getWindowType is called
        // first, so object must not be null.
        if ((object instanceof Viewer) && (frameType != FrameType.TEACHING_FILE_VIEWER))
            return new TeachingCaseActions((Viewer) object, this);
        if ((object instanceof Viewer) && (frameType == FrameType.TEACHING_FILE_VIEWER))
            return new EditTeachingCaseAction((Viewer) object, this);
        else if (frameType == FrameType.TEACHING_CASE_EDITOR)
            return new TeachingCaseEditorActions(object.getContext());
        else if (object instanceof SearchFrame)
            return new TeachingCaseMenuActions((SearchFrame) object, this);
        else return null;
    }

    @Override
    public HelpController createCommand(ProtocolRepository bus){
        return new TeachingFileModule(bus, this);
    }

    /** Getter for property provider.
     * @return Value of property provider.
     */
    public TeachingMenuTypes getProvider(){
        return provider;
    }
    private TeachingMenuTypes provider;
}
