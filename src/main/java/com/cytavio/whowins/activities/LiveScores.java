/*
 * Shows a list of live matches for one sport, chosen by the "SportId" intent extra, next to a
 * banner ad. Each resume starts a background task. For sport 1 it loads the feed settings into
 * GlobalApplication.serverLiveScoreDetails and parses an XML match feed. For sport 2 it reads
 * football scores through JSONHttpClient. Parsed rows are handed to the UI thread, which clears
 * and refills the two lists the adapter was built on and notifies it. After a fetch that yields
 * rows, a Timer runs a LiveScoreTimerTask at a fixed rate (every 10 seconds for sport 1, every 2
 * minutes for sport 2), and onPause cancels unfinished tasks and the timer.
 */
package com.cytavio.whowins.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cytavio.whowins.R;
import com.cytavio.whowins.adapters.LiveScoresListingAdapter;
import com.cytavio.whowins.datamodels.UserInfoModel;
import com.cytavio.whowins.dto.responsedto.FootballLiveScoreDto;
import com.cytavio.whowins.dto.responsedto.LiveScoreDto;
import com.cytavio.whowins.dto.responsedto.MatchScoreDto;
import com.cytavio.whowins.dto.responsedto.ServerTeam;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.JSONHttpClient;
import com.cytavio.whowins.livescore.LiveScoreTimerTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.qbusict.cupboard.CupboardFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LiveScores extends Activity {

    private ListView lvLiveScores;
    private AdView llAdView;
    /**
     * Read once in onCreate, defaulting to 0. A value of 1 selects the cricket path and 2 the
     * football path everywhere below; any other value fetches nothing and schedules no refresh.
     */
    private int sportId;
    /**
     * Shown in place of the list when a fetch ends with no rows.
     */
    private LinearLayout llEmptyRecord;
    /**
     * The most recent task of each kind is kept so onPause can cancel it if it is still running.
     */
    private FetchCricketLiveScoreDetailsTask fetchCricketLiveScoreDetailsTask;
    private FetchFootballLiveScoreDetailsTask fetchFootballLiveScoreDetailsTask;
    /**
     * Cricket timing in milliseconds: the first refresh comes 10 seconds after the timer starts,
     * then one every 10 seconds.
     */
    private final long WAIT_TIME_REFRESH_INTERVAL = 10000;
    private final long WAIT_TIME_REFRESH_DELAY = 10000;

    /**
     * Football timing: 120000 ms, so the first refresh comes 2 minutes after start and then one
     * every 2 minutes.
     */
    private final long WAIT_TIME_REFRESH_INTERVAL_FOOTBALL = 120000;
    private final long WAIT_TIME_REFRESH_DELAY_FOOTBALL = 120000;

    private LiveScoresListingAdapter liveScoresListingAdapter;
    /**
     * Backing lists shared with the adapter by reference. They are only cleared and refilled in
     * place on the UI thread, never reassigned, so the adapter keeps reading the same objects.
     */
    private ArrayList<LiveScoreDto> lstMatcheScores;
    private ArrayList<FootballLiveScoreDto> lstFootballMatchScore;
    private Timer transitionTimer;
    /**
     * Doubles as the running flag: StartWaitTimeTimer schedules only while this is null.
     */
    private TimerTask transitionTimeTask;

    /**
     * The lists are created before onCreate, so they already exist when the adapter is built
     * around them.
     */
    public LiveScores() {
        lstMatcheScores = new ArrayList<LiveScoreDto>();
        lstFootballMatchScore = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_scores);

        sportId = getIntent().getIntExtra("SportId", 0);

        //Advertisement handling
        llAdView = (AdView) findViewById(R.id.llAdView);
        AdRequest adRequest;

        // In test mode the request names one test device, so ads on that device load as test ads.
        if (GlobalApplication.testMode) {
            adRequest = new AdRequest.Builder().addTestDevice("CE20A2672EFCB0FAEA39672D02AD2220").build();
        } else
            adRequest = new AdRequest.Builder().build();
        llAdView.loadAd(adRequest);

        liveScoresListingAdapter = new LiveScoresListingAdapter(this, lstMatcheScores, lstFootballMatchScore, sportId);
        lvLiveScores = (ListView) findViewById(R.id.lvLiveScores);
        lvLiveScores.setAdapter(liveScoresListingAdapter);

        llEmptyRecord = (LinearLayout) findViewById(R.id.llEmptyRecord);
    }

    /**
     * Called from a fetch task's onPostExecute on the UI thread once rows exist. While a task is
     * held, repeated calls do nothing, so a later resume that finds rows does not stack a second
     * timer. A sportId other than 1 or 2 leaves the new Timer with no task scheduled.
     */
    public void StartWaitTimeTimer() {
        if (transitionTimeTask == null) {
            transitionTimer = new Timer();
            transitionTimeTask = new LiveScoreTimerTask(liveScoresListingAdapter, this);

            if (sportId == 1) {
                // With scheduleAtFixedRate, runs held up by a busy Timer thread are made up in
                // quick succession to keep the average rate.
                transitionTimer.scheduleAtFixedRate(transitionTimeTask, WAIT_TIME_REFRESH_DELAY, WAIT_TIME_REFRESH_INTERVAL);
            } else if (sportId == 2) {
                transitionTimer.scheduleAtFixedRate(transitionTimeTask, WAIT_TIME_REFRESH_DELAY_FOOTBALL, WAIT_TIME_REFRESH_INTERVAL_FOOTBALL);
            }

        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the task is dropped and a later start makes a new
     * Timer.
     */
    public void StopWaitTimeTimer() {
        if (transitionTimeTask != null) {
            transitionTimeTask.cancel();
            transitionTimeTask = null;
        }

        // Cancelling the Timer ends its background thread. The field still holds it, but the next
        // start replaces it because only the task field is checked.
        if (transitionTimer != null) {
            transitionTimer.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_live_scores, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the stored user into GlobalApplication.userInfo if a row exists; with no row the
        // global value is left as it was.
        UserInfoModel _userInfo = CupboardFactory.cupboard().withDatabase(GlobalApplication.whoWinsDB).query(UserInfoModel.class).get();
        if (_userInfo != null)
            GlobalApplication.userInfo = _userInfo;

        // A new task is made on every resume because an AsyncTask can run only once; the field
        // keeps it for onPause.
        if (sportId == 1) {
            fetchCricketLiveScoreDetailsTask = new FetchCricketLiveScoreDetailsTask();
            fetchCricketLiveScoreDetailsTask.execute();
        } else if (sportId == 2) {
            fetchFootballLiveScoreDetailsTask = new FetchFootballLiveScoreDetailsTask();
            fetchFootballLiveScoreDetailsTask.execute();
        }
    }

    /**
     * Runs on the cricket task's background thread. The feed URL and every tag and attribute name
     * come from GlobalApplication.serverLiveScoreDetails, which must be loaded first. It keeps
     * matches whose series is listed and whose state is not the result state. The matches are
     * gathered in a list of their own, and the shown list is refilled from it on the UI thread.
     */
    public void GetLiveScoreDetails() {
        // Starts empty, so a failed open or parse returns an empty list and the screen shows the
        // empty view.
        final ArrayList<LiveScoreDto> _lstMatcheScores = new ArrayList<LiveScoreDto>();
        // Posted both after a failed read and after parsing, so the shown list is replaced in
        // either case.
        Runnable _showMatchScores = new Runnable() {
            @Override
            public void run() {
                // Clear and addAll happen in one UI-thread step, so the adapter never sees a
                // half-built list.
                lstMatcheScores.clear();
                lstMatcheScores.addAll(_lstMatcheScores);
                liveScoresListingAdapter.notifyDataSetChanged();
            }
        };

        Document doc;
        try {
            URL url = new URL(GlobalApplication.route(GlobalApplication.serverLiveScoreDetails.CBURL));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Turns off loading of external general and parameter entities while the feed is
                // parsed.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // Not every parser supports these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Any failure to open or parse, of any Exception type, lands in the catch below.
            doc = db.parse(new InputSource(url.openStream()));
        } catch (Exception e) {
            runOnUiThread(_showMatchScores);
            return;
        }

        LiveScoreDto _liveScore;

        // Every element with the match tag name, at any depth, in document order.
        NodeList _matchNodes = doc.getElementsByTagName(GlobalApplication.serverLiveScoreDetails.MatchTAG);

        for (int count = 0; count < _matchNodes.getLength(); count++) {
            Element _matchTag = (Element) _matchNodes.item(count);

            String _series = _matchTag.getAttribute(GlobalApplication.serverLiveScoreDetails.SeriesAttr);
            // The first state element under the match supplies both the state and, further down,
            // the result text.
            Element _matchStateTag = (Element) _matchTag.getElementsByTagName(GlobalApplication.serverLiveScoreDetails.StateTAG).item(0);
            String _matchState = _matchStateTag.getAttribute(GlobalApplication.serverLiveScoreDetails.MatchStateAttr);

            // The series must be contained in Series, and the lowercased state must not equal
            // RESULT. For example, a state of "Complete" is compared as "complete", so RESULT
            // matches only when written in lower case.
            if (GlobalApplication.serverLiveScoreDetails.Series.contains(_series)
                    && !_matchState.toLowerCase().equals(GlobalApplication.serverLiveScoreDetails.RESULT)) {
                _liveScore = new LiveScoreDto();

                //Match details
                _liveScore.MatchNumber = _matchTag.getAttribute(GlobalApplication.serverLiveScoreDetails.MatchNumberAttr);
                _liveScore.MatchType = _matchTag.getAttribute(GlobalApplication.serverLiveScoreDetails.MatchTypeAttr);
                _liveScore.Location = _matchTag.getAttribute(GlobalApplication.serverLiveScoreDetails.GroundAttr);
                _liveScore.MatchState = _matchState;
                _liveScore.Result = _matchStateTag.getAttribute(GlobalApplication.serverLiveScoreDetails.MatchResultAttr);

                //Team details
                Element _matchTeam1Tag = (Element) _matchTag.getElementsByTagName(GlobalApplication.serverLiveScoreDetails.TeamTAG).item(0);
                _liveScore.CricBuzzTeamOneId = _matchTeam1Tag.getAttribute(GlobalApplication.serverLiveScoreDetails.TeamIdAttr);
                _liveScore.CricBuzzShortTeamOneName = _matchTeam1Tag.getAttribute(
                        GlobalApplication.serverLiveScoreDetails.ShortTeamNameAttr);
                _liveScore.CricBuzzTeamOneName = _matchTeam1Tag.getAttribute(GlobalApplication.serverLiveScoreDetails.TeamNameAttr);

                Element _matchTeam2Tag = (Element) _matchTag.getElementsByTagName(GlobalApplication.serverLiveScoreDetails.TeamTAG).item(1);
                _liveScore.CricBuzzTeamTwoId = _matchTeam2Tag.getAttribute(GlobalApplication.serverLiveScoreDetails.TeamIdAttr);
                _liveScore.CricBuzzShortTeamTwoName = _matchTeam2Tag.getAttribute(
                        GlobalApplication.serverLiveScoreDetails.ShortTeamNameAttr);
                _liveScore.CricBuzzTeamTwoName = _matchTeam2Tag.getAttribute(GlobalApplication.serverLiveScoreDetails.TeamNameAttr);

                // Maps each feed team id to the app's own id and short name by comparing it as
                // text with String.valueOf of the stored id. Without a match these fields are not
                // assigned here; with several matches the last one wins.
                for (ServerTeam teamDetail : GlobalApplication.serverLiveScoreDetails.Teams) {
                    if (String.valueOf(teamDetail.CricBuzzTeamId).equals(_liveScore.CricBuzzTeamOneId)) {
                        _liveScore.Team1Id = String.valueOf(teamDetail.TeamId);
                        _liveScore.TeamOneName = teamDetail.TeamSortName;
                    }

                    if (String.valueOf(teamDetail.CricBuzzTeamId).equals(_liveScore.CricBuzzTeamTwoId)) {
                        _liveScore.Team2Id = String.valueOf(teamDetail.TeamId);
                        _liveScore.TeamTwoName = teamDetail.TeamSortName;
                    }

                }

                //Date and time
                Element _matchDateTimeTag = (Element) _matchTag.getElementsByTagName(
                        GlobalApplication.serverLiveScoreDetails.DateAndTimeTAG).item(0);
                _liveScore.MatchStartDate = _matchDateTimeTag.getAttribute(GlobalApplication.serverLiveScoreDetails.MatchDateAttr);
                _liveScore.MatchStartTime = _matchDateTimeTag.getAttribute(GlobalApplication.serverLiveScoreDetails.MatchTimeAttr);

                //Match score
                if (!_liveScore.MatchState.toLowerCase().equals(
                        GlobalApplication.serverLiveScoreDetails.RESULT)
                        && !_liveScore.MatchState.toLowerCase().equals(
                        GlobalApplication.serverLiveScoreDetails.PREVIEW)) {
                    Element _matchScoreTag = (Element) _matchTag.getElementsByTagName(GlobalApplication.serverLiveScoreDetails.MatchScoreTAG).item(0);

                    // A live match without a score element gets no scores.
                    if (_matchScoreTag != null) {
                        //Batting
                        Element _matchBatTag = (Element) _matchScoreTag.getElementsByTagName(
                                GlobalApplication.serverLiveScoreDetails.BattingTeamTAG).item(0);

                        // Innings elements of the batting team; the team id on the batting element
                        // decides which side's list receives them.
                        NodeList _matchBatInningNodes = _matchBatTag.getElementsByTagName(GlobalApplication.serverLiveScoreDetails.InningsTAG);
                        String _scoreBtTeamId = _matchBatTag.getAttribute(GlobalApplication.serverLiveScoreDetails.TeamIdAttr);

                        for (int batICount = 0; batICount < _matchBatInningNodes.getLength(); batICount++) {
                            Element _matchInningScoreTag = (Element) _matchBatInningNodes.item(batICount);

                            MatchScoreDto _matchScore = new MatchScoreDto();
                            _matchScore.Runs = _matchInningScoreTag.getAttribute(GlobalApplication.serverLiveScoreDetails.RunAttr);
                            _matchScore.Overs = _matchInningScoreTag.getAttribute(GlobalApplication.serverLiveScoreDetails.OversAttr);
                            _matchScore.Wickets = _matchInningScoreTag.getAttribute(GlobalApplication.serverLiveScoreDetails.WicketAttr);

                            // The first batting innings (index 0) is the current one and becomes
                            // LiveScore, unless the state contains PREVIEW or COMPLETE, in which
                            // case it is filed with the other innings. Example: a live state with
                            // two batting innings puts index 0 into LiveScore and index 1 into
                            // that side's score list.
                            if (_liveScore.MatchState.toLowerCase().contains(
                                    GlobalApplication.serverLiveScoreDetails.PREVIEW)
                                    || _liveScore.MatchState.toLowerCase().contains(
                                    GlobalApplication.serverLiveScoreDetails.COMPLETE)
                                    || batICount != 0) {
                                // An id equal to team one's feed id goes to ScoreTeamOne; any
                                // other id goes to ScoreTeamTwo.
                                if (_scoreBtTeamId.equals(_liveScore.CricBuzzTeamOneId)) {
                                    _liveScore.ScoreTeamOne.add(_matchScore);
                                } else {
                                    _liveScore.ScoreTeamTwo.add(_matchScore);
                                }

                                // BatttingTeamName gets the app short name of the batting side in
                                // both branches.
                                for (ServerTeam teamDetail : GlobalApplication.serverLiveScoreDetails.Teams) {
                                    if (String.valueOf(teamDetail.CricBuzzTeamId).equals(_scoreBtTeamId)) {
                                        _liveScore.BatttingTeamName = teamDetail.TeamSortName;
                                    }

                                }
                            } else {
                                _liveScore.LiveScore = _matchScore;

                                for (ServerTeam teamDetail : GlobalApplication.serverLiveScoreDetails.Teams) {
                                    if (String.valueOf(teamDetail.CricBuzzTeamId).equals(
                                            _scoreBtTeamId)) {
                                        _liveScore.BatttingTeamName = teamDetail.TeamSortName;
                                    }
                                }
                            }
                        }

                        //Bowling
                        Element _matchBowlTag = (Element) _matchScoreTag.getElementsByTagName(
                                GlobalApplication.serverLiveScoreDetails.BowlingTeamTAG).item(0);

                        NodeList _matchBowlInningNodes = _matchBowlTag.getElementsByTagName(
                                GlobalApplication.serverLiveScoreDetails.InningsTAG);
                        String _scoreBowlTeamId = _matchBowlTag.getAttribute(
                                GlobalApplication.serverLiveScoreDetails.TeamIdAttr);

                        for (int bowlICount = 0; bowlICount < _matchBowlInningNodes.getLength(); bowlICount++) {
                            Element _matchInningScoreTag = (Element) _matchBowlInningNodes.item(bowlICount);

                            MatchScoreDto _matchScore = new MatchScoreDto();
                            _matchScore.Runs = _matchInningScoreTag.getAttribute(
                                    GlobalApplication.serverLiveScoreDetails.RunAttr);
                            _matchScore.Overs = _matchInningScoreTag.getAttribute(
                                    GlobalApplication.serverLiveScoreDetails.OversAttr);
                            _matchScore.Wickets = _matchInningScoreTag.getAttribute(
                                    GlobalApplication.serverLiveScoreDetails.WicketAttr);

                            if (_scoreBowlTeamId.equals(_liveScore.CricBuzzTeamOneId))
                                _liveScore.ScoreTeamOne.add(_matchScore);
                            else
                                _liveScore.ScoreTeamTwo.add(_matchScore);
                        }
                    }
                }

                // Only matches that passed the series and state filter are added.
                _lstMatcheScores.add(_liveScore);
            }
        }
        // After all matches are parsed, one post swaps them into the shown list.
        runOnUiThread(_showMatchScores);
    }

    /**
     * Runs off the UI thread, on the football task or the refresh timer. The list is refilled in
     * place on the UI thread, so a refresh does not repeat the rows.
     */
    public void GetFootballLiveScoreDetails() {
        // The read runs on the calling thread; only the list update is posted to the UI thread.
        final FootballLiveScoreDto[] _lstFootballMatchScore = new JSONHttpClient().GetFootballScore();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a failed refresh empties the screen rather than keeping old
                // rows.
                lstFootballMatchScore.clear();

                // Offline, or on a failed read, there is no array and the list is left empty.
                if (_lstFootballMatchScore != null && _lstFootballMatchScore.length > 0) {
                    for (FootballLiveScoreDto _dto : _lstFootballMatchScore) {
                        lstFootballMatchScore.add(_dto);
                    }
                }
                liveScoresListingAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel(true) also interrupts the background thread. A cancelled task skips
        // onPostExecute, so it changes no views and starts no timer.
        if (fetchCricketLiveScoreDetailsTask != null
                && fetchCricketLiveScoreDetailsTask.getStatus() != AsyncTask.Status.FINISHED)
            fetchCricketLiveScoreDetailsTask.cancel(true);

        if (fetchFootballLiveScoreDetailsTask != null
                && fetchFootballLiveScoreDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            fetchFootballLiveScoreDetailsTask.cancel(true);
        }

        // Stopped on every pause; the first fetch after a resume that yields rows starts a fresh
        // timer.
        StopWaitTimeTimer();
    }

    /**
     * Fetch for sportId 2. Both the read and the list refill happen in
     * GetFootballLiveScoreDetails.
     */
    private class FetchFootballLiveScoreDetailsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            GetFootballLiveScoreDetails();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader stays up for the whole fetch and is dismissed in either branch of
            // onPostExecute.
            GlobalApplication.showLoader(LiveScores.this, "Loading live matches...");
        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalApplication.hasInternet) {
                // If rows are present, the list is shown and periodic refresh begins; if not, the
                // list is hidden and the empty view shown.
                if (lstFootballMatchScore.size() > 0) {
                    lvLiveScores.setVisibility(View.VISIBLE);
                    liveScoresListingAdapter.notifyDataSetChanged();

                    StartWaitTimeTimer();
                } else {
                    lvLiveScores.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                GlobalApplication.dismissLoader();
            } else {
                // Reset to true before the alert, so the next fetch starts from true.
                // setCancelable(false) keeps Back or an outside tap from closing the alert.
                GlobalApplication.hasInternet = true;

                GlobalApplication.dismissLoader();

                final Dialog _dialog = new Dialog(LiveScores.this, android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");

                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(LiveScores.this, _dialog);
            }
        }
    }

    /**
     * Fetch for sportId 1.
     */
    private class FetchCricketLiveScoreDetailsTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            // The feed settings must be loaded before parsing, because GetLiveScoreDetails takes
            // its URL, tag and attribute names and team table from them; each run fetches them
            // again.
            GlobalApplication.serverLiveScoreDetails = new JSONHttpClient().GetServerLiveScoreDetails();
            GetLiveScoreDetails();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GlobalApplication.showLoader(LiveScores.this, "Loading live matches...");
        }

        @Override
        protected void onPostExecute(String result) {
            // Same handling as the football task, checked against the cricket list.
            if (GlobalApplication.hasInternet) {
                if (lstMatcheScores.size() > 0) {
                    lvLiveScores.setVisibility(View.VISIBLE);
                    liveScoresListingAdapter.notifyDataSetChanged();

                    StartWaitTimeTimer();
                } else {
                    lvLiveScores.setVisibility(View.GONE);
                    llEmptyRecord.setVisibility(View.VISIBLE);
                }

                GlobalApplication.dismissLoader();
            } else {
                GlobalApplication.hasInternet = true;

                GlobalApplication.dismissLoader();

                final Dialog _dialog = new Dialog(LiveScores.this, android.R.style.Theme_Dialog);
                _dialog.setContentView(R.layout.dialog_no_internet_alert);
                _dialog.setTitle("Connectivity Alert");

                _dialog.setCancelable(false);
                GlobalApplication.showInternetAlert(LiveScores.this, _dialog);
            }
        }
    }
}
