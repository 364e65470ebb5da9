package MelvaVo;

public interface SelectionListener {
   /**
    * Receives the label of the host that was selected.
    */
   void onHostSelected(ItemLabel host);
}
