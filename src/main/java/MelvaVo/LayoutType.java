/*
 * Named layout identifiers that are compared only by name. The public static instances are the
 * predefined layouts, but the public constructor lets any name be created. equals and hashCode
 * make a new instance with the same name interchangeable with a constant as a map key or set
 * member.
 */
package MelvaVo;

public class LayoutType {
    public static final LayoutType FOUR_BY_TWO_ML_XCCL_PRIORS = new LayoutType("FOUR_BY_TWO_ML_XCCL_PRIORS");
    public static final LayoutType FOUR_BY_TWO_SPOT_VIEWS = new LayoutType("FOUR_BY_TWO_SPOT_VIEWS");
    public static final LayoutType FOUR_BY_TWO_SPOT_VIEWS_PRIORS = new LayoutType("FOUR_BY_TWO_SPOT_VIEWS_PRIORS");
    public static final LayoutType FOUR_BY_TWO_MAG_VIEWS = new LayoutType("FOUR_BY_TWO_MAG_VIEWS");
    public static final LayoutType FOUR_BY_TWO_MAG_VIEWS_PRIORS = new LayoutType("FOUR_BY_TWO_MAG_VIEWS_PRIORS");
    public static final LayoutType TWO_BY_ONE_ADDITIONAL_VIEWS = new LayoutType("TWO_BY_ONE_ADDITIONAL_VIEWS");
    public static final LayoutType FOUR_BY_TWO_ADDITIONAL_VIEWS = new LayoutType("FOUR_BY_TWO_ADDITIONAL_VIEWS");
    public static final LayoutType SCAN_DOC_VIEW = new LayoutType("SCAN_DOC_VIEW");
    private final String name;

    /**
     * The name may be null; two null names are equal, and a null name hashes as zero.
     */
    public LayoutType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Single-field form of the 31-based hash: a null name gives 31, otherwise the result is 31
        // plus the string's hash.
        result = 31 * result + (this.name == null?0:this.name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj == null) {
            return false;
        } else if(this.getClass() != obj.getClass()) {
            return false;
        } else {
            LayoutType other = (LayoutType)obj;
            if(this.name == null) {
                if(other.name != null) {
                    return false;
                }
            } else if(!this.name.equals(other.name)) {
                return false;
            }

            return true;
        }
    }
}
