package com.example.sm5.rpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class SelectDistrictTest extends PatrolTestCase {

    @Test
    public void asksForItsPermissionsAndExplainsARefusal() {
        SelectDistrict activity = open(SelectDistrict.class, new Intent());
        assertNotNull(activity.findViewById(R.id.spDistrict));
        assertNotNull(activity.findViewById(R.id.btnProceed));

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(asked, request.requestedPermissions);

        activity.onRequestPermissionsResult(request.requestCode, asked, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.msg), toast());
    }
}
