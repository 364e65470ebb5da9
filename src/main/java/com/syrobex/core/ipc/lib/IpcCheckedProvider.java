package com.syrobex.core.ipc.lib;

import com.google.inject.throwingproviders.CheckedProvider;

/**
 * A checked provider whose {@link #get()} may throw {@link IpcException} or {@link InterruptedException}.
 */
public interface IpcCheckedProvider<T> extends CheckedProvider<T> {

	/**
	 * Narrows the checked exceptions of get to these two, so callers catch only these.
	 */
	@Override
	T get() throws IpcException, InterruptedException;

}
