/*
 * Feeds leaderboard users into recycled list rows. getView inflates a row once, and setUpView
 * stores the row's children in a ViewHolder and builds an accuracy dial in code. populateViews
 * then fills that holder from the user at the holder's position on every bind. The dial is three
 * stacked custom views plus a centred percentage label: a white ring, a green sector sweeping
 * clockwise from the top for the accuracy share, and an orange sector covering the rest. An avatar
 * is picked by using the user's AvatarId as an index into a fixed list of drawables. The first row
 * is restyled when it belongs to the signed-in user held in GlobalApplication.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.LeadingBoardDto;
import com.cytavio.whowins.helper.GlobalApplication;

import java.util.ArrayList;

public class LeadingBoardListingAdapter extends BaseAdapter {

    private Context context;

    /**
     * Holds the caller's list by reference, so later changes to that list are what getCount,
     * getItem and populateViews read.
     */
    private ArrayList<LeadingBoardDto.User> users;

    /**
     * The index in this list is the avatar id: ids 0 through 22 map, in order, to the 23 drawables
     * added in the constructor.
     */
    private ArrayList<Integer> avatarList = new ArrayList<>();

    public LeadingBoardListingAdapter(final ArrayList<LeadingBoardDto.User> _users, final Context _context) {
        context = _context;
        users = _users;

        avatarList.add(R.drawable.avatar_zero);
        avatarList.add(R.drawable.avatar_one);
        avatarList.add(R.drawable.avatar_two);
        avatarList.add(R.drawable.avatar_three);
        avatarList.add(R.drawable.avatar_four);
        avatarList.add(R.drawable.avatar_five);
        avatarList.add(R.drawable.avatar_six);
        avatarList.add(R.drawable.avatar_seven);
        avatarList.add(R.drawable.avatar_eight);
        avatarList.add(R.drawable.avatar_nine);
        avatarList.add(R.drawable.avatar_ten);
        avatarList.add(R.drawable.avatar_eleven);
        avatarList.add(R.drawable.avatar_twelve);
        avatarList.add(R.drawable.avatar_thirteen);
        avatarList.add(R.drawable.avatar_fourteen);
        avatarList.add(R.drawable.avatar_fifteen);
        avatarList.add(R.drawable.avatar_sixteen);
        avatarList.add(R.drawable.avatar_seventeen);
        avatarList.add(R.drawable.avatar_eighteen);
        avatarList.add(R.drawable.avatar_nineteen);
        avatarList.add(R.drawable.avatar_twenty);
        avatarList.add(R.drawable.avatar_twentyone);
        avatarList.add(R.drawable.avatar_twentytwo);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user's UserId is the row id, so two entries with the same UserId report the same id.
        return users.get(position).UserId;
    }

    private boolean newView = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View _view = convertView;
        ViewHolder _viewHolder;

        // A null convertView means there is no row to reuse, so a new one is inflated and wired
        // once. Otherwise the holder kept in the tag is reused, along with the dial views already
        // added to its frame.
        if (_view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _view = inflater.inflate(R.layout.user_leadingboard_listing_row, null);
            _viewHolder = new ViewHolder();
            setUpView(_view, _viewHolder);
            _view.setTag(_viewHolder);
            newView = true;
        } else {
            _viewHolder = (ViewHolder) _view.getTag();
            newView = false;
        }

        // The position is written on every bind because a recycled holder still carries the index
        // of the row it showed last.
        _viewHolder.position = position;
        populateViews(_viewHolder);
        return _view;
    }

    private void populateViews(final ViewHolder viewHolder) {

        // Guards against an empty list. A null user skips all binding, so a recycled row keeps
        // showing its previous values.
        if (users.size() > 0) {

            LeadingBoardDto.User _leadingBoardDto = users.get(viewHolder.position);

            if (_leadingBoardDto != null) {

                // Ids of 23 or more skip the call and leave the row's current background in place;
                // for example, AvatarId 5 picks avatar_five.
                if (_leadingBoardDto.AvatarId < avatarList.size()) {
                    viewHolder.tvProfileImage.setBackgroundResource(avatarList.get(_leadingBoardDto.AvatarId));
                }
                viewHolder.tvTotalPoints.setText(String.valueOf(_leadingBoardDto.TotalPoints));
                viewHolder.tvName.setText(_leadingBoardDto.UserName);
                viewHolder.tvBlockedPoints.setText(String.valueOf(_leadingBoardDto.BlockedPoints));
                viewHolder.tvRedeem.setText(String.valueOf(_leadingBoardDto.RedeemPoints));

                // intValue drops any fraction, so an accuracy of 72.9 is drawn and labelled as 72.
                viewHolder.accuracyFiller.Accuracy = _leadingBoardDto.Accuracy.intValue();
                // invalidate is needed because Accuracy is a plain field read only in onDraw;
                // without it a recycled row could keep drawing the previous user's dial.
                viewHolder.accuracyFiller.invalidate();

                viewHolder.accuracyFillerRed.Accuracy = _leadingBoardDto.Accuracy.intValue();
                viewHolder.accuracyFillerRed.invalidate();

                viewHolder.tvAccuracy.setText(String.valueOf(_leadingBoardDto.Accuracy.intValue()) + "%");

                viewHolder.tvRank.setText("#" + String.valueOf(_leadingBoardDto.UserRank));

                // Only the first row can be highlighted, and only when its UserId equals the
                // signed-in user's id.
                if (viewHolder.position == 0 && _leadingBoardDto.UserId == GlobalApplication.userInfo.userId.longValue()) {

                    viewHolder.llMain.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                    viewHolder.tvRank.setTextColor(Color.BLACK);
                    viewHolder.tvName.setTextColor(Color.BLACK);
                    viewHolder.tvBlockedPoints.setTextColor(Color.BLACK);
                    viewHolder.tvTotalPoints.setTextColor(Color.BLACK);
                    viewHolder.tvRedeem.setTextColor(Color.BLACK);

                }
                else {
                    // Both branches set every colour because rows are recycled, so a row that was
                    // highlighted must go back to the border background and white text.
                    viewHolder.llMain.setBackgroundResource(R.drawable.border_layout_bg);

                    viewHolder.tvRank.setTextColor(Color.WHITE);
                    viewHolder.tvName.setTextColor(Color.WHITE);
                    viewHolder.tvBlockedPoints.setTextColor(Color.WHITE);
                    viewHolder.tvTotalPoints.setTextColor(Color.WHITE);
                    viewHolder.tvRedeem.setTextColor(Color.WHITE);

                }
            }
        }
    }

    private int accuracy;

    private void setUpView(final View view, final ViewHolder viewHolder) {

        // Runs once per inflated row; the holder then keeps these references for every later bind.
        viewHolder.llMain = (RelativeLayout) view.findViewById(R.id.llMain);

        viewHolder.flAccuracy = (FrameLayout) view.findViewById(R.id.flAccuracy);
        viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
        viewHolder.tvBlockedPoints = (TextView) view.findViewById(R.id.tvBlockedPoints);
        viewHolder.tvTotalPoints = (TextView) view.findViewById(R.id.tvPointsTotal);
        viewHolder.tvRedeem = (TextView) view.findViewById(R.id.tvRedeemPoints);
        viewHolder.tvRank = (TextView) view.findViewById(R.id.tvRank);
        viewHolder.tvProfileImage = (TextView) view.findViewById(R.id.tvProfileImage);

        viewHolder.tvBlockedPointsIcon = (ImageView) view.findViewById(R.id.tvBlockedPointsIcon);
        viewHolder.tvRedeemPointsIcon = (ImageView) view.findViewById(R.id.tvRedeemPointsIcon);

        viewHolder.tvTotalPoints.setTypeface(GlobalApplication.tfDigital);

        // Accuracy View
        viewHolder.accuracyView = new MyAccuracyView(context);
        // In a FrameLayout, children added later draw over earlier ones, so this order stacks the
        // ring, the green sector, the orange sector and then the label on top. Views added without
        // layout params take FrameLayout's default of filling the frame.
        viewHolder.flAccuracy.addView(viewHolder.accuracyView);

        // For Green color
        viewHolder.accuracyFiller = new MyAccuracyFillerView(context);
        viewHolder.flAccuracy.addView(viewHolder.accuracyFiller);

        // For Orange color
        viewHolder.accuracyFillerRed = new MyAccuracyFillerRedView(context);
        viewHolder.flAccuracy.addView(viewHolder.accuracyFillerRed);

        // Text view for Accuracy
        viewHolder.tvAccuracy = new TextView(context);
        viewHolder.tvAccuracy.setTextColor(Color.WHITE);
        // A plain number here is read as sp, the default unit of TextView.setTextSize.
        viewHolder.tvAccuracy.setTextSize(10);
        viewHolder.tvAccuracy.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams _lpAccuracyText = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.flAccuracy.addView(viewHolder.tvAccuracy, _lpAccuracyText);
    }

    private static class ViewHolder {
        private int position;
        private FrameLayout flAccuracy;
        private TextView tvName;
        private TextView tvBlockedPoints;
        private TextView tvTotalPoints;
        private TextView tvAccuracy;
        private TextView tvRedeem;
        private TextView tvRank;
        private TextView tvProfileImage;
        private MyAccuracyView accuracyView;
        private MyAccuracyFillerView accuracyFiller;
        private MyAccuracyFillerRedView accuracyFillerRed;
        private RelativeLayout llMain;

        private ImageView tvBlockedPointsIcon;
        private ImageView tvRedeemPointsIcon;
    }

    /**
     * Draws the outline ring of the dial. It keeps no accuracy and draws the same ring for every
     * row.
     */
    private class MyAccuracyView extends View {
        Paint paint;

        public MyAccuracyView(Context context) {
            super(context);
            init();
        }

        public MyAccuracyView(Context context, AttributeSet attr) {
            super(context, attr);
            init();
        }

        public MyAccuracyView(Context context, AttributeSet attr, int defStyle) {
            super(context, attr, defStyle);
            init();
        }

        /**
         * Every constructor calls this, so the paint exists whichever constructor is used.
         */
        private void init() {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(5);
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // 25dp in pixels is both the centre coordinate and, less 5px, the radius. At a density
            // of 2 that gives a centre at (50,50) and a radius of 45px inside a 50dp box.
            float _coordinatePixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(_coordinatePixel, _coordinatePixel, _coordinatePixel - 5, paint);
        }
    }

    /**
     * Green sector for the accuracy share, starting at the top of the circle.
     */
    private class MyAccuracyFillerView extends View {
        Paint paint;
        public int Accuracy = 0;

        public MyAccuracyFillerView(Context context) {
            super(context);
            init();
        }

        public MyAccuracyFillerView(Context context, AttributeSet attr) {
            super(context, attr);
            init();
        }

        public MyAccuracyFillerView(Context context, AttributeSet attr, int defStyle) {
            super(context, attr, defStyle);
            init();
        }

        private void init() {
            paint = new Paint();
            paint.setColor(Color.parseColor("#1abc9c"));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // In Canvas angles 270 points straight up and positive sweeps run clockwise. An
            // accuracy of 25 therefore gives a 90 degree sweep that ends at the right side.
            int _startAngle = 270;
            Double _sweepAngle = (Double.parseDouble(String.valueOf(Accuracy)) / 100) * 360;

            // At a density of 2 the oval is (5,5) to (95,95), which gives the same centre of 50
            // and radius of 45px as the ring.
            float _diameterPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            // The 5px inset on each side matches the outline circle in MyAccuracyView.
            RectF _circleArc = new RectF(5, 5, _diameterPixel - 5, _diameterPixel - 5);
            // useCenter true draws a pie slice back to the centre rather than a bare arc. An
            // accuracy of 0 draws nothing, and 100 draws a full disc.
            canvas.drawArc(_circleArc, _startAngle, _sweepAngle.intValue(), true, paint);
        }
    }

    /**
     * Orange sector filling the part of the circle the green one leaves, from where green ends
     * back round to the top.
     */
    private class MyAccuracyFillerRedView extends View {
        Paint paint;
        public int Accuracy = 0;

        public MyAccuracyFillerRedView(Context context) {
            super(context);
            init();
        }

        public MyAccuracyFillerRedView(Context context, AttributeSet attr) {
            super(context, attr);
            init();
        }

        public MyAccuracyFillerRedView(Context context, AttributeSet attr, int defStyle) {
            super(context, attr, defStyle);
            init();
        }

        private void init() {
            paint = new Paint();
            paint.setColor(Color.parseColor("#d35400"));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Double _startAngle;
            int _sweepAngle;
            // Recomputes the green sweep g from this view's own Accuracy, so both filler views
            // must be given the same value to meet.
            Double _greenSweepAngle = (Double.parseDouble(String.valueOf(Accuracy)) / 100) * 360;
            // Both branches give a start of 270 + g wrapped into 0 to 360 and a sweep of 360 - g.
            // For accuracy 20, g is 72, the start is 342 and the sweep is 288, ending at 630,
            // which is 270. For accuracy 50, g is 180, the start is 90 and the sweep is 180,
            // ending at 270.
            if (_greenSweepAngle <= 90) {
                _startAngle = (270 + _greenSweepAngle);
                _sweepAngle = (90 - _greenSweepAngle.intValue()) + 270;
            } else {
                _startAngle = (_greenSweepAngle - 90);
                // The start is truncated before subtracting. With accuracy 33, g is 118.8, so the
                // start is 28 and the sweep is 242. The green sector, after its own truncation,
                // ends at 270 + 118, which is also 28.
                _sweepAngle = 270 - (_startAngle.intValue());
            }
            float _diameterPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            RectF _circleArc = new RectF(5, 5, _diameterPixel - 5, _diameterPixel - 5);
            canvas.drawArc(_circleArc, _startAngle.intValue(), _sweepAngle, true, paint);
        }
    }
}
