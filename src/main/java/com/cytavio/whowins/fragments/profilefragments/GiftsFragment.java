/*
 * Builds a vertical stack of gift cards for a profile user, one per prize record fetched from the
 * server, without an adapter-backed list. The user id travels through the arguments bundle from
 * newInstance to onCreate, and onCreateView finds the container and message views and starts
 * FetchGiftDetails. The task shows a loader, fetches an array of UserPrizeDetailsDto off the main
 * thread and copies it into lstGifts on the UI thread. It then either shows an empty-state
 * message, chosen by whether the profile is the viewer's own, or adds one card view per gift to
 * llContainer. If the shared hasInternet flag is false it shows a connectivity dialog instead.
 */
package com.cytavio.whowins.fragments.profilefragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.UserPrizeDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GiftsFragment extends Fragment {

    private static final String ARG_PARAM1 = "profileUserId";
    private long profileUserId;

    /**
     * Filled and read in onPostExecute.
     */
    ArrayList<UserPrizeDetailsDto> lstGifts = new ArrayList<>();

    LinearLayout llContainer;
    TextView tvMessage;
    public GiftsFragment() {
        lstGifts = new ArrayList<>();
    }

    public static GiftsFragment newInstance(long _userId) {
        GiftsFragment fragment = new GiftsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1,_userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 0 when the key is missing; that case selects the own-profile message
            // only if the signed-in user's id is also 0.
            profileUserId = getArguments().getLong(ARG_PARAM1,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_gifts, container, false);
        llContainer = (LinearLayout)_view.findViewById(R.id.llContainer);
        tvMessage = (TextView)_view.findViewById(R.id.tvMessage);
        // Each view creation starts a new fetch, and its results are rendered into the llContainer
        // and tvMessage found just above.
        new FetchGiftDetails().execute();
        return _view;
    }


    private class FetchGiftDetails extends AsyncTask<String,String,String>{
        // Kept for onPostExecute, which fills lstGifts when the fetch has succeeded (null offline).
        UserPrizeDetailsDto[] usersGifts;

        @Override
        protected String doInBackground(String... params) {
            usersGifts = new JSONHttpClient().GetUserGifts(profileUserId);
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
                lstGifts.clear();
                for (UserPrizeDetailsDto userGift : usersGifts) {
                    lstGifts.add(userGift);
                }
                // The empty branch picks between an encouraging message for the viewer's own
                // profile and a neutral one for other users.
                if(lstGifts.size() <=0){
                    tvMessage.setVisibility(View.VISIBLE);

                    if(profileUserId == GlobalApplication.userInfo.userId){
                        tvMessage.setText("Play hard to Win some Gifts");
                    }else{
                        tvMessage.setText("Yet to win a Gift");
                    }
                }else{
                    tvMessage.setVisibility(View.GONE);
                    // A fragment left while the fetch ran has no activity to build the views with.
                    if (getActivity() == null) return;
                    // Cards are appended in lstGifts order, so the container shows the gifts in
                    // the order the server returned them.
                    for (UserPrizeDetailsDto userGift : lstGifts) {
                        LinearLayout _ll = new LinearLayout(getActivity());
                        _ll.setOrientation(LinearLayout.VERTICAL);
                        _ll.setGravity(Gravity.CENTER);
                        // Full width, with the height wrapping the image and the two text lines.
                        LinearLayout.LayoutParams _param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        llContainer.addView(_ll,_param);

                        ImageView _imgImage = new ImageView(getActivity());
                        ViewGroup.LayoutParams _imgImageParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Every card uses the same bundled image; only the two texts below it vary
                        // per gift.
                        _imgImage.setImageResource(R.drawable.mug);

                        TextView _tvTourney = new TextView(getActivity());
                        _tvTourney.setText(userGift.TournamentShortName);
                        // Colour alpha is 255, so it is fully opaque; the size unit is scaled
                        // pixels, which follow the user's font-size setting.
                        _tvTourney.setTextColor(Color.argb(255,184,151,11));
                        _tvTourney.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
                        _tvTourney.setGravity(Gravity.CENTER);


                        TextView _tvDate = new TextView(getActivity());
                        // The pattern gives a two-digit day, an abbreviated month name and a
                        // four-digit year in the default locale; format accepts a Date or a Number
                        // of milliseconds.
                        _tvDate.setText(new SimpleDateFormat("dd MMM yyyy").format(userGift.GiftDate));
                        _tvDate.setTextColor(Color.argb(255,66,66,66));
                        _tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                        _tvDate.setGravity(Gravity.CENTER);


                        // The order of these addView calls sets the vertical order inside the
                        // card: image, tournament name, then date.
                        _ll.addView(_imgImage,_imgImageParam);
                        _ll.addView(_tvTourney);
                        _ll.addView(_tvDate);
                    }
                }
                GlobalApplication.dismissLoader();
            }else{
                // Resets the shared flag so later requests do not start from this offline value;
                // the loader is dismissed before the early return, so it does not stay on screen
                // when the activity is gone.
                GlobalApplication.hasInternet = true;
                GlobalApplication.dismissLoader();
                // A fragment left while the fetch ran has no activity to show the alert in.
                if (getActivity() == null) return;
                final Dialog _dialog = new Dialog(GiftsFragment.this.getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");
                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(GiftsFragment.this.getActivity(),_dialog);
            }
        }
    }
}
