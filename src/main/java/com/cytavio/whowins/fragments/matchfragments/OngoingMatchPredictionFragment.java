/*
 * Shows one match's prediction screen and lets the user stake points on team one, team two or a
 * draw, then change or cancel that stake. FetchMatchDetails loads the match into the shared
 * matchDetails field, and its onPostExecute paints the views from it. The team icons and the draw
 * button set the shared teamId, and the Predict button reads both fields to open the edit dialog,
 * the add confirmation, or a login or join dialog. CalculateUserCanWin estimates the return and
 * leaves rationalPercentage for the add and update tasks to send. Finished write tasks, a
 * successful join or a successful login start a fresh fetch, and onPause cancels any task still
 * running.
 */
package com.cytavio.whowins.fragments.matchfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.Login;
import com.cytavio.whowins.activities.MatchPredictionActivity;
import com.cytavio.whowins.activities.Tournament;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

/**
 * Holds the view references, the fetched match and the user's current side as instance state.
 * Every listener and every AsyncTask inner class reads and writes this state directly. The inner
 * tasks are non-static, so each one reaches these fields through the enclosing fragment instance.
 */
public class OngoingMatchPredictionFragment extends Fragment {

    /**
     * Key under which newInstance stores the match id and onCreate reads it back; both sides must
     * use the same key.
     */
    private static final String ARG_PARAM1 = "matchId";
    /**
     * Request code for the Login activity started from the Predict handler; onActivityResult
     * reacts only to this code, and only when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Written only by CalculateUserCanWin and sent by both AddUserPrediction and
     * UpdateUserPrediction. The add confirmation and the update dialog each call
     * CalculateUserCanWin for the points and team they send.
     */
    private float rationalPercentage = 0;
    /**
     * Keeps its default of 0 when the fragment is built without arguments, and is then sent as is
     * to the fetch, add and update calls.
     */
    private long matchId;
    private TextView tvAvailablePoints;
    private TextView tvPointsWon;
    private TextView tvTeamOneName;
    private TextView tvTeamTwoName;
    private TextView tvMatchStartDate;
    private ImageView tvTeamOneIcon;
    private ImageView tvTeamTwoIcon;
    private TextView tvTeamOneHead;
    private TextView tvTeamTwoHead;
    private TextView tvTeamOnePredictions;
    private TextView tvTeamTwoPredictions;
    private TextView tvTeamOnePoints;
    private TextView tvTeamTwoPoints;
    private TextView tvTeamOneData;
    private TextView tvTeamTwoData;
    private TextView tvTeamThreePredictions;
    private TextView tvTeamThreePoints;
    private LinearLayout llDraw;
    private Button btnCancel;
    private EditText etPointsForPrediction;
    private Button btnPredict;
    private Button btnDraw;
    /**
     * Selected side: 0 for none, 1 for team one, 2 for team two and 3 for draw. In the update path
     * the value minus one indexes the team points and bid percentage arrays. The add and update
     * tasks send it to the server. FetchMatchDetails resets it on every load, either to 0 or to
     * the server's predicted team.
     */
    private int teamId = 0;
    /**
     * Each task reference is kept only so onPause can cancel whichever task is still running. A
     * new instance is created on every start because an AsyncTask can execute only once.
     */
    private AddUserPrediction addUserPredictionTask;
    private UpdateUserPrediction updateUserPredictionTask;
    private FetchMatchDetails fetchMatchDetailsTask;
    private CancelUserPrediction cancelUserPredictionTask;
    private JoinTournament joinTournamentTask;

