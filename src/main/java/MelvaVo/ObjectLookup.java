/*
 * Maps an address string to a RosterContact through one lookup method.
 */
package MelvaVo;

public interface ObjectLookup {
    RosterContact getObject(String address);
}
