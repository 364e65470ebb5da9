/*
 * Contract for anything that can report whether it is currently available.
 */
package MelvaVo;

public interface Availability {
	boolean isAvailable();
}
