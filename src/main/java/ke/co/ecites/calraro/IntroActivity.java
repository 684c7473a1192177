/*
 * Runs a three-page intro pager with a dot indicator and skip/next buttons, then hands off to
 * MainActivity. onCreate wires the pager, a page-change dispatcher and two IntroNavClickListener
 * instances (codes 0 and 1), all given this activity. updateDots redraws the indicator for a page
 * position. finishIntro stores the "intro_done" flag that MainActivity reads at startup, then
 * replaces this screen with MainActivity.
 */
package ke.co.ecites.calraro;

import app.calraro.glue.IntroNavClickListener;
import app.calraro.glue.IntroPagerAdapter;
import app.calraro.glue.PageChangeDispatcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

public class IntroActivity extends AppCompatActivity {

    /**
     * One row per intro page, each holding three integer resource ids; the three rows match the
     * fixed loop of three dots in updateDots.
     */
    public static final int[][] pageData = {
            {2131165335, 2131689547, 2131689541},
            {2131165334, 2131689548, 2131689542},
            {2131165333, 2131689549, 2131689543}
    };

    public ViewPager2 viewPager;
    public LinearLayout dotsLayout;
    public MaterialButton btnNext;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427356);

        viewPager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.dotsLayout);
        btnNext = findViewById(R.id.btnNext);

        viewPager.setAdapter(new IntroPagerAdapter());
        // Add the page change callback to the pager's callback list
        viewPager.registerOnPageChangeCallback(new PageChangeDispatcher(this));
        // Draws the indicator for page 0 now, so it shows before any page change is dispatched.
        updateDots(0);

        findViewById(R.id.btnSkip).setOnClickListener(new IntroNavClickListener(this, 0));
        btnNext.setOnClickListener(new IntroNavClickListener(this, 1));
    }

    /**
     * The write uses apply(), so it is queued asynchronously; finish() takes the intro off the
     * back stack so Back from MainActivity cannot return here.
     */
    public final void finishIntro() {
        SharedPreferences prefs = getSharedPreferences("ecites_app", MODE_PRIVATE);
        prefs.edit().putBoolean("intro_done", true).apply();
        Intent it = new Intent(this, MainActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * The active dot is 22dp wide and the rest 8dp, all 8dp tall with 4dp on each side; at density
     * 2.0 that is 44x16 px versus 16x16 px with 8 px margins. A position outside 0..2 leaves every
     * dot inactive.
     */
    public final void updateDots(int position) {
        // Clears the previous dots first, or each call would append three more.
        dotsLayout.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int margin = Math.round(4 * density);

        for (int i = 0; i < 3; i++) {
            View dot = new View(this);
            dot.setBackgroundResource(i == position ? 2131165321 : 2131165322);
            int width = i == position ? Math.round(22 * density) : Math.round(8 * density);
            int height = Math.round(8 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(margin, 0, margin, 0);
            dotsLayout.addView(dot, params);
        }
    }
}
