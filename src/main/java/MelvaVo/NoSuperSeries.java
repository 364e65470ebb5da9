/*
 * Singleton for displays without super series: none qualifies, and toggling does nothing.
 */
package MelvaVo;

public enum NoSuperSeries implements SuperSeriesSupport {
  INSTANCE;

  @Override
  public boolean isSuperSeries(final FilmBox display) {
    return false;
  }

  @Override
  public void toggleSuperSeries(final FilmBox display) {
  }
}
