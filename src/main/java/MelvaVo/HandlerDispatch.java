package MelvaVo;

/**
 * A call which dispatches a command to a handler.
 */
public interface HandlerDispatch
{
   /**
    * Lets ProcessorChain run one loop for different open calls. The returned InputResult decides
    * whether dispatch stops at this handler.
    */
   public InputResult dispatch(ImageOpener handler, FilmBox container);
}
