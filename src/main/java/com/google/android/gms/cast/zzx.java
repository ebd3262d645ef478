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
        CastRemoteDisplayLocalService.access$2900(service,
                "onCreate after delay. The local service been started: " + service.zzcj);
        // A service that was started by then keeps running; only an unstarted one is stopped.
        if (!service.zzcj) {
            service.zze("The local service has not been been started, stopping it");
            service.stopSelf();
        }
    }
}
