package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's DefaultTrackSelector (no real renderer): keeps the parameters the
 * code sets (highest bitrate, disabled renderers, selection overrides per renderer and track
 * groups); Parameters are immutable and each builder works on a copy.
 */
public class DefaultTrackSelector extends MappingTrackSelector {
    private volatile Parameters parameters = new Parameters(false, new HashMap<Integer, Boolean>(),
            new HashMap<Integer, Map<TrackGroupArray, SelectionOverride>>());

    /**
     * The factory is ignored here. ExoPlayer's DefaultTrackSelector uses it to create the
     * selections it makes for adaptive track groups.
     */
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    /**
     * Only stores the new parameters. ExoPlayer's DefaultTrackSelector also invalidates the
     * current selection when they change, so the player selects tracks again.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        setParameters(parametersBuilder.build());
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    /**
     * Holds only these three settings. ExoPlayer's Parameters also carry preferred languages,
     * video size and bitrate limits and more.
     */
    public static final class Parameters {
        public final boolean forceHighestSupportedBitrate;
        private final Map<Integer, Boolean> rendererDisabledFlags;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides;

        Parameters(boolean forceHighestSupportedBitrate, Map<Integer, Boolean> rendererDisabledFlags,
                Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides) {
            this.forceHighestSupportedBitrate = forceHighestSupportedBitrate;
            this.rendererDisabledFlags = rendererDisabledFlags;
            this.selectionOverrides = selectionOverrides;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return Boolean.TRUE.equals(rendererDisabledFlags.get(rendererIndex));
        }

        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides == null ? null : overrides.get(groups);
        }
    }

    public static final class ParametersBuilder {
        private boolean forceHighestSupportedBitrate;
        private final Map<Integer, Boolean> rendererDisabledFlags = new HashMap<>();
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();

        public ParametersBuilder() {
        }

        private ParametersBuilder(Parameters parameters) {
            forceHighestSupportedBitrate = parameters.forceHighestSupportedBitrate;
            rendererDisabledFlags.putAll(parameters.rendererDisabledFlags);
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : parameters.selectionOverrides.entrySet()) {
                selectionOverrides.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
        }

        public ParametersBuilder setForceHighestSupportedBitrate(boolean forceHighestSupportedBitrate) {
            this.forceHighestSupportedBitrate = forceHighestSupportedBitrate;
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        public Parameters build() {
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : selectionOverrides.entrySet()) {
                overrides.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return new Parameters(forceHighestSupportedBitrate, new HashMap<>(rendererDisabledFlags), overrides);
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
        }
    }
}
