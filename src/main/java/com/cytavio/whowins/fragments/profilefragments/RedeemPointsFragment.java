/*
 * Shows a user's point balances and lets them redeem points from one of three buckets: quiz,
 * referral and loyalty. onCreateView finds all views and starts FetchBucketPoints to load the
 * balances into redeemBucket. It also wires one click handler per bucket, which checks the typed
 * amount against that bucket's balance and then starts RedeemBucket with a bucket code of 1, 2 or
 * 3. RedeemBucket replaces redeemBucket with the server's response and redisplays it through
 * PopulateValues, clearing only the field that was redeemed. redeemBucket is the shared state:
 * both tasks write it in the background, and the click handlers and PopulateValues read it on the
 * UI thread.
 */
package com.cytavio.whowins.fragments.profilefragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.RedeemPointsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

public class RedeemPointsFragment extends Fragment {


    private TextView tvAvailablePoints, tvQuizPoints, tvReferralPoints, tvLoyaltyPoints;
    private EditText etQuizPoints, etReferralPoints, etLoyaltyPoints;
    private Button btnQuizRedeem, btnReferralRedeem, btnRedeemLoyalty;

    /**
     * Holds the latest balances; until FetchBucketPoints returns, the click handlers compare
     * against this freshly constructed object.
     */
    private RedeemPointsDto redeemBucket = new RedeemPointsDto();

    public RedeemPointsFragment() {
        // Required empty public constructor
    }

