/*
 * Table action that sets one fixed priority key on the selected orders, running the updates
 * concurrently. actionPerformed filters the selection to orders whose site configuration lists the
 * key among its priority keys. It wraps each remaining order in an asynchronous callable bundle
 * and hands the bundles to the executor with a PriorityUtilities listener that refreshes the
 * panel. setContext must be called before actionPerformed, since both the selection and the panel
 * callback come from that context.
 */
package com.syrobex.rwl.todo.table.actions;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.Action;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class ChangePriorityAction extends TableAction
{
	private TableActionContext mTodoActionContext;
	private WorklistPropertyKey mProperty;
	public static final String ID = "ChangePriorityAction";
	private static final int SET_PRIORITY_PARALLELISM = 5;

	public ChangePriorityAction(final WorklistPropertyKey property)
	{
		// Each key gets a distinct action id, made by appending its code to the prefix, while the
		// menu name shows its human-readable code.
		super("ChangePriorityAction" + property.getCode());
		this.putValue(Action.NAME, property.getHumanReadableCode());
		mProperty = property;
	}

	public void actionPerformed(final ActionEvent e)
	{

		Transformer transformer = new Transformer()
		{
			public Object transform(Object object)
			{
				WorklistOrder order = (WorklistOrder) object;
				// The order is also passed as the bundle's calling object, which the
				// PriorityUtilities listener casts back to WorklistOrder in its callbacks.
				return new AsynchronousCallableBundle(buildAsyncCallable(order, mProperty), order);
			}
		};

		Predicate predicate = new Predicate()
		{
			public boolean evaluate(Object o)
			{
				boolean transform = true;
				WorklistOrder order = (WorklistOrder) o;
				// Site configuration is looked up per order, so in a mixed selection some orders
				// can be rejected while others are kept.
				SiteConfiguration siteConfig =
						WorklistDataServiceRegistry.lookupSiteConfiguration(order);
				Collection<WorklistPropertyKey> priorityKeys = siteConfig.getPriorityKeyMap().values();
				if (!priorityKeys.contains(mProperty))
				{
					DebugUtilities.printWarning(
							"Cannot change the priority for Acc#: " + order.getAccessionNumber()
									+ " to : [ " + mProperty.getHumanReadableCode()
									+ " ] because it's not part of the site configuration");
					// Rejected orders are only logged; they drop out of the batch and never reach
					// the listener.
					transform = false;
				}

				return transform;
			}
		};

		Collection asyncBundles =
				CollectionUtilities.collect(
						CollectionUtilities.filter(mTodoActionContext.getTableSelection()
								.getSelectedItems(), predicate), transformer);

		AsynchronousCallableExecutor.doAllFunctions(asyncBundles,
				PriorityUtilities.createModifyPriorityCallListener(mTodoActionContext),
				Invoker.EVENT_THREAD_INVOKER, SET_PRIORITY_PARALLELISM);

	}

	private AsynchronousCallable buildAsyncCallable(final WorklistOrder order,
			final WorklistPropertyKey property)
	{
		return new AsynchronousCallable()
		{
			public TaskController call(CallListener listener)
			{
				return WorklistOrderUtils.setPriority(order, listener, property);
			}
		};
	}

	public void updateState()
	{
		setEnabled(true); // Allowed at any time
	}

	public void setContext(TableActionContext todoActionContext)
	{
		mTodoActionContext = todoActionContext;
	}

}
