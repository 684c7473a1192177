package app.calraro.glue;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.CopyOnWriteArrayList;

import ke.co.ecites.calraro.MainActivity;

/**
 * kind records which constructor ran: 0 for a MainActivity owner (enabled), 1 for a FragmentManager
 * owner (disabled). A MainActivity owner asks the page first and hands its answer to
 * JsResultBackHandler.
 */
public final class BackNavigationState extends OnBackPressedCallback {
    public OnBackPressedCallback backCallback;
    public final CopyOnWriteArrayList callbacks;
    public int kind;
    public Object owner;
    public boolean enabled;

    public BackNavigationState(boolean flag) {
        super(flag);
        enabled = flag;
        // A copy-on-write list lets callbacks be added or removed while the list is being
        // iterated.
        callbacks = new CopyOnWriteArrayList();
    }

    public BackNavigationState(FragmentManager fm) {
        this(false);
        kind = 1;
        owner = fm;
    }

    public BackNavigationState(MainActivity activity) {
        this(true);
        kind = 0;
        owner = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 0) {
            // ecites-app.js defines __ecitesOnBack; without it the answer is null and history
            // decides.
            ((MainActivity) owner).webView.evaluateJavascript(
                    "window.__ecitesOnBack&&window.__ecitesOnBack()", new JsResultBackHandler(this));
        }
    }
}
