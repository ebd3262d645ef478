package com.google.android.gms.cast;

/**
 * Runs after a delay from the service's onCreate and stops the local service
 * if it has not been started by then.
 */
final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService service;

    zzx(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // The flag is read once for the log text; the check below reads it again, so both see the
        // value at run time.
        boolean wasStartRequested = service.zzcj;
        CastRemoteDisplayLocalService.access$2900(service,
                new StringBuilder(59).append("onCreate after delay. The local service been started: ")
                        .append(wasStartRequested).toString());
        // A service that was started by then keeps running; only an unstarted one is stopped.
        if (!service.zzcj) {
            service.zze("The local service has not been been started, stopping it");
            service.stopSelf();
        }
    }
}
