package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's MappingTrackSelector (no real renderer): maps each track group to the
 * first renderer of its type (from the sample MIME type: video/, audio/, text/).
 */
public abstract class MappingTrackSelector extends TrackSelector {
    private volatile MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Assigns each group, by its first format's MIME type, to the first renderer of that type and
     * drops groups no renderer takes. ExoPlayer's MappingTrackSelector asks each renderer's
     * capabilities and keeps unmapped groups in MappedTrackInfo.
     */
    @Override
    public void onTracksLoaded(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
        List<List<TrackGroup>> mapped = new ArrayList<>();
        for (int renderer = 0; renderer < rendererTrackTypes.length; renderer++) {
            mapped.add(new ArrayList<TrackGroup>());
        }
        for (int group = 0; group < trackGroups.length; group++) {
            int type = trackType(trackGroups.get(group).getFormat(0).sampleMimeType);
            for (int renderer = 0; renderer < rendererTrackTypes.length; renderer++) {
                if (rendererTrackTypes[renderer] == type) {
                    mapped.get(renderer).add(trackGroups.get(group));
                    break;
                }
            }
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTrackTypes.length];
        for (int renderer = 0; renderer < rendererTrackTypes.length; renderer++) {
            rendererTrackGroups[renderer] = new TrackGroupArray(mapped.get(renderer).toArray(new TrackGroup[0]));
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes.clone(), rendererTrackGroups);
    }

    private static int trackType(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        return mimeType.startsWith("video/") ? C.TRACK_TYPE_VIDEO : mimeType.startsWith("audio/") ? C.TRACK_TYPE_AUDIO
                : mimeType.startsWith("text/") ? C.TRACK_TYPE_TEXT : -1;
    }

    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
