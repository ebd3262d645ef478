package com.evlazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlazo.android.R;
import com.evlazo.android.service.ToastService;

public class DebugPasswordFragment extends BaseFragment
{
	// CONSTANTS
	private static final String PASSWORD = "CHANGE_ME_PASSWORD_1";
	private static final String PASSWORD2 = "CHANGE_ME_PASSWORD_2";

	// OUTLETS
	private OnDebugPasswordFragmentListener mListener;
	private ToastService mToastService;

	// VARIABLES
	private Button mOkBtn;
	private EditText mPasswordEt;

	/*
	 * Factory method used to create a new instance of this fragment.
	 */
	public static DebugPasswordFragment newInstance()
	{
		return new DebugPasswordFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Check if the activity that creates the Fragment, implements the callback interface.
		if (activity instanceof OnDebugPasswordFragmentListener) {
			mListener = (OnDebugPasswordFragmentListener) activity;
		} else {
			// Unlike the splash fragment, the listener is mandatory here. Attaching to any other
			// activity fails at once, so mListener is never null in the click handler.
			throw new IllegalArgumentException(activity.toString()
					+ " does not implement the callback interface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Override base call, we don't wish to call super here.

		View rootView = inflater.inflate(R.layout.fragment_debug_password, container, false);

		mOkBtn = (Button) rootView.findViewById(R.id.debugSettingBtnOk);

		mPasswordEt = (EditText) rootView.findViewById(R.id.debugSettingPassword);

		mToastService = new ToastService();

		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comparison ignores case, and either constant is accepted. Surrounding
				// whitespace is not trimmed, so " x" will not match "x".
				if (mPasswordEt.getText().toString().equalsIgnoreCase(PASSWORD)
						|| mPasswordEt.getText().toString().equalsIgnoreCase(PASSWORD2))
				{
					// Only a match notifies the listener, and it always passes true. A failed
					// entry never reaches the activity.
					mListener.onDebugPasswordEntered(true);
				} else {
					// On a mismatch the fragment stays on screen and the text is left in place for
					// another try.
					mToastService.showToast(getActivity(), "Wrong password", Toast.LENGTH_SHORT);
				}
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
	public interface OnDebugPasswordFragmentListener {
		/*
		 * Called when a correct debug password was entered.
		 */
		public void onDebugPasswordEntered(boolean passwordEntered);
	}

}
