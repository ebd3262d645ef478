/*
 * Plays streams through an ExoPlayer SimpleExoPlayer inside a PlayerView, behind the FoMediaPlayer
 * interface. A play call goes to progressPlayback, which rebuilds the player in initMediaPlayer
 * (track selector, renderers, optional DRM session manager). It then picks a MediaSource by stream
 * type and prepares it. PlayerEventListener turns player state changes and errors into
 * FoMediaPlayerCallback calls, and refreshes the subtitle and audio track lists through
 * updateTrackData. The fragment lifecycle sets the rest: onCreateView and onActivityCreated must
 * run before play; onResume and onPause gate position queries and a 250 ms status poll; onDestroy
 * releases the player.
 */
package com.evlazo.fokuson.mediaplayer.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioTrack;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerCallback;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerError;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerMetadata;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerStreamingProfile;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerSubtitle;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerTVFormat;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerVideoDecoder;
import com.evlazo.fokuson.mediaplayer.base.R;
import com.evlazo.fokuson.mediaplayer.service.PlayerService;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FoMediaPlayerFragmentBase extends Fragment implements FoMediaPlayer {
	/**
	 * Arguments key whose FoMediaPlayerProperties value onActivityCreated reads; initMediaPlayer
	 * dereferences those properties, so the arguments must carry it before the first play.
	 */
	public static final String BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES = "BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES";
	private static final String TAG = FoMediaPlayerFragmentBase.class.getSimpleName();

	protected static final boolean RELEASE_PLAYER_ON_PLAY = true;

	/**
	 * Set by registerFoMediaPlayerCallbackListener and cleared by
	 * unregisterFoMediaPlayerCallbackListener or onDestroy, so it can be null whenever events
	 * arrive.
	 */
	protected FoMediaPlayerCallback mFoMediaPlayerCallback;
	/**
	 * Null whenever no player exists. A new instance is built on every play and dropped by
	 * stopPlayer, playerFailure and onDestroy.
	 */
	protected SimpleExoPlayer mMediaPlayer;
	protected PlayerView mPlayerView;
	protected FoMediaPlayerProperties mFoMediaPlayerProperties;
	private String playbackUrl;
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

	// Video position and size.
	private int mX = 0;
	private int mY = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	protected PlayerService mPlayerService;
	private FrameLayout mContainerFrameLayoutView;

	/**
	 * True only between onResume and onPause. resume, getDuration, getPosition, setPosition and
	 * isPaused do nothing or return defaults while it is false.
	 */
	private boolean mPlayerInitialized = false;

	private boolean mDebugEnabled = false;

	/**
	 * Replaced with an empty list at the start of each play, and refilled from the stream's text
	 * tracks by updateTrackData.
	 */
	protected List<FoMediaPlayerSubtitle> mSubtitles = new ArrayList<>();
	private List<FoMediaPlayerAudioTrack> mAudioTracks = new ArrayList<>();
	private int mSubtitlesSelectedIndex = -1;

	/**
	 * Renderer indexes stay -1 until updateTrackData finds a text or audio renderer in the mapped
	 * track info; setSubtitles and setAudioTrack use them to target their overrides.
	 */
	private int mSubtitleRendererIndex = -1;
	private int mAudioTrackRendererIndex = -1;

	protected DefaultTrackSelector mTrackSelector;

	protected FoMediaPlayerTVFormat mTVFormat = null;
	private Handler mUpdateHandler;
	private Runnable mUpdateRunnable;

	protected static final String DEFAULT_DRM_SCHEME = "widevine";

	private static final String HEADER_KEY_MAC = "MAC";
	private static final String HEADER_KEY_PREAUTH_TOKEN = "PreAuthorization";
	/**
	 * Process-wide cookie store that only keeps cookies set by the host that served them.
	 * onCreateView installs it as the JVM default handler so HTTP media and license requests share
	 * cookies.
	 */
	private static final CookieManager DEFAULT_COOKIE_MANAGER;
	static {
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}
	private String drmToken;

	// Fast forward / rewind state
	private boolean mStateSeek = false;
	/**
	 * Signed seek step in milliseconds, added to the current position on each fast forward or
	 * rewind step. Positive values move forward, negative values move back.
	 */
	private int mFFRWPace = 1;
	/**
	 * Created with the fragment, so its delayed seek steps run on the thread that built the
	 * fragment.
	 */
	private Handler mSeekStrideHandler = new Handler();

	/**
	 * Listener added to each new player in initMediaPlayer. It maps player states to callback
	 * events, maps errors to FoMediaPlayerError values through playerFailure, and keeps the track
	 * lists current.
	 */
	protected class PlayerEventListener implements Player.EventListener {

		@Override
		public void onLoadingChanged(boolean isLoading) {
		}

		@Override
		public void onPositionDiscontinuity(int reason) {
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {
		}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
		}

		/**
		 * Runs on every state or playWhenReady change, so the same callback can be sent more than
		 * once, for example READY again after a rebuffer.
		 */
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			logDebugData("onPlayerStateChanged(" + playWhenReady + ", " + playbackState + ")");
			switch (playbackState) {
				case Player.STATE_BUFFERING:
					if (mFoMediaPlayerCallback != null) {
						logDebugData("Playerstate BUFFERING");
						if (mMediaPlayer != null) {
							mFoMediaPlayerCallback.onPlayerBuffering(mMediaPlayer.getBufferedPercentage());
						}
					}
					break;
				// End of stream stops playback as seen by the callback, then reports completion.
				case Player.STATE_ENDED:
					if (mFoMediaPlayerCallback != null) {
						logDebugData("Playerstate Player.STATE_ENDED");
						mFoMediaPlayerCallback.onPlayerBufferingEnded();
						mFoMediaPlayerCallback.onPlaybackStopped();
						mFoMediaPlayerCallback.onCompletion();
					}
					break;
				case Player.STATE_IDLE:
					logDebugData("Playerstate IDLE");
					break;
				// READY while playing means the stream is open and running. READY while paused
				// with seek mode on means a fast forward or rewind step has landed.
				case Player.STATE_READY:
					if (mFoMediaPlayerCallback != null) {
						if (playWhenReady) {
							logDebugData("Playerstate READY");
							mFoMediaPlayerCallback.onStreamOpened();
							mFoMediaPlayerCallback.onPlaybackStarted();
							mFoMediaPlayerCallback.onPlayerBufferingEnded();
						} else if (mStateSeek && mMediaPlayer != null) {
							// Schedules the next seek step, which lets fastForward and rewind keep
							// stepping through the stream while the player stays paused.
							seekStream();
						}
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		}

		@Override
		public void onSeekProcessed() {
		}

		/**
		 * Each error type handled here ends in playerFailure, which stops and releases the player.
		 * Error types not listed are only logged.
		 */
		@Override
		public void onPlayerError(ExoPlaybackException error) {
			logDebugData("onPlayerError(" + error + ")");
			Log.e(TAG, "onPlayerError", error);

			// Map the error type to a player error.
			switch (error.type) {
				case ExoPlaybackException.TYPE_SOURCE:
					if (mPlayerService.isBehindLiveWindow(error)) {
						playerFailure(FoMediaPlayerError.BEHIND_LIVE_WINDOW_EXCEPTION, "Error: " + error.getLocalizedMessage());
					} else {
						playerFailure(FoMediaPlayerError.IO_EXCEPTION, "Error: " + error.getLocalizedMessage());
					}
					break;
				// A renderer failure caused by a DRM session is reported as an encryption error;
				// any other renderer failure is reported as internal.
				case ExoPlaybackException.TYPE_RENDERER:
					Exception e = error.getRendererException();
					if (e instanceof DrmSession.DrmSessionException) {
						playerFailure(FoMediaPlayerError.ENCRYPTION_ERROR, "Error: " + error.getLocalizedMessage());
					} else {
						playerFailure(FoMediaPlayerError.INTERNAL, "Error: " + error.getLocalizedMessage());
					}
					break;
				case ExoPlaybackException.TYPE_UNEXPECTED:
					playerFailure(FoMediaPlayerError.INTERNAL, "Error: " + error.getLocalizedMessage());
					break;
			}
		}

		/**
		 * A track change can add or remove subtitle and audio options, so both lists are rebuilt.
		 */
		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			Log.d(TAG, "onTracksChanged: " + trackGroups.length);
			updateTrackData();
		}

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

		}

	}

	/**
	 * Sets up views, the cookie handler and PlayerService, and uses the screen size as the default
	 * video size, so play, setVideo and fullscreen need this to have run first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_player, container, false);
		// Compared by identity, so another app-wide handler set elsewhere is replaced by this
		// fragment's cookie manager.
		CookieHandler currentHandler = CookieHandler.getDefault();
		if (currentHandler != DEFAULT_COOKIE_MANAGER) {
			CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		}

		// Get fragment view reference.
		mContainerFrameLayoutView = rootView.findViewById(R.id.nativeFrameLayoutContainer);
		mPlayerView = rootView.findViewById(R.id.player_view);

		mPlayerService = new PlayerService();

		// Store the default size.
		int screenSize[] = mPlayerService.getScreenSize(getActivity());
		// The first two entries of the PlayerService result are taken as width and height, which
		// getVideoViewSize reports until setVideo or fullscreen changes them.
		mWidth = screenSize[0];
		mHeight = screenSize[1];
		return rootView;
	}

	/**
	 * Loads the player properties from the fragment arguments once the activity exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mFoMediaPlayerProperties = (FoMediaPlayerProperties) getArguments().getSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES);
	}

	/**
	 * Marks the player usable and starts polling position and duration before telling the callback
	 * that the lifecycle resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mPlayerInitialized = true;
		startUpdateTimer();
		if (mFoMediaPlayerCallback != null) {
			mFoMediaPlayerCallback.onPlayerLifeCycleResume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Check if the orientation has flipped.
		if (mOrientation != newConfig.orientation) {
			// Set the new orientation value.
			mOrientation = newConfig.orientation;
		}
	}

	/**
	 * Stops the status poll, which also zeroes the cached position and duration, and blocks the
	 * initialized-only operations until the next resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopUpdateTimer();
		mPlayerInitialized = false;
	}

	/**
	 * Releases the player and its DRM instance, then drops the callback so no further events go
	 * out.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		mFoMediaPlayerCallback = null;
	}

	/**
	 * Cached by the 250 ms poll; getDuration returns the cached duration, while getPosition reads
	 * the player directly.
	 */
	private long mPosition = 0;
	private long mDuration = 0;

	/**
	 * Reads status once, then repeats it every 250 ms by having the runnable post itself again.
	 */
	private void startUpdateTimer() {

		updatePlayerStatus();
		if (mUpdateHandler == null) {
			mUpdateHandler = new Handler();
		}
		// Removes any loop still queued from an earlier call before creating the new runnable, so
		// a second resume without a pause does not start a second poll.
		mUpdateHandler.removeCallbacks(mUpdateRunnable);
		mUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				updatePlayerStatus();
				mUpdateHandler.postDelayed(mUpdateRunnable, 250);
			}
		};
		mUpdateHandler.postDelayed(mUpdateRunnable, 250);

	}

	/**
	 * Cancels the repeating poll and resets the cache to zero.
	 */
	private void stopUpdateTimer() {
		if (mUpdateHandler != null) {
			mUpdateHandler.removeCallbacks(mUpdateRunnable);
		}
		mPosition = 0;
		mDuration = 0;
	}

	/**
	 * Player getters are read on the UI thread by posting through the activity. If the caller is
	 * already on that thread, the read happens at once.
	 */
	private void updatePlayerStatus() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mMediaPlayer != null) {
					mPosition = mMediaPlayer.getCurrentPosition();
					mDuration = mMediaPlayer.getDuration();
				}

			}
		});
	}

	/**
	 * Builds a fresh player for each play. Any existing one is released first, together with its
	 * DRM instance, so a single player and a single media DRM object are held at a time.
	 */
	private void initMediaPlayer(String drmToken) {
		if (mMediaPlayer != null) {
			releaseMediaPlayer();
		}

		if (mMediaPlayer == null) {

			AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
			mTrackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

			// On a TV device the selector always picks the highest bitrate the device supports
			// instead of adapting to bandwidth.
			if (mPlayerService.isRunningOnTvDevice(getActivity())) {
				mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setForceHighestSupportedBitrate(true));
			}

			DefaultRenderersFactory renderersFactory;

			// The automatic and hardware video decoder values select the hardware decoder.
			if (mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() == FoMediaPlayerVideoDecoder.AUTOMATIC ||
					mFoMediaPlayerProperties.getFoMediaPlayerVideoDecoder() == FoMediaPlayerVideoDecoder.HARDWARE) {
				logDebugData("Using hardware decoder - fallback to software decoder");
				renderersFactory = new DefaultRenderersFactory(getActivity());
			} else {
				logDebugData("Using software decoder");
				renderersFactory = new DefaultRenderersFactory(getActivity().getApplicationContext(), null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
			}
			DefaultLoadControl loadControl = new DefaultLoadControl();


			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

			// Stays null when the properties carry no CAS URL, or when DRM setup throws
			// UnsupportedDrmException; in both cases the player is built without DRM and encrypted
			// content will fail later.
			DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
			try {
				logDebugData("Drm cas url: " + mFoMediaPlayerProperties.getDrmCasUrl());
				if (mFoMediaPlayerProperties.getDrmCasUrl() != null && !mFoMediaPlayerProperties.getDrmCasUrl().equals("")) {
					drmSessionManager = this.initDrm(mFoMediaPlayerProperties.getDrmCasUrl(), FoMediaPlayerFragmentBase.DEFAULT_DRM_SCHEME, drmToken);
				}
			} catch (UnsupportedDrmException e) {
				Log.e(TAG, "Could not initalise drmSessionManager", e);
			}

			// Uses the same track selector that updateTrackData, setSubtitles, setAudioTrack and
			// enableSubtitles later query and adjust.
			mMediaPlayer = ExoPlayerFactory.newSimpleInstance(
					getActivity(), renderersFactory, mTrackSelector, loadControl, drmSessionManager, bandwidthMeter);
			mMediaPlayer.addListener(new PlayerEventListener());

			if (mPlayerView != null) {
				mPlayerView.setPlayer(mMediaPlayer);
			}
		}
	}

	/**
	 * Writes nothing unless debug(true) has been called. When enabled, the text goes to logcat and
	 * to the callback's onDebug.
	 */
	protected void logDebugData(String text) {
		if (mDebugEnabled) {
			Log.d(TAG, "FoExo: " + text);
			if (mFoMediaPlayerCallback != null) {
				mFoMediaPlayerCallback.onDebug(text);
			}
		}
	}

	/**
	 * Walks every renderer in the current mapped track info. Text renderers yield subtitles, audio
	 * renderers yield audio tracks, and each track gets an id of the form group:track, for example
	 * "1:0" for the first track of the second group.
	 */
	private void updateTrackData() {
		List<FoMediaPlayerSubtitle> newSubtitles = new ArrayList<>();
		List<FoMediaPlayerAudioTrack> audioTracks = new ArrayList<>();

		if (mMediaPlayer != null) {
			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();

			if (mappedTrackInfo != null) {
				for (int renderIndex = 0; renderIndex < mappedTrackInfo.getRendererCount(); renderIndex++) {

					if (mappedTrackInfo.getRendererType(renderIndex) == C.TRACK_TYPE_TEXT) {
						// If several renderers share a type, the last one found is the one
						// remembered.
						mSubtitleRendererIndex = renderIndex;
						TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(renderIndex);
						for (int group = 0; group < trackGroupArray.length; group++) {
							TrackGroup trackGroup = trackGroupArray.get(group);
							for (int i = 0; i < trackGroup.length; i++) {
								// Text tracks without a language are left out of the subtitle
								// list.
								if (trackGroup.getFormat(i).language != null) {
									String lang = trackGroup.getFormat(i).language;

									// all ISO 639-1 language codes can be converted to ISO 639-2 codes
									Locale locale = Locale.forLanguageTag(lang);
									// Converts a language tag to its three-letter code, for
									// example "en" becomes "eng".
									String iso3 = locale.getISO3Language();

									// True only when the format has no selection flags set at all.
									boolean autoSelect = trackGroup.getFormat(i).selectionFlags == 0;

									// setSubtitles and setAudioTrack split this id on the colon to
									// rebuild the selection override.
									String id = group + ":" + i;

									String formatIdentifier = trackGroup.getFormat(i).id;
									FoMediaPlayerSubtitle subtitle = new FoMediaPlayerSubtitle(iso3, autoSelect, id, formatIdentifier);
									logDebugData(subtitle.toString());

									newSubtitles.add(subtitle);
								}
							}
						}
					} else if (mappedTrackInfo.getRendererType(renderIndex) == C.TRACK_TYPE_AUDIO) {
						mAudioTrackRendererIndex = renderIndex;
						TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(renderIndex);
						for (int group = 0; group < trackGroupArray.length; group++) {
							TrackGroup trackGroup = trackGroupArray.get(group);
							for (int i = 0; i < trackGroup.length; i++) {
								// Display text falls back from label to language to format id; for
								// example, a track with no label and language "de" shows "de".
								String languageLabel = trackGroup.getFormat(i).label == null ? trackGroup.getFormat(i).language == null ? trackGroup.getFormat(i).id : trackGroup.getFormat(i).language : trackGroup.getFormat(i).label;
								boolean autoSelect = trackGroup.getFormat(i).selectionFlags == 0;

								String formatIdentifier = trackGroup.getFormat(i).id;
								String id = group + ":" + i;
								FoMediaPlayerAudioTrack audioTrack = new FoMediaPlayerAudioTrack(languageLabel, autoSelect, id, formatIdentifier);
								logDebugData(audioTrack.toString());
								audioTracks.add(audioTrack);
							}
						}

					}
				}
				// Audio tracks are always replaced, without any change check and without a
				// callback.
				mAudioTracks = audioTracks;

				boolean subtitlesUpdated = false;

				// Clean up old removed subtitles.
				if (mSubtitles == null || (newSubtitles.isEmpty() && !mSubtitles.isEmpty())) {
					subtitlesUpdated = true;
				}

				// A subtitle missing from the old list, or any difference in list size, marks the
				// list as changed. Identical lists keep the old list object and send no callback.
				for (int current = 0; current < newSubtitles.size(); current++) {
					FoMediaPlayerSubtitle newSubtitle = newSubtitles.get(current);
					if ((mSubtitles != null && !mSubtitles.contains(newSubtitle)) || (mSubtitles.size() != newSubtitles.size())) {
						subtitlesUpdated = true;
					}
				}

				// Add new subtitles to local store.
				if (subtitlesUpdated) {
					mSubtitles = newSubtitles;
				}

				// The callback hears only about real changes and receives the stored list together
				// with the selected index.
				if (mFoMediaPlayerCallback != null && subtitlesUpdated) {
					mFoMediaPlayerCallback.onSubtitlesUpdated(mSubtitles, mSubtitlesSelectedIndex);
				}
			}
		}


	}

	/**
	 * Builds the session manager that fetches licenses over HTTP from licenseUrl. The callback's
	 * MAC value and a non-empty pre-authorization token are sent as default request headers on
	 * every license request.
	 */
	private DefaultDrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
			String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession, String preAuthToken) throws UnsupportedDrmException {
		HttpDataSource.Factory licenseDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(), "fokusOnExoPlayer"));
		if (mFoMediaPlayerCallback != null) {
			licenseDataSourceFactory.getDefaultRequestProperties().set(HEADER_KEY_MAC, mFoMediaPlayerCallback.getPlayerMac());
		}
		if (!preAuthToken.isEmpty()) {
			licenseDataSourceFactory.getDefaultRequestProperties().set(HEADER_KEY_PREAUTH_TOKEN, preAuthToken);
		}
		HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
		if (keyRequestPropertiesArray != null) {
			// Reads the array as key/value pairs; an odd trailing element is skipped, so a length
			// of 5 sets pairs 0–1 and 2–3 only. initDrm passes null, which skips the loop.
			for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
				drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
			}
		}
		// Any earlier media DRM instance is released before the new one replaces it in mMediaDrm,
		// which releaseMediaPlayer later frees.
		releaseMediaDrm();
		mMediaDrm = FrameworkMediaDrm.newInstance(uuid);
		return new DefaultDrmSessionManager<>(uuid, mMediaDrm, drmCallback, null);
	}

	private FrameworkMediaDrm mMediaDrm;

	/**
	 * Resolves the scheme name to its UUID, builds the license URL through PlayerService from the
	 * CAS URL and the device's Widevine id, and attaches a listener that only writes debug logs.
	 */
	protected DefaultDrmSessionManager<FrameworkMediaCrypto> initDrm(String drmCasUrl, String drmScheme, String preAuthToken) throws UnsupportedDrmException {
		DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

		Map<String, String> chipsetData = null;
		if (mFoMediaPlayerCallback != null) {
			chipsetData = mFoMediaPlayerCallback.getDrmInfo();
		}

		// Uses the callback's chipset map entry under "WIDEVINE", or an empty id when there is no
		// callback or no entry.
		String wvDeviceId;
		if (chipsetData != null && chipsetData.containsKey("WIDEVINE")) { //WV device reference.
			wvDeviceId = chipsetData.get("WIDEVINE");
			logDebugData("Wv deviceid: " + wvDeviceId);
		} else {
			logDebugData("No WV device id");
			wvDeviceId = "";
		}

		// An unknown scheme name gives null, which is thrown as UnsupportedDrmException and caught
		// in initMediaPlayer.
		UUID drmSchemeUuid = Util.getDrmUuid(drmScheme);
		if (drmSchemeUuid == null) {
			throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
		}

		String licenceUrl = mPlayerService.generateLicenseUrl(drmCasUrl, wvDeviceId);
		drmSessionManager =
				buildDrmSessionManagerV18(drmSchemeUuid, licenceUrl, null, false, preAuthToken);
		// The listener's handler is bound to the looper of the thread that calls initDrm.
		drmSessionManager.addListener(new Handler(), new DefaultDrmSessionEventListener() {
			@Override
			public void onDrmKeysLoaded() {
				logDebugData("onDrmKeysLoaded");
			}

			@Override
			public void onDrmSessionManagerError(Exception error) {
				logDebugData("onDrmSessionManagerError: " + error);
			}

			@Override
			public void onDrmKeysRestored() {
				logDebugData("onDrmKeysRestored");
			}

			@Override
			public void onDrmKeysRemoved() {
				logDebugData("onDrmKeysRemoved");
			}
		});

		return drmSessionManager;
	}

	/**
	 * Also called before each new DRM instance is made, so repeated calls are harmless.
	 */
	private void releaseMediaDrm() {
		logDebugData("releaseMediaDrm");
		if (mMediaDrm != null) {
			mMediaDrm.release();
			mMediaDrm = null;
		}
	}

	/**
	 * Sets the field to null so later calls do nothing. The DRM instance is released only when a
	 * player existed.
	 */
	protected void releaseMediaPlayer() {
		logDebugData("releaseMediaPlayer");
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			releaseMediaDrm();
		}
	}

	/**
	 * Stops playback and detaches the video surface before the player is released.
	 */
	protected void stopPlayer() {
		logDebugData("stopPlayer()");
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.clearVideoSurface();
			releaseMediaPlayer();
		}
	}

	/**
	 * Reports the failure to the callback as stopped, error and buffering ended, in that order,
	 * and then tears the player down, so the next play builds a new one.
	 */
	protected void playerFailure(FoMediaPlayerError error, String message) {
		logDebugData("playerFailure(" + error + ", " + message + ")");

		if (mFoMediaPlayerCallback != null) {
			mFoMediaPlayerCallback.onPlaybackStopped();
			mFoMediaPlayerCallback.onPlayerError(error, message);
			mFoMediaPlayerCallback.onPlayerBufferingEnded();
		}
		// Stop playback.
		stopPlayer();
	}


	// *******************
	// Player interface
	// *******************

	@Override
	public void fullscreen() {
		// Restores full-screen placement: offsets go back to zero, size goes back to the screen
		// size, the container padding is cleared, and the player view fills its parent.
		logDebugData("fullscreen");
		// Set video location to full screen.

		mX = 0;
		mY = 0;

		int screenSize[] = mPlayerService.getScreenSize(getActivity());
		mWidth = screenSize[0];
		mHeight = screenSize[1];

		mContainerFrameLayoutView.setPadding(0, 0, 0, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPlayerView.setLayoutParams(params);
	}

	/**
	 * Uses the version from the properties when one is set, and otherwise the fixed default
	 * string.
	 */
	@Override
	public String getFoPlayerVersion() {
		if (mFoMediaPlayerProperties != null && mFoMediaPlayerProperties.getFoPlayerVersion() != null) {
			return mFoMediaPlayerProperties.getFoPlayerVersion();
		}

		return "ANDROID_EXO_1.0.0";
	}

	/**
	 * Returns the UUID of the default DRM scheme as text. The result does not depend on the
	 * context argument or on the device.
	 */
	@Override
	public String getDrmUniqueIdentifier(Context context) {
		String drmUuid = Util.getDrmUuid(DEFAULT_DRM_SCHEME).toString();
		logDebugData("getDrmUniqueIdentifier: " + drmUuid);
		return drmUuid;
	}

	@Override
	public FoMediaPlayerStreamingProfile getStreamingProfile() {
		return FoMediaPlayerStreamingProfile.AUTOMATIC;
	}

	/**
	 * Clearing seek mode makes a queued seek step do nothing when it runs. Returns false when
	 * there is no player to pause.
	 */
	@Override
	public boolean pause() {
		mStateSeek = false;
		logDebugData("pause()");
		if (mMediaPlayer != null) {
			mMediaPlayer.setPlayWhenReady(false);
			if (mFoMediaPlayerCallback != null) {
				mFoMediaPlayerCallback.onPlaybackPaused();
			}

			return true;
		}

		return false;
	}

	/**
	 * Delegates with no JSON, so the DRM token comes from PlayerService.getDrmToken(null).
	 */
	@Override
	public void play(String playbackUrl) {
		mStateSeek = false;
		this.play(playbackUrl, null);
	}

	@Override
	public void play(int resourceId) {
		Log.e(TAG, "Playing local resources not supported");
	}

	/**
	 * Remembers the URL and the DRM token taken from the JSON, then starts playback with them.
	 */
	@Override
	public void play(String playbackUrl, JSONObject jsonObject) {
		mStateSeek = false;
		this.playbackUrl = playbackUrl;
		this.drmToken = mPlayerService.getDrmToken(jsonObject);
		this.progressPlayback(this.playbackUrl, this.drmToken);
	}

	/**
	 * Resets the subtitle list, stops any current player, rebuilds it with the DRM token, applies
	 * the stored TV format, and prepares a media source chosen from the URL.
	 */
	protected void progressPlayback(String playbackUrl, String drmToken) {
		logDebugData("Play (" + playbackUrl + ")");

		if (drmToken != null && !drmToken.equals("")) {
			logDebugData("Drm token: <redacted>");
		}
		this.mSubtitles = new ArrayList<>();
		// Stops the player and resets its state before initMediaPlayer releases it.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop(true);
		}

		// Notify user that the player is busy/buffering content.
		if (mFoMediaPlayerCallback != null) {
			// Reports zero percent buffered straight away, before loading begins.
			mFoMediaPlayerCallback.onPlayerBuffering(0);
		}

		initMediaPlayer(drmToken);

		// The new player starts with default scaling, so the last requested format is applied to
		// it again.
		setTvFormat(mTVFormat);

		logDebugData("Useragent: " + Util.getUserAgent(getActivity(), "fokusOnExoPlayer"));
		DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(), "fokusOnExoPlayer"), null);
		// Every media request carries the MAC header taken from the callback.
		httpDataSourceFactory.getDefaultRequestProperties().set(FoMediaPlayerFragmentBase.HEADER_KEY_MAC, mFoMediaPlayerCallback.getPlayerMac());

		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), null, httpDataSourceFactory);

		if (playbackUrl != null && !playbackUrl.equals("")) {
			int type = mPlayerService.getStreamType(playbackUrl);

			// Get the correct type of MediaSource for the configuration in the use.
			BaseMediaSource mediaSource = null;
			String typeText = "Unknown";
			Uri uri = Uri.parse(playbackUrl);
			// PlayerService decides the stream type from the URL, and each type gets its matching
			// ExoPlayer source factory.
			switch (type) {
				case C.TYPE_SS:
					mediaSource = new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
					typeText = "Smooth streaming";
					break;
				case C.TYPE_DASH:
					mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
					typeText = "DASH";
					break;
				case C.TYPE_HLS:
					mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
					typeText = "HLS";
					break;
				// Unrecognized types fall back to the extractor source for progressive media, and
				// the log shows "Unknown".
				case C.TYPE_OTHER:
				default:
					mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
					break;
			}

			logDebugData("Detected stream format: " + typeText + " (" + type + ")");
			if (mediaSource != null) {
				// Setting playWhenReady before prepare makes playback start as soon as the player
				// is READY; the listener then reports the stream as opened and started.
				mMediaPlayer.setPlayWhenReady(true);
				mMediaPlayer.prepare(mediaSource);

			}
		} else {
			playerFailure(FoMediaPlayerError.INTERNAL, "Could not start stream (Nullpointer)");
		}
	}

	@Override
	public void registerFoMediaPlayerCallbackListener(FoMediaPlayerCallback callback) {
		this.mFoMediaPlayerCallback = callback;
	}

	@Override
	public boolean isPlayerInitialized() {
		return mPlayerInitialized;
	}

	@Override
	public void resume() {
		mStateSeek = false;
		logDebugData("resume()");
		if (mMediaPlayer != null && mPlayerInitialized) {
			mMediaPlayer.setPlayWhenReady(true);
			if (mFoMediaPlayerCallback != null) {
				mFoMediaPlayerCallback.onPlaybackStarted();
			}
		}
	}

	/**
	 * Pauses the player and enters seek mode with a forward step of pace milliseconds. Returns
	 * false when there is no player.
	 */
	@Override
	public boolean fastForward(int pace) {
		if (mMediaPlayer != null) {
			mFFRWPace = pace;
			mStateSeek = true;
			mMediaPlayer.setPlayWhenReady(false);
			seekStream();
			return true;
		}

		return false;
	}

	/**
	 * Same as fastForward, but with a negated step, so the position moves back by pace
	 * milliseconds each step.
	 */
	@Override
	public boolean rewind(int pace) {
		if (mMediaPlayer != null) {
			mFFRWPace = -pace;
			mStateSeek = true;
			mMediaPlayer.setPlayWhenReady(false);

			seekStream();
			return true;
		}

		return false;
	}

	/**
	 * Runs only while seek mode is on and the player is READY. Each call replaces any pending step
	 * with a single one posted one second later. When that step's seek brings the player back to
	 * READY while paused, the listener calls this again, so with pace 5000 the position moves
	 * about 5 s for every second that passes.
	 */
	private void seekStream() {
		if (mStateSeek && mMediaPlayer.getPlaybackState() == Player.STATE_READY) {
			// Start seek after a delay of 1 sek, in place of any step still pending
			mSeekStrideHandler.removeCallbacksAndMessages(null);
			mSeekStrideHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Seek stream, unless a command has ended the fast forward / rewind since this step was posted.
					if (mMediaPlayer != null && mStateSeek) {
						// Safe check for last second of stream.
						if (mMediaPlayer.getCurrentPosition() + mFFRWPace > mMediaPlayer.getDuration()) {
							mStateSeek = false;
							// Directly start playback again
							mMediaPlayer.setPlayWhenReady(true);
							// Return that playback has ended.
							if (mFoMediaPlayerCallback != null) {
								mFoMediaPlayerCallback.onCompletion();
							}
						} else {
							mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + mFFRWPace);
						}
					}
				}
			}, 1000);
		}
	}

	/**
	 * Widths and heights of zero or less become 1. Position is applied as container padding and
	 * size as the player view's layout parameters.
	 */
	@Override
	public void setVideo(int x, int y, int width, int height) {
		logDebugData("setVideo()");
		if (width <= 0) {
			width = 1;
		}

		if (height <= 0) {
			height = 1;
		}

		// Store values.
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;

		// Only the padding uses 1 for a zero y; the stored mY keeps 0.
		if (y == 0) {
			y = 1;
		}

		if (mContainerFrameLayoutView != null) {
			mContainerFrameLayoutView.setPadding(x, y, 0, 0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			mPlayerView.setLayoutParams(params);
		}
	}

	/**
	 * The Rect's right and bottom fields hold the width and height, not edge coordinates.
	 */
	@Override
	public Rect getVideoViewSize() {
		return new Rect(mX, mY, mWidth, mHeight);
	}

	/**
	 * Ends seek mode, tears the player down, and then sends onPlaybackStop.
	 */
	@Override
	public void stop() {
		mStateSeek = false;
		logDebugData("stop()");
		stopPlayer();

		if (mFoMediaPlayerCallback != null) {
			mFoMediaPlayerCallback.onPlaybackStop();
		}
	}

	@Override
	public void unregisterFoMediaPlayerCallbackListener() {
		mFoMediaPlayerCallback = null;
	}

	/**
	 * Returns the duration cached by the poll, so it can lag the player by up to 250 ms. It is -1
	 * when there is no player or the fragment is paused.
	 */
	@Override
	public long getDuration() {
		if (mMediaPlayer != null && mPlayerInitialized) {
			return mDuration;
		}
		return -1;
	}

	/**
	 * Reads the position live from the player, or returns -1 when there is no player or the
	 * fragment is paused.
	 */
	@Override
	public long getPosition() {
		if (mMediaPlayer != null && mPlayerInitialized) {
			return mMediaPlayer.getCurrentPosition();
		}
		return -1;
	}

	/**
	 * Seeks to the requested position when it lies within the duration, and otherwise to the
	 * duration itself; only the in-range case updates the cached position.
	 */
	@Override
	public void setPosition(long newPosition) {
		if (mMediaPlayer != null && mPlayerInitialized) {
			if (mMediaPlayer.getDuration() >= newPosition) {
				mMediaPlayer.seekTo(newPosition);
				mPosition = newPosition;
			} else {
				mMediaPlayer.seekTo(mMediaPlayer.getDuration());
			}
		}
	}

	/**
	 * True only while the player is READY and set to play, so buffering counts as not playing.
	 */
	@Override
	public boolean isPlaying() {
		// If media player exists and playback is not paused
		return (mMediaPlayer != null && mMediaPlayer.getPlaybackState() == Player.STATE_READY && mMediaPlayer.getPlayWhenReady());
	}

	@Override
	public void debug(boolean debug) {
		this.mDebugEnabled = debug;
	}

	/**
	 * Works only for a subtitle in the current list. It parses the subtitle's group:track id into
	 * a selection override on the text renderer. It does not re-enable a text renderer switched
	 * off by enableSubtitles(false).
	 */
	@Override
	public boolean setSubtitles(FoMediaPlayerSubtitle subtitles) {
		if (mSubtitles.contains(subtitles) && mTrackSelector != null && mTrackSelector.getCurrentMappedTrackInfo() != null) {
			int groupIndex = Integer.parseInt(subtitles.getId().split(":")[0]);
			int trackIndex = Integer.parseInt(subtitles.getId().split(":")[1]);
			TrackGroupArray trackGroupArray = mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(mSubtitleRendererIndex);

			DefaultTrackSelector.ParametersBuilder trackSelectionParameters = mTrackSelector.getParameters().buildUpon();
			DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
			trackSelectionParameters.setSelectionOverride(mSubtitleRendererIndex, trackGroupArray, selectionOverride);
			mTrackSelector.setParameters(trackSelectionParameters);

			return true;
		}
		return false;
	}

	@Override
	public List<FoMediaPlayerSubtitle> getSubtitles() {
		return mSubtitles;
	}

	@Override
	public List<FoMediaPlayerAudioTrack> getAudioTracks() {
		return mAudioTracks;
	}

	@Override
	public boolean isSubtitlesSupported() {
		return true;
	}

	@Override
	public boolean isAudioTracksSupported() {
		return true;
	}

	@Override
	public boolean isTimeshiftSupported() {
		return false;
	}

	@Override
	public boolean isClosedCaptionsSupported() {
		return false;
	}

	@Override
	public void enableSubtitles(boolean enable) {
		if (mTrackSelector != null) {
			// Built upon the current parameters, so the chosen audio track and subtitle overrides are kept; on the text
			// renderer found in the tracks (2, the default factory's, until tracks are known).
			DefaultTrackSelector.Parameters disableRendererParameters = mTrackSelector.buildUponParameters().setRendererDisabled(mSubtitleRendererIndex != -1 ? mSubtitleRendererIndex : 2, !enable).build();
			mTrackSelector.setParameters(disableRendererParameters);
		}
	}

	/**
	 * The format is stored even when no player exists, and progressPlayback applies it to the next
	 * player. Each format sets both the view's resize mode and the player's scaling mode.
	 */
	@Override
	public void setTvFormat(FoMediaPlayerTVFormat format) {
		logDebugData("setTvFormat(" + format + ")");
		mTVFormat = format;
		if (mTVFormat != null && mPlayerView != null && mMediaPlayer != null) {
			switch (format) {
				case CENTER_CUT_OUT:
					mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
					mMediaPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
					break;

				case STRETCHED:
					mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
					mMediaPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
					break;
				case LETTERBOX:
					mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
					mMediaPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void setExternalSubtitlePath(String path) {
		Log.e(TAG, "setExternalSubtitlePath not supported");
	}

	@Override
	public void setMetadata(FoMediaPlayerMetadata metadata, String metadataJson) {
	}

	@Override
	public void setStreamingProfile(FoMediaPlayerStreamingProfile profile) {
	}

	/**
	 * Teletext is not handled by this player: every teletext query and command reports false.
	 */
	@Override
	public boolean toggleTeletext() {
		return false;
	}

	@Override
	public boolean enableTeletext() {
		return false;
	}

	@Override
	public boolean disableTeletext() {
		return false;
	}

	@Override
	public boolean isTeletextInStream() {
		return false;
	}

	@Override
	public boolean isPaused() {
		return (mMediaPlayer != null && mPlayerInitialized && mMediaPlayer.getPlaybackState() == Player.STATE_READY && !mMediaPlayer.getPlayWhenReady());
	}

	@Override
	public float getFramerate() {
		return -1;
	}

	@Override
	public String getIPTVNetworkID(Context context) {
		return "";
	}

	@Override
	public String getPlayerVersion() {
		return "ExoPlayerLib/2.11.4";
	}

	/**
	 * Succeeds only while the player is READY and the track is in the current list. The
	 * group:track id becomes a selection override on the audio renderer, added to the selector's
	 * existing parameters.
	 */
	@Override
	public boolean setAudioTrack(FoMediaPlayerAudioTrack audioTrack) {
		if (mMediaPlayer != null && mTrackSelector != null && mTrackSelector.getCurrentMappedTrackInfo() != null) {

			if (mMediaPlayer.getPlaybackState() != Player.STATE_READY) {
				return false;
			}

			int groupIndex = Integer.parseInt(audioTrack.getId().split(":")[0]);
			int trackIndex = Integer.parseInt(audioTrack.getId().split(":")[1]);
			if (mAudioTracks.contains(audioTrack)) {
				if (mTrackSelector != null && mTrackSelector.getCurrentMappedTrackInfo() != null && mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(mAudioTrackRendererIndex) != null) {
					TrackGroupArray trackGroupArray = mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(mAudioTrackRendererIndex);

					DefaultTrackSelector.ParametersBuilder trackSelectionParameters = mTrackSelector.getParameters().buildUpon();
					DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
					trackSelectionParameters.setSelectionOverride(mAudioTrackRendererIndex, trackGroupArray, selectionOverride);
					mTrackSelector.setParameters(trackSelectionParameters);
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		if (mPlayerView != null) {
			mPlayerView.setOnTouchListener(onTouchListener);
		} else {
			Log.e(TAG, "ERROR! Could not add touch listener to player");
		}
	}

	/**
	 * Returns false so every key event is left for the caller to handle.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
}
