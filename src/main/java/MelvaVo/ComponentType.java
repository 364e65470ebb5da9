package MelvaVo;

/**
 * Keys for main window components passed to addComponents. Empty marker base class; the keys are
 * compared by identity.
 */
public abstract class ComponentType {
}
