/*
 * Shows a list of three settings rows and reports a tap on a row to the hosting activity through
 * OnSettingFragmentInteractionListener. The host is cast to that interface when the fragment
 * attaches and the reference is dropped on detach, so taps reach the host only between onAttach
 * and onDetach.
 */
package com.cytavio.whowins.fragments.settingfragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cytavio.whowins.R;

/**
 * The settings list: notifications, help and terms. A tap is passed to the host, which opens the
 * page.
 */
public class SettingFragment extends Fragment {

    /**
     * Order must match the cases in the click listener.
     */
    private String[] settingItems = {"Notifications", "Help", "Terms and Conditions"};

    private ListView lvSettings;

    private OnSettingFragmentInteractionListener mListener;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        lvSettings = (ListView) rootView.findViewById(R.id.lvSettings);
        lvSettings.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, settingItems));
        lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row index in settingItems, so 0 is notifications, 1 is help
                // and 2 is terms; any other position does nothing.
                switch (position) {
                    case 0:
                        mListener.onNotificationClicked();
                        break;
                    case 1:
                        mListener.onHelpClicked();
                        break;
                    case 2:
                        mListener.onTermsAndConditionClicked();
                        break;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; a failed cast is rethrown with a
            // message that names the activity.
            mListener = (OnSettingFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets the detached activity be collected and stops the fragment
        // from calling into it.
        mListener = null;
    }

    public interface OnSettingFragmentInteractionListener {

        public void onNotificationClicked();

        public void onHelpClicked();

        public void onTermsAndConditionClicked();
    }
}
