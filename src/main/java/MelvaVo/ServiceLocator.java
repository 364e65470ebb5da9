package MelvaVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns a {@link OverlayRenderer4} for the class you specify by
 * returning a previously registered 'provider'.
 **/
public final class ServiceLocator {

    /**
     * Built eagerly when the class loads, and the constructor is the only place providers are
     * registered, so the set of known classes never changes.
     */
    private final static ServiceLocator INSTANCE = new ServiceLocator();
    private final Map providers = new HashMap();

    private ServiceLocator() {
        register(MammographyViewItem.class,
            new OverlayPainter2(ImageIconFactory.create()));
        register(MammographyDocumentFilter.class,
            new OverlayPainter2(DocumentPolicyFactory.create()));
    }

    private void register(Class klass, OverlayRenderer4 provider) {
        providers.put(klass, provider);
    }

    /**
     * Never returns null. An unregistered class gets a new OverlayPainter2 with
     * ViewLayoutPolicy.NONE on every call, while registered classes share one instance.
     */
    public static OverlayRenderer4 getProvider(Class klass) {
        OverlayRenderer4 result = (OverlayRenderer4)INSTANCE.providers.get(klass);
        if (result != null) {
            return result;
        }

        return new OverlayPainter2(ViewLayoutPolicy.NONE);
    }

    public static OverlayRenderer4 createDefaultProvider() {
        return new CornerOverlayPainter();
    }
}
