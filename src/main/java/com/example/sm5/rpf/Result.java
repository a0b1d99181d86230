/*
 * Carries one scan through a chain of ksoap2 calls, each run in an AsyncTask whose onPostExecute
 * starts the next step, so the order comes from callbacks and not from onCreate. onCreate finds
 * coordinates and calls getAddress, which picks getSocListTask or getSocListSUTask by the ROLE
 * preference. A name match leads to getSocietyIdTask, which fills strSocId. The send chain starts
 * on its own when a camera thumbnail comes back in onActivityResult: setDataTask runs setData,
 * then setTempUserTask posts the same fields to the temp method and opens Dashboard. The steps
 * share fields rather than parameters: response holds the last SOAP object reply, strResponse the
 * last send reply, and one dialog field holds the current progress dialog.
 */
package com.example.sm5.rpf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Screen shown after a scan, holding the scanned name from the "ScanCode" extra. In order, it
 * geocodes the current position, checks the name against the society list for the user's role,
 * looks up the society id, takes a photo, sends the record to the main service and then to the
 * temp service, and returns to Dashboard.
 */
public class Result extends Activity implements View.OnClickListener,LocationListener {

    /**
     * Each SOAP_ACTION constant is NAMESPACE followed by its METHOD name. getAddress picks the
     * plain pair or the _Super pair by whether the ROLE preference is exactly "SUPERUSER".
     */
    private static final String SOAP_ACTION_GET_SOCIETIES = "http://tempuri.org/Temp_GET_CURRENT_SOCIETIES";
    private static final String METHOD_GET_SOCIETIES = "Temp_GET_CURRENT_SOCIETIES";
    private static final String SOAP_ACTION_GET_SOCIETIES_SUPER = "http://tempuri.org/Temp_GET_CURRENT_SOCIETIES_Super";
    private static final String METHOD_GET_SOCIETIES_SUPER = "Temp_GET_CURRENT_SOCIETIES_Super";

    /**
     * NAMESPACE is the namespace of every request object. setData also joins it with a method name
     * to build the SOAP action, which gives the same text the SOAP_ACTION constants hold.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Used by getSocietyIdTask, which sends the route id and the scanned name and reads the
     * society id from the reply.
     */
    private static final String METHOD_GET_SOCIETY_ID = "GET_SOCIETYID_BY_NAME_DATA";
    private static final String SOAP_ACTION_GET_SOCIETY_ID = "http://tempuri.org/GET_SOCIETYID_BY_NAME_DATA";
    private static final String SOAP_ACTION_Set_QRCODE_User = "http://tempuri.org/SET_SCAN_QRCODE";
    /**
     * setTempUserTask's superuser branch uses this pair, and its other branch uses the
     * Temp_SET_SCAN_QRCODE pair below.
     */
    private static final String METHOD_Temp_SET_SCAN_QRCODEFOR_SUPERUSER = "Temp_SET_SCAN_QRCODEFOR_SUPERUSER";
    private static final String SOAP_ACTION_Temp_SET_SCAN_QRCODEFOR_SUPERUSER = "http://tempuri.org/Temp_SET_SCAN_QRCODEFOR_SUPERUSER";
    private static final String METHOD_Temp_SET_SCAN_QRCODE_USER = "Temp_SET_SCAN_QRCODE";
    private static final String SOAP_ACTION_Temp_SET_SCAN_QRCODE_USER = "http://tempuri.org/Temp_SET_SCAN_QRCODE";
    /**
     * Shared by three tasks: getSocListTask and getSocListSUTask store the society list here, and
     * getSocietyIdTask later overwrites it with its own result.
     */
    SoapObject response; // Declared SoapObject Globally
    /**
     * Holds whichever progress dialog was shown last. Each step shows a new one into this field
     * and the tasks dismiss it through the field, so a step has to dismiss its own dialog before
     * the next step overwrites the reference.
     */
    private ProgressDialog dialog;
    /**
     * Multi-line English address built by getAddress or onLocationChanged, or "" when none was
     * found. The send tasks replace "" with "no address" before logging it.
     */
    String stAddress = "";
    /**
     * Both stay at their default 0.0 unless onCreate gets a location, and onCreate's second
     * Geocoder lookup reads them either way.
     */
    double LATITUDE,LONGITUDE;
    private TextView txtResult;
    LocationManager locManager;
    /**
     * strLat and strLongitude stay null until a location is found, and the send steps then fall
     * back to "0.0". strId is read in getAddress just before the society tasks parse it. strSocId
     * is written only by getSocietyIdTask.onPostExecute.
     */
    String strId, strLat, strLongitude, strSocId;
    private Button btnSendData;
    /**
     * Text reply of the last send call, or null after a failure. setData writes it for
     * setDataTask, and setTempUserTask later overwrites it with its own reply.
     */
    String strResponse;
    /**
     * The locals declared in onCreate's location branch shadow these fields, so they keep 0.0 and
     * reach getAddress only when no location is returned.
     */
    double latitude;
    double longitude;
    AppLocationService appLocationService;
    /**
     * Target file for the full-size capture. It is saved and restored with the instance state, so
     * previewCapturedImage can still find the file after the activity is recreated.
     */
    private Uri fileUri;
    private Button btnUploadPhoto;



