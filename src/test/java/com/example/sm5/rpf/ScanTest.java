/*
 * Follows a scan from the dashboard's scan button through ScanData and the barcode scanner screen
 * to Result or ResultSUser. It checks the society list and its saved copy, the records the service
 * receives in scans, and the marks in scanned; each mark is the stURID and stSID values joined by
 * a bar. The helpers chain screens the way a user does: societyList reaches ScanData, scan types a
 * code and feeds the scanner's result back, and takeThumbnail answers the camera request.
 * MediaProvider lets the camera's output file be named, ShadowUnreachableGeocoder makes address
 * lookups fail, and stopServiceAfter makes a chosen service call fail.
 */
package com.example.sm5.rpf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dm.zbar.android.scanner.ZBarScannerActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends PatrolTestCase {

    /** The device's media store: it gives back the file that it is asked to scan. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name gets the same answer: a file Uri built from the path passed as
            // arg, under EXTRA_STREAM. This is how the app's requested file comes back to it.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Queries, inserts, updates and deletes do nothing, returning null or zero.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A device whose geocoding service can't be reached. */
    @Implements(Geocoder.class)
    public static class ShadowUnreachableGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("geocoding service unreachable");
        }
    }

    /**
     * Logs in, opens the dashboard and presses scan, returning the ScanData screen that was
     * started.
     */
    private ScanData societyList(String userName, String password) {
        Dashboard dashboard = next(logIn(userName, password), Dashboard.class);
        click(dashboard, R.id.btnScan);
        return next(dashboard, ScanData.class);
    }

    /**
     * Each row is a map handed to SimpleAdapter, so the shown name is read from the map's "Name"
     * key.
     */
    private static String[] listed(ListView list) {
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Map<?, ?>) list.getItemAtPosition(i)).get("Name").toString();
        }
        return names;
    }

    /**
     * Sets whether the device reports a camera, which ScanData checks before starting the scanner.
     */
    private static void setCamera(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, present);
    }

    /** Types the code into the scanner stand-in and presses Scan; a blank code cancels it. */
    private static void scan(ScanData scanData, String code) {
        // A camera must be reported, or the scan button only shows a toast.
        setCamera(true);
        click(scanData, R.id.btnScanRoute);
        IntentForResult started = shadowOf(scanData).getNextStartedActivityForResult();
        ZBarScannerActivity scanner = open(ZBarScannerActivity.class, started.intent);
        // The scanner screen's root layout holds the code field as its first child and the button
        // as its second.
        ViewGroup layout = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(code);
        layout.getChildAt(1).performClick();
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent back to ScanData as the system would, then
        // idles so the work it starts can finish.
        shadowOf(scanData).receiveResult(started.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        idle();
    }

    /**
     * Turns the network provider on with a fixed last position, which AppLocationService's
     * getLastKnownLocation call then returns.
     */
    private static void setNetworkLocation(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Throws when the photo view holds no bitmap drawable.
     */
    private static Bitmap photoShown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgUserPhoto)).getDrawable()).getBitmap();
    }

    /** Scans the code as the given user and gives the result screen that the scan opened. */
    private <T extends Activity> T scanned(String userName, String password, String code, Class<T> screen) {
        ScanData scanData = societyList(userName, password);
        scan(scanData, code);
        return next(scanData, screen);
    }

    /** Hands back what a camera app returns when it was given no output file: a thumbnail. */
    private static void takeThumbnail(Activity activity) {
        // Checks that a capture request was made, then answers it with a 16 by 12 bitmap under the
        // "data" extra.
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void listsAndSavesTheSocietiesNotYetScanned() {
        // Society 102 is already marked, so only two of this route's three societies are listed.
        service.scanned.add("2|102");
        ScanData scanData = societyList("ravi", "ravi@123");
        assertEquals("Welcome User, ravi", ((TextView) scanData.findViewById(R.id.txtUserName)).getText().toString());
        String[] societies = {"Sunrise CHS", "Green Acres"};
        assertArrayEquals(societies, listed(scanData.findViewById(R.id.lstSocieties)));
        assertTrue(scanData.findViewById(R.id.btnScanRoute).isEnabled());
        // Names are saved joined by " SCAN_QR_CODE ", with one more after the last. Splitting this
        // string on it, as SocListFragment does, gives back exactly the two names.
        assertEquals("Sunrise CHS SCAN_QR_CODE Green Acres SCAN_QR_CODE ",
                scanData.getSharedPreferences("SocData", 0).getString("SocDataList", ""));

        // Dashboard's list shows what was saved.
        Dashboard dashboard = open(Dashboard.class, new Intent());
        // A dashboard opened without the login intent still lists what was saved.
        assertArrayEquals(societies, listed(dashboard.findViewById(R.id.lstSocieties)));
    }

    @Test
    public void anEmptyListClosesTheScreen() {
        // With all three societies marked the list is empty, which shows a toast and closes
        // ScanData.
        service.scanned.add("2|101");
        service.scanned.add("2|102");
        service.scanned.add("2|103");
        ScanData scanData = societyList("ravi", "ravi@123");
        assertEquals("No Routes for now. Try again later!!!", toast());
        assertTrue(scanData.isFinishing());
    }

    @Test
    public void scanNeedsTheRearCameraAndHandsOnTheCode() {
        ScanData scanData = societyList("ravi", "ravi@123");
        // With no camera reported, only the toast appears and no scanner is started.
        setCamera(false);
        click(scanData, R.id.btnScanRoute);
        assertEquals("Rear Facing Camera Unavailable", toast());

        // A blank code cancels the scan, and ScanData stays open.
        scan(scanData, "");
        assertEquals("No code was scanned", toast());
        assertFalse(scanData.isFinishing());

        // A real code goes to Result under "ScanCode", and ScanData closes.
        scan(scanData, "Lotus Park");
        Intent result = shadowOf(scanData).getNextStartedActivity();
        assertEquals(Result.class.getName(), result.getComponent().getClassName());
        assertEquals("Lotus Park", result.getStringExtra("ScanCode"));
        assertTrue(scanData.isFinishing());
    }

    @Test
    public void userRecordsAScanWithPhotoAndPosition() {
        // The position is set before ScanData opens so that the scan can read it.
        setNetworkLocation(19.1197, 72.8468);
        ScanData scanData = societyList("ravi", "ravi@123");
        scan(scanData, "Lotus Park");
        Result result = next(scanData, Result.class);
        assertEquals("Lotus Park", ((TextView) result.findViewById(R.id.txtResult)).getText().toString());

        // Sending first asks the camera for a picture, and the data is posted after the thumbnail
        // comes back.
        click(result, R.id.btnSendData);
        takeThumbnail(result);
        assertEquals("Your Data has been sent successfully", toast());
        assertEquals(1, service.scans.size());
        Map<String, String> recorded = service.scans.get(0);
        assertEquals("SET_SCAN_QRCODE", recorded.get("method"));
        // stURID "2" and stSID "102" show that the code matched society 102, and the officer's
        // full name comes from login.
        assertEquals("2", recorded.get("stURID"));
        assertEquals("102", recorded.get("stSID"));
        assertEquals("Lotus Park", recorded.get("stSCQRCODE"));
        assertEquals("Ravi Kulkarni", recorded.get("stSCOFFICER"));
        // The network position is sent as decimal text.
        assertEquals("19.1197", recorded.get("Latitude"));
        assertEquals("72.8468", recorded.get("Longitude"));
        assertFalse(recorded.get("stSCFILENAME").isEmpty());
        // After posting, society 102 is marked, and the code is saved in SavedRoutes followed by "
        // 0 ".
        assertTrue(service.scanned.contains("2|102"));
        assertTrue(result.getSharedPreferences("LoginData", 0).getString("SavedRoutes", "").startsWith("Lotus Park 0 "));
        assertTrue(result.isFinishing());

        Dashboard dashboard = next(result, Dashboard.class);
        click(dashboard, R.id.btnScan);
        ScanData again = next(dashboard, ScanData.class);
        String[] left = {"Sunrise CHS", "Green Acres"};
        // On a new dashboard the scanned society is gone from the list.
        assertArrayEquals(left, listed(again.findViewById(R.id.lstSocieties)));
    }

    @Test
    public void userCannotScanASocietyTwice() {
        // Society 101 is already marked, so scanning its code is refused and Result closes.
        service.scanned.add("2|101");
        ScanData scanData = societyList("ravi", "ravi@123");
        scan(scanData, "Sunrise CHS");
        Result result = next(scanData, Result.class);
        assertEquals("Data already Scanned!! You cannot scan it again!!!", toast());
        assertTrue(result.isFinishing());
    }

    @Test
    public void uploadPictureShowsTheFullSizePhoto() throws Exception {
        ScanData scanData = societyList("ravi", "ravi@123");
        scan(scanData, "Lotus Park");
        Result result = next(scanData, Result.class);
        // The device's media store hands the camera the file that the app names.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(result, R.id.btnUploadPicture);

        IntentForResult camera = shadowOf(result).getNextStartedActivityForResult();
        // The output Uri points to a file, and a 64 by 48 PNG is written there. The camera then
        // answers with no data, so the photo shown must come from that file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(result).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNotNull(photoShown(result));

        // A cancelled capture only shows a toast.
        shadowOf(result).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled image capture", toast());
    }

    @Test
    public void superUserRecordsAScanAfterUploadingAPicture() {
        ScanData scanData = societyList("karan", "karan@123");
        scan(scanData, "Carter Heights");
        ResultSUser result = next(scanData, ResultSUser.class);
        // No network position: the location settings prompt shows and the scan goes on.
        boolean prompted = false;
        // Any shown alert titled "NETWORK SETTINGS" counts as the prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            prompted |= dialog instanceof AlertDialog
                    && "NETWORK SETTINGS".equals(shadowOf((AlertDialog) dialog).getTitle().toString());
        }
        assertTrue(prompted);

        click(result, R.id.btnSendData);
        // Sending before a picture is refused, and nothing reaches the service.
        assertEquals("Please Upload Your Picture First to Continue!!!", toast());
        assertTrue(service.scans.isEmpty());

        click(result, R.id.btnUploadPicture);
        // For a super user, upload comes first, and a thumbnail is enough to show a photo.
        takeThumbnail(result);
        assertNotNull(photoShown(result));
        click(result, R.id.btnSendData);
        assertEquals("Your Data has been sent successfully", toast());
        Map<String, String> recorded = service.scans.get(0);
        assertEquals("SET_SCAN_QRCODEFOR_SUPERUSER", recorded.get("method"));
        assertEquals("201", recorded.get("stSID"));
        // With no network position, the latitude is sent as zero.
        assertEquals("0.0", recorded.get("Latitude"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void finishClearsTheUsersScannedMarks() {
        // One mark starts with this user's stURID "2" and the other does not.
        service.scanned.add("2|101");
        service.scanned.add("4|201");
        ScanData scanData = societyList("ravi", "ravi@123");
        click(scanData, R.id.btnFinish);
        assertEquals("Finish Route SuccessFully", toast());
        assertFalse(service.scanned.contains("2|101"));
        // Only the mark starting with this user's stURID is cleared.
        assertTrue(service.scanned.contains("4|201"));

        ScanData again = open(ScanData.class, new Intent());
        // With its mark gone, all three societies are listed again.
        assertEquals(3, ((ListView) again.findViewById(R.id.lstSocieties)).getCount());
    }

    @Test
    public void finishAsSuperUserClearsItsMarks() {
        ScanData scanData = societyList("karan", "karan@123");
        // The mark is added after the list has loaded, so only the finish call can clear it.
        service.scanned.add("4|201");
        click(scanData, R.id.btnFinish);
        assertEquals("Finish Route SuccessFully", toast());
        assertTrue(service.scanned.isEmpty());

        // With the service stopped, finishing fails with its own toast.
        service.stop();
        click(scanData, R.id.btnFinish);
        assertEquals("Problems in Finishing Route", toast());
    }

    @Test
    public void userIsToldWhenTheSocietyCannotBeLookedUp() {
        // Six background tasks run. The seventh, the society lookup that Result starts as the
        // toast shows, meets the stopped service.
        stopServiceAfter(6);
        scanned("ravi", "ravi@123", "Lotus Park", Result.class);
        assertEquals("Problems in Finding Society", toast());
    }

    @Test
    public void superUserIsToldWhenTheSocietyCannotBeLookedUp() {
        stopServiceAfter(6);
        scanned("karan", "karan@123", "Carter Heights", ResultSUser.class);
        assertEquals("Problems in Finding Society", toast());
    }

    @Test
    public void userIsToldWhenTheScanCannotBeSent() {
        // One more call succeeds, so the lookup works and sending the scan is the call that fails.
        stopServiceAfter(7);
        Activity result = scanned("ravi", "ravi@123", "Lotus Park", Result.class);
        click(result, R.id.btnSendData);
        takeThumbnail(result);
        assertEquals("Problems in Sending Data", toast());
        assertFalse(result.isFinishing());
    }

    @Test
    public void userIsToldWhenTheScanIsSentButNotMarked() {
        // The scan is posted but a later call fails. SavedRoutes is still written, and Result
        // stays open.
        stopServiceAfter(8);
        Activity result = scanned("ravi", "ravi@123", "Lotus Park", Result.class);
        click(result, R.id.btnSendData);
        takeThumbnail(result);
        assertEquals(1, service.scans.size());
        assertEquals("Problems in Sending Data", toast());
        assertEquals("Lotus Park 0 ", result.getSharedPreferences("LoginData", 0).getString("SavedRoutes", ""));
        assertFalse(result.isFinishing());
    }

    @Test
    public void superUserIsToldWhenTheScanCannotBeSent() {
        stopServiceAfter(7);
        Activity result = scanned("karan", "karan@123", "Carter Heights", ResultSUser.class);
        click(result, R.id.btnUploadPicture);
        takeThumbnail(result);
        click(result, R.id.btnSendData);
        assertEquals("Problems in Sending Data", toast());
        assertFalse(result.isFinishing());
    }

    @Test
    @Config(shadows = ShadowUnreachableGeocoder.class)
    public void userRecordsAScanWhenNoAddressCanBeFound() {
        // The address lookup throws, yet the scan is still posted with its society.
        Activity result = scanned("ravi", "ravi@123", "Lotus Park", Result.class);
        click(result, R.id.btnSendData);
        takeThumbnail(result);
        assertEquals("102", service.scans.get(0).get("stSID"));
    }

    @Test
    public void uploadPictureSaysWhenThePictureFolderCannotBeMade() throws Exception {
        Activity result = scanned("ravi", "ravi@123", "Lotus Park", Result.class);
        // The folder's name is taken by a link to nowhere, so the folder can't be made.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Files.createSymbolicLink(new File(pictures, "Hello Camera").toPath(), new File(pictures, "gone/x").toPath());
        click(result, R.id.btnUploadPicture);
        // The folder can't be made, and this toast reports it.
        assertEquals("Sorry! Failed to capture image", toast());
    }
}
