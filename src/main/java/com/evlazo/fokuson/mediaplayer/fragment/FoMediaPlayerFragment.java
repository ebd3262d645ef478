/*
 * Factory for the player fragment. newInstance stores the properties as a Serializable argument
 * under the base-class key, so they come back with the arguments when Android recreates the
 * fragment.
 */
package com.evlazo.fokuson.mediaplayer.fragment;

import android.os.Bundle;

import com.evlazo.fokuson.mediaplayer.FoMediaPlayerProperties;

public class FoMediaPlayerFragment extends FoMediaPlayerFragmentBase {

    public static FoMediaPlayerFragment newInstance(FoMediaPlayerProperties foMediaPlayerProperties) {
        FoMediaPlayerFragment fragment = new FoMediaPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_FO_MEDIAPLAYER_PROPERTIES, foMediaPlayerProperties);
        fragment.setArguments(args);
        return fragment;
    }


}
