/*
 * Finds a PACS send result by its name.
 */
package MelvaVo;

public interface CadResultLookup {
   PacsSendResult lookupByName(String name);
}