    /**
     * The only media type getOutputMediaFile turns into a file; any other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    // directory name to store captured images and videos
    private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";

    private Uri picUri;

    /**
     * The two request codes tell onActivityResult which camera flow returned: 100 for the
     * full-size capture from captureImage, and CAMERA_CAPTURE (1) for the thumbnail capture that
     * leads to sending.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;

    final int CAMERA_CAPTURE= 1;
    /**
     * Scanned text from the "ScanCode" extra. It is matched against society names, sent as stSNAME
     * in the id lookup and sent as stSCQRCODE in both send calls.
     */
    String strData;
    private static final String METHOD_SET_SCAN_QRCODE_USER = "SET_SCAN_QRCODE";
    private static final String METHOD_SET_SCAN_QRCODEFOR_SUPERUSER = "SET_SCAN_QRCODEFOR_SUPERUSER";


    String[] array = null;
    final int PIC_CROP = 2;
    /**
     * First address line in the device locale, set in onCreate. It stays null when that lookup
     * finds nothing or fails, and it is the value both send calls put in Curraddress.
     */
    String StrAddress;
    ImageView imgUserPicture;
    Bitmap photo;

    /**
     * Base64 text of the last encoded picture. It starts empty, and the send path refuses to start
     * while it is empty.
     */
    String strBase64 = "";
    /**
     * Route id from preferences, defaulting to "0", which every society call parses into an int.
     */
    String strRouteId;

    /**
     * Service endpoint read from the "UrlName" preference. Each HttpTransportSE in this class
     * posts to it, and with the default "" every call fails into its task's catch.
     */
    String URL = "";
    String strUserId = "";
    String strUserName= "";
    Activity_URL url= new Activity_URL();
    String StrFilePath;
    String StrFileType;
    String msFileName;
    String msFilePath;
    String msFileType;
    String stContentType;
    String provider;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they return null.
        this.setContentView(R.layout.activity_result);
        //get a reference to the TextView
        btnUploadPhoto = (Button) findViewById(R.id.btnUploadPicture);
        btnSendData= (Button) findViewById(R.id.btnSendData);
        txtResult= (TextView) findViewById(R.id.txtResult);
        imgUserPicture=(ImageView) findViewById(R.id.imgUserPhoto);

