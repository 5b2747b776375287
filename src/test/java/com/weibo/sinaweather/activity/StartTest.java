/*
 * Drives a first launch with no stored preferences from the starter screen to the guide, then
 * checks that the guide's last page only moves on once its agreement checkbox is ticked. AppRun
 * starts the app and records each opened screen in run.screens, settle runs pending work, and
 * followNext opens the activity that was last started.
 */
package com.weibo.sinaweather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weibo.sinaweather.AppRun;
import com.weibo.sinaweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** A first start: no stored prefs. Each start has a test class of its own, as the app's statics live per JVM. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void firstStartShowsGuideAfterStarterAndItsButtonNeedsTheAgreement() throws Exception {
        AppRun run = AppRun.start(null);
        // The starter screen is always first in run.screens, and the guide is what is current
        // after it hands off.
        assertEquals(StarterActivity.class, run.screens.get(0).getClass());
        Activity guide = run.current();
        assertEquals(GuideActivity.class, guide.getClass());

        ViewPager pager = guide.findViewById(R.id.guide_pager);
        // This jumps to the last adapter index, but the pager's page views only reflect the change
        // after settle runs.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        run.settle(guide);
        View lastPage = null;
        // The pager holds several page views at once, so the last page is found as the child whose
        // button group is visible rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.bt_group).getVisibility() == View.VISIBLE) {
                lastPage = pager.getChildAt(i);
            }
        }
        lastPage.findViewById(R.id.experience_app_bt).performClick();
        run.settle(guide);
        // With the checkbox unticked, the click only shows the agreement toast and starts no
        // activity.
        assertEquals(guide.getString(R.string.user_agreement_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());

        lastPage.findViewById(R.id.user_agreement_checkbox).performClick();
        // the button takes one click in two seconds
        Thread.sleep(2000);
        lastPage.findViewById(R.id.experience_app_bt).performClick();
        // followNext opens the started screen, which becomes index 2 after the starter and the
        // guide.
        run.followNext();
        assertEquals(LocateActivity.class, run.screens.get(2).getClass());
    }
}
