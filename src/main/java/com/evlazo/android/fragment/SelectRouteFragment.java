/*
 * Shows a list of routes taken from the hosting context and passes the user's choices back to it
 * through OnSelectRouteInterface. The context becomes mListener when it attaches. onCreateView
 * builds the list view and the close and disconnect buttons. initViews fills the list from
 * mListener.getRouteItems each time the fragment resumes or updateRoutes is called. Selecting a
 * row, closing and disconnecting are all handled by the listener, not by the fragment.
 */
package com.evlazo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evlazo.android.R;
import com.evlazo.android.adapter.SelectRouteAdapter;
import com.evlazo.android.model.Item;

import java.util.ArrayList;
import java.util.List;

public class SelectRouteFragment extends Fragment {
    private static final String TAG = SelectRouteFragment.class.getSimpleName();

    private List<Item> mRoutes;

    private OnSelectRouteInterface mListener;
    private ListView mListView;

    private Button mCloseButton;
    private Button mDisconnectButton;
    private View mBackgroundView;

    /**
     * Stores the items in the arguments under the "Items" key; putSerializable works here because
     * Item implements Serializable.
     */
    public static SelectRouteFragment newInstance(ArrayList<Item> items) {
        SelectRouteFragment fragment = new SelectRouteFragment();
        Bundle args = new Bundle();
        args.putSerializable("Items", items);
        fragment.setArguments(args);

        return fragment;
    }

    // Required empty public constructor
    public SelectRouteFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
     * Deprecated in API 23 but still necessary for earlier devices
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later the Context overload above is also called, so this check makes sure
        // onAttachToContext runs only once on each device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Called when the fragment attaches to the context
     */
    private void onAttachToContext(Context context) {
        // If the context does not implement OnSelectRouteInterface, mListener stays null.
        if (context instanceof OnSelectRouteInterface) {
            mListener = (OnSelectRouteInterface) context;
        }
    }

    /**
     * Implemented by the hosting context: getRouteItems supplies the rows, and onRouteSelected
     * receives the clicked row's position in that list.
     */
    public interface OnSelectRouteInterface {
        void onRouteSelected(int index);

        void onRouteDisconnect();

        void onCloseSelectRouteFragment();

        List<Item> getRouteItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_route_listview, container, false);
        mListView = rootView.findViewById(R.id.listview);
        mBackgroundView = rootView.findViewById(R.id.background);

        mRoutes = new ArrayList<>();
        // Requires a listener, because the route list comes from the hosting context and not from
        // the arguments.
        mRoutes = mListener.getRouteItems();

        mCloseButton = rootView.findViewById(R.id.close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null) {
                    mListener.onCloseSelectRouteFragment();
                }
            }
        });

        mDisconnectButton = rootView.findViewById(R.id.disconnect);
        mDisconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null) {
                    mListener.onRouteDisconnect();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here means the list matches getRouteItems whenever the fragment returns to
        // the foreground.
        initViews();
    }

    /**
     * Stores routes in mRoutes, but initViews builds its adapter from getRouteItems, so the rows
     * shown are whatever the listener returns at that moment.
     */
    public void updateRoutes(List<Item> routes) {
        this.mRoutes = routes;
        Log.e(TAG, "MVA frag updateRoutes");
        initViews();
    }

    /**
     * Does nothing until both the list view and the listener exist, so calls made before
     * onCreateView or without a listener are ignored. Each call creates a new adapter and click
     * listener, replacing the previous ones.
     */
    public void initViews() {
        if(mListView != null && mListener != null) {
            Log.e(TAG, "MVA frag init views");
            SelectRouteAdapter adapter = new SelectRouteAdapter(getContext(), mListener.getRouteItems());
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the list returned by getRouteItems when the adapter was
                    // built; for example, the third row gives onRouteSelected(2).
                    mListener.onRouteSelected(position);
                }
            });
        }
    }
}
