/*
 * Lists the followers of a profile user. newInstance stores the user id, onCreate reads it, and
 * onCreateView binds lstFollowers to a UserListingAdapter and starts a FetchUserFollowers task
 * each time the view is created. The task shows a loader and fetches the followers in the
 * background. Back on the main thread, it refills the same list, refreshes the adapter and shows a
 * message when there are no followers. When the shared hasInternet flag is false, it shows a
 * connectivity dialog instead.
 */
package com.cytavio.whowins.fragments.profilefragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.adapters.UserListingAdapter;
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class FollowersFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "profileUserId";

    /**
     * User whose followers are fetched; 0 when no argument was given. It is compared with the
     * signed-in user to choose the empty message.
     */
    private long profileUserId;
    /**
     * Backing list of the adapter, cleared and refilled in place by onPostExecute.
     */
    ArrayList<InviteFriendsDto.Friend> lstFollowers = new ArrayList<>();
    ListView lvFollowers;
    UserListingAdapter userListingAdapter;
    TextView tvMessage;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param _userId User Id.
     * @return A new instance of fragment FollowersFragment.
     */
    public static FollowersFragment newInstance(long _userId) {
        FollowersFragment fragment = new FollowersFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, _userId);
        fragment.setArguments(args);
        return fragment;
    }

    public FollowersFragment() {
        // Required empty public constructor
        lstFollowers = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileUserId = getArguments().getLong(ARG_PARAM1,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View _view = inflater.inflate(R.layout.fragment_followers, container, false);
        tvMessage = (TextView)_view.findViewById(R.id.tvMessage);
        lvFollowers = (ListView)_view.findViewById(R.id.lvFollowers);
        userListingAdapter = new UserListingAdapter(getActivity(),lstFollowers, UserListingAdapter.PageType.FOLLOWERS);
        lvFollowers.setAdapter(userListingAdapter);
        // The task starts only after the list view, adapter and message view exist, because
        // onPostExecute uses all three; since it starts here, a fetch runs each time the view is
        // recreated.
        new FetchUserFollowers().execute();
        return _view;
    }

    private class FetchUserFollowers extends AsyncTask<String,String,String>{
        // Kept for onPostExecute, which clears and refills the adapter's list on the UI thread
        // just before notifying it.
        InviteFriendsDto.Friend[] users;

        @Override
        protected String doInBackground(String... params) {
            users = new JSONHttpClient().GetUserFollowers(profileUserId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader needs the activity, and both branches of onPostExecute dismiss it.
            GlobalApplication.showLoader(getActivity(), "Please Wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On this branch the list is replaced by the fetched array, in the same order.
            if (GlobalApplication.hasInternet){
                lstFollowers.clear();
                for (InviteFriendsDto.Friend user : users) {
                    lstFollowers.add(user);
                }
                userListingAdapter.notifyDataSetChanged();
                if(lstFollowers.size()==0){
                    tvMessage.setVisibility(View.VISIBLE);
                    // An empty list gets a different message depending on whether the profile
                    // belongs to the signed-in user.
                    if(GlobalApplication.userInfo.userId == profileUserId){
                        tvMessage.setText("Play hard to be Followed by others");
                    }else{
                        tvMessage.setText("Become first Follower!");
                    }
                }else{
                    tvMessage.setVisibility(View.GONE);
                }
                GlobalApplication.dismissLoader();
            } else {
                // The flag is reset to true, so the next fetch starts by assuming a connection.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                // A fragment left while the fetch ran has no activity to show the alert in.
                if (getActivity() == null) return;
                Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                // The dialog is made non-cancelable and passed with the activity to
                // showInternetAlert.
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }
}
