/*
 * Get and set pairs for an image's view state: zoom, pan on both axes, rotation, inversion,
 * opacity, plus a description and a selection flag. Also carries whatever DefaultLabels adds.
 */
package MelvaVo;

public interface PatientSearchGuiPreferences extends DefaultLabels {
   public double getZoom();

   public void setZoom(double zoom);

   public double getPanX();

   public void setPanX(double panX);

   public double getPanY();

   public void setPanY(double panY);

   public double getRotation();

   public void setRotation(double rotation);

   public boolean isInverted();

   public void setInverted(boolean inverted);

   public String getDescription();

   public boolean isSelected();

   public void setSelected(boolean selected);

   public void setDescription(String description);
   
   public void setOpacity(double opacity);
   
   public double getOpacity();
}
