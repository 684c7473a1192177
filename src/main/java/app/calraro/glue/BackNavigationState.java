package app.calraro.glue;

import androidx.activity.u_2;
import androidx.fragment.app.D_2;

import java.util.concurrent.CopyOnWriteArrayList;

import ke.co.ecites.calraro.MainActivity;

/**
 * kind records which constructor ran: 0 for a MainActivity owner (enabled), 1 for a D_2 owner
 * (disabled).
 */
public final class BackNavigationState {
    public u_2 backCallback;
    public final CopyOnWriteArrayList callbacks;
    public int kind;
    public Object owner;
    public boolean enabled;

    public BackNavigationState(boolean flag) {
        enabled = flag;
        // A copy-on-write list lets callbacks be added or removed while the list is being
        // iterated.
        callbacks = new CopyOnWriteArrayList();
    }

    public BackNavigationState(D_2 fm) {
        this(false);
        kind = 1;
        owner = fm;
    }

    public BackNavigationState(MainActivity activity) {
        this(true);
        kind = 0;
        owner = activity;
    }
}
