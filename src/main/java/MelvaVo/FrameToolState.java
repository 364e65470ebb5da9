package MelvaVo;

/**
 * The print composer's viewing area: the composer frames' viewing area, under the composer's
 * title.
 */
public class FrameToolState extends KeyImageViewingArea
{
    public FrameToolState(ViewerFrame composer)
    {
        super(composer);
    }

    @Override
    public String getTitle()
    {
        // A fixed title, whatever the composer frame itself is titled.
        return "Print Film";
    }
}