    /**
     * Starts as an empty DTO and is then replaced by whatever FetchMatchDetails returns, which may
     * be null, so every click handler returns early on null. The background thread writes this
     * field and the UI thread reads it.
     */
    MatchDetailsDto matchDetails=new MatchDetailsDto();
    //Constructor
    public OngoingMatchPredictionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param matchId Match Id.
     * @return A new instance of fragment OngoingMatchPredictionFragment.
     */
    public static OngoingMatchPredictionFragment newInstance(long matchId) {
        // The match id travels in the arguments bundle rather than through a constructor
        // parameter. The framework recreates fragments through the empty constructor and restores
        // the same arguments, so the id survives recreation.
        OngoingMatchPredictionFragment fragment = new OngoingMatchPredictionFragment();
        Bundle args = new Bundle();

        args.putLong(ARG_PARAM1, matchId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null only when the fragment was built without newInstance, and matchId
        // then stays 0.
        if (getArguments() != null) {
            matchId = getArguments().getLong(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the container attaches the returned view
        // itself.
        final View _view = inflater.inflate(R.layout.fragment_ongoing_match_prediction, container, false);

        tvAvailablePoints = (TextView) _view.findViewById(R.id.tvAvailablePoints);//Available points
        tvTeamOneIcon = (ImageView) _view.findViewById(R.id.tvTeamOneIcon);//Team one icon
        tvTeamTwoIcon = (ImageView) _view.findViewById(R.id.tvTeamTwoIcon);//Team two icon
        tvTeamOneHead = (TextView) _view.findViewById(R.id.tvTeamOneHead);//T1 user predicted
        tvTeamTwoHead = (TextView) _view.findViewById(R.id.tvTeamTwoHead);//T2 user predicted
        tvMatchStartDate = (TextView) _view.findViewById(R.id.tvMatchStartDate); //Match start date
        tvPointsWon = (TextView) _view.findViewById(R.id.tvPointsWon);//Points if user wins
        tvTeamOneName = (TextView) _view.findViewById(R.id.tvTeamOneName);//Team one name
        tvTeamTwoName = (TextView) _view.findViewById(R.id.tvTeamTwoName);//Team two name
        tvTeamOnePredictions = (TextView) _view.findViewById(R.id.tvTeamOnePredictions);//Team one prediction count
        tvTeamTwoPredictions = (TextView) _view.findViewById(R.id.tvTeamTwoPredictions);//Team two prediction count
        tvTeamOnePoints = (TextView) _view.findViewById(R.id.tvTeamOnePoints);//Team one points count
        tvTeamTwoPoints = (TextView) _view.findViewById(R.id.tvTeamTwoPoints);//Team two points count
        tvTeamOneData = (TextView) _view.findViewById(R.id.tvTeamOneData);//First team name
        tvTeamTwoData = (TextView) _view.findViewById(R.id.tvTeamTwoData);//Second team name
        tvTeamThreePredictions = (TextView) _view.findViewById(R.id.tvTeamThreePredictions);//Draw users count
        tvTeamThreePoints = (TextView) _view.findViewById(R.id.tvTeamThreePoints);//Draw points total
        llDraw = (LinearLayout) _view.findViewById(R.id.llDraw);//Container for draw components
        btnCancel = (Button) _view.findViewById(R.id.btnCancel);//Cancel button
        btnPredict = (Button) _view.findViewById(R.id.btnPredict);//Predict button
        btnDraw = (Button) _view.findViewById(R.id.btnDraw);//Draw button
        etPointsForPrediction = (EditText) _view.findViewById(R.id.etPredictedPoints);//Input field for prediction

        //Fetch match details (including the user's prediction) from the server.
        fetchMatchDetailsTask = new FetchMatchDetails();
        // The fetch starts only after every view above is bound, because its onPostExecute writes
        // to them. It runs again on each view creation, so a view recreated from the back stack
        // reloads the match. Until it finishes, matchDetails holds the empty default instance.
        fetchMatchDetailsTask.execute();

        //Team one select
        tvTeamOneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a prediction exists (predicted team above 0), switching side asks for
                // confirmation. YES stores the new side, moves the marker and then clicks Predict
                // in code, so the Predict handler runs with this teamId. If UserPrediction exists
                // but has a team of 0 or less, nothing happens. With no UserPrediction at all, the
                // choice is only stored and marked, and the user still has to press Predict.
                if (matchDetails == null) return;

                if(matchDetails.UserPrediction!=null)
                {
                    if(matchDetails.UserPrediction.UserPredictedTeam>0)
                    {
                       //The user has already predicted
                        final AlertDialog.Builder _builder= new AlertDialog.Builder(getActivity());
                        final AlertDialog _alert=_builder.create();
                        // setCancelable(false) means the dialog can only be closed through YES or
                        // NO; back and outside touches are ignored.
                        _alert.setTitle("Alert");
                        _alert.setMessage("Do you want to edit your prediction?");
                        _alert.setIcon(R.drawable.applogo);
                        _alert.setCancelable(false);

                        _alert.setButton(AlertDialog.BUTTON_POSITIVE,"YES",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    teamId=1;

                                    // tvTeamOneHead and tvTeamTwoHead act as the choice markers.
                                    // Only one is visible for team one or team two, and both are
                                    // visible for a draw. FetchMatchDetails applies the same
                                    // mapping when it restores a saved prediction.
                                    tvTeamOneHead.setVisibility(View.VISIBLE);
                                    tvTeamTwoHead.setVisibility(View.INVISIBLE);
                                    _alert.dismiss();

                                // performClick runs the Predict listener at once on the UI thread,
                                // after teamId has already been set to the new side.
                                btnPredict.performClick();
                            }
                        });

                        _alert.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               _alert.dismiss();

                            }
                        });
                        _alert.show();



                    }

                }

                else {
                    teamId = 1;

                    tvTeamOneHead.setVisibility(View.VISIBLE);
                    tvTeamTwoHead.setVisibility(View.INVISIBLE);
                }
            }
        });

        //Team 2Select

        tvTeamTwoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the team one handler, but with teamId 2 and only the team two marker
                // shown.
                if (matchDetails == null) return;

                if (matchDetails.UserPrediction != null) {
                    if (matchDetails.UserPrediction.UserPredictedTeam > 0) {
                        //The user has already predicted
                        final AlertDialog.Builder _builder = new AlertDialog.Builder(getActivity());
                        final AlertDialog _alert = _builder.create();
                        _alert.setTitle("Alert");
                        _alert.setMessage("Do you want to edit your prediction?");
                        _alert.setIcon(R.drawable.applogo);
                        _alert.setCancelable(false);

                        _alert.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    teamId = 2;

                                    tvTeamOneHead.setVisibility(View.INVISIBLE);
                                    tvTeamTwoHead.setVisibility(View.VISIBLE);
                                    _alert.dismiss();
                                btnPredict.performClick();

                            }
                        });

                        _alert.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _alert.dismiss();
                            }
                        });
                        _alert.show();
                    }
                }
                else {
                    teamId = 2;

                    tvTeamOneHead.setVisibility(View.INVISIBLE);
                    tvTeamTwoHead.setVisibility(View.VISIBLE);
                }
            }
        });

        //Draw Select
        btnDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the team handlers, but with teamId 3, and both markers are shown
                // because a draw backs neither side alone. FetchMatchDetails hides this button
                // unless the match type is 1.
                if (matchDetails == null) return;

                if(matchDetails.UserPrediction!=null){
                    if(matchDetails.UserPrediction.UserPredictedTeam>0)
                    {
                        final AlertDialog.Builder _builder= new AlertDialog.Builder(getActivity());
                        final AlertDialog _alert=_builder.create();
                        _alert.setTitle("Alert");
                        _alert.setMessage("Do you want to edit your prediction?");
                        _alert.setIcon(R.drawable.applogo);
                        _alert.setCancelable(false);

                        _alert.setButton(AlertDialog.BUTTON_POSITIVE,"YES",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                teamId=3;

                                tvTeamOneHead.setVisibility(View.VISIBLE);
                                tvTeamTwoHead.setVisibility(View.VISIBLE);
                                _alert.dismiss();
                                btnPredict.performClick();
                            }
                        });

                        _alert.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _alert.dismiss();

                            }
                        });
                        _alert.show();

                    }
                }
                else {
                    teamId = 3;

                    tvTeamOneHead.setVisibility(View.VISIBLE);
                    tvTeamTwoHead.setVisibility(View.VISIBLE);
                }
            }
        });

        //Predict button
        btnPredict.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(final View v) {
                                              // The branch is chosen by UserPredictionId, not by
                                              // the predicted team. An id above 0 opens the edit
                                              // dialog. Otherwise the add path checks login and
                                              // tournament membership before anything is staked.
                                              if (matchDetails == null) return;

                                              if (matchDetails.UserPrediction != null && matchDetails.UserPrediction.UserPredictionId > 0) {

                                                      final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                                                      _dialog.setContentView(R.layout.edit_predicted_points_popup);
                                                      _dialog.setCancelable(false);
                                                      _dialog.setTitle("Update your prediction");
                                                      _dialog.show();
                                                      final Button _btnUpdate = (Button) _dialog.findViewById(R.id.btnUpdate);
                                                      final Button _btnCancel = (Button) _dialog.findViewById(R.id.btnCancel);
                                                      final TextView _tvAvailablePoints = (TextView) _dialog.findViewById(R.id.tvAvailablePointsValue);
                                                      final EditText _etUpdatedPoints = (EditText) _dialog.findViewById(R.id.etPointsBet);
                                                      // The edit dialog offers the free points plus the
                                                      // current stake, because the old stake is handed
                                                      // back when it is replaced. Example: 300 available
                                                      // and 50 staked shows 350 and pre-fills 50.
                                                      _tvAvailablePoints.setText(String.valueOf(matchDetails.AvailablePoints + matchDetails.UserPrediction.UserPredictedPoint));
                                                      _etUpdatedPoints.setText(String.valueOf(matchDetails.UserPrediction.UserPredictedPoint));
                                                      _btnCancel.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              _dialog.dismiss();
                                                          }
                                                      });

                                                      _btnUpdate.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              // Blank input gets its own toast. Non-numeric text
                                                              // throws from parseInt and lands in the catch below.
                                                              // Any exception inside the try, including one from
                                                              // the calculation further down, ends in the same
                                                              // "valid points" toast.
                                                              if (_etUpdatedPoints.getText().toString().trim().equals("")) {
                                                                  Toast.makeText(getActivity(), "Please enter points", Toast.LENGTH_LONG).show();

                                                              } else {
                                                                  try {
                                                                      Integer.parseInt(_etUpdatedPoints.getText().toString());
                                                                      // The upper bound matches the figure shown in the
                                                                      // dialog, free points plus the stake being replaced.
                                                                      // Zero and negative values fail the next check
                                                                      // instead.
                                                                      if (Integer.parseInt(_etUpdatedPoints.getText().toString()) > matchDetails.AvailablePoints + matchDetails.UserPrediction.UserPredictedPoint) {
                                                                          Toast.makeText(getActivity(), "You have only " + String.valueOf(matchDetails.UserPrediction.UserPredictedPoint + matchDetails.AvailablePoints) + " points available", Toast.LENGTH_LONG).show();
                                                                      } else if (Integer.parseInt(_etUpdatedPoints.getText().toString()) > 0) {
                                                                          // teamId comes from the last fetch or from a team
                                                                          // click; it is 0 here only when neither supplied a
                                                                          // side.
                                                                          if (teamId == 0) {
                                                                              Toast.makeText(getActivity(), "Please select a team", Toast.LENGTH_LONG).show();
                                                                          } else {
                                                                              //send the points to update
                                                                              _dialog.dismiss();
                                                                              // The rational percentage is worked out as the add path
                                                                              // does, once the stake being replaced is taken out of
                                                                              // its side's pool and of its placed percentage.
                                                                              long _total = matchDetails.getUserAvailablePointsForCalculation();
                                                                              int _points = Integer.parseInt(_etUpdatedPoints.getText().toString());
                                                                              int[] _teamPoints = {matchDetails.MatchPrediction.Team1Points, matchDetails.MatchPrediction.Team2Points, matchDetails.MatchPrediction.Team3Points};
                                                                              float[] _bidPercentages = {matchDetails.MatchPrediction.UserPlacedBidPercentageForTeam1, matchDetails.MatchPrediction.UserPlacedBidPercentageForTeam2, matchDetails.MatchPrediction.UserPlacedBidPercentageForTeam3};
                                                                              // The arrays are indexed by team minus one. Example:
                                                                              // pools {200, 300, 100}, an old stake of 50 on team
                                                                              // 1 and a _total of 1000. Team 1's pool drops to 150
                                                                              // and its percentage drops by 5. Switching to team 2
                                                                              // with 80 then passes a user-side total of 380, an
                                                                              // other-side total of 150 + 300 + 100 - 300 = 250,
                                                                              // and team 2's percentage plus 8.
                                                                              _teamPoints[matchDetails.UserPrediction.UserPredictedTeam - 1] -= matchDetails.UserPrediction.UserPredictedPoint;
                                                                              _bidPercentages[matchDetails.UserPrediction.UserPredictedTeam - 1] -= (matchDetails.UserPrediction.UserPredictedPoint * 100f) / _total;
                                                                              // Only the rationalPercentage side effect is used
                                                                              // here; the returned amount is dropped because the
                                                                              // edit path shows no estimate before sending.
                                                                              CalculateUserCanWin(_points, _teamPoints[teamId - 1] + _points, _teamPoints[0] + _teamPoints[1] + _teamPoints[2] - _teamPoints[teamId - 1], _total, _bidPercentages[teamId - 1] + (_points * 100f) / _total);
                                                                              // The points are parsed again and handed to the task
                                                                              // constructor, so the value sent is fixed now. The
                                                                              // add task, by contrast, reads its points from the
                                                                              // input field in onPreExecute.
                                                                              updateUserPredictionTask = new UpdateUserPrediction(Integer.parseInt(_etUpdatedPoints.getText().toString()));
                                                                              updateUserPredictionTask.execute();
                                                                          }
                                                                      } else {
                                                                          Toast.makeText(getActivity(), "Predicted points must be more than 0 ", Toast.LENGTH_LONG).show();
                                                                      }

                                                                  } catch (Exception e1) {
                                                                      Toast.makeText(getActivity(), "Please enter valid points", Toast.LENGTH_LONG).show();
                                                                  }

                                                              }

                                                          }
                                                      });

                                              } else {

                                                  // Both conditions come from the shared
                                                  // GlobalApplication.userInfo. The else-if chain
                                                  // below handles a logged-out user first. Its last
                                                  // branch is reached only by a logged-in user who has
                                                  // not joined, so that branch's condition always
                                                  // holds when it is reached.
                                                  if (GlobalApplication.userInfo.userId != 0 && GlobalApplication.userInfo.isUserJoined) {

                                                      //if user is logged in and joined the tournament
                                                      //Add Prediction
                                                      if (teamId == 0)
                                                          Toast.makeText(getActivity(), "Please select a team", Toast.LENGTH_LONG).show();
                                                      else {
                                                          //Note :  This is to ensure the Predicted points entered is a valid integer.
                                                          // Exception will be caught, so code behind isn't executed.
                                                          try {
                                                              Integer.parseInt(etPointsForPrediction.getText().toString());

                                                              // Values of 0 or less and values above
                                                              // AvailablePoints each get their own toast. Only a
                                                              // stake from 1 to AvailablePoints reaches the
                                                              // estimate and the confirmation dialog.
                                                              if (etPointsForPrediction.getText().toString().equals("") || Integer.parseInt(etPointsForPrediction.getText().toString()) <= 0) {
                                                                  Toast.makeText(getActivity(), "Please put some points on stake", Toast.LENGTH_LONG).show();
                                                              } else if (Integer.parseInt(etPointsForPrediction.getText().toString()) > matchDetails.AvailablePoints) {
                                                                  Toast.makeText(getActivity(), "You have only " + String.valueOf(matchDetails.AvailablePoints) + "points available", Toast.LENGTH_LONG).show();
                                                              } else {
                                                                  String _pointsToWin = "";
                                                                  int _winPoints = 0;
                                                                  if (teamId == 1) {
                                                                      // The placed percentage adds this stake as a share
                                                                      // of all the user's points, free plus blocked, to
                                                                      // the team's current percentage. Example: 50 staked
                                                                      // with 300 free and 100 blocked adds 50 * 100 / 400
                                                                      // = 12.5.
                                                                      float _bidPercentageTeam1 = matchDetails.MatchPrediction.UserPlacedBidPercentageForTeam1 + ((Float.parseFloat((etPointsForPrediction.getText().toString()).trim()) * 100) / (matchDetails.AvailablePoints + matchDetails.BlockedPoints));

                                                                      // The figure shown is CalculateUserCanWin's share of
                                                                      // the other pools (team two plus draw) plus the
                                                                      // stake itself, so it is the total handed back on a
                                                                      // win. This call also sets rationalPercentage, which
                                                                      // AddUserPrediction sends once the user confirms.
                                                                      _winPoints = CalculateUserCanWin(Integer.parseInt(etPointsForPrediction.getText().toString()), matchDetails.MatchPrediction.Team1Points + Integer.parseInt(etPointsForPrediction.getText().toString()), matchDetails.MatchPrediction.Team2Points + matchDetails.MatchPrediction.Team3Points, matchDetails.getUserAvailablePointsForCalculation(), _bidPercentageTeam1) + Integer.parseInt(etPointsForPrediction.getText().toString());
                                                                      _pointsToWin = "You are putting at stake " + etPointsForPrediction.getText().toString() + " points for team "+matchDetails.Team1ShortName+
                                                                              ". With the current stakes you can get back "+_winPoints+" points"+System.getProperty("line.separator")+ "Do you wish to continue ?";
                                                                  } else if (teamId == 2) {
                                                                      float _bidPercentageTeam2 = matchDetails.MatchPrediction.UserPlacedBidPercentageForTeam2 + ((Float.parseFloat((etPointsForPrediction.getText().toString()).trim()) * 100) / (matchDetails.AvailablePoints + matchDetails.BlockedPoints));

                                                                      // Mirrors the team one branch with the pools
                                                                      // swapped: the user's side is team two plus the
                                                                      // stake, and the other side is team one plus the
                                                                      // draw pool.
                                                                      _winPoints = CalculateUserCanWin(Integer.parseInt(etPointsForPrediction.getText().toString()), matchDetails.MatchPrediction.Team2Points + Integer.parseInt(etPointsForPrediction.getText().toString()), matchDetails.MatchPrediction.Team1Points + matchDetails.MatchPrediction.Team3Points, matchDetails.getUserAvailablePointsForCalculation(), _bidPercentageTeam2) + Integer.parseInt(etPointsForPrediction.getText().toString());
                                                                      _pointsToWin = "You are putting at stake " + etPointsForPrediction.getText().toString() + " points for team "+matchDetails.Team2ShortName+
                                                                              ". With the current stakes you can get back "+_winPoints+" points"+System.getProperty("line.separator")+ "Do you wish to continue ?";
                                                                  } else {
                                                                      // Any teamId other than 1 or 2 reaches this draw
                                                                      // branch; the earlier check has already ruled out 0.
                                                                      // The other side is the sum of both team pools.
                                                                      float _bidPercentageTeam3 = matchDetails.MatchPrediction.UserPlacedBidPercentageForTeam3 + ((Float.parseFloat((etPointsForPrediction.getText().toString()).trim()) * 100) / (matchDetails.AvailablePoints + matchDetails.BlockedPoints));

                                                                      _winPoints = CalculateUserCanWin(Integer.parseInt(etPointsForPrediction.getText().toString()), matchDetails.MatchPrediction.Team3Points + Integer.parseInt(etPointsForPrediction.getText().toString()), matchDetails.MatchPrediction.Team1Points + matchDetails.MatchPrediction.Team2Points, matchDetails.getUserAvailablePointsForCalculation(), _bidPercentageTeam3) + Integer.parseInt(etPointsForPrediction.getText().toString());
                                                                      _pointsToWin = "You are putting at stake " + etPointsForPrediction.getText().toString() + " points for DRAW"+
                                                                              ". With the current stakes you can get back "+_winPoints+" points"+System.getProperty("line.separator")+ "Do you wish to continue ?";
                                                                  }

                                                                  // In the confirmation dialog, YES starts
                                                                  // AddUserPrediction and NO only closes the dialog.
                                                                  // The entered points stay in the input either way.
                                                                  final Dialog _popupDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                                                                  _popupDialog.setContentView(R.layout.dialog_yes_or_no_2);
                                                                  _popupDialog.setTitle("Confirmation");
                                                                  _popupDialog.setCancelable(false);

                                                                  ((TextView) _popupDialog.findViewById(R.id.tvConnectivityAlert)).setText(_pointsToWin);

                                                                  _popupDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                                                      @Override
                                                                      public void onClick(View v) {
                                                                          _popupDialog.dismiss();
                                                                          // A new task is created on each confirmation because
                                                                          // an AsyncTask instance can execute only once.
                                                                          addUserPredictionTask = new AddUserPrediction();
                                                                          addUserPredictionTask.execute();
                                                                      }
                                                                  });

                                                                  _popupDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                                                      @Override
                                                                      public void onClick(View v) {
                                                                          _popupDialog.dismiss();
                                                                      }
                                                                  });

                                                                  _popupDialog.show();


                                                              }
                                                          } catch (Exception e) {
                                                              Toast.makeText(getActivity(), "Please enter valid points", Toast.LENGTH_LONG).show();
                                                          }

                                                      }
                                                  } else if (GlobalApplication.userInfo.userId == 0) {
                                                      //if user is not logged in : redirect to login page user can come back to this pop up again.
                                                      final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                                                      // The message is built from two string resources
                                                      // placed around the tournament name.
                                                      _dialog.setContentView(R.layout.dialog_yes_no_alert);
                                                      _dialog.setTitle(R.string.login_required);
                                                      _dialog.setCancelable(false);


                                                      ((TextView) _dialog.findViewById(R.id.tvConnectivityAlert)).setText(getActivity().getString(R.string.login_popup_match_part_one) + GlobalApplication.userInfo.tournamentName + getActivity().getString(R.string.login_popup_match_part_two));

                                                      _dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              _dialog.dismiss();
                                                              // The extras tell Login it was opened for a result
                                                              // and which tournament to use. Starting it from the
                                                              // fragment sends the result back to this fragment's
                                                              // onActivityResult, which refetches on RESULT_OK.
                                                              Intent _intent = new Intent(getActivity(), Login.class);
                                                              _intent.putExtra("activity_for_result", true);
                                                              _intent.putExtra("TournamentId", GlobalApplication.userInfo.tournamentId);
                                                              startActivityForResult(_intent, REQUEST_CODE);
                                                          }
                                                      });

                                                      _dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              _dialog.dismiss();
                                                          }
                                                      });

                                                      _dialog.show();
                                                  } else if (!GlobalApplication.userInfo.isUserJoined) {
                                                      //if user is logged in and is not a member of this Tournament

                                                      final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                                                      _dialog.setContentView(R.layout.dialog_yes_or_no_2);
                                                      _dialog.setTitle("Join Tournament");
                                                      _dialog.setCancelable(false);

                                                      ((TextView) _dialog.findViewById(R.id.tvConnectivityAlert)).setText("You need to be a member of this tournament. Do you wish to join ?");

                                                      // YES starts JoinTournament and leaves this dialog
                                                      // showing; only NO dismisses it. A successful join
                                                      // sets isUserJoined and refetches, so the next
                                                      // Predict click takes the add path.
                                                      _dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              //Call the join tournament async.
                                                              joinTournamentTask = new JoinTournament();
                                                              joinTournamentTask.execute();
                                                          }
                                                      });

                                                      _dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              _dialog.dismiss();
                                                          }
                                                      });

                                                      _dialog.show();
                                                  }
                                              }
                                          }
                                      }

        );

        // FetchMatchDetails makes this button visible only when a prediction with an id above 0
        // exists and hides it otherwise. CancelUserPrediction reads that id from matchDetails.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (matchDetails == null) return;
                //Send the request to remove the prediction

                cancelUserPredictionTask = new CancelUserPrediction();
                cancelUserPredictionTask.execute();
            }
        });
        return _view;
    }

    @Override
    public void onPause() {

        // Each unfinished task is cancelled with interruption, so its onPostExecute never runs,
        // and no follow-up fetch or dialog starts while paused. The host is cast to
        // MatchPredictionActivity to flag the pause, so the fragment must live in that activity.
        // Only the fetch branch dismisses the loader here.
        if(fetchMatchDetailsTask != null && fetchMatchDetailsTask.getStatus() != AsyncTask.Status.FINISHED){
            fetchMatchDetailsTask.cancel(true);
            ((MatchPredictionActivity)getActivity()).onActivityPaused = true;
            GlobalApplication.dismissLoader();
        }
        if(addUserPredictionTask != null && addUserPredictionTask.getStatus() != AsyncTask.Status.FINISHED){
            ((MatchPredictionActivity)getActivity()).onActivityPaused = true;
            addUserPredictionTask.cancel(true);
        }
        if(updateUserPredictionTask != null && updateUserPredictionTask.getStatus() != AsyncTask.Status.FINISHED){
            ((MatchPredictionActivity)getActivity()).onActivityPaused = true;
            updateUserPredictionTask.cancel(true);
        }
        if(cancelUserPredictionTask != null && cancelUserPredictionTask.getStatus() != AsyncTask.Status.FINISHED){
            ((MatchPredictionActivity)getActivity()).onActivityPaused = true;
            cancelUserPredictionTask.cancel(true);
        }
        if(joinTournamentTask != null && joinTournamentTask.getStatus() != AsyncTask.Status.FINISHED){
            ((MatchPredictionActivity)getActivity()).onActivityPaused = true;
            joinTournamentTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK from the login request reloads the match, which brings in the logged-in
        // user's points and prediction. Other request codes and results are ignored.
        switch (requestCode) {
            case (REQUEST_CODE): {
                if (resultCode == Activity.RESULT_OK) {
                    fetchMatchDetailsTask = null;
                    fetchMatchDetailsTask = new FetchMatchDetails();
                    fetchMatchDetailsTask.execute();

                }
                break;
            }
        }
    }

    /**
     * Returns the other side's pool times the average of two ratios: the stake's share of its own
     * side's pool, and the stake measured against bidCount. Example: 50 points, side total 200,
     * other total 400, 400 available and 25 percent give share 0.25, bidCount 100, stake 0.5,
     * rational 0.375, rationalPercentage 37.5 and a result of 150.
     */
    private int CalculateUserCanWin(int _userPoints, int _userTeamTotalPoints, int _otherTeamTotalPoints,
                                    long _userAvailablePoint, float _userPlacedBidPercentage){
        //share = _userPoints / _userTeamTotalPoints
        //bidCount = _userAvailablePoint * _userPlacedBidPercentage / 100

        float _share = (float)_userPoints/(float)_userTeamTotalPoints;
        // _userPlacedBidPercentage is on a 0 to 100 scale, so it is divided by 100 before it
        // scales the available points.
        float _bidCount = (float)_userAvailablePoint * (_userPlacedBidPercentage / 100f);
        // A zero _bidCount makes _stake infinite, or NaN when _userPoints is also 0. The int cast
        // below maps infinity to Integer.MAX_VALUE and NaN to 0.
        float _stake = _userPoints/_bidCount;
        float _rational = (_share + _stake) / 2;
        //save the rationalPercentage
        rationalPercentage = _rational * 100;
        // The cast truncates toward zero; for example, 401 * 0.375 = 150.375 gives 150.
        return (int) ((float) _otherTeamTotalPoints * _rational);

    }

    /**
     * Looks up a public static int field of R.drawable by name through reflection and returns its
     * value. Any failure, such as no drawable with that name, prints the stack trace and returns
     * -1. FetchMatchDetails builds the name from "team" followed by the team id.
     */
    public static int getResId(String drawableName) {

        try {
            Class<com.cytavio.whowins.R.drawable> res = R.drawable.class;
            Field field = res.getField(drawableName);
            return field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    //Async Classes

    private class FetchMatchDetails extends AsyncTask<String,String,String>
    {
        public FetchMatchDetails() {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Runs off the UI thread and overwrites the shared matchDetails with the client's
            // result, which may be null. All view updates wait for onPostExecute, which runs on
            // the UI thread.
            matchDetails = new JSONHttpClient().FetchMatchDetails(matchId);
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The loader opened here is closed at the end of onPostExecute on every path, or by
            // onPause if the task is cancelled first.
            GlobalApplication.showLoader(getActivity(), "Loading Match Details...");
        }

        @Override
        protected void onPostExecute(String s){
            super.onPostExecute(s);

            // hasInternet is a shared flag read after the request finishes. When it is false, it
            // is set back to true before the alert, so the next request starts from true.
            if(GlobalApplication.hasInternet) {
                // With connectivity but a null result, nothing is shown; only the loader is closed
                // at the end.
                if(matchDetails!=null){
                    if(matchDetails.IsPredictionOpen){
                        //Check if User has predicted

                        if(matchDetails.UserPrediction!=null && matchDetails.UserPrediction.UserPredictionId>0){

                            // An existing prediction switches the screen to edit mode. Predict
                            // becomes Edit, the main points input is hidden because the edit
                            // dialog has its own field, and Cancel appears. The return shown is
                            // UserCanWin plus the stake, so 50 staked with 150 to win reads "get
                            // back 200".
                            btnPredict.setText("Edit");
                            teamId=matchDetails.UserPrediction.UserPredictedTeam;
                            etPointsForPrediction.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.VISIBLE);
                            String _pointstoWin = "With your current stake of "+String.valueOf(matchDetails.UserPrediction.UserPredictedPoint)+", you can get back "+String.valueOf(matchDetails.UserPrediction.UserCanWin + matchDetails.UserPrediction.UserPredictedPoint)+" points";
                            tvPointsWon.setText(_pointstoWin);
                            tvPointsWon.setVisibility(View.VISIBLE);

                            // Any restored team other than 1 or 2, including 3 for a draw, shows
                            // both markers.
                            if(teamId==1)
                            {
                                tvTeamOneHead.setVisibility(View.VISIBLE);
                                tvTeamTwoHead.setVisibility(View.INVISIBLE);

                            }
                            else
                            {
                                if(teamId==2)
                                {

                                    tvTeamOneHead.setVisibility(View.INVISIBLE);
                                    tvTeamTwoHead.setVisibility(View.VISIBLE);

                                }
                                else
                                {
                                    tvTeamOneHead.setVisibility(View.VISIBLE);
                                    tvTeamTwoHead.setVisibility(View.VISIBLE);
                                }

                            }

                        }
                        else{

                            // Without a prediction, the side and the input are cleared, so Predict
                            // asks for a team again and no choice from an earlier load carries
                            // over.
                            teamId=0;
                            btnPredict.setText("Predict");
                            etPointsForPrediction.setText("");
                            btnCancel.setVisibility(View.GONE);
                            etPointsForPrediction.setVisibility(View.VISIBLE);
                            tvPointsWon.setVisibility(View.GONE);
                            tvTeamOneHead.setVisibility(View.INVISIBLE);
                            tvTeamTwoHead.setVisibility(View.INVISIBLE);

                        }

                        // Counts, pools, names, available points and start date are painted only
                        // when MatchPrediction is present; otherwise these views keep their
                        // previous content.
                        if (matchDetails != null && matchDetails.MatchPrediction != null){

                            //check for match type
                            if(matchDetails.MatchTypeId == 1) {
                                llDraw.setVisibility(View.VISIBLE);
                                btnDraw.setVisibility(View.VISIBLE);
                            }else{
                                llDraw.setVisibility(View.GONE);
                                btnDraw.setVisibility(View.GONE);
                            }
                            // Icons are found by drawable name, "team" followed by the team id;
                            // getResId returns -1 when no such drawable exists.
                            tvTeamOneIcon.setImageResource(getResId("team" + String.valueOf(matchDetails.Team1Id)));
                            tvTeamTwoIcon.setImageResource(getResId("team"+String.valueOf(matchDetails.Team2Id)));
                            tvTeamOnePredictions.setText(String.valueOf(matchDetails.MatchPrediction.Team1Count));
                            tvTeamTwoPredictions.setText(String.valueOf(matchDetails.MatchPrediction.Team2Count));
                            tvTeamThreePredictions.setText(String.valueOf(matchDetails.MatchPrediction.Team3Count));
                            tvTeamOnePoints.setText(String.valueOf(matchDetails.MatchPrediction.Team1Points));
                            tvTeamTwoPoints.setText(String.valueOf(matchDetails.MatchPrediction.Team2Points));
                            tvTeamThreePoints.setText(String.valueOf(matchDetails.MatchPrediction.Team3Points));
                            tvTeamOneData.setText(matchDetails.Team1ShortName);
                            tvTeamTwoData.setText(matchDetails.Team2ShortName);
                            tvTeamOneName.setText(matchDetails.Team1ShortName);
                            tvTeamTwoName.setText(matchDetails.Team2ShortName);
                            tvAvailablePoints.setText("Available Points "+String.valueOf(matchDetails.AvailablePoints));
                            // Formats the start time as day, short month name and year, then a
                            // 12-hour clock with an AM/PM marker, using the device's default
                            // locale and time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
                            tvMatchStartDate.setText(sdf.format(matchDetails.MatchStartDate));


                        }
                    }
                    else {
                        // With prediction closed, the only way out of this non-cancellable dialog
                        // is OK, which opens the Tournament screen and finishes the host activity.
                        final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                        _dialog.setContentView(R.layout.dialog_no_internet_alert);
                        _dialog.setTitle("Alert");

                        ((TextView) _dialog.findViewById(R.id.tvConnectivityAlert)).setText("The match has already started, sorry you were late...");

                        _dialog.setCancelable(false);

                        _dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent _intent = new Intent(getActivity(), Tournament.class);
                                startActivity(_intent);
                                getActivity().finish();
                            }
                        });
                        _dialog.show();
                    }
                }
            }else {
                GlobalApplication.hasInternet = true;
                // The dialog is built and made non-cancellable here, then handed to
                // GlobalApplication.showInternetAlert to fill in and show.
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");

                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }

            GlobalApplication.dismissLoader();
        }

    }
    private class CancelUserPrediction extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {

            // No result from the client is inspected; success is judged only by the shared
            // hasInternet flag in onPostExecute.
            new JSONHttpClient().CancelUserPrediction(matchDetails.UserPrediction.UserPredictionId);
            return null;
        }

        @Override
        protected void onPreExecute() {
            GlobalApplication.showLoader(getActivity(), "Cancelling Prediction...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // With connectivity the match is refetched, so the screen returns to the no-prediction
            // state drawn by FetchMatchDetails. A new task replaces the old reference because a
            // finished AsyncTask cannot be executed again.
            if(GlobalApplication.hasInternet){
                GlobalApplication.dismissLoader();
                fetchMatchDetailsTask = null;
                fetchMatchDetailsTask = new FetchMatchDetails();
                fetchMatchDetailsTask.execute();
            } else  {
                GlobalApplication.hasInternet = true;
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");

                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }
    private class AddUserPrediction extends AsyncTask<String, String, String>{
        /**
         * Captured on the UI thread in onPreExecute, so doInBackground never touches the input
         * view.
         */
        String _predictedPoints;
        @Override
        protected String doInBackground(String... params) {

            // teamId and rationalPercentage are read from the fragment when this background step
            // runs. The confirmation step computed rationalPercentage for the same side and input.
            // The text is trimmed before parsing here, while the validation parsed it untrimmed.
            new JSONHttpClient().AddUserPrediction(matchId, teamId, Integer.parseInt(_predictedPoints), rationalPercentage);
            return null;
        }

        @Override
        protected void onPreExecute() {
            _predictedPoints = etPointsForPrediction.getText().toString().trim();
            GlobalApplication.showLoader(getActivity(), "Submitting Prediction...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Same follow-up as the other write tasks: with connectivity, close the loader and
            // reload the match; without it, reset the flag and show the alert.
            if(GlobalApplication.hasInternet){
                GlobalApplication.dismissLoader();
                fetchMatchDetailsTask = null;
                fetchMatchDetailsTask = new FetchMatchDetails();
                fetchMatchDetailsTask.execute();
            } else  {
                GlobalApplication.hasInternet = true;
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");

                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }
    private class UpdateUserPrediction extends AsyncTask<String, String, String>{
        /**
         * Set once in the constructor from the edit dialog's input, so the value sent does not
         * depend on the main points field.
         */
        long updatedPoints = 0;
        public UpdateUserPrediction(long _updatedPoints){
            updatedPoints = _updatedPoints;
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the current teamId, set by the last fetch or a confirmed side change, together
            // with the rationalPercentage computed just before this task was created.
            new JSONHttpClient().UpdateUserPrediction(matchId, teamId, updatedPoints, rationalPercentage);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Updating Prediction");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A successful update reloads the match, which restores edit mode with the server's
            // new stake, side and return figure.
            if(GlobalApplication.hasInternet){
                GlobalApplication.dismissLoader();
                fetchMatchDetailsTask = null;
                fetchMatchDetailsTask = new FetchMatchDetails();
                fetchMatchDetailsTask.execute();
            } else  {
                GlobalApplication.hasInternet = true;
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");

                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }
    private class JoinTournament extends AsyncTask<String, String, String>{

        /**
         * Stays -1 unless doInBackground assigns it, so a cancelled or failed call counts as a
         * failed join.
         */
        int points = -1;

        @Override
        protected String doInBackground(String... params) {

            // The returned value is the only signal of success; onPostExecute tests it against 1.
            points = new JSONHttpClient().JoinTourney();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(getActivity(), "Joining Tournament...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (GlobalApplication.hasInternet){
                GlobalApplication.dismissLoader();
                // Only a points value above 1 counts as a successful join, marks the user joined
                // and triggers a refetch. 0, 1 or negative values show the retry toast instead.
                if(points > 1) {
                    // Setting the shared isUserJoined flag lets the next Predict click take the
                    // add path without another join.
                    GlobalApplication.userInfo.isUserJoined = true;
                    Toast.makeText(getActivity(), "You have joined the " + GlobalApplication.userInfo.tournamentName + " tournament", Toast.LENGTH_LONG).show();
                    fetchMatchDetailsTask = null;
                    fetchMatchDetailsTask = new FetchMatchDetails();
                    fetchMatchDetailsTask.execute();
                } else {
                    Toast.makeText(getActivity(), "There was some problem plz try again later", Toast.LENGTH_LONG).show();
                }

            } else{
                // Without connectivity the returned points are not examined; the flag is reset and
                // the alert is shown instead.
                GlobalApplication.hasInternet = true;
                final Dialog _dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");

                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(getActivity(), _dialog);
            }
        }
    }

}
