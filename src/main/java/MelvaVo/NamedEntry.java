package MelvaVo;

public class NamedEntry extends TextChangeEvent2
{
    public NamedEntry(String text)
    {
        super(text);
    }
}
