package MelvaVo;

/**
 * A single-method callback that receives each ResultEvent.
 */
public interface ResultListener2 {
  void onResult(final ResultEvent p0);
}
