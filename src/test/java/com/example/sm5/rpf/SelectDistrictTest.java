/*
 * Checks the district-picking screen under Robolectric. The permission set is requested on start,
 * and a refusal among the results brings up the msg string. Proceed is refused while the prompt is
 * selected; with a picked district it stores the district and the service URL in LoginData and
 * moves to Login, and it still refuses when the web service is stopped.
 */
package com.example.sm5.rpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class SelectDistrictTest extends PatrolTestCase {

    @Test
    public void asksForItsPermissionsAndExplainsARefusal() {
        // The permissions are denied before the activity is opened, so none is granted while it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        SelectDistrict activity = open(SelectDistrict.class, new Intent());
        assertNotNull(activity.findViewById(R.id.spDistrict));
        assertNotNull(activity.findViewById(R.id.btnProceed));

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // The four results pair with PERMISSIONS in order and only the second is denied; that
        // single refusal is expected to bring up the msg string as a toast.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.msg), toast());
    }

    @Test
    public void proceedsWithAPickedDistrictOnly() {
        SelectDistrict activity = open(SelectDistrict.class, new Intent());
        Spinner spDistrict = activity.findViewById(R.id.spDistrict);
        // Position 0 holds the prompt, so only positions 1 and 2 are districts.
        assertEquals(3, spDistrict.getCount());
        assertEquals("Select District", spDistrict.getItemAtPosition(0));
        assertEquals("Thane", spDistrict.getItemAtPosition(2));

        // With the prompt still selected, Proceed must show the warning and start nothing.
        click(activity, R.id.btnProceed);
        assertEquals("Select a Valid District Name!!", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        select(activity, R.id.spDistrict, 2);
        click(activity, R.id.btnProceed);
        SharedPreferences loginData = activity.getSharedPreferences("LoginData", 0);
        assertEquals("Thane", loginData.getString("District", ""));
        assertEquals(service.url(), loginData.getString("UrlName", ""));
        next(activity, Login.class);
    }

    @Test
    public void proceedWithoutADistrictListAsksForADistrict() {
        // The service is stopped before the activity opens, so no district can be fetched, and
        // Proceed is expected to warn and start nothing.
        service.stop();
        SelectDistrict activity = open(SelectDistrict.class, new Intent());
        click(activity, R.id.btnProceed);
        assertEquals("Select a Valid District Name!!", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