        btnUploadPhoto.setOnClickListener(this);
        // The send button does not send directly. It opens the camera for a thumbnail, and
        // onActivityResult encodes that thumbnail and starts setDataTask.
        btnSendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent captureIntent=new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    // No EXTRA_OUTPUT is given, so the camera returns a small bitmap in the result
                    // extras under "data", which onActivityResult reads.
                    startActivityForResult(captureIntent, CAMERA_CAPTURE);
                } catch (ActivityNotFoundException anfe) {
                    //display an error message
                    String errorMessage = "Whoops - your device doesn't support capturing images!";
                    Toast toast = Toast.makeText(Result.this, errorMessage,Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        //Getting Data from Previous Form
        strData= getIntent().getStringExtra("ScanCode");
        txtResult.setText(strData);
        // The photo field is still null here, so this leaves the image view empty.
        imgUserPicture.setImageBitmap(photo);
        // "LoginData" holds the login values that later steps read again: URL, user id, user name,
        // route id, role and officer name.
        SharedPreferences settings = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        URL = settings.getString("UrlName", "");
        strUserId = settings.getString("UserId", "");
        strUserName = settings.getString("USERNAME", "");
        strRouteId = settings.getString("RouteId", "0");
        appLocationService = new AppLocationService(Result.this);

        // Only the network provider is asked. A null result leads to the fallback branch with 0.0
        // coordinates.
        android.location.Location gpsLocation = appLocationService
                .getLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation != null) {
            double latitude = gpsLocation.getLatitude();
            double longitude = gpsLocation.getLongitude();
            // The number goes through a string and back. strLat keeps the text form sent to the
            // service, and LATITUDE keeps the double used by the second Geocoder lookup.
            strLat=""+latitude;LATITUDE=Double.parseDouble(strLat);
            strLongitude=""+longitude;LONGITUDE=Double.parseDouble(strLongitude);
            // getAddress also starts the society list check, so that network step begins during
            // onCreate, before the StrAddress lookup below runs.
            getAddress(latitude,longitude);
        } else {

            // Example: with no location this calls getAddress(0.0, 0.0), strLat and strLongitude
            // stay null, and the send calls later put "0.0" in Latitude and Longitude.
            getAddress( latitude,longitude);
        }
        // This second lookup uses the device locale and LATITUDE/LONGITUDE, which are 0.0 without
        // a fix. Its result goes to StrAddress, separate from the English stAddress built in
        // getAddress.
        Geocoder gcd = new Geocoder(this, Locale.getDefault());

        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(LATITUDE, LONGITUDE, 1);
            // Only the first address line is kept.
            if (addresses.size() != 0) {
                StrAddress=addresses.get(0).getAddressLine(0);
            }

        } catch (IOException e) {
            // On failure StrAddress keeps its previous value, null on a first run.
            e.printStackTrace();
        }

    }

    /**
     * Runs getSocietyIdTask to look up the society id for strData. Without a connected network it
     * only shows a toast, and strSocId stays unset.
     */
    void getSocietyId(boolean shouldUpdate) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The network must be both available and connected. Otherwise only the toast runs and the
        // flow stops here, with strSocId still unset.
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            if (shouldUpdate) {
                dialog = ProgressDialog.show(Result.this, "loading", "Please wait...", true);
            }
            // The result reaches strSocId only in the task's onPostExecute, later on the UI
            // thread. A send started before then carries the old value.
            new getSocietyIdTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reverse geocodes into stAddress, then starts the society list check for the stored role. The
     * check runs after the try, so it starts even when the Geocoder throws IOException.
     */
    void getAddress( double latitude ,double longitude){
        // Uses the English locale, unlike the device-locale lookup in onCreate.
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if(addresses.size() != 0){
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for(int i=0; i<=returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                stAddress = strReturnedAddress.toString().trim();
                imgUserPicture.setImageBitmap(photo);

            }else{
                stAddress = "";
            }

        }
        catch (IOException e) {
            stAddress = "";
        }
        // strId is read here, right before the society tasks call parseInt on it. A missing
        // "UserId" gives "", which throws there and surfaces as "Problems in Loading Societies".
        SharedPreferences settings1 = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        strId = settings1.getString("UserId", "");
        strRouteId =  settings1.getString("RouteId", "0");
        String strRole= settings1.getString("ROLE","");
        // Only an exact "SUPERUSER" picks the superuser list. Any other value, including the
        // default "", uses the plain list.
        if(strRole.equals("SUPERUSER")) {
            getSocListSU(true);
        }else{
            getSocList(true);
        }

    }
    /**
     * Shows a two-button dialog. Settings opens the system location source screen, and Cancel only
     * closes the dialog.
     */
    public void showSettingsAlert(String provider) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Result.this);

        alertDialog.setTitle(provider + " SETTINGS");
        alertDialog.setMessage(provider + " is not enabled! Want to go to settings menu?");

        //On Pressing Setting button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        //On pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
    @Override
    public void onClick(View v) {
        // Only the upload button is routed here, because the send button has its own anonymous
        // listener in onCreate.
        if (v.getId() == R.id.btnUploadPicture) {

            // capture picture
            try {
                captureImage();
            } catch (ActivityNotFoundException anfe) {
                //display an error message
                String errorMessage = "Whoops - your device doesn't support capturing images!";
                Toast toast = Toast.makeText(Result.this, errorMessage,Toast.LENGTH_SHORT);
                toast.show();
            }

        }


    }

    /**
     * Capturing Camera Image will lanch camera app request image capture
     */
    private void captureImage() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // A null uri means the picture directory could not be made. The user then gets a toast and
        // the camera never opens.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            Toast.makeText(getApplicationContext(),"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // With EXTRA_OUTPUT the camera writes the full image to that file, and
        // previewCapturedImage reads it from fileUri.getPath().
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Camera Image
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The activity can be recreated while the camera app is in front. Without the saved uri,
        // previewCapturedImage would read a null fileUri and end in its caught
        // NullPointerException.
        super.onSaveInstanceState(outState);

        // save file Image
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get the file Image
        fileUri = savedInstanceState.getParcelable("file_uri");
    }
    /**
     * Go back to the dashboard
     */
    @Override
    public void onBackPressed() {
        // CLEAR_TOP reuses an existing Dashboard and removes the activities above it.
        // super.onBackPressed then finishes this screen.
        Intent i = new Intent(getApplicationContext(), Dashboard.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        super.onBackPressed();
    }
    /**
     * Receive Activity Result Method will be called after closing the camera
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            // Upload Picture: the full-size image was written to fileUri.
            previewCapturedImage();
        } else if (resultCode== RESULT_OK){
            // The CAMERA_CAPTURE thumbnail flow encodes the bitmap and starts setData when online.
            if (requestCode==CAMERA_CAPTURE){
                // Any failure in this block, such as missing extras or a missing "data" bitmap,
                // ends in the catch below with only a log, and nothing is sent.
                picUri = data.getData();
                try {
                    //get the returned data
                    Bundle extras = data.getExtras();
                    //get the captured bitmap
                    Bitmap photo = extras.getParcelable("data");

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on the bytes.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // The kobjects encoder is used here, while previewCapturedImage uses
                    // android.util.Base64. Both produce the text that setData sends as
                    // stSCFILENAME.
                    strBase64 = Base64.encode(byteArray);
                    stContentType ="Image";
                    StrFilePath="Gallery";
                    StrFileType="Gallery";

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    // The same available-and-connected check used by every network step. When
                    // offline, the encoded picture stays in strBase64 but nothing is sent.
                    if (ni != null && ni.isAvailable() && ni.isConnected()) {

                        //checking whether fields are empty or not
                        if (strData.length() <= 0 || strBase64.length() <= 0) {
                            //displaying toast message
                            Toast.makeText(getApplicationContext(), "Please Upload Your Picture First to Continue!!!", Toast.LENGTH_SHORT).show();

                        } else {
                            // The dialog is dismissed in setDataTask.onPostExecute.
                            dialog = ProgressDialog.show(Result.this, "Sending", "Please wait...", true);
                            new setDataTask().execute();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e){
                    // The progress dialog is shown only after the checks above, so a failure here
                    // leaves no dialog open.
                    e.printStackTrace();
                }
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            // user cancelled Image capture
            Toast.makeText(getApplicationContext(),"User cancelled image capture", Toast.LENGTH_SHORT)
                    .show();
        }
        else {
            // failed to capture image
            Toast.makeText(getApplicationContext(),"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Display Image from a path to ImageView
     */
    private void previewCapturedImage() {
        try {
            // The view is made visible before decoding. A failed decode still leaves it shown, but
            // empty.
            imgUserPicture.setVisibility(View.VISIBLE);

            // bitmap factory
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 8;
            // inSampleSize 8 divides each side by 8. Example: a 4000x3000 photo decodes at
            // 500x375, a sixty-fourth of the pixels. decodeFile returns null for an unreadable
            // file, and the compress call then throws the NullPointerException caught below.
            final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
            imgUserPicture.setImageBitmap(bitmap);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            // DEFAULT adds line breaks to the Base64 text. The value stays in strBase64 until the
            // CAMERA_CAPTURE flow replaces it with its thumbnail encoding before sending.
            strBase64 = android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT);
            Log.i("Base64", strBase64);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type) {
        // getOutputMediaFile can return null, and then so does this.
        File mediaFile = getOutputMediaFile(type);
        // The uri has the file scheme and points straight at the path built by getOutputMediaFile.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * returning image / video
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs runs only when the directory is missing. A failure gives null, which
            // captureImage reports with a toast.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // The timestamp has seconds precision, so two captures within the same second get the same
        // file name, and the later one writes over the earlier.
        if (type == MEDIA_TYPE_IMAGE) {
            // The name is "IMG_", eight date digits, an underscore, six time digits and ".jpg".
            // The file is only named here, and the camera app creates it.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }
    //setData of super user and user
    public void setData() {
        try   {
            // The role is read from preferences again here, instead of reusing the check in
            // getAddress.
            String strRole = getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("ROLE", "");
            if (strRole.equals("SUPERUSER")) {
                SoapSerializationEnvelope envelope;

                // uid is not sent, but parsing it means a non-numeric strUserId throws before any
                // request is built, and the catch below sets strResponse to null.
                int uid = Integer.parseInt(strUserId);
                // Null coordinates, which happen when onCreate found no location, are sent as
                // "0.0".
                if (strLat == null) {
                    strLat = "0.0";
                }
                if (strLongitude == null) {
                    strLongitude = "0.0";
                }
                // stAddress only feeds the log lines in this method. The address sent to the
                // service is StrAddress.
                if (stAddress.isEmpty()) {
                    stAddress = "no address";
                }
                // Both branches send the same ten properties in the same order and differ only in
                // the method name and its SOAP action.
                SoapObject request1 = new SoapObject(NAMESPACE, "SET_SCAN_QRCODEFOR_SUPERUSER");
                PropertyInfo propertyInfo1 = new PropertyInfo();
                propertyInfo1.setName("stURID");
                propertyInfo1.setValue(strUserId);
                request1.addProperty(propertyInfo1);
                Log.i("MYRRIIDD-2", strUserId);


                PropertyInfo pi3 = new PropertyInfo();
                pi3.setName("stSID");
                // strSocId comes from getSocietyIdTask and is null if that lookup returned nothing.
                pi3.setValue(strSocId);
                request1.addProperty(pi3);
                PropertyInfo pi5 = new PropertyInfo();
                pi5.setName("stSCQRCODE");
                pi5.setValue(strData);
                request1.addProperty(pi5);
                Log.i("MYQRCODE", strData);
                PropertyInfo pi10 = new PropertyInfo();
                pi10.setName("stSCFILENAME");
                // stSCFILENAME carries the Base64 picture text itself, not a file name.
                pi10.setValue(strBase64);
                request1.addProperty(pi10);
                PropertyInfo pi7 = new PropertyInfo();
                pi7.setName("stSCOFFICER");
                // The officer name is read from preferences, and "" is sent when the key is
                // missing.
                String strOfficerName = getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("OFFICERNAME", "");
                pi7.setValue(strOfficerName);
                request1.addProperty(pi7);
                PropertyInfo pi8 = new PropertyInfo();
                pi8.setName("stSCREMARK");
                pi8.setValue("");
                request1.addProperty(pi8);
                PropertyInfo pi9 = new PropertyInfo();
                pi9.setName("Curraddress");
                // Curraddress takes StrAddress from onCreate, which can still be null when that
                // lookup found nothing.
                pi9.setValue(StrAddress);
                request1.addProperty(pi9);
                Log.i("MYstAddress",stAddress);
                PropertyInfo pi11 = new PropertyInfo();
                pi11.setName("Latitude");
                pi11.setValue(strLat);
                request1.addProperty(pi11);Log.i("MYLat",strLat);
                PropertyInfo pi12  = new PropertyInfo();
                pi12.setName("Longitude");
                pi12.setValue(strLongitude);
                request1.addProperty(pi12);Log.i("MYLong",strLongitude);
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request the way .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // The action string is NAMESPACE joined with the method name, so it matches the
                // request object's name.
                androidHttpTransport.call(NAMESPACE + METHOD_SET_SCAN_QRCODEFOR_SUPERUSER, envelope);
                // A null reply makes toString throw, and the catch then sets strResponse to null,
                // as for a transport failure.
                strResponse = envelope.getResponse().toString();
                Log.i("User-SetQRCode",strResponse);
            } else {
                SoapSerializationEnvelope envelope;
                // Same steps as the superuser branch above, but posted to SET_SCAN_QRCODE.
                int uid = Integer.parseInt(strUserId);
                if (strLat == null) {
                    strLat = "0.0";
                }
                if (strLongitude == null) {
                    strLongitude = "0.0";
                }
                if (stAddress.isEmpty()) {
                    stAddress = "no address";
                }
                SoapObject request1 = new SoapObject(NAMESPACE, "SET_SCAN_QRCODE");
                PropertyInfo propertyInfo1 = new PropertyInfo();
                propertyInfo1.setName("stURID");
                propertyInfo1.setValue(strUserId);
                request1.addProperty(propertyInfo1);Log.i("MYRRIIDD-1",strUserId);

                PropertyInfo pi3 = new PropertyInfo();
                pi3.setName("stSID");
                pi3.setValue(strSocId);
                request1.addProperty(pi3);Log.i("MYSIIDDD",strSocId);
                PropertyInfo pi5 = new PropertyInfo();
                pi5.setName("stSCQRCODE");
                pi5.setValue(strData);
                request1.addProperty(pi5);Log.i("MYQRCODE",strData);
                PropertyInfo pi10 = new PropertyInfo();
                pi10.setName("stSCFILENAME");
                pi10.setValue(strBase64);
                request1.addProperty(pi10);
                PropertyInfo pi7 = new PropertyInfo();
                pi7.setName("stSCOFFICER");
                String strOfficerName = getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("OFFICERNAME", "");
                pi7.setValue(strOfficerName);
                request1.addProperty(pi7);
                PropertyInfo pi8 = new PropertyInfo();
                pi8.setName("stSCREMARK");
                pi8.setValue("");
                request1.addProperty(pi8);
                PropertyInfo pi9 = new PropertyInfo();
                pi9.setName("Curraddress");
                pi9.setValue(StrAddress);
                request1.addProperty(pi9);Log.i("MYCurraddress",stAddress);
                PropertyInfo pi11 = new PropertyInfo();
                pi11.setName("Latitude");
                pi11.setValue(strLat);
                request1.addProperty(pi11);Log.i("MYLat",strLat);
                PropertyInfo pi12 = new PropertyInfo();
                pi12.setName("Longitude");
                pi12.setValue(strLongitude);
                request1.addProperty(pi12);  Log.i("MYLOng",strLongitude);
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(NAMESPACE + METHOD_SET_SCAN_QRCODE_USER, envelope);
                strResponse = envelope.getResponse().toString();
                Log.i("User-SetQRCode",strResponse);

            }
        } catch (Exception ex) {
            // null is the failure signal that setDataTask.onPostExecute checks. It reports
            // "Problems in Sending Data" and skips the temp call.
            strResponse = null;
            Log.e(ex.getClass().getName(), ex.getMessage(), ex);
        }
    }
    @Override
    public void onLocationChanged(android.location.Location location) {
        // Only stAddress is refreshed here. strLat and strLongitude keep the values from onCreate,
        // so the coordinates sent stay the ones found at startup.
        Log.i("Latitude",""+location.getLatitude());
        Log.i("Longitude",""+location.getLongitude());

        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if(addresses.size() != 0){
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for(int i=0; i<=returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                if (strReturnedAddress != null) {
                    stAddress = strReturnedAddress.toString().trim();
                }
            }else {
                // An empty result or a failed lookup clears stAddress, and the send steps later
                // turn that into "no address".
                stAddress = "";
            }
        } catch (IOException e) {
            stAddress = "";
        }
    }
    @Override
    public void onProviderDisabled(String provider) {
        Log.i("Enanbled","Location");
    }
    @Override
    public void onProviderEnabled(String provider) {
        Log.i("Enanbled","Location");
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    /**
     * Shows a loading dialog and starts getSocListTask. When offline it only shows a toast, so no
     * society id is looked up on this screen.
     */
    void getSocList(boolean shouldUpdate) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            if (shouldUpdate) {
                dialog = ProgressDialog.show(Result.this, "loading", "Please wait...", true);
            }
            new getSocListTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later." , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as getSocList, but starts getSocListSUTask for superusers.
     */
    void getSocListSU(boolean shouldUpdate) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            if (shouldUpdate) {
                dialog = ProgressDialog.show(Result.this, "loading", "Please wait...", true);
            }
            new getSocListSUTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later." , Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Starts the temp insert, which is the last network step before returning to Dashboard.
     */
    void setTempUser(boolean shouldUpdate) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // When offline, the main send has already finished, only the toast runs, and the screen
        // does not move to Dashboard.
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            if (shouldUpdate) {
                dialog = ProgressDialog.show(Result.this, "loading", "Please wait...", true);
            }
            new setTempUserTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
    // Asynchronous Task for sending the scanned data as temp data
    class setTempUserTask extends AsyncTask<Void, Void, String> {
        /**
         * Posts the same fields as setData to the temp method for the role, leaves the reply in
         * strResponse, and onPostExecute decides whether to open Dashboard.
         */
        @Override
        protected String doInBackground(Void... unsued) {
            try {
                // Chooses between the two temp methods the same way setData chooses between the
                // two main ones.
                String strRole = getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("ROLE", "");
                if (strRole.equals("SUPERUSER")) {
                    // A non-numeric user id throws here, before any request is built, and the
                    // catch then sets strResponse to null.
                    int uid = Integer.parseInt(strUserId);
                    Log.i("UserId",uid+"");Log.i("Data",strData.trim());Log.i("User NAme",strUserName);Log.i("address",stAddress);
                    if (strLat == null) {
                        strLat = "0.0";
                    }
                    if (strLongitude == null) {
                        strLongitude = "0.0";
                    }
                    if (stAddress.isEmpty()) {
                        stAddress = "no address";
                    }
                    Log.i("address",stAddress);Log.i("user id",uid+"");Log.i("Longitude",strLongitude);
                    // The request name comes from the METHOD constant, and the call below uses the
                    // matching SOAP_ACTION constant.
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_Temp_SET_SCAN_QRCODEFOR_SUPERUSER);
                    PropertyInfo propertyInfo1 = new PropertyInfo();
                    propertyInfo1.setName("stURID");
                    propertyInfo1.setValue(strUserId);
                    request.addProperty(propertyInfo1);
                    PropertyInfo pi3 = new PropertyInfo();
                    pi3.setName("stSID");
                    pi3.setValue(strSocId);
                    request.addProperty(pi3);
                    PropertyInfo pi5 = new PropertyInfo();
                    pi5.setName("stSCQRCODE");
                    pi5.setValue(strData);
                    request.addProperty(pi5);
                    PropertyInfo pi10 = new PropertyInfo();
                    pi10.setName("stSCFILENAME");
                    pi10.setValue(strBase64);
                    request.addProperty(pi10);
                    PropertyInfo pi7 = new PropertyInfo();
                    pi7.setName("stSCOFFICER");
                    String strOfficerName = getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("OFFICERNAME", "");
                    pi7.setValue(strOfficerName);
                    request.addProperty(pi7);
                    PropertyInfo pi8 = new PropertyInfo();
                    pi8.setName("stSCREMARK");
                    pi8.setValue("");
                    request.addProperty(pi8);
                    PropertyInfo pi9 = new PropertyInfo();
                    pi9.setName("Curraddress");
                    // As in setData, the address sent is StrAddress from onCreate, while stAddress
                    // only appears in the logs.
                    pi9.setValue(StrAddress);
                    request.addProperty(pi9);
                    PropertyInfo pi11 = new PropertyInfo();
                    pi11.setName("Latitude");
                    pi11.setValue(strLat);
                    request.addProperty(pi11);
                    PropertyInfo pi12  = new PropertyInfo();
                    pi12.setName("Longitude");
                    pi12.setValue(strLongitude);
                    request.addProperty(pi12);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                    // The same ten properties as the main call reach the temp service, so the
                    // record carries the same picture, society id and coordinates.
                    androidHttpTransport.call(SOAP_ACTION_Temp_SET_SCAN_QRCODEFOR_SUPERUSER, envelope);
                    strResponse = envelope.getResponse().toString();
                }
                else{
                    int uid = Integer.parseInt(strUserId);
                    if (strLat == null) {
                        strLat = "0.0";
                    }
                    if (strLongitude == null) {
                        strLongitude = "0.0";
                    }
                    if (stAddress.isEmpty()) {
                        stAddress = "no address";
                    }
                    // The plain-user temp request, using the Temp_SET_SCAN_QRCODE name and action.
                    SoapObject request1 = new SoapObject(NAMESPACE, METHOD_Temp_SET_SCAN_QRCODE_USER);
                    PropertyInfo propertyInfo1 = new PropertyInfo();
                    propertyInfo1.setName("stURID");
                    propertyInfo1.setValue(strUserId);
                    request1.addProperty(propertyInfo1);
                    Log.i("TempMyURID",strUserId);

                    PropertyInfo pi3 = new PropertyInfo();
                    pi3.setName("stSID");
                    pi3.setValue(strSocId);
                    request1.addProperty(pi3);
                    Log.i("TempMySID",strSocId);
                    PropertyInfo pi5 = new PropertyInfo();
                    pi5.setName("stSCQRCODE");
                    pi5.setValue(strData);
                    request1.addProperty(pi5);Log.i("TempMyQRCode",strData);
                    PropertyInfo pi10 = new PropertyInfo();
                    pi10.setName("stSCFILENAME");
                    pi10.setValue(strBase64);
                    request1.addProperty(pi10);Log.i("TempstSCFILENAME",strBase64);
                    PropertyInfo pi7 = new PropertyInfo();
                    pi7.setName("stSCOFFICER");
                    String strOfficerName = getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("OFFICERNAME", "");
                    pi7.setValue(strOfficerName);
                    request1.addProperty(pi7);Log.i("TempstSCOFFICER",getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("OFFICERNAME", ""));
                    PropertyInfo pi8 = new PropertyInfo();
                    pi8.setName("stSCREMARK");
                    pi8.setValue("");
                    request1.addProperty(pi8);
                    PropertyInfo pi9 = new PropertyInfo();
                    pi9.setName("Curraddress");
                    pi9.setValue(StrAddress);
                    request1.addProperty(pi9);Log.i("TempMystAddress",stAddress);
                    PropertyInfo pi11 = new PropertyInfo();
                    pi11.setName("Latitude");
                    pi11.setValue(strLat);
                    request1.addProperty(pi11);Log.i("MyLatitude",strLat);
                    PropertyInfo pi12 = new PropertyInfo();
                    pi12.setName("Longitude");
                    pi12.setValue(strLongitude);
                    request1.addProperty(pi12);
                    Log.i("TempMyLongitudee",strLongitude);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request1);

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                    androidHttpTransport.call(SOAP_ACTION_Temp_SET_SCAN_QRCODE_USER, envelope);
                    // A null reply makes toString throw, and that ends in the catch below.
                    strResponse = envelope.getResponse().toString();
                    Log.i("TempUserData",strResponse);
                }
            } catch (Exception e) {
                // The main service's reply must not stand for this one.
                strResponse = null;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }

            // The return value is unused. onPostExecute reads the strResponse field instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... unsued) {
        }

        @Override
        protected void onPostExecute(String sResponse) {
            try {
                // The dialog was shown by setTempUser(true) and is dismissed here before any
                // message or screen change.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (strResponse == null) {
                    Toast.makeText(getApplicationContext(), "Problems in Sending Data", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The temp service's invalid reply is "2", while the main service answers
                // "invalid" to setDataTask.
                if (strResponse.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Not a Valid Data" , Toast.LENGTH_SHORT).show();

                } else if (strResponse.equals("SuccessFully Inserted")) {
                    SharedPreferences settings1 = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
                    String strSavedData= settings1.getString("SavedRoutes","");
                    // Appends "<name> 0 " to SavedRoutes. Example: "" becomes "ABC 0 ", and a
                    // later "XYZ" gives "ABC 0 XYZ 0 ". When both services answer with the success
                    // text, the name is appended once here and once in setDataTask.
                    strSavedData = strSavedData + strData.trim() + " " + 0 + " ";
                    SharedPreferences.Editor editor = settings1.edit();
                    editor.putString("SavedRoutes",strSavedData);
                    editor.commit();


                    Toast.makeText(getApplicationContext(), "Your Data has been sent successfully" , Toast.LENGTH_SHORT).show();

                }
                // The screen moves to Dashboard and finishes on any response, including an
                // unrecognised one. A failed call returns above and skips this.
                Intent itnDashboard = new Intent(Result.this, Dashboard.class);
                // Unlike onBackPressed, no CLEAR_TOP flag is added, so a new Dashboard is started
                // and this screen finishes.
                startActivity(itnDashboard);
                finish();


            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);

            }
        }
    }
    /**
     * Fetches the superuser society list for the user and route, and lets onPostExecute decide
     * whether the scanned name may go on to the society id lookup.
     */
    class getSocListSUTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unsued) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_SOCIETIES_SUPER);
                // strRouteId defaults to "0", so the route id is 0 when none was saved. A
                // non-numeric value throws and leaves response unchanged.
                int rid = Integer.parseInt(strRouteId);
                int uid = Integer.parseInt(strId);
                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("stUID");
                // Both ids are sent as ints, while the send calls pass the user id as a string.
                propertyInfo.setValue(uid);
                request.addProperty(propertyInfo);
                PropertyInfo propertyInfo1 = new PropertyInfo();
                propertyInfo1.setName("stRID");
                propertyInfo1.setValue(rid);
                request.addProperty(propertyInfo1);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION_GET_SOCIETIES_SUPER, envelope);
                // The cast expects a list object. A plain value in the reply throws and ends in
                // the catch.
                response = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... unsued) {
        }
        @Override
        protected void onPostExecute(String sResponse) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The catch above does not reset response, so this null check catches a failure
                // only when no earlier reply is stored.
                if (response == null) {
                    Toast.makeText(getApplicationContext(), "Problems in Loading Societies", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean status=true;
                // The loop stops at the first row whose second field equals strData. status stays
                // true, and the flow continues, when the list is empty.
                String[] arrSocieties = new String[response.getPropertyCount()];
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    SoapObject obj = (SoapObject) response.getProperty(i);
                    // Each row is read at property index 1 as the society name.
                    arrSocieties[i] = obj.getProperty(1).toString();
                    // Exact match here, without the trim used by getSocListTask. Example: "B "
                    // matches "B" there but not here.
                    if(strData.equals(arrSocieties[i])){
                        Log.i("Not in this","Log");
                        status=true;break;
                    }
                    else{status=false;
                        Log.i("In False Menu","Log");
                    }
                }
                // false means a non-empty list without any match. The toast names the place as
                // invalid, and finish closes the screen without returning to Dashboard.
                if(status==false){
                    Toast
                            .makeText(Result.this,"This Location is not Valid!!!",50000)
                            .show();
                    finish();
                }else {

                    // Only a match or an empty list reaches the society id lookup.
                    getSocietyId(true);
                }
            } catch (Exception e) {

                Log.e(e.getClass().getName(), e.getMessage(), e);

            }
        }

    }

    /**
     * Same list check as getSocListSUTask for plain users, posted to Temp_GET_CURRENT_SOCIETIES
     * with the same user and route ids.
     */
    class getSocListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unsued) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_SOCIETIES);
                int rid = Integer.parseInt(strRouteId);
                int uid = Integer.parseInt(strId);
                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("stUID");
                propertyInfo.setValue(uid);
                request.addProperty(propertyInfo);
                PropertyInfo propertyInfo1 = new PropertyInfo();
                propertyInfo1.setName("stRID");
                propertyInfo1.setValue(rid);
                request.addProperty(propertyInfo1);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION_GET_SOCIETIES, envelope);
                // The list stays in the shared response field until getSocietyIdTask overwrites
                // it.
                response = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... unsued) {
        }
        @Override
        protected void onPostExecute(String sResponse) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response == null) {
                    Toast.makeText(getApplicationContext(), "Problems in Loading Societies", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean status=true;
                String[] arrSocieties = new String[response.getPropertyCount()];
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    SoapObject obj = (SoapObject) response.getProperty(i);
                    Log.i("Route Name",obj.getProperty(1).toString());
                    Log.i("Str Data",strData);
                    arrSocieties[i] = obj.getProperty(1).toString();
                    // Both sides are trimmed. Example: a list of "A" and "B" with strData "B" sets
                    // false at A and then true at B and stops, so the lookup goes ahead, while
                    // strData "C" ends false.
                    if(strData.trim().equals(arrSocieties[i].trim())){
                        Log.i("Not in this","Log");
                        status=true;break;
                    }
                    else{status=false;
                        Log.i("In False Menu","Log");
                    }
                }
                if(status==false){
                    Toast
                            .makeText(Result.this,"Data already Scanned!! You cannot scan it again!!!",50000)
                            .show();
                    // Without a match, this flow treats the name as already scanned and closes the
                    // screen.
                    finish();
                }else {

                    // Starts the id lookup with a new loading dialog, after the one above was
                    // dismissed.
                    getSocietyId(true);
                }
            } catch (Exception e) {

                Log.e(e.getClass().getName(), e.getMessage(), e);

            }
        }

    }
    // Asynchronous Task for sending the scanned data
    class setDataTask extends AsyncTask<Void, Void, String> {
        /**
         * Runs setData off the UI thread, and onPostExecute acts on the strResponse it leaves
         * behind.
         */
        @Override
        protected String doInBackground(Void... unsued) {
            try {
                // setData catches its own exceptions, so failures show up as a null strResponse,
                // not through this catch.
                setData();
            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... unsued) {
        }
        @Override
        protected void onPostExecute(String sResponse) {
            try {
                // This dismissal has to come before setTempUser(true), which puts a new dialog in
                // the same field.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // A failed send is reported, and setTempUser is skipped.
                if (strResponse == null) {
                    Toast.makeText(getApplicationContext(), "Problems in Sending Data", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "invalid" only triggers a toast. Nothing is saved, but the flow still goes on to
                // the temp call.
                if (strResponse.equals("invalid")) {
                    Toast.makeText(getApplicationContext(), "Not a Valid Data" , Toast.LENGTH_SHORT).show();

                } else if (strResponse.equals("SuccessFully Inserted")) {
                    SharedPreferences settings1 = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
                    String strSavedData= settings1.getString("SavedRoutes","");
                    // This uses the same "<name> 0 " entry format as setTempUserTask.
                    strSavedData = strSavedData + strData.trim() + " " + 0 + " ";
                    SharedPreferences.Editor editor = settings1.edit();
                    editor.putString("SavedRoutes",strSavedData);
                    editor.commit();


                    Toast.makeText(getApplicationContext(), "Your Data has been sent successfully" , Toast.LENGTH_SHORT).show();

                }
                // Any non-null reply gets here, including "invalid" and unrecognised text, so the
                // temp call runs after every completed main send.
                setTempUser(true);

            } catch (Exception e) {

                Log.e(e.getClass().getName(), e.getMessage(), e);

            }
        }
    }

    /**
     * Asynch Task for retrieving the society id by its name
     */
    class getSocietyIdTask extends AsyncTask<Void, Void, String> {
        /**
         * Looks up the society id for the scanned name on the route. The reply replaces the
         * society list in response.
         */
        @Override
        protected String doInBackground(Void... unsued) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_SOCIETY_ID);
                // The route id is parsed just as in the list tasks, and the default "0" is sent as
                // 0.
                int rid = Integer.parseInt(strRouteId);

                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("stRID");
                propertyInfo.setValue(rid);
                request.addProperty(propertyInfo);
                Log.i("Check-My-RID", rid + "");

                PropertyInfo propertyInfo1 = new PropertyInfo();
                propertyInfo1.setName("stSNAME");
                // The name is sent untrimmed, even though getSocListTask matched it after
                // trimming.
                propertyInfo1.setValue(strData);
                request.addProperty(propertyInfo1);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                Log.i("Tag", "Am Inside this");
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION_GET_SOCIETY_ID, envelope);
                Log.i("Tag", "Am Inside this");
                // A reply that is not a list object throws on the cast, and the catch sets
                // response to null.
                response = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                // The society list from the previous task must not be read as this reply.
                response = null;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... unsued) {
        }

        @Override
        protected void onPostExecute(String sResponse) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null response, from the catch or from a null reply, leaves strSocId unset.
                if (response == null) {
                    Toast.makeText(getApplicationContext(), "Problems in Finding Society", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Every row writes strSocId, so the last row wins. Example: rows with ids 7 and 9
                // leave "9". An empty list leaves strSocId unchanged.
                for (int j = 0; j < response.getPropertyCount(); j++) {
                    SoapObject obj = (SoapObject) response.getProperty(j);
                    // Property index 0 of each row is taken as the id, while the list tasks read
                    // the name from index 1.
                    strSocId = obj.getProperty(0).toString();
                }
                Log.i("Tag", "Am Inside this Response");
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

}
