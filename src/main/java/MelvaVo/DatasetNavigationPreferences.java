/*
 * Reads and writes the per-modality default for dataset navigation, stored under "Default Dataset
 * Navigation Type" in each modality's settings node. When nothing is stored it falls back to
 * SERIES_IN_ALL_VIEWPORTS. isSeriesInAllViewports applies that setting to the series shown in a
 * FilmBox.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class DatasetNavigationPreferences {
    
    public static WheelSeriesMode getNavigationType( DisplaySettings displaysettings, NameFormatter modalitytype )
    {
        return WheelSeriesMode.fromString( getPreferenceNode(displaysettings, modalitytype).get( "Default Dataset Navigation Type", WheelSeriesMode.SERIES_IN_ALL_VIEWPORTS.getName() ) );
    }

    public static void setNavigationType( DisplaySettings displaysettings, WheelSeriesMode seriesviewportmode, NameFormatter modalitytype )
    {
        PreferenceNodeInterface node = getPreferenceNode( displaysettings, modalitytype );
        String previousName = getNavigationType( displaysettings, modalitytype ).getName();
        // The name stored before the change is read first and passed as put's third argument along
        // with the new name.
        node.put( "Default Dataset Navigation Type", seriesviewportmode.getName(), previousName );
    }

    private static PreferenceNodeInterface getPreferenceNode( DisplaySettings displaysettings, NameFormatter modalityType ) {
        return ((AbstractViewerSettings) displaysettings.getModalitySettings( modalityType )).getPreferences();
    }

    /**
     * Returns false when the container has no series or no tool context. Otherwise it is true only
     * when the setting for the series' modality is SERIES_IN_ALL_VIEWPORTS.
     */
    public static boolean isSeriesInAllViewports( FilmBox viewContainer )
    {
        ImageSeries imageseries = viewContainer.getSeries();
        if( imageseries == null ){ return false; }

        ToolContext toolContext = viewContainer.getContext();
        if( toolContext == null ) { return false; }

        NameFormatter modalityType = ModalityRegistry.forModality( imageseries.getModality() );
        WheelSeriesMode seriesviewport = getNavigationType( toolContext.getContext().getDisplaySettings(), modalityType );
        return WheelSeriesMode.SERIES_IN_ALL_VIEWPORTS == seriesviewport;
    }
}
