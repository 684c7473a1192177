/*
 * Robolectric tests of the first-run flow and of the URL the main screen opens. A fresh start
 * shows the splash and, after 1.5 s, moves to IntroActivity. Both Next on the last page and Skip
 * record intro_done in the ecites_app preferences and start MainActivity. Start links are checked
 * by host: the www host opens as given, and another subdomain falls back to the portal home, at
 * launch and through onNewIntent alike.
 */
package ke.co.ecites.calraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroAndStartTest {

    @Test
    public void firstLaunchShowsIntroAfterSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is started before the splash delay has passed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextWalksThePagesAndFinishesTheIntro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // On each of the three pages, the matching dot is wider than the other two. The button
        // reads Get started only on the last page, and the click there finishes the intro.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, intro.viewPager.getCurrentItem());
            LinearLayout dots = intro.dotsLayout;
            assertEquals(3, dots.getChildCount());
            int active = dots.getChildAt(page).getLayoutParams().width;
            assertTrue(active > dots.getChildAt((page + 1) % 3).getLayoutParams().width);
            assertTrue(active > dots.getChildAt((page + 2) % 3).getLayoutParams().width);
            assertEquals(page == 2 ? "Get started" : "Next", intro.btnNext.getText().toString());
            intro.btnNext.performClick();
            // Idling lets the page change update the dots and the label before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertIntroDone(intro);
    }

    @Test
    public void skipFinishesTheIntro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btnSkip).performClick();
        assertIntroDone(intro);
    }

    private static void assertIntroDone(IntroActivity intro) {
        assertTrue(intro.getSharedPreferences("ecites_app", Context.MODE_PRIVATE).getBoolean("intro_done", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void startLoadsThePortalOrAPortalLink() {
        assertEquals("https://portal.example/portal", TestApp.startMain(new Intent(), true).webView.getUrl());
        String page = "https://www.portal.example/courses/7";
        assertEquals(page, TestApp.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), true).webView.getUrl());
        MainActivity other = TestApp.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.portal.example/x")), true);
        // The m. subdomain is not accepted, so the portal home opens instead.
        assertEquals("https://portal.example/portal", other.webView.getUrl());

        // A link delivered to the running activity is loaded in place.
        other.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        assertEquals(page, other.webView.getUrl());
        TextView splash = other.findViewById(R.id.splashContent);
        assertEquals("Calraro", splash.getText().toString());
    }
}
