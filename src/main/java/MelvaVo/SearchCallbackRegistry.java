package MelvaVo;

/**
 * The session part of the patient search tool: the search tabs register the callback that is
 * told when a search completes.
 */
public abstract class SearchCallbackRegistry extends HelpController
{
    /**
     * The context goes unchanged to HelpController.
     */
    public SearchCallbackRegistry(ProtocolRepository context)
    {
        super(context);
    }

    public abstract void register(SearchCallback callback);
}
