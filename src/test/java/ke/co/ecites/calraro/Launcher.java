/*
 * Walks the screens by building each started intent as the next activity, printing the visible
 * text and WebView URLs of each. The intro is clicked through until it finishes, printing each new
 * page. Any other screen gets the splash delay, and if it has started nothing, it is idled further
 * and printed again. The walk ends when a screen starts nothing.
 */
package ke.co.ecites.calraro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app under Robolectric as a phone's launcher does, on a first run with the
 * network up, and prints what each screen shows. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        Context app = RuntimeEnvironment.getApplication();
        TestApp.setOnline(true);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The limit of three bounds the walk even if the screens keep starting one another.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            Class<? extends Activity> type = classOf(intent);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            if (activity instanceof IntroActivity) {
                IntroActivity intro = (IntroActivity) activity;
                // ViewPager2 keeps its pages in an inner RecyclerView, its first child, whose view
                // holders give each page's view.
                RecyclerView pages = (RecyclerView) intro.viewPager.getChildAt(0);
                while (!intro.isFinishing()) {
                    System.out.println("  [" + intro.btnNext.getText() + "]");
                    intro.btnNext.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    if (!intro.isFinishing()) {
                        // Printed only while the intro is open, since finishing leaves no new page
                        // to show.
                        print(pages.findViewHolderForAdapterPosition(intro.viewPager.getCurrentItem()).itemView, "  ");
                    }
                }
            } else {
                // No page load finishes here, so a splash that the intro does not replace stays
                // up for its 8 s at most.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                // peek leaves the started intent in place for getNextStartedActivity at the end of
                // the loop.
                if (shadowOf(activity).peekNextStartedActivity() == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
                    System.out.println("  after 8.5 s:");
                    print(activity.getWindow().getDecorView(), "  ");
                }
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Loads the component's class; a missing class fails the run as an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE subtrees are skipped. A WebView with a URL prints that URL and a
        // TextView prints its non-empty text. Any other group, including a WebView without a URL,
        // recurses into its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            System.out.println(indent + "web page: " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
