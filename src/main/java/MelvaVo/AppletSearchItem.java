/*
 * Supplies constant request parts to AppletSearchClient: the constructor's title is returned as
 * the URL query, its subtitle as the post data, and the action name is always appletsearch.
 */
package MelvaVo;

/**
 * An {@link AppletSearchClient} with a fixed URL query and post data.
 */
public class AppletSearchItem extends AppletSearchClient {
    private final String title;
    private final String subtitle;

    public AppletSearchItem(InteleBrowserSearchUrlBuilder urlBuilder, String title, String subtitle) {
        super(urlBuilder);
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public String buildPostData() {
        return subtitle;
    }

    @Override
    public String buildUrlQuery() {
        return title;
    }

    @Override
    public String getActionName() {
        return "appletsearch";
    }
}
