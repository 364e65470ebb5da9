/*
 * Looks up the local host address on a background worker as soon as it is constructed. The address
 * or the lookup error is stored when the worker finishes.
 */
package MelvaVo;

import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerController;

import java.net.InetAddress;

public class LocalAddressResolver {
    /**
     * Stays null until the lookup succeeds; callers should check hasResult first.
     */
    private volatile InetAddress localAddress;
    private Exception lookupError;

    public LocalAddressResolver() {
        Worker worker = new Worker() {
            @Override
            public Object call() throws Exception {
                return InetAddress.getLocalHost();
            }

            @Override
            public void handleCancel() {
            }

            @Override
            public void handleSuccess(Object result) {
                setLocalAddress(LocalAddressResolver.this, (InetAddress) result);
            }

            @Override
            public void handleException(Exception error) {
                setLookupError(LocalAddressResolver.this, error);
            }
        };
        // Starts the lookup without waiting, so right after construction both getters usually
        // return null.
        new WorkerController(worker).start();
    }

    public InetAddress getLocalAddress() {
        return localAddress;
    }

    /**
     * True once either outcome has been stored. A cancelled worker stores neither, so it then
     * stays false.
     */
    public boolean hasResult() {
        return (localAddress != null) || (lookupError != null);
    }

    public Exception getLookupError() {
        return lookupError;
    }

    public static InetAddress setLocalAddress(LocalAddressResolver resolver, InetAddress address) {
        resolver.localAddress = address;
        return address;
    }

    public static Exception setLookupError(LocalAddressResolver resolver, Exception error) {
        resolver.lookupError = error;
        return error;
    }
}
