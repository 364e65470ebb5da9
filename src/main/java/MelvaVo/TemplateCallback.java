/*
 * Receives a template with its attributes through a single accept call.
 */
package MelvaVo;

public interface TemplateCallback {
   void accept(TemplateWithAttributes template);
}
