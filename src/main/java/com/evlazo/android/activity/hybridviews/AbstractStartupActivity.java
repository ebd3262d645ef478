/*
 * Drives app startup: onCreate sets the layout, gets the controller singletons, applies the
 * preferred UI locale, reads the setting and then checks the permissions a subclass asks for. When
 * no permissions are needed, or all are granted, handleStartupFlow finishes this activity and
 * opens MainHybridMultiscreenActivity with no transition. Otherwise the activity requests the
 * permissions or shows a dialog. The permission result and the dialog-closed callback both
 * dispatch on integer codes, and can re-request, open the app's system settings page or finish.
 * The login listener is registered only between onResume and onPause.
 */
package com.evlazo.android.activity.hybridviews;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evlazo.android.R;
import com.evlazo.android.dialogfragment.AlertDialogFragment;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.ApplicationController;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.PermissionType;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.PermissionManager;
import com.evlazo.android.fragment.ErrorFragment;
import com.evlazo.android.service.DialogService;

/**
 * Responsible for handling the startup flow.
 */
public abstract class AbstractStartupActivity extends AppCompatActivity implements UserController.OnUserLoginListener,
        AlertDialogFragment.OnAlertDialogListener {

    private static final String TAG = "AbstractStartupActivity";
    private static final String TAG_FRAGMENT_DIALOG_ERROR = "TAG_FRAGMENT_DIALOG_ERROR";

    // error dialog id
    private static final int DIALOG_ID_NETWORK_ERROR = 1000;
    /**
     * Dialog ids come back as requestCode in onAlertDialogClosed, which dispatches on them, so
     * they must stay distinct. This one is shown before a request when the system wants a
     * rationale, and closing it by either button re-requests the permissions.
     */
    private static final int DIALOG_PERMISSION_RATIONALE = 1001;
    /**
     * Shown after a denial when the system no longer wants a rationale; OK opens the app's
     * settings page, and both buttons finish the activity.
     */
    private static final int DIALOG_PERMISSION_DENIED = 1002;
    /**
     * Shown after a denial when a rationale is still wanted; OK asks again and cancel finishes the
     * activity.
     */
    private static final int DIALOG_PERMISSION_DENIED_RATIONALE = 1003;

    private static final String FRAGMENT_TAG_ERROR = "FRAGMENT_TAG_ERROR";

    /**
     * onRequestPermissionsResult ignores results carrying any other request code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    protected ApplicationController mApplicationController;
    private UserController mUserController;
    private SettingController mSettingController;
    private Setting mSetting;

    private ErrorFragment mErrorFragment;

    private String mUsername;

    private Handler mHandler;

    private PermissionManager mPermissionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // onDestroy removes postDataLoginView callbacks from this handler.
        mHandler = new Handler();

        mUserController = UserController.getInstance(this);
        mSettingController = SettingController.getInstance(this);
        mApplicationController = ApplicationController.getInstance(this);

        // Uses mApplicationController, so it must stay after the getInstance calls above. It also
        // runs before any startup screen appears.
        overrideLocaleOnStartup();

        mSetting = mSettingController.getSetting();

        getSupportActionBar().hide();
        mPermissionManager = new PermissionManager();
        // A subclass that returns an empty array skips the permission check and goes straight to
        // handleStartupFlow.
        if (getRequiredPermissions().length > 0) {
            PermissionType permissionType = mPermissionManager.checkPermission(this, getRequiredPermissions());
            switch (permissionType) {
                case GRANTED:
                    //ok let's continue the startup flow
                    handleStartupFlow(savedInstanceState);
                    break;
                case REQUEST_PERMISSION:
                    //request the permission
                    mPermissionManager.requestPermission(this, getRequiredPermissions(), REQUEST_CODE_PERMISSIONS);
                    break;
                case REQUEST_PERMISSION_RATIONALE:
                    //The user has chose to show rationale before requesting, i.e. probably earlier denied request
                    AlertDialogFragment rationaleDialog = DialogService.getAlertDialog(
                            getString(R.string.permission_rationale_read_phone_state_title),
                            getString(R.string.permission_rationale_read_phone_state_description), DIALOG_PERMISSION_RATIONALE);
                    rationaleDialog.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
                    break;
                // Any other result shows nothing, and the activity stays on the setup layout.
                default:
                    break;
            }
        } else {
            handleStartupFlow(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending run of postDataLoginView, so it cannot touch the fragment manager
        // after destruction.
        mHandler.removeCallbacks(postDataLoginView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSetting = mSettingController.getSetting();

        // Because of this pairing with onPause, onUserLogin is delivered only while the activity
        // is in the foreground.
        mUserController.registerUserLoginListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserController.unRegisterUserLoginListener();
    }

    @Override
    public void onBackPressed() {
        // Uses the framework fragment manager, the same one the dialogs and the error fragment
        // use, rather than the support manager.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            //Go back in view pager stack
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onUserLogin(NetworkStatus status, User user) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // After a successful permission round, no saved state applies, so the flow continues
            // with a null bundle.
            if (mPermissionManager.validatePermission(grantResults, permissions)) {
                //ok let's do the rest of the startup flow
                handleStartupFlow(null);
            } else {
                // Re-checks the permissions to tell a permanent denial (no rationale wanted) apart
                // from one where asking again still makes sense. A GRANTED result here shows no
                // dialog.
                PermissionType permissionType = mPermissionManager.checkPermission(this, permissions);
                if (permissionType == PermissionType.REQUEST_PERMISSION) {
                    //ask user to go into settings
                    AlertDialogFragment alertDialogWithCancelBtn = DialogService.getAlertDialogWithCancelBtn(getString(R.string.permission_declined_read_phone_state_title), getString(R.string.permission_declined_read_phone_state_description), getString(R.string.permission_declined_read_phone_state_button_ok), getString(R.string.permission_declined_read_phone_state_button_cancel), DIALOG_PERMISSION_DENIED);
                    alertDialogWithCancelBtn.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
                } else if (permissionType == PermissionType.REQUEST_PERMISSION_RATIONALE) {
                    //show the permission declined text and try again
                    AlertDialogFragment alertDialogWithCancelBtn = DialogService.getAlertDialogWithCancelBtn(getString(R.string.permission_declined_rationale_read_phone_state_title), getString(R.string.permission_declined_rationale_read_phone_state_description), getString(R.string.permission_declined_rationale_read_phone_state_button_ok), getString(R.string.permission_declined_rationale_read_phone_state_button_cancel), DIALOG_PERMISSION_DENIED_RATIONALE);
                    alertDialogWithCancelBtn.show(getFragmentManager(), TAG_FRAGMENT_DIALOG_ERROR);
                }

            }
        }
    }

    /**
     * Opens the app details screen in the system settings.
     *
     * @param context
     */
    public void startInstalledAppDetailsActivity(final Activity context) {
        // With a null context, the method returns without opening anything.
        if (context == null) {
            return;
        }

        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A "package:" URI built from the caller's own package name opens that app's detail page
        // in the system settings.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK opens settings in its own task. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that
        // screen off the back stack and out of recents, and the caller then finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    private void handleStartupFlow(Bundle savedInstanceState) {


        mUserController.getActiveUser();
        mUsername = new String();

        // Dereferences mSetting, so this method must run only after onCreate has assigned it.
        Log.d(TAG, "mSetting.getRenderingMethod(): " + mSetting.getRenderingMethod());

        // finish() only schedules this activity's destruction, so the next activity still starts.
        // overridePendingTransition(0, 0) removes the animation, so the switch looks instant.
        finish();
        Intent intent;
        intent = new Intent(this, MainHybridMultiscreenActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Override locale on startup
     */
    protected void overrideLocaleOnStartup() {
        String preferredUILanguage = mApplicationController.getPreferredNativeUILanguage();
        //set native UI locale
        if (preferredUILanguage != null && !preferredUILanguage.equals("")) {
            mApplicationController.changePreferredNativeUILanguage(this, preferredUILanguage);
        }
    }

    private void showLoginFragment() {

    }

    /**
     * This override needs to be implemented if permissions need to be handled.
     *
     * @return String array with permissions that need to be requested, can be empty.
     */
    protected String[] getRequiredPermissions() {
        // The default empty array means no permission step at all; subclasses override it to add
        // one.
        return new String[]{};
    }


    private void showCompatibilityErrorMessageFragment() {
        // An existing error fragment found by tag is only shown again, so repeated calls never add
        // a second copy.
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
        if (fragment == null) {
            mErrorFragment = ErrorFragment.newInstance(getString(R.string.generic_error), getString(R.string.error_message_api_level), getString(R.string.generic_close), "", true, false, -1, false, "");
            transaction.replace(R.id.fragment_dialog_container, mErrorFragment, FRAGMENT_TAG_ERROR);
        } else {
            mErrorFragment = (ErrorFragment) fragment;
            transaction.show(mErrorFragment);
        }
        // Allows the commit after onSaveInstanceState without throwing, at the cost of losing this
        // transaction if the state is later restored.
        transaction.commitAllowingStateLoss();
    }

    private boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    private final Runnable postDataLoginView = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "Running show login or error fragment thread");
            // The resource must hold an integer; Integer.parseInt throws NumberFormatException
            // otherwise.
            int maxAPILevel = Integer.parseInt(getString(R.string.max_supported_api_level));

            // A value of -1 turns the check off. For example, a value of 29 on SDK 30 shows the
            // compatibility error, while SDK 29 goes to showLoginFragment.
            if (maxAPILevel > -1 && Build.VERSION.SDK_INT > maxAPILevel) {
                showCompatibilityErrorMessageFragment();
            } else {
                showLoginFragment();
            }
        }
    };

    // ---- Private Methods ---------------------------------------------------------------

    /**
     * Prepare dialogs to show.
     *
     * @param status type of status.
     */
    private AlertDialogFragment showNetworkStatusDialog(NetworkStatus status) {

        // Statuses without a case return null, so a caller must check before showing the result.
        // BAD_REQUEST_ERROR reuses the server error texts.
        AlertDialogFragment alertDialogFragment = null;
        switch (status) {
            case BAD_REQUEST_ERROR:
                alertDialogFragment = DialogService.getAlertDialog(getString(R.string.volley_server_error_title),
                        getString(R.string.volley_server_error_text));
                break;
            case AUTH_FAILURE_ERROR:
                alertDialogFragment = DialogService.getAlertDialog(getString(R.string.volley_auth_failure_title),
                        getString(R.string.volley_auth_failure_text));
                break;
            case NETWORK_ERROR:
                alertDialogFragment = DialogService.getAlertDialog(getString(R.string.volley_network_error_title),
                        getString(R.string.volley_network_error_text));
                break;
            case PARSE_ERROR:
                alertDialogFragment = DialogService.getAlertDialog(getString(R.string.volley_parse_error_title),
                        getString(R.string.volley_parse_error_text));
                break;
            case SERVER_ERROR:
                alertDialogFragment = DialogService.getAlertDialog(getString(R.string.volley_server_error_title),
                        getString(R.string.volley_server_error_text));
                break;
            case TIMEOUT_ERROR:
                alertDialogFragment = DialogService.getAlertDialog(getString(R.string.volley_timeout_error_title),
                        getString(R.string.volley_timeout_error_text));
                break;
            case UNKOWN_ERROR:
                alertDialogFragment = DialogService.getAlertDialog(getString(R.string.volley_unknown_error_title),
                        getString(R.string.volley_unknown_error_text));
                break;
        
            case CONFLICT:
                // Too many devices is registered - cannot register more
                alertDialogFragment = DialogService.getAlertDialog(getString(R.string.ooh_too_many_registred_devices_title),
                        getString(R.string.ooh_too_many_registred_devices_text));
                break;
        }


        return alertDialogFragment;
    }

    @Override
    public void onAlertDialogClosed(boolean cancelled, boolean checkViewChecked, int requestCode) {
        boolean btnOkClicked = !cancelled;
        // A network error dialog ends the activity whichever button is pressed.
        if (requestCode == DIALOG_ID_NETWORK_ERROR) {
            finish();
        } else if (requestCode == DIALOG_PERMISSION_RATIONALE) {
            // The rationale dialog re-requests the permissions on either button, so the user
            // always gets the system prompt next.
            mPermissionManager.requestPermission(this, getRequiredPermissions(), REQUEST_CODE_PERMISSIONS);
        } else if (requestCode == DIALOG_PERMISSION_DENIED) {
            if (btnOkClicked) {
                // Settings are opened first, and then this activity finishes, so the user comes
                // back to a fresh startup after changing the permission.
                startInstalledAppDetailsActivity(this);
                finish();
            } else {
                finish();
            }
        } else if (requestCode == DIALOG_PERMISSION_DENIED_RATIONALE) {
            if (btnOkClicked) {
                mPermissionManager.requestPermission(this, getRequiredPermissions(), REQUEST_CODE_PERMISSIONS);
            } else {
                finish();
            }
        }
    }
}
