package MelvaVo;

/**
 * Looks up an entry by name and returns a send result.
 */
public interface NameLookup2 {
   PacsSendResult lookupByName(String name);
}
