/*
 * Shows, in a ListView, the users that a given profile user follows, fetched from the server each
 * time the view is created. newInstance stores the user id in the arguments bundle, onCreate reads
 * it back, and onCreateView binds a UserListingAdapter to lstFollowings before it starts
 * FetchUserFollowings. The task shows a loader and fetches the array off the main thread. Back on
 * the UI thread it refills the same list instance the adapter holds and shows or hides an
 * empty-list message. When the shared hasInternet flag is false it shows a connectivity dialog
 * instead.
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

public class FollowingFragment extends Fragment {

    private static final String ARG_PARAM1 = "profileUserId";
    private long profileUserId;

    UserListingAdapter userListingAdapter;
    /**
     * The adapter keeps a reference to this list, so later updates go through clear and add on
     * this same instance rather than a new assignment.
     */
    ArrayList<InviteFriendsDto.Friend> lstFollowings = new ArrayList<>();

    ListView lvFollowings;
    TextView tvMessage;

    public FollowingFragment() {
        lstFollowings = new ArrayList<>();
    }

    public static FollowingFragment newInstance(long _userId) {
        FollowingFragment fragment = new FollowingFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, _userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 0 when the key is absent; the id is later compared with the signed-in
            // user's id to choose the empty-list text.
            profileUserId = getArguments().getLong(ARG_PARAM1,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_followings, container, false);
        tvMessage = (TextView)_view.findViewById(R.id.tvMessage);
        lvFollowings = (ListView)_view.findViewById(R.id.lvFollowing);
        // Built after the views are found and before the fetch starts, because onPostExecute calls
        // notifyDataSetChanged on this adapter once the list is refilled.
        userListingAdapter = new UserListingAdapter(getActivity(),lstFollowings, UserListingAdapter.PageType.FOLLOWINGS);
        lvFollowings.setAdapter(userListingAdapter);
        new FetchUserFollowings().execute();
        return _view;
    }

    private class FetchUserFollowings extends AsyncTask<String,String,String>{
        // Kept for onPostExecute, which refills the adapter's list on the UI thread.
        InviteFriendsDto.Friend[] users;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(),"Please Wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(GlobalApplication.hasInternet){
                lstFollowings.clear();
                for (InviteFriendsDto.Friend user : users) {
                    lstFollowings.add(user);
                }
                userListingAdapter.notifyDataSetChanged();
                // An empty result reveals tvMessage, and the id check picks the text for the
                // viewer's own profile versus someone else's.
                if(lstFollowings.size() == 0){
                    tvMessage.setVisibility(View.VISIBLE);
                    if(GlobalApplication.userInfo.userId == profileUserId){
                        tvMessage.setText("No followers currently");
                    }else{
                        tvMessage.setText("No followers currently");
                    }
                }else{
                    tvMessage.setVisibility(View.GONE);
                }
                GlobalApplication.dismissLoader();
            }else{
                // Resets the shared flag to true so the next request's result is not read as
                // offline from this value; the loader is dismissed before the early return below,
                // so it does not stay on screen when the activity is gone.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                // A fragment left while the fetch ran has no activity to show the alert in.
                if (getActivity() == null) return;
                final Dialog _dialog = new Dialog(FollowingFragment.this.getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(FollowingFragment.this.getActivity(),_dialog);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // This runs off the main thread. The old entries stay in the list until onPostExecute
            // refills it.
            users = new JSONHttpClient().GetUserFollowings(profileUserId);
            return null;
        }
    }
}
