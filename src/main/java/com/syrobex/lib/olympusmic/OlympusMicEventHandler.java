/*
 * Event sink registered with the COM bridge. getComClassMethodDefinition describes one method, id
 * 1, named handleEvent and taking three longs, bound to this instance. Each incoming event is
 * wrapped in a Runnable and passed to mBoundedExecutor, which calls the single registered
 * listener. Events that arrive with no listener set are dropped.
 */
package com.syrobex.lib.olympusmic;

import com.syrobex.lib.com32bridge.AbstractCom32ServerEventObject;
import com.syrobex.lib.com32bridge.ComClassMethodDefinition;
import com.syrobex.lib.com32bridge.ComMethodDefinition;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;

import java.util.ArrayList;
import java.util.List;

public class OlympusMicEventHandler extends AbstractCom32ServerEventObject implements OlympusMicListener {
    private OlympusMicListener mEventListener;
    private final BoundedExecutor mBoundedExecutor = new BoundedExecutor(1);

    public OlympusMicEventHandler() {
        // The first identifier is the same string that OlympusMicInvoker passes to its superclass.
        super("{BB5A6659-0AE4-4D24-9E84-9B01AA301863}", "{5736805D-43BE-478A-AE36-D2867252E9C5}");
    }

    @Override
    public ComClassMethodDefinition getComClassMethodDefinition() {
        List<ComMethodDefinition> methodDefinitions = new ArrayList<ComMethodDefinition>();
        // The name and the three long parameter types must match handleEvent below for the
        // definition to describe it.
        methodDefinitions.add(new ComMethodDefinition(1, "handleEvent", //NON-NLS
                new Class[]{long.class, long.class, long.class}));

        return new ComClassMethodDefinition(getCoClassIid(), getEventIid(), this, methodDefinitions);
    }

    /**
     * Replacing an existing listener, including clearing it with null as disconnect does, logs a
     * warning but still replaces it.
     */
    public void setListener(OlympusMicListener aListener) {
        if (mEventListener != null) {
            DebugManager.getDefault().printWarning("A OlympusMicListener is already set, OlympusMic events might be sent to the wrong component.");
        }

        mEventListener = aListener;
    }

    @Override
    public void handleEvent(final long aMessage, final long aDescription, final long aParameter) {
        if (mEventListener == null) {
            return;
        }
        mBoundedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mEventListener.handleEvent(aMessage, aDescription, aParameter);
            }
        });
    }
}
