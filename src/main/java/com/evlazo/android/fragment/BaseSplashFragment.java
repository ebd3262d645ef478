/*
 * Shows a splash layout whose logo plays a fall-down animation, and tells the hosting activity the
 * splash is over no sooner than a minimum display time. onCreateView records the start time and
 * creates the Handler. finishSplash then posts a runnable, delayed by whatever is left of the 2500
 * ms minimum, and that runnable calls the callback captured in onAttach. finishSplash needs
 * onCreateView to have run first, because only onCreateView creates the Handler; onDestroy drops
 * any runnable still pending.
 */
package com.evlazo.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evlazo.android.R;
import com.evlazo.android.service.OnSplashFragmentCallback;
import com.evlazo.android.service.SplashInterface;

public class BaseSplashFragment extends BaseFragment implements SplashInterface {
    // OUTLETS
    public OnSplashFragmentCallback mOnSplashFragmentCallback;

    // VARIABLES
    public long mOnCreateStartTime;

    public Handler mSplashHandler;
    public static final long MINIMUM_SPLASH_DELAY = 2500L;
    public static final String INTENT_KEY_DELAY_IN_MILISECONDS = "DELAY_IN_MILIS";

    /**
     * Builds a SplashFragment, not this base class, and stores the requested delay in its
     * arguments under INTENT_KEY_DELAY_IN_MILISECONDS.
     */
    public static SplashFragment newInstance(long delayInMilliseconds) {
        SplashFragment splashFragment = new SplashFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(INTENT_KEY_DELAY_IN_MILISECONDS,
                delayInMilliseconds);
        splashFragment.setArguments(bundle);
        return splashFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the callback leaves the field null, and the runnable then
        // ends the splash silently instead of throwing.
        if (activity instanceof OnSplashFragmentCallback) {
            mOnSplashFragmentCallback = (OnSplashFragmentCallback) activity;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Fade animators apply only on Lollipop and later while attached; otherwise the default
        // transition from super is used.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (getActivity() != null)) {
            if (enter) {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
            } else {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_out);
            }
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Override base call, we don't wish to call super here.

        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

        mOnCreateStartTime = System.currentTimeMillis();

        final ImageView logoIv = (ImageView) rootView.findViewById(R.id.splashlogo);

        mSplashHandler = new Handler();

        Animation fallDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down);
        logoIv.startAnimation(fallDownAnimation);

        // OVERRIDE FONTS
        overrideFonts(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSplashHandler != null) {
            // Removing the pending runnable keeps onSplashFinished from reaching the activity once
            // this fragment is destroyed.
            mSplashHandler.removeCallbacks(mSplashRunnable);
        }
    }

    private final Runnable mSplashRunnable = new Runnable() {
        public void run() {
            if (mOnSplashFragmentCallback != null) {
                mOnSplashFragmentCallback.onSplashFinished();
            }
        }
    };

    /**
     * Returns the time still owed to the minimum. If finishSplash runs 1000 ms after onCreateView,
     * the delay is 1500 ms; at 3000 ms it is 0, so the runnable is posted at once.
     */
    private long calculateMinimumSplashDelay() {
        long timePassed = System.currentTimeMillis() - mOnCreateStartTime;
        if (timePassed < MINIMUM_SPLASH_DELAY) {
            return MINIMUM_SPLASH_DELAY - timePassed;
        }
        return 0L;
    }

    @Override
    public void finishSplash() {
        mSplashHandler.postDelayed(mSplashRunnable,
                calculateMinimumSplashDelay());
    }
}
