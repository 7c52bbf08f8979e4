/*
 * Lists the friends the user has invited, cached locally as JSON in a single InvitedUserModel row.
 * onCreate loads the cached list, and onCreateView binds it to a UserListingAdapter.
 * fragmentIsVisible replaces the list with the Friends held on the InviteFriends activity, writes
 * them back to the cache, and then switches between the list and the empty-record panel.
 * lstMyFriends is the same instance the adapter holds, so it is always cleared and refilled in
 * place.
 */
package com.cytavio.whowins.fragments.invitefragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.InviteFriends;
import com.cytavio.whowins.adapters.UserListingAdapter;
import com.cytavio.whowins.datamodels.InvitedUserModel;
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.interfaces.ViewPagerFragment;

import java.util.ArrayList;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class MyFriendsFragment extends Fragment implements ViewPagerFragment
{
    private OnMyFriendsFragmentInteractionListener mListener;

    private LinearLayout llEmptyRecord;
    private ListView lvFriends;
    private UserListingAdapter userListingAdapter;

    /**
     * Shared with userListingAdapter. It must be changed in place (clear and add) and never
     * reassigned after onCreateView, or notifyDataSetChanged would not show the new entries.
     */
    private ArrayList<InviteFriendsDto.Friend> lstMyFriends = new ArrayList<>();

    public static MyFriendsFragment newInstance(String param1, String param2)
    {
        return new MyFriendsFragment();
    }

    public MyFriendsFragment()
    {
        lstMyFriends = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get() returns the first matching row, or null when nothing has been cached yet.
        InvitedUserModel invitedUsers = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(InvitedUserModel.class).get();

        if (invitedUsers != null)
        {
            String invitedUsersData = invitedUsers.data;
            lstMyFriends.clear();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds an ArrayList
            // of Friend rather than of generic maps.
            ArrayList<InviteFriendsDto.Friend> tempLstMyFriends = new Gson().fromJson(invitedUsersData, new TypeToken<ArrayList<InviteFriendsDto.Friend>>()
            {
            }.getType());
            for (InviteFriendsDto.Friend user : tempLstMyFriends)
            {
                lstMyFriends.add(user);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_my_friends, container, false);

        lvFriends = (ListView) view.findViewById(R.id.lvFriends);
        // Visibility is not set here; fragmentIsVisible chooses between the list and the empty
        // panel.
        userListingAdapter = new UserListingAdapter(getActivity(), lstMyFriends, UserListingAdapter.PageType.FRIENDS);
        lvFriends.setAdapter(userListingAdapter);

        llEmptyRecord = (LinearLayout) view.findViewById(R.id.llEmptyRecord);

        return view;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (OnMyFriendsFragmentInteractionListener) activity;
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

    public interface OnMyFriendsFragmentInteractionListener
    {
    }

    @Override
    public void fragmentIsVisible()
    {
        InviteFriends inviteFriendsActivityInstance = (InviteFriends) getActivity();

        // Until the first fetch ends, the activity holds an empty InviteFriendsDto without Friends.
        if (inviteFriendsActivityInstance.myFriends != null && inviteFriendsActivityInstance.myFriends.Friends != null)
        {
            lstMyFriends.clear();

            for (InviteFriendsDto.Friend user : inviteFriendsActivityInstance.myFriends.Friends)
            {
                lstMyFriends.add(user);
            }

            // The whole list is saved as one JSON string. When a row already exists, its _id is
            // copied so put updates that row instead of adding a second one.
            String invitedUsersData = new Gson().toJson(lstMyFriends);
            InvitedUserModel invitedUsers = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(InvitedUserModel.class).get();
            if (invitedUsers == null)
            {
                invitedUsers = new InvitedUserModel();

            }
            else
            {
                invitedUsers._id = cupboard().withDatabase(GlobalApplication.whoWinsDB).query(InvitedUserModel.class).get()._id;
            }
            invitedUsers.data = invitedUsersData;
            cupboard().withDatabase(GlobalApplication.whoWinsDB).put(invitedUsers);

        }

        // The empty panel also appears when the activity has no Friends and the cache was empty.
        if (lstMyFriends.size() > 0)
        {
            lvFriends.setVisibility(View.VISIBLE);
            llEmptyRecord.setVisibility(View.GONE);
            userListingAdapter.notifyDataSetChanged();
        }
        else
        {
            lvFriends.setVisibility(View.GONE);
            llEmptyRecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fragmentIsGone()
    {

    }
}
