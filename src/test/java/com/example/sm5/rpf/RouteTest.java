/*
 * Covers choosing a route right after login and changing it later from the dashboard. A plain user
 * chooses on SetRoute and a super user on SetRouteSuperUser; on the dashboard each has its own
 * change-route fragment. Each success is checked in the service's userRoutes map, keyed by user
 * id, and in the RouteId preference. Forced failures use stopServiceAfter, and each must give its
 * toast, keep the old route and start no screen.
 */
package com.example.sm5.rpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteTest extends PatrolTestCase {

    private static String routeId(Activity activity) {
        // Gives an empty string when no route has been saved.
        return activity.getSharedPreferences("LoginData", 0).getString("RouteId", "");
    }

    /**
     * The generic findViewById lets the return type pick Spinner without a cast.
     */
    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void userSetsARouteOfItsStation() {
        SetRoute setRoute = next(logIn("asha", "asha@123"), SetRoute.class);
        Spinner spRoute = spinner(setRoute, R.id.spRouteName);
        // The user's station gives two entries, and the second is the one picked below.
        assertEquals(2, spRoute.getCount());
        assertEquals("Andheri West", spRoute.getItemAtPosition(1));

        select(setRoute, R.id.spRouteName, 1);
        click(setRoute, R.id.btnSetRoute);
        // User id "1" is the one LoginTest saw stored for this account, and route "12" reaches the
        // service and the preferences alike.
        assertEquals("12", service.userRoutes.get("1"));
        assertEquals("12", routeId(setRoute));
        next(setRoute, Dashboard.class);
    }

    @Test
    public void setRouteRefusesAnyOtherAnswer() {
        SetRoute setRoute = next(logIn("asha", "asha@123"), SetRoute.class);
        // Set elsewhere meanwhile: the service now answers "SuccessFully Updated".
        service.userRoutes.put("1", "11");
        click(setRoute, R.id.btnSetRoute);
        // Any reply other than the expected one counts as a failure, so no screen is started.
        assertEquals("Problems in Setting Route", toast());
        assertNull(shadowOf(setRoute).getNextStartedActivity());
    }

    @Test
    public void superUserPicksAStationThenARoute() {
        SetRouteSuperUser setRoute = next(logIn("meera", "meera@123"), SetRouteSuperUser.class);
        // The route section stays hidden until a police station is set.
        assertEquals(View.GONE, setRoute.findViewById(R.id.lstLin).getVisibility());
        assertEquals("Bandra", spinner(setRoute, R.id.spPoliceStationName).getItemAtPosition(1));

        select(setRoute, R.id.spPoliceStationName, 1);
        click(setRoute, R.id.btnSetPoliceStation);
        assertEquals(View.VISIBLE, setRoute.findViewById(R.id.lstLin).getVisibility());
        // Setting the station overwrites the PSID that login stored.
        assertEquals("2", setRoute.getSharedPreferences("LoginData", 0).getString("PSID", ""));
        Spinner spRoute = spinner(setRoute, R.id.spRouteName);
        // There is only one route, already selected at position 0, so the click below needs no
        // selection.
        assertEquals(1, spRoute.getCount());
        assertEquals("Bandra Reclamation", spRoute.getItemAtPosition(0));

        click(setRoute, R.id.btnSetRoute);
        // This super user's id is "3".
        assertEquals("21", service.userRoutes.get("3"));
        assertEquals("21", routeId(setRoute));
        next(setRoute, Dashboard.class);
    }

    @Test
    public void userChangesItsRouteFromDashboard() {
        Dashboard dashboard = next(logIn("ravi", "ravi@123"), Dashboard.class);
        click(dashboard, R.id.btnChangeRoute);
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.frame_container) instanceof ChangeRouteFragment);
        assertEquals("Andheri East", spinner(dashboard, R.id.spRouteName).getItemAtPosition(0));

        select(dashboard, R.id.spRouteName, 1);
        click(dashboard, R.id.btnSetRoute);
        assertEquals("12", service.userRoutes.get("2"));
        assertEquals("12", routeId(dashboard));
        // A change made from ChangeRouteFragment finishes the dashboard and starts a new
        // Dashboard.
        assertTrue(dashboard.isFinishing());
        next(dashboard, Dashboard.class);
    }

    @Test
    public void superUserChangesItsRouteFromDashboard() {
        Dashboard dashboard = next(logIn("karan", "karan@123"), Dashboard.class);
        click(dashboard, R.id.btnChangeRoute);
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.frame_container) instanceof ChangeRouteSUFragment);
        // Routes stay hidden until a station is set.
        assertEquals(View.GONE, dashboard.findViewById(R.id.spRouteName).getVisibility());

        // No station is selected first, so the spinner's first station is used.
        click(dashboard, R.id.btnSetPoliceStation);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnSetRoute).getVisibility());
        select(dashboard, R.id.spRouteName, 1);
        click(dashboard, R.id.btnSetRoute);
        assertEquals("12", service.userRoutes.get("4"));
        assertEquals("12", routeId(dashboard));
        next(dashboard, Dashboard.class);

        // The service is gone now: a second change is refused and the saved route stays.
        service.stop();
        // With the service stopped, the change fails and the route saved before is kept.
        select(dashboard, R.id.spRouteName, 0);
        click(dashboard, R.id.btnSetRoute);
        assertEquals("Problems in Setting Route", toast());
        assertEquals("12", routeId(dashboard));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void changeRouteSaysWhenItsCallsFail() {
        // Four background tasks run. The fifth, the route load the fragment starts, meets the
        // stopped service and leaves the spinner empty.
        stopServiceAfter(4);
        Dashboard dashboard = next(logIn("ravi", "ravi@123"), Dashboard.class);
        click(dashboard, R.id.btnChangeRoute);
        assertEquals("Problems in Loading Routes", toast());
        assertEquals(0, spinner(dashboard, R.id.spRouteName).getCount());

        // Setting a route with nothing loaded still reaches the stopped service and fails.
        click(dashboard, R.id.btnSetRoute);
        assertEquals("Problems in Setting Route", toast());
        // Clears the last toast so the next check can't pass on the earlier one.
        ShadowToast.reset();
        // The role is changed in place while the same fragment stays shown, and the next click
        // must fail the same way.
        dashboard.getSharedPreferences("LoginData", 0).edit().putString("ROLE", "SUPERUSER").commit();
        click(dashboard, R.id.btnSetRoute);
        assertEquals("Problems in Setting Route", toast());
        // The route that login stored survives both failures.
        assertEquals("11", routeId(dashboard));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void superUserWithoutStationsIsAskedForOne() {
        // The station list never loads, so setting a station with nothing to pick is refused and
        // the route section stays hidden.
        stopServiceAfter(4);
        SetRouteSuperUser setRoute = next(logIn("meera", "meera@123"), SetRouteSuperUser.class);
        click(setRoute, R.id.btnSetPoliceStation);
        assertEquals("Select a Valid Police Station Name!!", toast());
        assertEquals(View.GONE, setRoute.findViewById(R.id.lstLin).getVisibility());
    }

    @Test
    public void superUserRoutesThatFailToLoadAreNotTakenFromTheStations() {
        // Stations load but the route load fails. The spinner is left empty rather than filled
        // with station names, and setting a route then asks for one.
        stopServiceAfter(5);
        SetRouteSuperUser setRoute = next(logIn("meera", "meera@123"), SetRouteSuperUser.class);
        select(setRoute, R.id.spPoliceStationName, 1);
        click(setRoute, R.id.btnSetPoliceStation);
        assertEquals("Problems in Loading Routes", toast());
        assertEquals(0, spinner(setRoute, R.id.spRouteName).getCount());

        click(setRoute, R.id.btnSetRoute);
        assertEquals("Select a Valid Route Name!!", toast());
        assertNull(shadowOf(setRoute).getNextStartedActivity());
    }

    @Test
    public void superUserChangingRouteWithoutStationsIsAskedForOne() {
        stopServiceAfter(4);
        Dashboard dashboard = next(logIn("karan", "karan@123"), Dashboard.class);
        click(dashboard, R.id.btnChangeRoute);
        click(dashboard, R.id.btnSetPoliceStation);
        assertEquals("Select a Valid Police Station Name!!", toast());
        // The set-route button stays hidden.
        assertEquals(View.GONE, dashboard.findViewById(R.id.btnSetRoute).getVisibility());
    }

    @Test
    public void superUserChangingRouteIsNotOfferedStationsAsRoutes() {
        stopServiceAfter(5);
        Dashboard dashboard = next(logIn("karan", "karan@123"), Dashboard.class);
        click(dashboard, R.id.btnChangeRoute);
        click(dashboard, R.id.btnSetPoliceStation);
        assertEquals("Problems in Loading Routes", toast());
        assertEquals(0, spinner(dashboard, R.id.spRouteName).getCount());

        click(dashboard, R.id.btnSetRoute);
        assertEquals("Select a Valid Route Name!!", toast());
        // The route this super user had from login is kept.
        assertEquals("21", routeId(dashboard));
    }

    @Test
    public void changeRouteFragmentShowsTheListForASuperUser() {
        Dashboard dashboard = next(logIn("karan", "karan@123"), Dashboard.class);
        // The station that a super user picks gives ChangeRouteFragment its routes.
        click(dashboard, R.id.btnChangeRoute);
        click(dashboard, R.id.btnSetPoliceStation);
        // showFragment is package-private, so a test in the same package can swap the fragment.
        // idle lets the commit and its route load run.
        dashboard.showFragment(new ChangeRouteFragment());
        idle();

        click(dashboard, R.id.btnSetRoute);
        // Route "11" of the picked station is sent for user "4".
        assertEquals("11", service.userRoutes.get("4"));
        assertEquals("11", routeId(dashboard));
        // Unlike the plain user's change, this one puts the society list back in the same
        // dashboard instead of finishing it.
        assertTrue(dashboard.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SocListFragment);
        assertFalse(dashboard.isFinishing());
    }
}