    public static RedeemPointsFragment newInstance(String param1, String param2) {
        return new RedeemPointsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View _view = inflater.inflate(R.layout.fragment_redeem_points, container, false);
        // Must run before the listeners below are set and before any task's onPostExecute, since
        // both use the view fields it assigns.
        SetUpView(_view);
        new FetchBucketPoints().execute();
        btnQuizRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: non-empty, then positive, then at most the quiz balance.
                // With QuizBucket 50, typing 30 starts a redemption with code 1, typing 60 shows
                // the over-limit toast, and typing 0 shows the invalid-points toast.
                if(!etQuizPoints.getText().toString().trim().equals("")) {
                    if (Long.parseLong(etQuizPoints.getText().toString().trim()) > 0) {
                        if (Long.parseLong(etQuizPoints.getText().toString().trim()) <= redeemBucket.QuizBucket) {
                            new RedeemBucket().execute(1);
                        } else {
                            Toast.makeText(getActivity(), "You can not redeem more than you have in your quiz bucket", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please enter valid points to redeem", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "Please enter some point to redeem", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnReferralRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!etReferralPoints.getText().toString().trim().equals("")) {
                    if (Long.parseLong(etReferralPoints.getText().toString().trim()) > 0) {
                        // Same three checks as the quiz button, made against ReferralBucket, and a
                        // pass starts the task with code 2.
                        if (Long.parseLong(etReferralPoints.getText().toString().trim()) <= redeemBucket.ReferralBucket) {
                            new RedeemBucket().execute(2);
                        } else {
                            Toast.makeText(getActivity(),"You can not redeem more than you have in your referral bucket", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(),"Please enter valid points to redeem", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(),"Please enter some point to redeem", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnRedeemLoyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!etLoyaltyPoints.getText().toString().trim().equals("")) {
                    if (Long.parseLong(etLoyaltyPoints.getText().toString().trim()) > 0) {
                        // Same checks against LoyalityBucket; code 3 is handled by the final else
                        // branch of RedeemBucket.
                        if (Long.parseLong(etLoyaltyPoints.getText().toString().trim()) <= redeemBucket.LoyalityBucket) {
                            new RedeemBucket().execute(3);
                        } else {
                            Toast.makeText(getActivity(), "You can not redeem more than you have in your loyalty bucket", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(),"Please enter valid points to redeem", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity(),"Please enter some point to redeem", Toast.LENGTH_LONG).show();
                }
            }
        });
        return _view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void SetUpView(View view){
        tvAvailablePoints = (TextView)view.findViewById(R.id.tvAvailablePointsValue);
        tvQuizPoints = (TextView)view.findViewById(R.id.tvQuizBucketValue);
        tvReferralPoints = (TextView)view.findViewById(R.id.tvReferralBucketValue);
        tvLoyaltyPoints = (TextView)view.findViewById(R.id.tvLoyaltyBucketValue);
        etQuizPoints = (EditText)view.findViewById(R.id.etRedeemQuizPoints);
        etReferralPoints = (EditText)view.findViewById(R.id.etRedeemReferralPoints);
        etLoyaltyPoints = (EditText)view.findViewById(R.id.etRedeemLoyaltyPoints);

        btnQuizRedeem = (Button)view.findViewById(R.id.btnRedeemQuizPoints);
        btnReferralRedeem = (Button)view.findViewById(R.id.btnRedeemReferralPoints);
        btnRedeemLoyalty = (Button)view.findViewById(R.id.btnRedeemLoyaltyPoints);

    }

    private void PopulateValues(){
        // Each balance is shown after a " : " prefix, so a QuizBucket of 120 reads " : 120".
        tvAvailablePoints.setText(" : " + redeemBucket.AvailablePoints);
        tvQuizPoints.setText(" : " + redeemBucket.QuizBucket);
        tvReferralPoints.setText(" : "+redeemBucket.ReferralBucket);
        tvLoyaltyPoints.setText(" : "+redeemBucket.LoyalityBucket);
    }
    /**
     * Declared as a raw AsyncTask, so the bucket code arrives as an Object and is cast to int
     * before each comparison.
     */
    private class RedeemBucket extends  AsyncTask{

        /**
         * Copied from the input fields in onPreExecute on the UI thread, so doInBackground reads
         * these strings and never the views.
         */
        String quizPoints, referralPoints, loyaltyPoints;
        /**
         * Records which bucket was redeemed so onPostExecute clears just that input field; while
         * it stays 0, no field is cleared.
         */
        Integer redeem = 0;
        @Override
        protected Object doInBackground(Object[] params) {

            // Code 1 sends the quiz amount, 2 the referral amount and any other code the loyalty
            // amount; the same code is passed on to RedeemFromBucket.
            if((int)(params[0]) == 1){
                redeem = 1;
                // The response replaces the whole redeemBucket, so the next PopulateValues shows
                // the balances the server returned.
                redeemBucket = new JSONHttpClient().RedeemFromBucket(Long.parseLong(quizPoints),(int)params[0]);
            }else if((int)(params[0]) == 2){
                redeem = 2;
                redeemBucket = new JSONHttpClient().RedeemFromBucket(Long.parseLong(referralPoints),(int)params[0]);
            }else{
                redeem = 3;
                redeemBucket = new JSONHttpClient().RedeemFromBucket(Long.parseLong(loyaltyPoints),(int)params[0]);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            quizPoints = etQuizPoints.getText().toString().trim();
            referralPoints = etReferralPoints.getText().toString().trim();
            loyaltyPoints = etLoyaltyPoints.getText().toString().trim();
            GlobalApplication.showLoader(getActivity(),"Redeeming points...");
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Refreshes all four balances from the replaced redeemBucket before clearing the
            // redeemed field.
            PopulateValues();
            if(redeem == 1){
                etQuizPoints.setText("");
            }else if(redeem == 2){
                etReferralPoints.setText("");
            }else if(redeem == 3){
                etLoyaltyPoints.setText("");
            }
            GlobalApplication.dismissLoader();
        }
    }

    private class FetchBucketPoints extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            // Replaces the initial redeemBucket with the server's balances, which the click
            // handlers then check against.
            redeemBucket = new JSONHttpClient().GetBucketDetails();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(),"Fetching your bucket...");
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the UI thread after the fetch, so the text views assigned in SetUpView can
            // be written here.
            PopulateValues();
            GlobalApplication.dismissLoader();
        }
    }
}
