/*
 * Lists the points a user has staked, with match predictions and quiz answers in one list.
 * getItemViewType splits the items into two row types, and getView inflates or recycles the
 * matching layout and keeps its widgets in a holder stored as the view tag. The overloaded
 * setupView and populateView then bind those widgets and fill them from the item at the holder's
 * position. Any item that is not a MatchDetailsDto is handled as a quiz row.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BlockedPointsListingAdapter extends BaseAdapter {


    /**
     * Holds MatchDetailsDto and QuizDetailsDto objects side by side; the adapter reads it by
     * position and never changes it.
     */
    ArrayList<Object> userBlockedPoints;
    Context context;

    public BlockedPointsListingAdapter(Context _context, ArrayList<Object> _userBlockedPoints) {

        this.context = _context;
        this.userBlockedPoints = _userBlockedPoints;


    }

    @Override
    public int getCount() {

        return userBlockedPoints.size();
    }

    @Override
    public Object getItem(int position) {

        return userBlockedPoints.get(position);
    }

    @Override
    public long getItemId(int position) {


        // The ID comes from the DTO's own key where the type is known, and an item of any other
        // type falls back to its position, so match IDs, quiz IDs and these fallbacks can
        // coincide.
        Object item = getItem(position);
        if (item instanceof MatchDetailsDto) {
            return ((MatchDetailsDto) item).MatchId;
        } else if (item instanceof QuizDetailsDto) {
            return ((QuizDetailsDto) item).QuizId;
        }

        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The type is chosen the same way as in getItemViewType. The list view only hands back a
        // convertView of the same type, so the tag cast below finds the holder class that the view
        // was inflated with.
        ViewType _type = (getItem(position) instanceof MatchDetailsDto) ? ViewType.Match : ViewType.Quiz;
        View _view = null;

        switch (_type) {

            case Match: {

                _view = convertView;
                MatchViewHolder _matchViewHolder;
                if (_view == null) {

                    LayoutInflater li = LayoutInflater.from(context);
                    _view = li.inflate(R.layout.match_listing_row, parent, false);

                    _matchViewHolder = new MatchViewHolder();
                    setupView(_view, _matchViewHolder);


                } else {
                    _matchViewHolder = (MatchViewHolder) _view.getTag();
                }
                // The holder records the position so that populateView can fetch the item again
                // instead of taking it as an argument.
                _matchViewHolder.position = position;
                populateView(_matchViewHolder);

                _view.setTag(_matchViewHolder);

                break;
            }

            case Quiz: {

                _view = convertView;
                QuizViewHolder _quizViewHolder;
                if (_view == null) {

                    LayoutInflater li = LayoutInflater.from(context);
                    _view = li.inflate(R.layout.quiz_question_listing_row, parent, false);

                    _quizViewHolder = new QuizViewHolder();
                    setupView(_view, _quizViewHolder);
                    _view.setTag(_quizViewHolder);

                } else {
                    _quizViewHolder = (QuizViewHolder) _view.getTag();
                }
                _quizViewHolder.position = position;
                populateView(_quizViewHolder);
                break;
            }
        }

        return _view;
    }

    private void populateView(MatchViewHolder viewHolder) {

        if (viewHolder != null) {
            Object details = getItem(viewHolder.position);

            if (details instanceof MatchDetailsDto) {
                MatchDetailsDto matchDetails = (MatchDetailsDto) details;


                // Match details are filled only when the user has a prediction with a positive ID.
                // UserPredictedTeam 1 puts the head marker on team one, and any other value puts
                // it on team two.
                if (matchDetails.UserPrediction != null && matchDetails.UserPrediction.UserPredictionId > 0) {
                    if (matchDetails.UserPrediction.UserPredictedTeam == 1) {
                        viewHolder.imgTeamOneHead.setVisibility(View.VISIBLE);
                        viewHolder.imgTeamTwoHead.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.imgTeamOneHead.setVisibility(View.INVISIBLE);
                        viewHolder.imgTeamTwoHead.setVisibility(View.VISIBLE);
                    }
                    viewHolder.tvPointsBlocked.setText("You put on stake " + matchDetails.UserPrediction.UserPredictedPoint + " points");
                    // Team icons are looked up by name: a Team1Id of 7 gives the drawable name
                    // "team7", which getResId resolves.
                    viewHolder.imgTeamOneIcon.setImageResource(getResId("team" + String.valueOf(matchDetails.Team1Id)));
                    viewHolder.imgTeamTwoIcon.setImageResource(getResId("team" + String.valueOf(matchDetails.Team2Id)));

                    viewHolder.tvMatchLocation.setText(matchDetails.Location);
                    // The pattern gives day, short month, year and 12-hour time with an AM/PM
                    // marker in the default locale. When MatchStartDate is null, the date text is
                    // left unchanged.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
                    if (matchDetails.MatchStartDate != null) {
                        viewHolder.tvMatchStartDate.setText(sdf.format(matchDetails.MatchStartDate));
                    }

                    viewHolder.tvTeamOneName.setText(matchDetails.Team1ShortName);
                    viewHolder.tvTeamTwoName.setText(matchDetails.Team2ShortName);
                }
            }
        }
    }

    /**
     * Finds a drawable ID by field name through reflection on R.drawable. If no such public field
     * exists or it cannot be read, the stack trace is printed and -1 is returned.
     */
    public static int getResId(String resName) {

        int _id = -1;
        try {
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(resName);
            _id = field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _id;
    }

    private void populateView(QuizViewHolder viewHolder) {

        if (viewHolder != null) {

            Object details = getItem(viewHolder.position);
            if (details instanceof QuizDetailsDto) {
                QuizDetailsDto quizDetail = (QuizDetailsDto) details;
                viewHolder.tvQuestionValue.setText(quizDetail.Question);
                viewHolder.tvMatchName.setText(quizDetail.MatchName);
                // Quiz type 2 rows show the staked points and the double-or-nothing panel. Every
                // other type hides both, which also clears them on a recycled row.
                if (quizDetail.QuizTypeId == 2) {
                    viewHolder.tvPoints.setText(String.valueOf(quizDetail.PredictedPoint));
                    viewHolder.tvPoints.setVisibility(View.VISIBLE);
                    viewHolder.rlDoubleOrNothing.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvPoints.setVisibility(View.INVISIBLE);
                    viewHolder.rlDoubleOrNothing.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void setupView(View view, QuizViewHolder viewHolder) {

        viewHolder.rlDoubleOrNothing = (RelativeLayout) view.findViewById(R.id.rlDoubleOrNothing);
        viewHolder.tvQuestionValue = (TextView) view.findViewById(R.id.tvQuestionValue);
        viewHolder.tvMatchName = (TextView) view.findViewById(R.id.tvMatchName);
        viewHolder.tvPoints = (TextView) view.findViewById(R.id.tvPoints);
        viewHolder.tvTimer = (TextView) view.findViewById(R.id.tvTimer);

        // These start hidden when the row is inflated, and populateView shows the points and badge
        // for type 2 only.
        viewHolder.tvTimer.setVisibility(View.GONE);
        viewHolder.tvPoints.setVisibility(View.INVISIBLE);
        viewHolder.rlDoubleOrNothing.setVisibility(View.INVISIBLE);
    }

    private void setupView(View view, MatchViewHolder viewHolder) {

        viewHolder.llMatchContainer = (LinearLayout) view.findViewById(R.id.llMatchContainer);
        viewHolder.tvTeamOneName = (TextView) view.findViewById(R.id.tvNameTeamOne);
        viewHolder.tvTeamTwoName = (TextView) view.findViewById(R.id.tvNameTeamTwo);
        viewHolder.tvMatchStartDate = (TextView) view.findViewById(R.id.tvMatchStartDate);
        viewHolder.tvPointsBlocked = (TextView) view.findViewById(R.id.tvPointsWon);
        viewHolder.tvMatchLocation = (TextView) view.findViewById(R.id.tvMatchLocation);
        viewHolder.imgTeamOneIcon = (ImageView) view.findViewById(R.id.imgIconTeamOne);
        viewHolder.imgTeamTwoIcon = (ImageView) view.findViewById(R.id.imgIconTeamTwo);
        viewHolder.imgTeamOneHead = (ImageView) view.findViewById(R.id.imgTeamOneHead);
        viewHolder.imgTeamTwoHead = (ImageView) view.findViewById(R.id.imgTeamTwoHead);

        // Both head markers start hidden until populateView picks one, and the points label gets a
        // fixed blue background.
        viewHolder.imgTeamOneHead.setVisibility(View.INVISIBLE);
        viewHolder.imgTeamTwoHead.setVisibility(View.INVISIBLE);
        viewHolder.tvPointsBlocked.setBackgroundColor(Color.parseColor("#3498DB"));
    }


    /**
     * Returns 0 for match rows and 1 for all others, which matches the two types reported by
     * getViewTypeCount; any value must stay below that count.
     */
    @Override
    public int getItemViewType(int position) {

        ViewType _type = (getItem(position) instanceof MatchDetailsDto) ? ViewType.Match : ViewType.Quiz;
        return _type.getValue();
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    private static class MatchViewHolder {

        /**
         * Position of the item this view currently shows, updated on every getView.
         */
        int position;
        LinearLayout llMatchContainer;
        TextView tvTeamOneName;
        TextView tvTeamTwoName;
        TextView tvMatchStartDate;
        TextView tvPointsBlocked;
        TextView tvMatchLocation;
        ImageView imgTeamOneIcon;
        ImageView imgTeamTwoIcon;
        ImageView imgTeamOneHead;
        ImageView imgTeamTwoHead;


    }

    private static class QuizViewHolder {

        int position;
        RelativeLayout rlDoubleOrNothing;
        private TextView tvQuestionValue;
        private TextView tvMatchName;
        private TextView tvPoints;
        private TextView tvTimer;

    }

    /**
     * Maps each row kind to the view type number the list view uses when it recycles rows.
     */
    public enum ViewType {

        Match(0),
        Quiz(1);

        private final int value;

        private ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }


}
