/*
 * Immutable set of descriptive values for one series, all fixed in the constructor and read
 * through getters.
 */
package MelvaVo;

public class SeriesDescriptor {

    private final String name;
    private final String description;
    private final String modality;
    private final String protocol;
    private final Hotkey source;
    private final int count;
    private final String comment;

    /**
     * Parameter order differs from field order: source comes before protocol, and protocol before
     * modality, so positional String arguments must follow this signature.
     */
    public SeriesDescriptor(String name, String description, Hotkey source, String protocol, String modality, int count, String comment) {
        this.name = name;
        this.description = description;
        this.modality = modality;
        this.protocol = protocol;
        this.source = source;
        this.count = count;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Hotkey getSource() {
        return source;
    }

    public String getComment() {
        return comment;
    }

    public String getModality() {
        return modality;
    }

    public int getCount() {
        return count;
    }

    public String getProtocol() {
        return protocol;
    }

}
