/*
 * Click handler for the intro screen's buttons, with the behaviour picked by mode. Mode 0 leaves
 * the intro at once. Any other mode steps the ViewPager2 forward one page and leaves the intro
 * only from the last page.
 */
package app.calraro.glue;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import ke.co.ecites.calraro.IntroActivity;

public final class IntroNavClickListener implements android.view.View.OnClickListener {
    public final IntroActivity activity;
    public final int mode;

    public IntroNavClickListener(IntroActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        IntroActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int[][] pages = IntroActivity.pageData;
                activity.finishIntro();
                break;
            }

            default: {
                // advances through the three intro pages, then leaves the intro
                int next = activity.viewPager.getCurrentItem();
                // Page indexes run 0 to 2, so index 2 has no next page; for example, index 1 moves
                // the pager to 2, while index 2 calls finishIntro.
                if (next < 2) {
                    ViewPager2 pager = activity.viewPager;
                    pager.setCurrentItem(next + 1);
                } else {
                    activity.finishIntro();
                }
                break;
            }
        }
    }
}
