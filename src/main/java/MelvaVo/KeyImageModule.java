package MelvaVo;

public class KeyImageModule extends KeyImageViewingArea
{
    public KeyImageModule(ViewerFrame viewer)
    {
        super(viewer);
    }

    @Override
    public String getTitle()
    {
        return "Key Images";
    }

    /**
     * Shows the key images; the context's model must be a KeyImageController or the cast fails.
     */
    @Override
    public FilmBox createDefaultImageDisplay(ViewingArea parentArea, int filmBoxId)
    {
        return createImageDisplay(parentArea, filmBoxId, ((KeyImageController) context.getModel()).getKeyImages());
    }

}
