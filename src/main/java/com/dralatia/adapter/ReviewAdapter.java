/*
 * Binds a list of Review objects to list rows. ArrayAdapter's own getView inflates each new row,
 * and the row's child views are cached in a holder stored as the view's tag. Each row shows a
 * reformatted creation date, the overall grade doubled onto a ten-point scale, the reviewer's name
 * and description, five category grades as "n/5" text plus a progress bar, and a Yes/No return
 * flag. Rows are read from the list given to the constructor, the same list handed to
 * ArrayAdapter.
 */
package com.dralatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.data.Review;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ReviewAdapter extends ArrayAdapter<Review> {

    /**
     * Output date pattern: month and day without leading zeros, then a four-digit year; used to
     * re-render dates that incomingFormat parses from year-month-day text.
     */
    final SimpleDateFormat df = new SimpleDateFormat("M/d/yyyy");
    final SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Filled with the overall grade times two, so a stored 4 is shown as "8 out of 10".
     */
    final String REVIEW_OVERALL = "%d out of 10";
    final String RATING_SCALE = "%d/5";

    List<Review> reviews;

    /**
     * layoutId is the row layout and rvreview_list_item is the TextView id ArrayAdapter fills, so
     * that id must exist in the layout or super.getView fails.
     */
    public ReviewAdapter(Context context, int layoutId, int rvreview_list_item, List<Review> review_items) {
        super(context, layoutId, rvreview_list_item, review_items);
        reviews = review_items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ReviewHolder viewHolder;

        // View lookups run only for freshly inflated rows; recycled rows reuse the holder from
        // their tag.
        if (v == null) {
            v = super.getView(position, convertView, parent);
            viewHolder = new ReviewHolder();
            viewHolder.reviewDate = (TextView) v.findViewById(R.id.review_date);
            viewHolder.reviewOverall = (TextView) v.findViewById(R.id.review_overall);
            viewHolder.reviewName = (TextView) v.findViewById(R.id.review_name);
            viewHolder.reviewDescription = (TextView) v.findViewById(R.id.review_description);
            viewHolder.reviewQuality = (TextView) v.findViewById(R.id.review_quality);
            viewHolder.reviewValue = (TextView) v.findViewById(R.id.review_value);
            viewHolder.reviewCleanliness = (TextView) v.findViewById(R.id.review_cleanliness);
            viewHolder.reviewEfficiency = (TextView) v.findViewById(R.id.review_efficiency);
            viewHolder.reviewFriendliness = (TextView) v.findViewById(R.id.review_friendliness);
            viewHolder.reviewReturn = (TextView) v.findViewById(R.id.review_return);
            viewHolder.reviewQualityBar = (ProgressBar) v.findViewById(R.id.review_quality_bar);
            viewHolder.reviewValueBar = (ProgressBar) v.findViewById(R.id.review_value_bar);
            viewHolder.reviewCleanlinessBar = (ProgressBar) v.findViewById(R.id.review_cleanliness_bar);
            viewHolder.reviewEfficiencyBar = (ProgressBar) v.findViewById(R.id.review_efficiency_bar);
            viewHolder.reviewFriendlinessBar = (ProgressBar) v.findViewById(R.id.review_friendliness_bar);
            v.setTag(viewHolder);

        } else {
            // A non-null convertView was produced by this method earlier, so its tag is always a
            // ReviewHolder.
            viewHolder = (ReviewHolder) convertView.getTag();
        }

        Review rev = reviews.get(position);

        // On a ParseException the stack trace is printed and the date view keeps whatever text it
        // already had, which for a recycled row is the previous review's date.
        try {
            viewHolder.reviewDate.setText(df.format(incomingFormat.parse(rev.created)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.reviewOverall.setText(String.format(REVIEW_OVERALL, Integer.valueOf(rev.gradeOverall)*2));
        viewHolder.reviewName.setText(rev.name);
        viewHolder.reviewDescription.setText(rev.description);
        // One score variable is reused for each of the five categories, so a category's text and
        // its bar always show the same number; the bar's maximum comes from the layout.
        int score = rev.gradeQualityProduct;
        viewHolder.reviewQuality.setText(String.format(RATING_SCALE, score));
        viewHolder.reviewQualityBar.setProgress(score);
        score = rev.gradeMoneySpent;
        viewHolder.reviewValue.setText(String.format(RATING_SCALE, score));
        viewHolder.reviewValueBar.setProgress(score);
        score = rev.gradeCleanliness;
        viewHolder.reviewCleanliness.setText(String.format(RATING_SCALE, score));
        viewHolder.reviewCleanlinessBar.setProgress(score);
        score = rev.gradeStaffEfficiency;
        viewHolder.reviewEfficiency.setText(String.format(RATING_SCALE, score));
        viewHolder.reviewEfficiencyBar.setProgress(score);
        score = rev.gradeStaffFriendliness;
        viewHolder.reviewFriendliness.setText(String.format(RATING_SCALE, score));
        viewHolder.reviewFriendlinessBar.setProgress(score);
        // Only the exact string "Y" gives "Yes"; any other value gives "No", and a null value
        // throws NullPointerException.
        viewHolder.reviewReturn.setText(rev.gradewillreturn.equals("Y") ? "Yes" : "No");

        return v;
    }

    private static class ReviewHolder  {
        TextView reviewDate;
        TextView reviewOverall;
        TextView reviewName;
        TextView reviewDescription;
        TextView reviewQuality;
        TextView reviewValue;
        TextView reviewCleanliness;
        TextView reviewEfficiency;
        TextView reviewFriendliness;
        TextView reviewReturn;
        ProgressBar reviewQualityBar;
        ProgressBar reviewValueBar;
        ProgressBar reviewCleanlinessBar;
        ProgressBar reviewEfficiencyBar;
        ProgressBar reviewFriendlinessBar;
    }
}
