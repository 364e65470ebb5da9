/*
 * Bundles a help source, a list of items, a validate flag and an asynchronous task in final
 * fields; the list is stored as given, without a copy.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;

import java.util.List;

public class ExportJob {

    public final HelpSource source;
    public final List items;
    public final boolean validate;
    public final AsynchronousCallable task;

    public ExportJob(HelpSource source, List items, boolean validate, 
            AsynchronousCallable task) {
        this.source = source;
        this.items = items;
        this.validate = validate;
        this.task = task;
    }
    
}
