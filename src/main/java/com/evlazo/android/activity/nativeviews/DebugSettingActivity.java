/*
 * Hosts a debug-settings screen in one fragment container, with an optional password step in front
 * of it. When launched with the BUNDLE_KEY_REQUEST_PASSWORD extra set to true, it first shows the
 * password fragment, which reports back through onDebugPasswordEntered. On success, the password
 * fragment is replaced by the settings fragment, seeded with the current Setting from
 * SettingController. The settings fragment reports through onUpdateDebugSetting, which stores the
 * setting, logs the user out and closes the activity.
 */
package com.evlazo.android.activity.nativeviews;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fragment.DebugPasswordFragment;
import com.evlazo.android.fragment.DebugSettingFragment;

public class DebugSettingActivity extends Activity implements DebugSettingFragment.OnDebugSettingFragmentListener, DebugPasswordFragment.OnDebugPasswordFragmentListener{

    /**
     * Intent extra read in onCreate; when it is absent it counts as false, so the settings
     * fragment is shown directly with no password step.
     */
    public static final String BUNDLE_KEY_REQUEST_PASSWORD = "BUNDLE_KEY_REQUEST_PASSWORD";

    private static final String TAG = "DebugSettingActivity";
    public static final String FRAGMENT_DEBUGSETTING_TAG = "FRAGMENT_DEBUGSETTINGS_TAG";
    public static final String FRAGMENT_DEBUGPASSWORD_TAG = "FRAGMENT_DEBUGPASSWORD_TAG";

    private SettingController mSettingController;
    private DebugSettingFragment mDebugSettingFragment;
    private DebugPasswordFragment mDebugPasswordFragment;

    private UserController mUserController;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);

        // Fetched before the saved-state early return, so both listener callbacks have the
        // controllers in a recreated activity too.
        mSettingController = SettingController.getInstance(this);
        mUserController = UserController.getInstance(this);

        // A recreated activity (e.g. after rotation) gets its prompt or settings back from the
        // saved state, so no second one is added.
        if (savedInstanceState != null) {
            return;
        }

        if (getIntent().getBooleanExtra(BUNDLE_KEY_REQUEST_PASSWORD, false)) {
            mDebugPasswordFragment = DebugPasswordFragment.newInstance();
            FragmentTransaction passwordTransaction = this.getFragmentManager().beginTransaction();
            passwordTransaction.add(R.id.fragment_container, mDebugPasswordFragment, FRAGMENT_DEBUGPASSWORD_TAG);
            passwordTransaction.commit();
        } else {
            mDebugSettingFragment = DebugSettingFragment.newInstance(mSettingController.getSetting());
            FragmentTransaction settingTransaction = this.getFragmentManager().beginTransaction();
            settingTransaction.add(R.id.fragment_container, mDebugSettingFragment, FRAGMENT_DEBUGSETTING_TAG);
            settingTransaction.commit();
        }
    }

    @Override
    public void onUpdateDebugSetting(Setting setting) {
        // Order here: store the setting, then log out, then finish; the toast text asks for a full
        // app restart before the change takes effect.
        mSettingController.update(setting);
        mUserController.logout();
        finish();
        Toast.makeText(this, "Please restart the app completely for changes to take effect (force quit or restart)", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDebugPasswordEntered(boolean didEnterCorrectPassword) {
        // A wrong password closes the screen and never shows the settings; no retry is offered
        // here.
        if (!didEnterCorrectPassword) {
            finish();
            return;
        }

        // Found by tag rather than through mDebugPasswordFragment, because that field is null
        // after recreation while the restored fragment still carries its tag;
        // commitAllowingStateLoss lets the removal go through even after state has been saved.
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_DEBUGPASSWORD_TAG);

        if(fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // The Setting is read again here, so the form shows what is stored at the moment the
        // password is accepted.
        mDebugSettingFragment = DebugSettingFragment.newInstance(mSettingController.getSetting());
        FragmentTransaction settingTransaction = this.getFragmentManager().beginTransaction();
        settingTransaction.add(R.id.fragment_container, mDebugSettingFragment, FRAGMENT_DEBUGSETTING_TAG);
        settingTransaction.commit();
    }
}
