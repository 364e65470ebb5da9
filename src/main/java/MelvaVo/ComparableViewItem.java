package MelvaVo;

public interface ComparableViewItem {

   public long getId();

   public boolean isValid();

   public boolean matches(ImageSnapshot2 f, ProxySettings settings);

   public ValueValidator2 getDescriptor();

   /**
    * Redeclared to make equality part of this contract.
    */
   @Override
   boolean equals(Object obj);

}
