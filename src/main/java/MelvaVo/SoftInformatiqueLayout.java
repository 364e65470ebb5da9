/*
 * A step factory registered under the provider name "SoftInformatique", with a pair formatter and
 * a null third argument.
 */
package MelvaVo;

public class SoftInformatiqueLayout extends ViewerStepFactory {

    private static final String PROVIDER_NAME = "SoftInformatique";

    public SoftInformatiqueLayout() {
        super(PROVIDER_NAME, createFormatter(), null);
    }

    private static PairNameFormatter createFormatter() {
        return new PairNameFormatter() {
            @Override
            public String format(String first, String second) {
                // The first value is ignored, so ("a", "b") gives "b\r\n"; a null second value
                // gives "null\r\n".
                StringBuilder sb = new StringBuilder();
                sb.append(second);
                sb.append("\r\n");
                return sb.toString();
            }
        };
    }

    @Override
    public String getDisplayName() {
        return PROVIDER_NAME;
    }
}
