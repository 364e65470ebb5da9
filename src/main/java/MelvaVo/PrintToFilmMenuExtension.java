/*
 * Adds a "Print to film..." item to context menus, but only when the host is the search frame. The
 * default menu prints the study results and the alternate menu prints the series results. When
 * clicked, the item looks up the print tool for the host's current context, shows its composer
 * frame, and sends the search pane's models to an ImagePrinter. Toolbar and session-change hooks
 * do nothing.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.DicomPrint.Composer.PrintComposerFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class PrintToFilmMenuExtension extends HelpView {
    private static final String PRINT_TO_FILM_ICON = "add-and-show-print-composer.png";
    private static final String PRINT_TO_FILM_LABEL = "Print to film...";

    private HelpSource host;
    private DicomPrintPlugin composerSource;

    private ActionListener printAction;
    private ActionListener printFilmAction;
    private JMenuItem printMenuItem;
    private JMenuItem popupPrintItem;

    public PrintToFilmMenuExtension(HelpSource host, DicomPrintPlugin composerSource) {
        super(host.getContext());

        this.host = host;
        this.composerSource = composerSource;
    }

    @Override
    public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
        // Any other host gets no item, and returning false reports that nothing was added.
        if (!(host instanceof SearchFrame)) {
            return false;
        }

        // Both listeners are created once, on the first menu build, and reused by later builds.
        if (printAction == null) {
            printAction = createPrintListener(true);
            printFilmAction = createPrintListener(false);
        }
        
        // Alternate menus print the series table (masterTable false); default menus print the
        // study table. Any other menu type adds nothing.
        if (menuType == ContextMenuType.ALTERNATE_TYPE) {
            menu.addSeparator();
            printMenuItem = createMenuItem(PRINT_TO_FILM_LABEL, "PRINT-TO-FILM", PRINT_TO_FILM_ICON, this.printFilmAction);
            menu.add(printMenuItem);
        } else if (menuType == ContextMenuType.DEFAULT_TYPE) {
            menu.addSeparator();
            popupPrintItem = createMenuItem(PRINT_TO_FILM_LABEL, "PRINT-TO-FILM", PRINT_TO_FILM_ICON, this.printAction);
            menu.add(popupPrintItem);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem type, JToolBar toolbar) {
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry manager) {
    }


    private static JMenuItem createMenuItem(String label, String command, String iconFile, ActionListener listener) {
        // The icon is scaled to 20 by 20 to fit menu rows.
        final JMenuItem item = new JMenuItem(label, IconLoader.getScaledIcon(iconFile, 20, 20));
        item.setActionCommand(command);
        item.addActionListener(listener);
        return item;
    }

    public ActionListener createPrintListener(final boolean masterTable) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The context is read when the action fires, so the print follows the host's
                // current context.
                final ProtocolRepository context = getHost(PrintToFilmMenuExtension.this).getContext();
                final DicomPrintTool tool = (DicomPrintTool)getComposerSource(PrintToFilmMenuExtension.this).findController(context);

                // Assumes the tool's panel is a PrintComposerFrame; the composer is shown before
                // the models are handed to the printer.
                final PrintComposerFrame composer = (PrintComposerFrame)tool.getPanel();
                final ImagePrinter printer = new ImagePrinter(composer);
                composer.show();

                runPrint(printer, evt, context, masterTable);
            }
        };
    }

    /**
     * If no search pane is found for the event, this returns without printing, even though the
     * composer is already showing.
     */
    private static void printSelection(ImagePrinter printer, ActionEvent evt, ProtocolRepository context, boolean masterTable) {
        final DetailPanelData provider = SearchUtilities.findSearchPane(evt);
        if (provider == null) {
            return;
        }

        final List collection;
        if (masterTable) {
            // Sends every model in the chosen table to the printer, not only the selected rows.
            collection = provider.getStudyResults().getAllModels();
        } else {
            collection = provider.getSeriesResults().getAllModels();
        }
        printer.print(collection);
    }

    /**
     * Static accessors and runPrint give the anonymous listener access to the outer instance's
     * fields and the private print step.
     */
    public static HelpSource getHost(PrintToFilmMenuExtension printToFilmMenuExtension) {
        return printToFilmMenuExtension.host;
    }

    public static DicomPrintPlugin getComposerSource(PrintToFilmMenuExtension printToFilmMenuExtension) {
        return printToFilmMenuExtension.composerSource;
    }

    public static void runPrint(ImagePrinter printer, ActionEvent evt, ProtocolRepository context, boolean masterTable) {
        printSelection(printer, evt, context, masterTable);
    }
}
