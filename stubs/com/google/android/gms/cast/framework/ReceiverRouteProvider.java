package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the Cast stand-in (no cast device here): the stand-in receivers within reach, published
 * as remote media routes under the cast category of the receiver application; selecting a route
 * starts a session on its receiver, unselecting it ends that session. Each discovery request
 * publishes them again, as a scan would find them.
 */
final class ReceiverRouteProvider extends MediaRouteProvider {
    private final String controlCategory;
    private final SessionManager sessionManager;
    private final Map<String, String[]> receiverNames = new LinkedHashMap<>();
    private final Map<String, RemoteMediaClient> receivers = new LinkedHashMap<>();

    ReceiverRouteProvider(Context context, String controlCategory, SessionManager sessionManager) {
        super(context);
        this.controlCategory = controlCategory;
        this.sessionManager = sessionManager;
    }

    void addReceiver(String id, String name, String description) {
        receiverNames.put(id, new String[] {name, description});
        receivers.put(id, new RemoteMediaClient());
        publish();
    }

    boolean hasReceivers() {
        return !receivers.isEmpty();
    }

    private void publish() {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(controlCategory);
        MediaRouteProviderDescriptor.Builder descriptor = new MediaRouteProviderDescriptor.Builder();
        for (Map.Entry<String, String[]> receiver : receiverNames.entrySet()) {
            descriptor.addRoute(new MediaRouteDescriptor.Builder(receiver.getKey(), receiver.getValue()[0])
                    .setDescription(receiver.getValue()[1])
                    .addControlFilter(filter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .build());
        }
        setDescriptor(descriptor.build());
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        if (request != null) {
            publish();
        }
    }

    @Override
    public RouteController onCreateRouteController(final String routeId) {
        final RemoteMediaClient receiver = receivers.get(routeId);
        if (receiver == null) {
            return null;
        }
        return new RouteController() {
            @Override
            public void onSelect() {
                sessionManager.startSession(new CastSession(routeId, receiver));
            }

            @Override
            public void onUnselect(int reason) {
                sessionManager.endSessionOn(routeId);
            }
        };
    }
}
