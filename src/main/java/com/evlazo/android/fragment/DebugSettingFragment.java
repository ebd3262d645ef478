/*
 * Edits a Setting passed in as an argument and shows read-only build and device information on the
 * same screen. onCreateView fills the edit fields, three spinners and a switch from the argument
 * Setting. On Save, if Util.validateUrl accepts the portal URL, it copies them back into that same
 * object and hands it to the activity through onUpdateDebugSetting. The information block reads a
 * separate Setting from SettingController, and the email button sends those values as plain text
 * through an ACTION_SEND chooser. Serial, DRM id and FokusOn version are shown only when the
 * argument Setting already holds a mac address.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.BuildConfig;
import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.android.service.ToastService;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerAudioDecoder;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayerVideoDecoder;
import com.evlazo.fokuson.mediaplayer.fragment.FoMediaPlayerFragment;

public class DebugSettingFragment extends BaseFragment {
    // OUTLETS
    private OnDebugSettingFragmentListener mListener;

    // CONSTANTS
    public static final String BUNDLE_KEY_SETTING = "BUNDLE_KEY_SETTING";
    private static final String TAG = DebugSettingFragment.class.getSimpleName();

    // VARIABLES
    private Setting mSetting;
    private Button mSettingSaveButton;

    private EditText mPortalUrlEditText;
    private EditText mPortalSubPageEditText;

    private EditText mDrmCasUrlEt;
    private EditText mDrmCasPortEt;
    private EditText mDrmCasIdEt;

    private EditText mRedirectServiceUrl;

    private EditText mChromecastIdEt;

    /**
     * Positions 0 to 6 must mean the same RenderingMethod in three places: the items array, the
     * Save switch and the setSelection chain. Changing one without the other two swaps methods
     * silently on save.
     */
    private Spinner mRenderingMethodSpinner;

    private Spinner mDecoderVideoSpinner;

    private Spinner mDecoderAudioSpinner;

    private Switch mShowStreamInfoSwitch;

    private TextView mPortalUrl;
    private TextView mPortalSubPage;
    private TextView mVerimatrixUrl;
    private TextView mVerimatrixPort;
    private TextView mGitHash;
    private TextView mInfoPlayer;
    private TextView mFlavour;
    private TextView mVersionName;
    private TextView mVersionCode;
    private TextView mApplicationId;
    private TextView mMac;
    private TextView mDeviceName;
    private TextView mSerial;
    private TextView mDRMId;
    private TextView mParentalControl;
    private TextView mFokusOnVersion;
    private TextView mDecoderAudio;
    private TextView mDecoderVideo;
    private Button mDebugInfoDeviceSendEmailButton;

    /*
     * Set when the setting already holds a mac address; serial, DRM id and
     * FokusOn version are only shown in that case.
     */
    private boolean mIsDataPopulated = false;

    /*
     * Factory method used to create a new instance of this fragment.
     */
    public static DebugSettingFragment newInstance(Setting setting) {
        // The Setting travels in the arguments so that onCreateView can read it back under
        // BUNDLE_KEY_SETTING, including when the framework recreates the fragment from its
        // arguments.
        DebugSettingFragment fragment = new DebugSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SETTING, setting);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must implement the listener; otherwise attaching fails at once, because Save
        // calls mListener without a null check.
        super.onAttach(activity);
        // Check if the activity that creates the Fragment, implements the callback interface.
        if (activity instanceof OnDebugSettingFragmentListener) {
            mListener = (OnDebugSettingFragmentListener) activity;
        } else {
            throw new IllegalArgumentException(activity.toString()
                    + " does not implement the callback interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Override base call, we don't wish to call super here.

        View rootView = inflater.inflate(R.layout.fragment_debug_settings, container, false);

        // Read before any widget is filled, so newInstance must be given a non-null Setting or the
        // first getter below fails.
        mSetting = (Setting) getArguments().getSerializable(BUNDLE_KEY_SETTING);

        mSettingSaveButton = (Button) rootView.findViewById(R.id.fragment_debug_setting_save);

        mPortalUrlEditText = (EditText) rootView.findViewById(R.id.fragment_debug_setting_portalurl_et);
        mPortalUrlEditText.setText(mSetting.getPortalClientUrl());

        mPortalSubPageEditText = (EditText) rootView.findViewById(R.id.fragment_debug_setting_portalpath_et);
        mPortalSubPageEditText.setText(mSetting.getPortalClientSubPage());

        mDrmCasIdEt = (EditText) rootView.findViewById(R.id.fragment_debug_setting_drmname_et);
        mDrmCasIdEt.setText(mSetting.getDrmCasId());

        mDrmCasUrlEt = (EditText) rootView.findViewById(R.id.fragment_debug_setting_drmurl_et);
        mDrmCasUrlEt.setText(mSetting.getDrmCasUrl());

        mDrmCasPortEt = (EditText) rootView.findViewById(R.id.fragment_debug_setting_drmport_et);
        // The int port becomes text by string concatenation, and Save parses it back with
        // Integer.parseInt.
        mDrmCasPortEt.setText("" + mSetting.getDrmCasPort());

        mRedirectServiceUrl = (EditText) rootView.findViewById(R.id.fragment_debug_redirect_routerUrl);
        // With no redirect URL set the field stays empty, and saving stores an empty URL.
        mRedirectServiceUrl.setText(mSetting.getRedirectRouterUrl());

        mChromecastIdEt = (EditText) rootView.findViewById(R.id.fragment_debug_chromecast_id_et);
        mChromecastIdEt.setText(mSetting.getChromecastId());

        // A non-null, non-empty mac address is the only thing that sets mIsDataPopulated. An empty
        // string leaves it false, so serial, DRM id and FokusOn version read "Not generated yet".
        if (mSetting.getMacAddress() != null && !"".equals(mSetting.getMacAddress())) {
            mIsDataPopulated = true;
        }

        // IMPLEMENT CLICK LISTENERS
        mSettingSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the portal URL is validated. When it passes, every other field is stored as
                // typed; when it fails, nothing is written into mSetting.
                if (Util.validateUrl(mPortalUrlEditText.getText().toString())) {
                    mSetting.setPortalClientUrl(mPortalUrlEditText.getText().toString());
                    mSetting.setPortalClientSubPage(mPortalSubPageEditText.getText().toString());
                    // Concatenating with "" turns the Editable into a String, the same result as
                    // toString on the lines around it.
                    mSetting.setDrmCasUrl("" + mDrmCasUrlEt.getText());
                    mSetting.setDrmCasId("" + mDrmCasIdEt.getText());
                    mSetting.setRedirectRouterUrl(mRedirectServiceUrl.getText().toString());
                    // The AUTOMATIC starting value covers any position outside 0 to 6. Position 6
                    // has no break and falls into default, which only breaks, so HYBRID_FULL_TEST
                    // is kept.
                    RenderingMethod renderingMethod = RenderingMethod.AUTOMATIC;
                    // The spinners and switch read here are assigned later in onCreateView. This
                    // works because a click can only arrive after onCreateView has returned.
                    switch (mRenderingMethodSpinner.getSelectedItemPosition()) {
                        case 0:
                            renderingMethod = RenderingMethod.AUTOMATIC;
                            break;
                        case 1:
                            renderingMethod = RenderingMethod.AUTOMATIC_APILEVEL21;
                            break;
                        case 2:
                            renderingMethod = RenderingMethod.NATIVE;
                            break;
                        case 3:
                            renderingMethod = RenderingMethod.HYBRID;
                            break;
                        case 4:
                            renderingMethod = RenderingMethod.HYBRID_FULL;
                            break;
                        case 5:
                            renderingMethod = RenderingMethod.HYBRID_FULL_APILEVEL21;
                            break;
                        case 6:
                            renderingMethod = RenderingMethod.HYBRID_FULL_TEST;
                        default:
                            break;
                    }
                    mSetting.setRenderingMethod(renderingMethod);
                    mSetting.setShowMediaPlayerStreamingInfo(mShowStreamInfoSwitch.isChecked());

                    try {
                        // For example, "8080" stores 8080, while an empty field or text such as
                        // "abc" throws NumberFormatException and stores port 80.
                        mSetting.setDrmCasPort(Integer.parseInt("" + mDrmCasPortEt.getText()));
                    } catch (NumberFormatException ex) {
                        mSetting.setDrmCasPort(80);
                    }

                    int videoDecoder = FoMediaPlayerVideoDecoder.AUTOMATIC;
                    // Position 2 and any unexpected position both give SOFTWARE, matching how the
                    // spinner is preselected below.
                    switch (mDecoderVideoSpinner.getSelectedItemPosition()) {
                        // AUTOMATIC
                        case 0:
                            videoDecoder = FoMediaPlayerVideoDecoder.AUTOMATIC;
                            break;
                        // HARDWARE
                        case 1:
                            videoDecoder = FoMediaPlayerVideoDecoder.HARDWARE;
                            break;
                        // SOFTWARE
                        case 2:
                        default:
                            videoDecoder = FoMediaPlayerVideoDecoder.SOFTWARE;
                            break;
                    }
                    mSetting.setFoMediaPlayerVideoDecoder(videoDecoder);

                    int audioDecoder = FoMediaPlayerAudioDecoder.AUTOMATIC;
                    // Same mapping as the video decoder: 0 AUTOMATIC, 1 HARDWARE, and anything
                    // else SOFTWARE.
                    switch (mDecoderAudioSpinner.getSelectedItemPosition()) {
                        // AUTOMATIC
                        case 0:
                            audioDecoder = FoMediaPlayerAudioDecoder.AUTOMATIC;
                            break;
                        // HARDWARE
                        case 1:
                            audioDecoder = FoMediaPlayerAudioDecoder.HARDWARE;
                            break;
                        // SOFTWARE
                        case 2:
                        default:
                            audioDecoder = FoMediaPlayerAudioDecoder.SOFTWARE;
                            break;
                    }
                    mSetting.setFoMediaPlayerAudioDecoder(audioDecoder);
                    // Both modified flags are set on every valid Save, even when no field was
                    // changed.
                    mSetting.setPortalClientUrlModified(true);
                    mSetting.setChromecastId(mChromecastIdEt.getText().toString());
                    mSetting.setSettingsModified(true);
                    // The listener receives mSetting itself, the object this fragment has just
                    // mutated, not a copy built here.
                    mListener.onUpdateDebugSetting(mSetting);
                } else {
                    // With an invalid portal URL the user sees only a short toast, and the
                    // listener is not called.
                    ToastService toastService = new ToastService();
                    toastService.showToast(
                            DebugSettingFragment.this.getActivity(),
                            DebugSettingFragment.this.getString(R.string.debugsetting_toast_error_invalidclientportal),
                            Toast.LENGTH_SHORT);
                }
            }
        });

        // RENDER METHOD
        mRenderingMethodSpinner = (Spinner) rootView.findViewById(R.id.fragment_debug_setting_renderingmethod);
        // Labels are display text only; Save uses the position, so entry i must stay aligned with
        // case i of the switch above.
        String[] items = {
                "2G AUTOMATIC",
                "2G AUTOMATIC_BELOW_APILEVEL21_USE_NATIVE",
                "2G NATIVE",
                "2G HYBRID",
                "3G HYBRID",
                "3G HYBRID_BELOW_APILEVEL21_USE_NATIVE",
                "3G HYBRID_TEST"
        };
        ArrayAdapter<String> mySpinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        // Drop down layout style - list view with radio button
        mySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        mRenderingMethodSpinner.setAdapter(mySpinnerArrayAdapter);

        // Maps the stored method back to a position; AUTOMATIC and any value not listed select 0.
        // For example, HYBRID_FULL selects 4, shown as "3G HYBRID", and an unchanged Save maps 4
        // back to HYBRID_FULL.
        if (mSetting.getRenderingMethod() == RenderingMethod.HYBRID) {
            mRenderingMethodSpinner.setSelection(3);
        } else if (mSetting.getRenderingMethod() == RenderingMethod.NATIVE) {
            mRenderingMethodSpinner.setSelection(2);
        } else if (mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL) {
            mRenderingMethodSpinner.setSelection(4);
        } else if (mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL_APILEVEL21) {
            mRenderingMethodSpinner.setSelection(5);
        } else if (mSetting.getRenderingMethod() == RenderingMethod.HYBRID_FULL_TEST) {
            mRenderingMethodSpinner.setSelection(6);
        } else if (mSetting.getRenderingMethod() == RenderingMethod.AUTOMATIC_APILEVEL21) {
            mRenderingMethodSpinner.setSelection(1);
        } else {
            mRenderingMethodSpinner.setSelection(0);
        }


        // FOMediaPlayer Video Decoder
        mDecoderVideoSpinner = (Spinner) rootView.findViewById(R.id.fragment_debug_setting_videoDecoder);
        String[] videoDecoderItems = {
                "AUTOMATIC",
                "HARDWARE",
                "SOFTWARE"
        };
        ArrayAdapter<String> videoDecoderSpinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, videoDecoderItems);
        // Drop down layout style - list view with radio button
        videoDecoderSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        mDecoderVideoSpinner.setAdapter(videoDecoderSpinnerArrayAdapter);

        // Any value other than AUTOMATIC or HARDWARE selects position 2, so saving without
        // touching the spinner turns an unknown value into SOFTWARE.
        if (mSetting.getFoMediaPlayerVideoDecoder() == FoMediaPlayerVideoDecoder.AUTOMATIC)
            mDecoderVideoSpinner.setSelection(0);
        else if (mSetting.getFoMediaPlayerVideoDecoder() == FoMediaPlayerVideoDecoder.HARDWARE)
            mDecoderVideoSpinner.setSelection(1);
        else
            mDecoderVideoSpinner.setSelection(2);

        // FOMediaPlayer Audio Decoder
        mDecoderAudioSpinner = (Spinner) rootView.findViewById(R.id.fragment_debug_setting_audioDecoder);
        String[] audioDecoderItems = {
                "AUTOMATIC",
                "HARDWARE",
                "SOFTWARE"
        };
        ArrayAdapter<String> audioDecoderSpinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, audioDecoderItems);
        // Drop down layout style - list view with radio button
        audioDecoderSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        mDecoderAudioSpinner.setAdapter(audioDecoderSpinnerArrayAdapter);

        // Same rule as the video spinner: any value other than AUTOMATIC or HARDWARE is shown, and
        // saved, as SOFTWARE.
        if (mSetting.getFoMediaPlayerAudioDecoder() == FoMediaPlayerAudioDecoder.AUTOMATIC)
            mDecoderAudioSpinner.setSelection(0);
        else if (mSetting.getFoMediaPlayerAudioDecoder() == FoMediaPlayerAudioDecoder.HARDWARE)
            mDecoderAudioSpinner.setSelection(1);
        else
            mDecoderAudioSpinner.setSelection(2);

        mShowStreamInfoSwitch = (Switch) rootView.findViewById(R.id.fragment_debug_setting_showstreaminfo_switch);
        mShowStreamInfoSwitch.setChecked(mSetting.isShowMediaPlayerStreamingInfo());

        // SHOW DEVELOPER INFO
        final FoMediaPlayerProperties foMediaPlayerProperties = new FoMediaPlayerProperties();
        // The player is created only to query version strings and the DRM identifier, both for
        // display and for the email body; this method never adds it to the view.
        final FoMediaPlayer foMediaPlayer = FoMediaPlayerFragment.newInstance(foMediaPlayerProperties);

        mPortalUrl = (TextView) rootView.findViewById(R.id.debugInfoPortalUrl);
        mPortalSubPage = (TextView) rootView.findViewById(R.id.debugInfoPortalSubPage);

        mVerimatrixUrl = (TextView) rootView.findViewById(R.id.debugInfoVerimatrixUrl);
        mVerimatrixPort = (TextView) rootView.findViewById(R.id.debugInfoVerimatrixPort);

        mGitHash = (TextView) rootView.findViewById(R.id.debugInfoGitHash);
        mInfoPlayer = (TextView) rootView.findViewById(R.id.debugInfoPlayer);
        mFlavour = (TextView) rootView.findViewById(R.id.debugInfoGradleFlavour);
        mVersionName = (TextView) rootView.findViewById(R.id.debugInfoVersionName);
        mVersionCode = (TextView) rootView.findViewById(R.id.debugInfoVersionCode);
        mApplicationId = (TextView) rootView.findViewById(R.id.debugInfoApplicationId);

        mMac = (TextView) rootView.findViewById(R.id.debugInfoMac);
        mDeviceName = (TextView) rootView.findViewById(R.id.debugInfoDevice);
        mSerial = (TextView) rootView.findViewById(R.id.debugInfoSerial);
        mDRMId = (TextView) rootView.findViewById(R.id.debugInfoDrmId);
        mParentalControl = (TextView) rootView.findViewById(R.id.debugInfoParentalControl);
        mFokusOnVersion = (TextView) rootView.findViewById(R.id.debugInfoFokusOnVersion);
        mDecoderAudio = (TextView) rootView.findViewById(R.id.debugInfoAudioDecoder);
        mDecoderVideo = (TextView) rootView.findViewById(R.id.debugInfoVideoDecoder);

        mDebugInfoDeviceSendEmailButton = (Button) rootView
                .findViewById(R.id.debugInfoDeviceSendEmailButton);

        // LOAD DATA INTO THE APP
        Setting setting = SettingController.getInstance(getActivity()).getSetting();

        // The information block reads the Setting returned by SettingController, a different
        // reference from mSetting. It is read once while the view is built, so it does not follow
        // edits typed into the fields above.
        mPortalUrl.setText("Portal url: " + setting.getPortalClientUrl());
        mPortalSubPage.setText("Subpage path: " + setting.getPortalClientSubPage());
        // Verimatrix
        mVerimatrixUrl.setText("VMX url: " + setting.getDrmCasUrl());
        mVerimatrixPort.setText("VMX port: " + setting.getDrmCasPort());

        // BuildConfig values are fixed when the app is built, so these lines identify the exact
        // build being debugged.
        mGitHash.setText("GIT hash: " + BuildConfig.GIT_HASH);
        mApplicationId.setText("App id: " + BuildConfig.APPLICATION_ID);
        mFlavour.setText("Flavour: " + BuildConfig.FLAVOR);
        mVersionCode.setText("Versioncode: " + BuildConfig.VERSION_CODE);
        mVersionName.setText("Versionname: " + BuildConfig.VERSION_NAME);
        mInfoPlayer.setText("Info player: " + foMediaPlayer.getPlayerVersion());

        // Mac address
        mMac.setText("Mac: " + setting.getMacAddress());

        // The line labelled as device name shows getFoPlayerVersion from the player.
        mDeviceName.setText("Device name: " + foMediaPlayer.getFoPlayerVersion());
        // Both decoders are shown as the raw int constants, not as the spinner labels.
        mDecoderVideo.setText("Video decoder: " + setting.getFoMediaPlayerVideoDecoder());
        mDecoderAudio.setText("Audio decoder: " + setting.getFoMediaPlayerAudioDecoder());

        // All three guarded values, serial, DRM id and FokusOn version, check the same flag, so
        // all three appear together or none do.
        if (mIsDataPopulated) {
            mSerial.setText("Serial: " + Util.getSerial(getActivity()));
        } else {
            mSerial.setText("Serial: Not generated yet");
        }

        if (mIsDataPopulated) {
            mDRMId.setText("DRM: " + foMediaPlayer.getDrmUniqueIdentifier(getActivity()));
        } else {
            mDRMId.setText("DRM: Not generated yet");
        }

        mParentalControl.setText("Parental control: " + setting.isParentalLocksEnabled());

        if (mIsDataPopulated) {
            mFokusOnVersion.setText("FokusOn version: " + setting.getFokusOnVersion());
        } else {
            mFokusOnVersion.setText("FokusOn version: Not generated yet");
        }

        mDebugInfoDeviceSendEmailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The email reads the serial through Util.getSerial unconditionally, unlike the
                // screen, while the DRM id keeps the same mIsDataPopulated guard as on screen.
                String serialText = "Serial: " + Util.getSerial(getActivity());
                String drmText = "DRM: ";

                if (mIsDataPopulated) {
                    drmText += foMediaPlayer
                            .getDrmUniqueIdentifier(getActivity());
                } else {
                    drmText += "Not generated yet";
                }

                // The body repeats the on-screen values in one newline-separated string. The
                // FokusOn version is included without the populated check applied on screen.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{"debug-info@mail.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Android debug info");
                emailIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "Portalurl: "
                                + setting.getPortalClientUrl()
                                + "\nSubpage path: "
                                + setting.getPortalClientSubPage()
                                + "\n"
                                + "VMX: "
                                + setting.getDrmCasUrl()
                                + "\n"
                                + "VMX Port: "
                                + setting.getDrmCasPort()
                                + "\n"
                                + "Git hash: " + BuildConfig.GIT_HASH + "\n"
                                + "App id: " + BuildConfig.APPLICATION_ID + "\n"
                                + "Flavour: " + BuildConfig.FLAVOR + "\n"
                                + "Version code: " + BuildConfig.VERSION_CODE
                                + "\n"
                                + "VersionName: " + BuildConfig.VERSION_NAME
                                + "\n"
                                + "InfoPlayer: " + foMediaPlayer.getPlayerVersion()
                                + "\n" + "Mac: " + setting.getMacAddress() + "\n"
                                + "DeviceName: " + foMediaPlayer.getFoPlayerVersion() + "\n"
                                + serialText + "\n" + drmText + "\n"
                                + "Parental control: " + setting.isParentalLocksEnabled() + "\n"
                                + "FokusOn version: " + setting.getFokusOnVersion() + "\n");

                // A chooser with an empty title lets the user pick any app that handles a
                // plain-text ACTION_SEND.
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
        // OVERRIDE FONTS
        overrideFonts(getActivity(), rootView);
        return rootView;
    }

    /*
     * This interface must be implemented by activities that contain this fragment
     * to allow an interaction in this fragment to be communicated to the activity
     * and potentially other fragments contained in that activity.
     * <p/>
     */
    public interface OnDebugSettingFragmentListener {

        /**
         * Called only after a Save whose portal URL passed validation, with the edited Setting and
         * both modified flags set to true.
         */
        public void onUpdateDebugSetting(Setting setting);
    }

}
