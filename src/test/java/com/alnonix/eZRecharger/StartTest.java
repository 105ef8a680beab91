/*
 * Checks the start-up path under Robolectric: the splash opened by the launcher intent, the
 * three-slide onboarding, and the first-launch flag in EssentialPrefs that chooses between them.
 * The flag stays true until the onboarding's Finish; once it is false, the splash goes straight to
 * MainActivity.
 */
package com.alnonix.eZRecharger;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash on first launch, the onboarding, and later launches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds Splash from the package's launch intent, as a launcher would, and runs it through
     * setup to the resumed state.
     */
    private Splash launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    @Test
    public void firstLaunchShowsTheSplashThenTheOnboarding() {
        Splash splash = launch();
        // Right after setup the splash has started nothing yet, so on a first launch the next
        // screen comes only later.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(Onboard.class.getName(), Camera.nextStarted(splash).getComponent().getClassName());
        // Reaching the onboarding leaves the first-launch flag set; only finishing the onboarding
        // clears it.
        assertTrue(new EssentialPrefs(app).isFirstTimeLaunch());
    }

    @Test
    public void laterLaunchesGoStraightHome() {
        new EssentialPrefs(app).setFirstTimeLaunch(false);
        Splash splash = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void threeSlidesThenFinishOpensHome() {
        Onboard onboard = Robolectric.buildActivity(Onboard.class).setup().get();
        ViewPager slides = onboard.findViewById(R.id.slideViewpager);
        Button next = onboard.findViewById(R.id.nextbtn);
        Button back = onboard.findViewById(R.id.prevbtn);
        assertEquals(3, ((LinearLayout) onboard.findViewById(R.id.dotsLayout)).getChildCount());
        assertEquals(View.INVISIBLE, back.getVisibility());

        Home.idle(600);
        next.performClick();
        assertEquals(1, slides.getCurrentItem());
        assertEquals(View.VISIBLE, back.getVisibility());
        // Clicked again without the 600 idle first, the pager is expected to stay on slide 1.
        next.performClick();
        assertEquals(1, slides.getCurrentItem());
        Home.idle(600);
        next.performClick();
        // On the third and last slide the next button reads Finish; the back click then returns to
        // slide 1.
        assertEquals("Finish", next.getText().toString());
        back.performClick();
        assertEquals(1, slides.getCurrentItem());
        Home.idle(600);
        next.performClick();
        Home.idle(600);
        // Clicking Finish on slide 2 must open MainActivity and clear the first-launch flag.
        next.performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new EssentialPrefs(app).isFirstTimeLaunch());
    }
}
