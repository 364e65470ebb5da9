package MelvaVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns a {@link BaseOverlayRenderer} for the class you specify by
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
            new ViewLayoutOverlayPainter(ImageIconFactory.create()));
        register(MammographyDocumentFilter.class,
            new ViewLayoutOverlayPainter(DocumentPolicyFactory.create()));
    }

    private void register(Class klass, BaseOverlayRenderer provider) {
        providers.put(klass, provider);
    }

    /**
     * Never returns null. An unregistered class gets a new ViewLayoutOverlayPainter with
     * ViewLayoutPolicy.NONE on every call, while registered classes share one instance.
     */
    public static BaseOverlayRenderer getProvider(Class klass) {
        BaseOverlayRenderer result = (BaseOverlayRenderer)INSTANCE.providers.get(klass);
        if (result != null) {
            return result;
        }

        return new ViewLayoutOverlayPainter(ViewLayoutPolicy.NONE);
    }

    public static BaseOverlayRenderer createDefaultProvider() {
        return new CornerOverlayPainter();
    }
}
