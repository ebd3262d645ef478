package com.google.android.gms.cast;

/**
 * Runs after a delay from the service's onCreate and stops the local service
 * if it has not been started by then.
 */
final class StopIfNotStartedRunnable implements Runnable {
    private final CastRemoteDisplayLocalService service;

    /**
     * Holds on to the service until it runs.
     */
    StopIfNotStartedRunnable(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.logDebug("onCreate after delay. The local service been started: " + service.started);
        // A service that was started by then keeps running; only an unstarted one is stopped.
        if (!service.started) {
            service.logError("The local service has not been been started, stopping it");
            service.stopSelf();
        }
    }
}
