/*
 * Supplies the intro ViewPager2 with its pages. Each page inflates the same layout, and binding
 * copies one row of IntroActivity.pageData into it: column 0 is an image resource, column 1 the
 * title text and column 2 the subtitle text.
 */
package app.calraro.glue;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ke.co.ecites.calraro.IntroActivity;

public final class IntroPagerAdapter extends RecyclerView.Adapter<IntroPageHolder> {

    @Override
    public final int getItemCount() {
        int[][] pages = IntroActivity.pageData;
        // Fixed at 3, so pageData needs at least three rows or onBindViewHolder indexes past its
        // end.
        return 3;
    }

    @Override
    public final void onBindViewHolder(IntroPageHolder holder, int position) {
        IntroPageHolder h = (IntroPageHolder) holder;
        int[][] pages = IntroActivity.pageData;
        // The position is the row index, so position 1 reads pageData[1][0], pageData[1][1] and
        // pageData[1][2].
        int icon = pages[position][0];
        h.iconView.setImageResource(icon);
        int title = pages[position][1];
        h.titleView.setText(title);
        int subtitle = pages[position][2];
        h.subtitleView.setText(subtitle);
    }

    @Override
    public final IntroPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntroPageHolder(LayoutInflater.from(parent.getContext())
            .inflate(2131427378, parent, false));
    }
}
