package pager;

import androidx.viewpager2.widget.ViewPager2;

/**
 * ViewPager2's page change callback, under the name that PageChangeDispatcher uses.
 */
public abstract class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
}
