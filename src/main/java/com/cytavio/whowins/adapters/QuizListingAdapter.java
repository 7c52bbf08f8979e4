/*
 * Renders a list of quiz questions whose look depends on two inputs: each item's QuizTypeId and
 * one QuizAnswered mode given to the whole adapter at construction. populateViews first picks, by
 * type 1, 2, 5, 6 or 7, which views are visible and what the row background is, and then calls
 * populateSecondaryView, which fills match name, points, answer text and timer according to the
 * mode (NEW, ANSWERED, ATTEMPT or MISSED). In NEW mode setTimerText turns the item's quizTimeLeft
 * milliseconds into either an HH:MM:SS countdown or a count of days. Rows are inflated once and
 * their views cached in a tagged ViewHolder, so a recycled row keeps any visibility, colour or
 * text the previous item left unless a branch sets it again.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.QuizAnswered;
import com.cytavio.whowins.dto.responsedto.QuizDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class QuizListingAdapter extends BaseAdapter {
    Context context;
    ArrayList<QuizDetailsDto> listquiz;
    /**
     * One mode for all rows; it selects the branch taken in populateSecondaryView.
     */
    QuizAnswered questionAnswered;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
    /**
     * When true, NEW-mode rows also show the tournament name.
     */
    boolean allQuiz;

    public QuizListingAdapter(Context _context, ArrayList<QuizDetailsDto> _quizs, QuizAnswered _questionAnswered, boolean allQuiz) {
        context = _context;
        listquiz = _quizs;
        questionAnswered = _questionAnswered;
        this.allQuiz = allQuiz;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    @Override
    public int getCount() {
        return listquiz.size();
    }

    @Override
    public Object getItem(int position) {
        return listquiz.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from QuizId.
        return listquiz.get(position).QuizId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.quiz_question_listing_row, null);
            viewHolder = new ViewHolder();
            setUpView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Stored first because populateViews and its helpers read the item through this position.
        viewHolder.position = position;
        populateViews(viewHolder);
        return rowView;
    }

    private void populateViews(ViewHolder viewHolder) {
        // With an empty list nothing is bound and the row keeps its old content.
        if (listquiz.size() > 0) {
            QuizDetailsDto quizDetail = (QuizDetailsDto) getItem(viewHolder.position);
            // Only types 1, 2, 5, 6 and 7 are handled; for any other type id nothing in the row is
            // updated. Type 1 shows the question text on a white background without the
            // double-or-nothing block.
            if (quizDetail.QuizTypeId == 1) {
                viewHolder.rlDoubleOrNothing.setVisibility(View.GONE);
                viewHolder.tvQuestionLabel.setVisibility(View.VISIBLE);
                viewHolder.tvQuestionValue.setVisibility(View.VISIBLE);
                viewHolder.tvQuestionValue.setText(quizDetail.Question);
                // A plain colour here replaces any drawable background a recycled type 5, 6 or 7
                // row set earlier.
                viewHolder.llMainContainer.setBackgroundColor(Color.WHITE);
                viewHolder.tvTimer.setVisibility(View.VISIBLE);
                viewHolder.tvYourAnswer.setVisibility(View.VISIBLE);
                populateSecondaryView(viewHolder, quizDetail);
            } else if (quizDetail.QuizTypeId == 2) {
                viewHolder.rlDoubleOrNothing.setVisibility(View.VISIBLE);
                viewHolder.tvQuestionLabel.setVisibility(View.VISIBLE);
                viewHolder.tvQuestionValue.setVisibility(View.VISIBLE);
                viewHolder.tvQuestionValue.setText(quizDetail.Question);
                viewHolder.llMainContainer.setBackgroundColor(Color.WHITE);
                viewHolder.tvTimer.setVisibility(View.VISIBLE);
                viewHolder.tvYourAnswer.setVisibility(View.VISIBLE);
                populateSecondaryView(viewHolder, quizDetail);
            } else if (quizDetail.QuizTypeId == 5) {
                viewHolder.rlDoubleOrNothing.setVisibility(View.GONE);
                viewHolder.tvQuestionLabel.setVisibility(View.GONE);
                viewHolder.tvQuestionValue.setVisibility(View.GONE);
                viewHolder.tvTimer.setVisibility(View.VISIBLE);
                viewHolder.llMainContainer.setBackgroundResource(R.drawable.timer_based);
                viewHolder.tvYourAnswer.setVisibility(View.GONE);
                populateSecondaryView(viewHolder, quizDetail);
            } else if (quizDetail.QuizTypeId == 6) {
                viewHolder.rlDoubleOrNothing.setVisibility(View.GONE);
                viewHolder.tvQuestionValue.setVisibility(View.GONE);
                viewHolder.tvQuestionLabel.setVisibility(View.GONE);
                viewHolder.tvTimer.setVisibility(View.VISIBLE);
                viewHolder.llMainContainer.setBackgroundResource(R.drawable.timer_based_pictorial);
                viewHolder.tvYourAnswer.setVisibility(View.GONE);
                populateSecondaryView(viewHolder, quizDetail);
            } else if (quizDetail.QuizTypeId == 7) {
                viewHolder.rlDoubleOrNothing.setVisibility(View.GONE);
                viewHolder.tvQuestionValue.setVisibility(View.GONE);
                viewHolder.tvQuestionLabel.setVisibility(View.GONE);
                viewHolder.llMainContainer.setBackgroundResource(R.drawable.pictorial);
                viewHolder.tvYourAnswer.setVisibility(View.GONE);
                viewHolder.tvTimer.setVisibility(View.VISIBLE);
                populateSecondaryView(viewHolder, quizDetail);
            }
        }
    }

    private void populateSecondaryView(ViewHolder viewHolder, QuizDetailsDto quizDetail) {
        // NEW mode shows the countdown, match name and points, and hides the answer line.
        if (questionAnswered == QuizAnswered.NEW) {
            setTimerText(viewHolder, quizDetail);
            viewHolder.tvMatchName.setText(quizDetail.MatchName);
            // The tournament name is made visible only when the adapter was built with allQuiz
            // set.
            if (allQuiz) {
                viewHolder.tvTourneyName.setVisibility(View.VISIBLE);
                viewHolder.tvTourneyName.setText(quizDetail.TournamentName);
            }
            // Since populateViews only calls this for types 1, 2, 5, 6 and 7, the else branch
            // serves type 2 alone and shows PredictedPoint.
            if (quizDetail.QuizTypeId == 1 || quizDetail.QuizTypeId == 5 || quizDetail.QuizTypeId == 6 || quizDetail.QuizTypeId == 7)
                viewHolder.tvPoints.setText(String.valueOf(quizDetail.Points));
            else
                viewHolder.tvPoints.setText(String.valueOf(quizDetail.PredictedPoint));
            // Hides the answer line even for types 1 and 2, for which populateViews had just made
            // it visible.
            viewHolder.tvYourAnswer.setVisibility(View.GONE);
        } else if (questionAnswered == QuizAnswered.ANSWERED) {
            viewHolder.tvMatchName.setText(quizDetail.MatchName);
            if (quizDetail.QuizTypeId == 1 || quizDetail.QuizTypeId == 5 || quizDetail.QuizTypeId == 6 || quizDetail.QuizTypeId == 7)
                viewHolder.tvPoints.setText(String.valueOf(quizDetail.Points));
            else
                viewHolder.tvPoints.setText(String.valueOf(quizDetail.PredictedPoint));
            viewHolder.tvYourAnswer.setText("Your Answer : " + quizDetail.UserAnswer);
            viewHolder.tvTimer.setVisibility(View.GONE);
        } else if (questionAnswered == QuizAnswered.ATTEMPT) {
            viewHolder.tvTimer.setVisibility(View.GONE);
            // equals is called on CorrectAnswer, so it must be non-null here; a null UserAnswer
            // simply counts as wrong.
            if (quizDetail.CorrectAnswer.equals(quizDetail.UserAnswer)) {
                viewHolder.tvYourAnswer.setText("Answer : " + quizDetail.CorrectAnswer);
                // On a win the match-name view is reused for the result message; type 2 pays
                // PredictedPoint doubled, so a prediction of 50 shows "You won 100 points".
                if (quizDetail.QuizTypeId == 1 || quizDetail.QuizTypeId == 5 || quizDetail.QuizTypeId == 6 || quizDetail.QuizTypeId == 7)
                    viewHolder.tvMatchName.setText("You won " + String.valueOf(quizDetail.Points) + " points");
                else
                    viewHolder.tvMatchName.setText("You won " + String.valueOf(quizDetail.PredictedPoint * 2) + " points");
                // Green strip for a win; the separate points view is hidden because the amount is
                // already in the message.
                viewHolder.llWinOrLoose.setBackgroundColor(Color.parseColor("#40d47e"));
                viewHolder.tvPoints.setVisibility(View.GONE);
            } else {
                // For a loss every type shows Points, and the view is made visible again because a
                // recycled winning row may have hidden it.
                viewHolder.tvPoints.setText(String.valueOf(quizDetail.Points));
                viewHolder.tvPoints.setVisibility(View.VISIBLE);
                viewHolder.tvYourAnswer.setText("Your Answer : " + quizDetail.UserAnswer);
                viewHolder.tvMatchName.setText("Answer : " + quizDetail.CorrectAnswer);
                // Red strip for a loss, with the user's answer and the correct answer shown side
                // by side.
                viewHolder.llWinOrLoose.setBackgroundColor(Color.parseColor("#e74c3c"));
            }
        } else if (questionAnswered == QuizAnswered.MISSED) {
            if (quizDetail.QuizTypeId == 1 || quizDetail.QuizTypeId == 5 || quizDetail.QuizTypeId == 6 || quizDetail.QuizTypeId == 7)
                viewHolder.tvPoints.setText(String.valueOf(quizDetail.Points));
            else
                viewHolder.tvPoints.setText(String.valueOf(quizDetail.PredictedPoint));
            viewHolder.tvMatchName.setText("A : " + quizDetail.CorrectAnswer);
            viewHolder.tvTimer.setVisibility(View.GONE);
            viewHolder.tvYourAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * Splits quizTimeLeft milliseconds into parts; 9,045,000 ms gives 2 h, 30 min and 45 s and
     * prints "02:30:45", while 93,784,000 ms gives 1 day and prints "1 day left".
     */
    private void setTimerText(ViewHolder viewHolder, QuizDetailsDto quizDetail) {
        long diffSeconds = quizDetail.quizTimeLeft / 1000 % 60;
        long diffMinutes = quizDetail.quizTimeLeft / (60 * 1000) % 60;
        long diffHours = quizDetail.quizTimeLeft / (60 * 60 * 1000) % 24;
        // The divisor 24*60*60*1000 is 86,400,000, which still fits in an int, so the product does
        // not overflow before the long division.
        long diffDays = quizDetail.quizTimeLeft / (24 * 60 * 60 * 1000);
        // Less than one whole day shows the HH:MM:SS countdown; hours are already reduced modulo
        // 24 above.
        if (diffDays <= 0) {
            String strDiffSeconds = "";
            // Each part below 10 gets a leading zero, so 5 seconds becomes "05".
            if (diffSeconds >= 10)
                strDiffSeconds = String.valueOf(diffSeconds);
            else
                strDiffSeconds = "0" + String.valueOf(diffSeconds);
            String strDiffMinutes = "";
            if (diffMinutes >= 10)
                strDiffMinutes = String.valueOf(diffMinutes);
            else
                strDiffMinutes = "0" + String.valueOf(diffMinutes);
            String strDiffHours = "";
            if (diffHours >= 10)
                strDiffHours = String.valueOf(diffHours);
            else
                strDiffHours = "0" + String.valueOf(diffHours);
            viewHolder.tvTimer.setText(strDiffHours + ":"
                    + strDiffMinutes + ":" + strDiffSeconds);
        } else {
            // "days" is used only above one; exactly one day reads "1 day left".
            if (diffDays > 1)
                viewHolder.tvTimer.setText(String.valueOf(diffDays)
                        + " days left");
            else
                viewHolder.tvTimer.setText(String.valueOf(diffDays)
                        + " day left");
        }
    }

    private static class ViewHolder {
        int position;
        RelativeLayout rlDoubleOrNothing;
        TextView tvQuestionValue;
        TextView tvQuestionLabel;
        TextView tvMatchName;
        TextView tvPoints;
        TextView tvTimer;
        TextView tvYourAnswer;
        LinearLayout llWinOrLoose;
        TextView tvTourneyName;
        LinearLayout llMainContainer;
    }

    /**
     * Runs once per inflated row: caches ten views, gives the timer its typeface and makes the
     * main views visible; each bind then hides what its type and mode do not need.
     */
    private void setUpView(View rowView, ViewHolder viewHolder) {
        viewHolder.rlDoubleOrNothing = (RelativeLayout) rowView.findViewById(R.id.rlDoubleOrNothing);
        viewHolder.tvQuestionValue = (TextView) rowView.findViewById(R.id.tvQuestionValue);
        viewHolder.tvQuestionLabel = (TextView) rowView.findViewById(R.id.tvQuestionLabel);
        viewHolder.tvMatchName = (TextView) rowView.findViewById(R.id.tvMatchName);
        viewHolder.tvPoints = (TextView) rowView.findViewById(R.id.tvPoints);
        viewHolder.tvTimer = (TextView) rowView.findViewById(R.id.tvTimer);
        viewHolder.tvYourAnswer = (TextView) rowView.findViewById(R.id.tvYourAnswer);
        viewHolder.llWinOrLoose = (LinearLayout) rowView.findViewById(R.id.llWinOrLoose);
        viewHolder.llMainContainer = (LinearLayout) rowView.findViewById(R.id.llMainContainer);
        viewHolder.tvTourneyName = (TextView) rowView.findViewById(R.id.tvTourney);
        // Set only here because recycled rows keep their typeface.
        viewHolder.tvTimer.setTypeface(GlobalApplication.tfDigital);
        viewHolder.rlDoubleOrNothing.setVisibility(View.VISIBLE);
        viewHolder.tvQuestionValue.setVisibility(View.VISIBLE);
        viewHolder.tvMatchName.setVisibility(View.VISIBLE);
        viewHolder.tvPoints.setVisibility(View.VISIBLE);
        viewHolder.tvTimer.setVisibility(View.VISIBLE);
        viewHolder.tvYourAnswer.setVisibility(View.VISIBLE);
    }
}
