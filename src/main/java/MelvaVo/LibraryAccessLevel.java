/*
 * Three access levels of a library: public, private and active.
 */
package MelvaVo;

public enum LibraryAccessLevel {

    PUBLIC, PRIVATE, ACTIVE
    
}
