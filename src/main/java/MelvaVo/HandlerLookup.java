/*
 * Maps a class to the ValueConverter that handles values of that class.
 */
package MelvaVo;

public interface HandlerLookup {
   ValueConverter handlerFor(Class type);
}
