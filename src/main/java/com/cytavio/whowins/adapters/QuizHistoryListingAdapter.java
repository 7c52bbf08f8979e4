/*
 * Lists past matches with their quiz results: match name, earned points, counts of correct, missed
 * and wrong answers, and the match date. getView inflates a row only when no recycled row is
 * given, caches six text views in a ViewHolder stored as the row's tag, records the position and
 * then calls populateViews to fill them from that item. The list and a single shared date
 * formatter are fixed at construction, and the MatchId of each item serves as its row id.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.MatchHistoryDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class QuizHistoryListingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MatchHistoryDto> lstMatchQuizHistory;
    private SimpleDateFormat sdf;

    public QuizHistoryListingAdapter(Context _context, ArrayList<MatchHistoryDto> _lstMatchQuizHistory) {
        context = _context;
        lstMatchQuizHistory = _lstMatchQuizHistory;
        // HH is the 24-hour field while a adds the AM/PM marker, so a time of half past two in the
        // afternoon prints as 14:30 followed by PM.
        sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm a");

    }

    @Override
    public int getCount() {
        return lstMatchQuizHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return lstMatchQuizHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from MatchId rather than the position.
        return lstMatchQuizHistory.get(position).MatchId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated once per new row; later binds reuse it through the tag set below.
            rowView = inflater.inflate(R.layout.quiz_history_question_listing_row, null);
            viewHolder = new ViewHolder();
            setUpView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Stored first because populateViews reads the item through this position.
        viewHolder.position = position;
        populateViews(viewHolder);
        return rowView;
    }

    private void populateViews(ViewHolder viewHolder) {
        // With an empty list the guard skips all work and the row's views keep whatever they held.
        if (lstMatchQuizHistory.size() > 0) {
            MatchHistoryDto _matchQuizDetails = (MatchHistoryDto) getItem(viewHolder.position);
            viewHolder.tvMatchName.setText(_matchQuizDetails.MatchName);
            // Earned points get an "EP : " prefix, so 40 points shows as "EP : 40".
            viewHolder.tvQuizEarnedPoints.setText("EP : " + String.valueOf(_matchQuizDetails.QuizEarnPoints));
            // The three counts are converted with String.valueOf so each is set as text.
            viewHolder.tvQuizCorrect.setText(String.valueOf(_matchQuizDetails.CorrectQuiz));
            viewHolder.tvQuizMissed.setText(String.valueOf(_matchQuizDetails.MissedQuiz));
            viewHolder.tvQuizWrong.setText(String.valueOf(_matchQuizDetails.InCorrectQuiz));
            // The date view is written only when MatchDate is present.
            if (_matchQuizDetails.MatchDate != null)
                viewHolder.tvMatchDate.setText(String.valueOf(sdf.format(_matchQuizDetails.MatchDate)));
        }
    }

    /**
     * Holds the row's position and its six text views so rebinding needs no view lookups.
     */
    private static class ViewHolder {
        int position;
        private TextView tvMatchName;
        private TextView tvMatchDate;
        private TextView tvQuizEarnedPoints;
        private TextView tvQuizCorrect;
        private TextView tvQuizWrong;
        private TextView tvQuizMissed;
    }

    /**
     * Runs once per inflated row, wiring every holder field to its view in the row layout.
     */
    private void setUpView(View rowView, ViewHolder viewHolder) {
        viewHolder.tvMatchName = (TextView) rowView.findViewById(R.id.tvMatchName);
        viewHolder.tvMatchDate = (TextView) rowView.findViewById(R.id.tvMatchDate);
        viewHolder.tvQuizEarnedPoints = (TextView) rowView.findViewById(R.id.tvQuizEarnedPoints);
        viewHolder.tvQuizCorrect = (TextView) rowView.findViewById(R.id.tvQuizCorrect);
        viewHolder.tvQuizMissed = (TextView) rowView.findViewById(R.id.tvQuizMissed);
        viewHolder.tvQuizWrong = (TextView) rowView.findViewById(R.id.tvQuizWrong);
    }
}
