/*
 * Lists challenges in one of two styles, past winners or today's challenges, chosen once per
 * adapter by ChallengeType. getView inflates the row layout for that style or reuses a recycled
 * row, setUpView caches the row's widgets in a holder kept as the view tag, and populateViews
 * fills them from the challenge at the holder's position. The style never changes for an adapter,
 * so every recycled row already has the right layout.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.ChallengeDetailsDto;
import com.cytavio.whowins.dto.responsedto.ChallengeType;

import java.util.ArrayList;

public class ChallengeListingAdapter extends BaseAdapter {

    ArrayList<ChallengeDetailsDto> challenges;
    ChallengeType challengeType;
    Context context;

    public ChallengeListingAdapter(ArrayList<ChallengeDetailsDto> challenges, ChallengeType challengeType, Context context) {

        this.challenges = challenges;
        this.challengeType = challengeType;
        this.context = context;
    }

    @Override
    public int getCount() {

        return challenges.size();
    }

    @Override
    public Object getItem(int position) {

        return challenges.get(position);
    }

    @Override
    public long getItemId(int position) {

        // ChallengeId serves as the item ID.
        return challenges.get(position).ChallengeId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View _view = convertView;
        ViewHolder _viewHolder;
        if (_view == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (challengeType == ChallengeType.ChallengeWinner) {
                _view = vi.inflate(R.layout.challenge_winner_listing_row, null);
            } else {
                _view = vi.inflate(R.layout.today_challenge_listing_row, null);
            }

            _viewHolder = new ViewHolder();
            setUpView(_view, _viewHolder);
            _view.setTag(_viewHolder);

        } else {

            _viewHolder = (ViewHolder) _view.getTag();
        }

        _viewHolder.position = position;
        populateViews(_viewHolder);
        return _view;
    }

    private void populateViews(ViewHolder _viewHolder) {

        // The challenge is fetched again from the position stored in the holder, so the holder
        // must be updated before this call.
        ChallengeDetailsDto challenge = (ChallengeDetailsDto) getItem(_viewHolder.position);


        _viewHolder.tvChallenge.setText(challenge.Challenge);

        // Challenge numbers 1 to 6 each have their own badge drawable; any other number leaves the
        // image untouched.
        switch (challenge.ChallengeNumber) {
            case 1:
                _viewHolder.ivChallengeNumber.setImageResource(R.drawable.challenge1);
                break;
            case 2:
                _viewHolder.ivChallengeNumber.setImageResource(R.drawable.challenge2);
                break;
            case 3:
                _viewHolder.ivChallengeNumber.setImageResource(R.drawable.challenge3);
                break;
            case 4:
                _viewHolder.ivChallengeNumber.setImageResource(R.drawable.challenge4);
                break;
            case 5:
                _viewHolder.ivChallengeNumber.setImageResource(R.drawable.challenge5);
                break;
            case 6:
                _viewHolder.ivChallengeNumber.setImageResource(R.drawable.challenge6);
                break;
        }

        // Winner rows show the creation date as day and short month, the prize as "won Rs. "
        // followed by the amount (a Prize of 100 gives "won Rs. 100"), and the winner's name.
        if (challengeType == ChallengeType.ChallengeWinner) {

            if (challenge.CreatedDate != null) {
                _viewHolder.tvChallengeDate.setText(DateFormat.format("dd MMM",challenge.CreatedDate));
            }
            _viewHolder.tvChallengePrize.setText("won Rs. " + challenge.Prize);
            _viewHolder.tvWinnerName.setText(challenge.WinnerUserName);

        } else if(challengeType == ChallengeType.TodayChallenge)
        {
            // Today's rows set no prize text. Instead the amount picks a background: only 50, 100,
            // 150 and 250 have drawables, and any other amount leaves the background as it was.
            switch (challenge.Prize) {
                case 50:
                    _viewHolder.llChallengePrize.setBackgroundResource(R.drawable.price50);
                    break;
                case 100:
                    _viewHolder.llChallengePrize.setBackgroundResource(R.drawable.price100);
                    break;
                case 150:
                    _viewHolder.llChallengePrize.setBackgroundResource(R.drawable.price150);
                    break;
                case 250:
                    _viewHolder.llChallengePrize.setBackgroundResource(R.drawable.price250);
                    break;
            }

        }
    }

    /**
     * The same IDs are looked up in both row layouts. Any ID absent from the inflated layout
     * leaves that holder field null, and populateViews touches the date, prize text and winner
     * name only on winner rows and the prize panel only on today's rows.
     */
    private void setUpView(View view, ViewHolder viewHolder) {

        viewHolder.llChallengePrize = (LinearLayout) view.findViewById(R.id.llChallengePrize);
        viewHolder.tvChallengeDate = (TextView) view.findViewById(R.id.tvChallengeDate);
        viewHolder.ivChallengeNumber = (ImageView) view.findViewById(R.id.tvChallengeNumber);
        viewHolder.tvChallenge = (TextView) view.findViewById(R.id.tvChallenge);
        viewHolder.tvChallengePrize = (TextView) view.findViewById(R.id.tvChallengePrize);
        viewHolder.tvWinnerName = (TextView) view.findViewById(R.id.tvWinnerName);
    }

    private static class ViewHolder {

        int position;
        LinearLayout llChallengePrize;
        private TextView tvChallengeDate;
        private ImageView ivChallengeNumber;
        private TextView tvChallenge;
        private TextView tvChallengePrize;
        private TextView tvWinnerName;
    }

}
