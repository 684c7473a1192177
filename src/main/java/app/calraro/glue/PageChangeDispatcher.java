/*
 * A page-change callback with two roles, chosen by constructor. Built with IntroActivity, it
 * updates the dot indicator and the next button's label on each selection. Built with no
 * arguments, it fans every event out to a list of callbacks. The single listeners field holds
 * either the activity or that list, and mode says which cast is valid. In the intro role scroll
 * events are ignored.
 */
package app.calraro.glue;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import ke.co.ecites.calraro.IntroActivity;

import pager.PageChangeCallback;

/**
 * Mode 0 drives the intro screen; mode 1 forwards every event to the registered callbacks.
 */
public final class PageChangeDispatcher extends PageChangeCallback {
    public final Object listeners;
    public final int mode;

    public PageChangeDispatcher() {
        mode = 1;
        // Initial capacity of three; the list grows as callbacks are added.
        listeners = new ArrayList(3);
    }

    public PageChangeDispatcher(IntroActivity act) {
        mode = 0;
        // Here the listeners field holds the activity, so mode 0 must stay away from the ArrayList
        // casts.
        listeners = act;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        switch (mode) {
            default: {
                return;
            }

            case 1: {
                // The enhanced for uses the list's iterator, which throws
                // ConcurrentModificationException if a callback adds or removes entries mid-loop.
                // It is rethrown as IllegalStateException with a message naming the cause.
                try {
                    ArrayList list = (ArrayList) listeners;
                    for (PageChangeCallback cb : (ArrayList<PageChangeCallback>) list) {
                        cb.onPageScrollStateChanged(i);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int i1) {
        switch (mode) {
            default: {
                return;
            }

            case 1: {
                try {
                    ArrayList list = (ArrayList) listeners;
                    for (PageChangeCallback cb : (ArrayList<PageChangeCallback>) list) {
                        cb.onPageScrolled(i, f, i1);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                return;
            }
        }
    }

    @Override
    public final void onPageSelected(int i) {
        Object target = listeners;
        switch (mode) {
            case 0: {
                IntroActivity activity = (IntroActivity) target;
                int[][] pages = IntroActivity.pageData;
                // The new index goes to updateDots to mark the current page.
                activity.updateDots(i);
                TextView nextButton = activity.btnNext;
                // Index 2 is the last intro page and gets the other label; pages 0 and 1 share the
                // first.
                nextButton.setText(i == 2 ? 2131689546 : 2131689544);
                break;
            }

            default: {
                try {
                    ArrayList list = (ArrayList) target;
                    for (PageChangeCallback cb : (ArrayList<PageChangeCallback>) list) {
                        cb.onPageSelected(i);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException(
                        "Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
                break;
            }
        }
    }
}
