/*
 * Lists the prizes a profile user has won in a ListView backed by PrizeListingAdapter, fetched
 * from the server each time the view is created. The user id goes from newInstance through the
 * arguments bundle to onCreate, and onCreateView binds the adapter to lstPrizes before it starts
 * FetchUserPrizes. The task shows a loader and fetches off the main thread. On the UI thread it
 * refills lstPrizes in place and then either shows an empty-state message or refreshes the
 * adapter. A false hasInternet flag leads to a connectivity dialog instead.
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
import com.cytavio.whowins.adapters.PrizeListingAdapter;
import com.cytavio.whowins.dto.responsedto.UserPrizeDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.util.ArrayList;

public class PrizesFragment extends Fragment {


    private static final String ARG_PARAM1 = "profileUserId";
    private long profileUserId;

    /**
     * Shared with prizeListingAdapter, so it is refilled in place rather than replaced.
     */
    ArrayList<UserPrizeDetailsDto> lstPrizes = new ArrayList<>();
    PrizeListingAdapter prizeListingAdapter;

    ListView lvPrizes;

    TextView tvMessage;
    public PrizesFragment() {
        lstPrizes = new ArrayList<>();
    }

    public static PrizesFragment newInstance(long _userId) {
        PrizesFragment fragment = new PrizesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, _userId);
        fragment.setArguments(args);
        return fragment;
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
        View _view = inflater.inflate(R.layout.fragment_prizes, container, false);
        lvPrizes = (ListView)_view.findViewById(R.id.lvPrizes);
        tvMessage = (TextView)_view.findViewById(R.id.tvMessage);
        // Bound to the list before the fetch starts, so onPostExecute only has to notify it after
        // refilling lstPrizes.
        prizeListingAdapter = new PrizeListingAdapter(getActivity(),lstPrizes);
        lvPrizes.setAdapter(prizeListingAdapter);
        new FetchUserPrizes().execute();
        return _view;
    }

    private class FetchUserPrizes extends AsyncTask<String,String,String> {
        // Kept for onPostExecute, which refills the adapter's list on the UI thread.
        UserPrizeDetailsDto[] userPrizes;

        @Override
        protected String doInBackground(String... params) {
            userPrizes = new JSONHttpClient().GetUserPrizes(profileUserId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(),"Please Wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(GlobalApplication.hasInternet){
                lstPrizes.clear();
                for (UserPrizeDetailsDto userPrize : userPrizes) {
                    lstPrizes.add(userPrize);
                }
                // With no prizes, the text depends on whether the profile is the signed-in user's:
                // profileUserId 42 viewed by user 42 gets the own-profile prompt, while any other
                // viewer gets the neutral message.
                if(lstPrizes.size() <=0){
                    tvMessage.setVisibility(View.VISIBLE);
                    if(profileUserId == GlobalApplication.userInfo.userId){
                        tvMessage.setText("Play hard to earn some Prizes");
                    }else{
                        tvMessage.setText("Yet to win a Prize");
                    }
                }else{
                    tvMessage.setVisibility(View.GONE);
                    // The adapter reads lstPrizes directly, so this redraws the rows from the
                    // entries just added.
                    prizeListingAdapter.notifyDataSetChanged();
                }
                GlobalApplication.dismissLoader();
            }else{
                // Resets the shared flag so the next request does not start from this offline
                // value; the loader is dismissed before the early return, so it does not stay on
                // screen when the activity is gone.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                // A fragment left while the fetch ran has no activity to show the alert in.
                if (getActivity() == null) return;
                final Dialog _dialog = new Dialog(PrizesFragment.this.getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(PrizesFragment.this.getActivity(),_dialog);
            }
        }
    }
}
