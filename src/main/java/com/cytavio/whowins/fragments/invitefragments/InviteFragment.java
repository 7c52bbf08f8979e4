/*
 * Shows a grid of the installed apps that accept a plain-text share, and sends the referral
 * subject and text from the fetched invite data to the app the user taps. onCreateView looks up
 * those apps and starts a background fetch. The fetch stores its result on the hosting
 * InviteFriends activity, then onPostExecute copies it into myFriends, sets the header and builds
 * the grid adapter. fragmentIsVisible fetches again only while the activity's myFriends is null,
 * and fragmentIsGone and onPause cancel a fetch that has not finished. The host must be an
 * InviteFriends that also implements OnInviteFragmentInteractionListener.
 */
package com.cytavio.whowins.fragments.invitefragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.InviteFriends;
import com.cytavio.whowins.adapters.ShareIntentAdapter;
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.List;

public class InviteFragment extends Fragment implements AdapterView.OnItemClickListener, ViewPagerFragment
{

    /**
     * Filled in onCreateView before the fetch starts; onPostExecute reads it to build the adapter
     * and to size the grid's columns.
     */
    private List<ResolveInfo> plainTextActivities;
    private GridView mGrid;
    private ShareIntentAdapter shareIntentAdapter;
    /**
     * Replaced in onPostExecute, either by the activity's fetched data or by a new empty dto, so
     * onItemClick always has an object to read the referral fields from.
     */
    private InviteFriendsDto myFriends = new InviteFriendsDto();

    private TextView tvHeader;

    private FetchMyInvitedFriends fetchMyInvitedFriendsTask;

    /**
     * Both parameters are ignored.
     */
    public static InviteFragment newInstance(String param1, String param2)
    {
        return new InviteFragment();
    }

    public InviteFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_invite, container, false);

        tvHeader = (TextView) view.findViewById(R.id.tvHeader);

        mGrid = (GridView) view.findViewById(R.id.resolver_grid);
        mGrid.setOnItemClickListener(this);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // With flags 0 this returns every activity that can handle a text/plain ACTION_SEND. If
        // the list is empty, onPostExecute sets no adapter and the grid stays blank.
        plainTextActivities = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);

        fetchMyInvitedFriendsTask = new FetchMyInvitedFriends();
        // Runs on every view creation, whatever the activity already holds.
        fetchMyInvitedFriendsTask.execute();

        return view;
    }

    @Override
    public void fragmentIsVisible()
    {

        // A null here means no data has been stored yet, or the last GetInvitedFriends call
        // returned null. The new task replaces the reference to any earlier one.
        if(((InviteFriends) getActivity()).myFriends == null)
        {
            fetchMyInvitedFriendsTask = new FetchMyInvitedFriends();
            fetchMyInvitedFriendsTask.execute();
        }
    }

    @Override
    public void fragmentIsGone()
    {
        // cancel(true) interrupts the worker thread, and onCancelled then runs in place of
        // onPostExecute and closes the loader.
        if(fetchMyInvitedFriendsTask != null && fetchMyInvitedFriendsTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            fetchMyInvitedFriendsTask.cancel(true);
        }
    }

    @Override
    public void onPause()
    {
        // Unlike fragmentIsGone, this path also closes the loader at once and flags the activity
        // as paused. Both happen only when a fetch was still running.
        if(fetchMyInvitedFriendsTask != null && fetchMyInvitedFriendsTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            fetchMyInvitedFriendsTask.cancel(true);
            GlobalApplication.dismissLoader();

            ((InviteFriends) getActivity()).onActivityPaused = true;
        }
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // shareIntentAdapter is set only in onPostExecute when apps were found, so a click can
        // only arrive after that.
        ResolveInfo info = (ResolveInfo) shareIntentAdapter.getItem(position);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Naming the exact package and class sends the intent straight to the chosen app, with no
        // system chooser.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.setType("text/plain");
        // The subject goes into both EXTRA_TITLE and EXTRA_SUBJECT, so targets that read either
        // one receive it.
        intent.putExtra(android.content.Intent.EXTRA_TITLE, myFriends.ReferralSubject);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, myFriends.ReferralSubject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, myFriends.ReferralText);

        getActivity().startActivity(intent);
    }

    private OnInviteFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (OnInviteFragmentInteractionListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    public interface OnInviteFragmentInteractionListener
    {
    }

    private class FetchMyInvitedFriends extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params)
        {
            // Runs on the worker thread. The result is written to the activity even when it is
            // null, which is the value fragmentIsVisible checks.
            InviteFriendsDto inviteFriendsDto = new JSONHttpClient().GetInvitedFriends();

            ((InviteFriends) getActivity()).myFriends = inviteFriendsDto;

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Please wait...");
        }

        @Override
        protected void onCancelled()
        {
            GlobalApplication.dismissLoader();
        }

        @Override
        protected void onPostExecute(String result)
        {

            super.onPostExecute(result);

            // When the flag is false, the else branch shows the no-internet dialog instead of
            // filling the grid.
            if (GlobalApplication.hasInternet)
            {
                InviteFriends inviteFriendsActivityInstance = (InviteFriends) getActivity();

                if (inviteFriendsActivityInstance.myFriends != null)
                {
                    myFriends = inviteFriendsActivityInstance.myFriends;
                }
                else
                {
                    myFriends = new InviteFriendsDto();
                }

                tvHeader.setText("Invite people to get bonus points. " +
                        "Every invite of yours that joins and plays the " +
                        "game gets you  points. " +
                        "The person who joins through an invite also gets  bonus points." +
                        " Enjoy Inviting ...");

                if (plainTextActivities.size() > 0)
                {
                    shareIntentAdapter = new ShareIntentAdapter(getActivity(), myFriends.ReferralSubject, myFriends.ReferralText, plainTextActivities);
                    mGrid.setAdapter(shareIntentAdapter);
                    // The column count is the smaller of the app count and the resource limit. For
                    // example, with a limit of 4, three apps give 3 columns and seven apps give 4.
                    mGrid.setNumColumns(Math.min(plainTextActivities.size(), getActivity().getResources().getInteger(R.integer.maxResolverActivityColumns)));
                }


            }
            else
            {
                // The flag is reset to true before the alert, so the next fetch starts by assuming
                // a connection.
                GlobalApplication.hasInternet = true;
                Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_no_internet_alert);
                dialog.setTitle("Connectivity Alert");
                // The dialog is not cancellable, so it can only be closed through the controls in
                // its layout.
                dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), dialog);
            }

            // Runs in both branches, so the loader from onPreExecute is closed after every
            // completed fetch (onCancelled closes it after a cancelled one).
            GlobalApplication.dismissLoader();
        }
    }
}
