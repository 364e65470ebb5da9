/*
 * Pairs a tag, a label and an expected value class with an abstract extractValue, which subclasses
 * implement to read a value from a queued transfer task.
 */
package MelvaVo;

public abstract class ElementExtractor {
    
    private final String label;
    private final Class valueClass;
    private final int tag;
    
    public ElementExtractor(Class valueClass, String label, int tag) {
        this.valueClass = valueClass;
        this.label = label;
        this.tag = tag;
    }
    
    public Class getValueClass() { return valueClass; }
    public String getLabel() { return label; }
    public int getTag() { return tag; }
    
    public abstract Object extractValue( QueuedTransferTask task );
    
}
