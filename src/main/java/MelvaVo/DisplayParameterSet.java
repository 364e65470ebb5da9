package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.DisplayParameters;

/**
 * Implementation of ImageDisplayParameters that makes a copy of the image
 * parameters and uses them to return values. This ignores any image passed
 * into the methods for finding the parameters.
 */
public class DisplayParameterSet implements ImageDisplayParameters
{
   /**
    * The ImageId arguments below are ignored, so every image gets the same parameters from this
    * one state.
    */
   private final DisplayParametersState delegate;

   public DisplayParameterSet(final DisplayParameters params)
   {
      this.delegate = new DisplayParametersState(params);
   }

   public DisplayParameterSet(final DisplayParameterSet source)
   {
      // The copy constructor builds a new state from the source's state.
      this.delegate = new DisplayParametersState(source.delegate);
   }

   public ImageDisplayParameters copy()
   {
      return new DisplayParameterSet(this);
   }

   public DisplayParameters getDisplayParameters(final ImageId id)
   {
      return delegate.getCurrent();
   }

   public void reset()
   {
      delegate.restore();
   }

   public void setDisplayParameters(final ImageId id, final DisplayParameters params)
   {
      delegate.setParameters(params);
   }

   public void refresh()
   {
      delegate.applyColourmapFromSaved();
   }
}
