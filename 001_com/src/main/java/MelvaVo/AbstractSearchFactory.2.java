package MelvaVo;

import DataModels.SearchFramework.SearchFactory;

/**
 * Adds nothing to SearchFactory; subclasses implement the whole interface.
 */
public abstract class AbstractSearchFactory implements SearchFactory {
}
