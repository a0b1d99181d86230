/*
 * Logs in as a user who already has a route, then checks which fragment frame_container holds
 * after each dashboard button, and that both about screens open the website through a view intent.
 */
package com.example.sm5.rpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends PatrolTestCase {

    /**
     * Gives null when nothing has been put in frame_container yet.
     */
    private static Fragment shown(Dashboard dashboard) {
        return dashboard.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void assertOpensWebsite(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://company.example", intent.getDataString());
    }

    @Test
    public void opensWithTheSocietyListAndSwitchesByItsButtons() {
        Dashboard dashboard = next(logIn("ravi", "ravi@123"), Dashboard.class);
        assertEquals("Dashboard", dashboard.getActionBar().getTitle());
        // A freshly built activity has no saved state, so onCreate puts the society list in first.
        assertTrue(shown(dashboard) instanceof SocListFragment);

        click(dashboard, R.id.btnAbout);
        assertTrue(shown(dashboard) instanceof AboutFragment);
        // The website label belongs to the about fragment's view, which now sits under
        // frame_container and can be found from the activity.
        dashboard.findViewById(R.id.txtWebsite).performClick();
        assertOpensWebsite(shadowOf(dashboard).getNextStartedActivity());

        click(dashboard, R.id.btnScan);
        next(dashboard, ScanData.class);
    }

    @Test
    public void aboutFromTheSocietyListMenuOpensTheWebsite() {
        Dashboard dashboard = next(logIn("ravi", "ravi@123"), Dashboard.class);
        click(dashboard, R.id.btnScan);
        ScanData scanData = next(dashboard, ScanData.class);
        // The action_cart menu item is what leads from the scan screen to AboutDevelopers.
        shadowOf(scanData).clickMenuItem(R.id.action_cart);
        AboutDevelopers about = next(scanData, AboutDevelopers.class);

        about.findViewById(R.id.txtWebsite).performClick();
        assertOpensWebsite(shadowOf(about).getNextStartedActivity());
        // After starting the website, AboutDevelopers finishes itself.
        assertTrue(about.isFinishing());
    }
}
