/*
 * Signs a user in against a SOAP web service and then sends them to the right screen. The login
 * button or the keyboard Done action validates the two fields and starts setLoginTask, which posts
 * the username, password and ANDROID_ID and keeps the reply in the shared field response. A
 * successful reply is saved to the "LoginData" preferences and starts a route check, either the
 * super-user or the regular one depending on UROLE. That check stores its answer in strResponse
 * and then starts a device-ID update. When the update finishes, the code opens the route setup
 * screen or the Dashboard based on strResponse and closes this Activity. Every call is chained
 * from the previous task's onPostExecute, so the steps always run in this order and share the
 * fields response, strId, strResponse and dialog.
 */
package com.example.sm5.rpf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vansuita.library.CheckNewAppVersion;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Login screen Activity and click listener for the login button. All network work runs in
 * AsyncTasks nested inside setLoginTask, which read and write this Activity's fields.
 */
public class Login extends Activity implements View.OnClickListener {

    // /------for Web Service-----------

    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * SOAP endpoint used by every HttpTransportSE below. onCreate loads it from the "UrlName"
     * entry in "LoginData", so it stays empty when that entry was never stored.
     */
    public static String URL = "";

    /**
     * Each method name is paired with a SOAP action made of NAMESPACE plus the same name; the two
     * must stay in step when an operation is renamed.
     */
    private static final String METHOD_LOGIN = "Login_USER";
    private static final String SOAP_ACTION_LOGIN = "http://tempuri.org/Login_USER";


    private static final String METHOD_CHECK_ROUTE = "GET_ROUTE_CHECK";
    private static final String SOAP_ACTION_CHECK_ROUTE = "http://tempuri.org/GET_ROUTE_CHECK";
    /**
     * Route-check answer: either a route id or the text "Not Set Route". The route-check tasks
     * write it only when their call succeeds, and the device-ID tasks read it to pick the next
     * screen.
     */
    String strResponse;


    private static final String METHOD_CHECK_ROUTE_SUPER = "GET_ROUTE_CHECKSUPER";
    private static final String SOAP_ACTION_CHECK_ROUTE_SUPER = "http://tempuri.org/GET_ROUTE_CHECKSUPER";


    private static final String METHOD_NAME_Set_DeviceID = "UpdateDeviceID";
    private static final String SOAP_ACTION_Set_DeviceID = "http://tempuri.org/UpdateDeviceID";

    private static final String METHOD_NAME_Set_DeviceID_Super= "UpdateDeviceID_ForSuperUser";
    private static final String SOAP_ACTION_Set_DeviceID_Super= "http://tempuri.org/UpdateDeviceID_ForSuperUser";

    // /------for Web Service-----------
    String StrLoginMessage;
    Button btnLogin;
    EditText edtLoginID, edtPassword;

    /**
     * Login reply as a SoapObject, or null after a failed call. The device-ID tasks read its UROLE
     * property again later, so it must outlive setLoginTask.
     */
    SoapObject response;

    Activity_URL url=new Activity_URL();
    /**
     * True while the password is masked; the eye icon handler flips it on each tap.
     */
    Boolean pass_flag=true;
    /**
     * User id taken from property 0 of the login reply and sent as stUID in the route check.
     */
    String strId;
    String strType;
    /**
     * Shared progress dialog. Each step that shows a dialog replaces this reference, and later
     * tasks dismiss whatever dialog it currently holds.
     */
    private ProgressDialog dialog;
    boolean newVersionAvailable =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionBar().setTitle("Login");
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f44236")));
        findControls();
        // Runs an app version check in the background. When a newer version exists, its update
        // link is opened. This does not block login.
        CheckNewAppVersion check = new CheckNewAppVersion(this);
        check.setOnTaskCompleteListener(new CheckNewAppVersion.ITaskComplete() {
            @Override
            public void onTaskComplete(CheckNewAppVersion.Result result) {
                newVersionAvailable=result.hasNewVersion();

                if(newVersionAvailable)
                    result.openUpdateLink();
            }
        }).execute();
       // Must run before any login task, because every task builds its transport from URL.
       SharedPreferences s=getSharedPreferences("LoginData",MODE_PRIVATE);
        URL=s.getString("UrlName","");



        // Toggles between a masked and a plain password field, and swaps the eye icon to match
        // pass_flag.
        findViewById(R.id.imgShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pass_flag)
                {
                    ((ImageView)findViewById(R.id.imgShow)).setImageResource(R.drawable.close);
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pass_flag=false;
                }
                else
                {
                    ((ImageView)findViewById(R.id.imgShow)).setImageResource(R.drawable.open);
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pass_flag=true;
                }
                // Moves the cursor back to the end of the text after the transformation method
                // changes, so typing continues where it left off.
                edtPassword.setSelection(edtPassword.getText().length());
            }
        });
        // Lets the keyboard's Done action log in the same way the button does.
        edtPassword.setOnEditorActionListener(new TextView. OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    loginOperation();
                }

                // Returns true for every action, not only Done, so the editor's default handling
                // never runs for this field.
                return true;
            }
        });

    }


    /**
     * Binds the views and the button listener. onCreate calls it before attaching the edtPassword
     * listener, because that listener needs the field to be assigned.
     */
    void findControls() {
        edtLoginID = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            loginOperation();
        }

    }

    /**
     * Only an exactly empty field is rejected. A value such as "  " counts as filled and is sent
     * to the server as is.
     */
    void loginOperation() {
        if (edtLoginID.getText().toString().equals("") || edtPassword.getText().toString().equals("")) {
            Toast.makeText(Login.this, "Please enter username and password", Toast.LENGTH_SHORT).show();
        } else {
            setLogin(true);
        }
    }


    /**
     * Starts the login only when an active network is both available and connected; otherwise it
     * shows a toast and starts no task. With displayProgress true, it opens the indeterminate
     * dialog that onPostExecute closes.
     */
    void setLogin(boolean displayProgress) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if ((ni != null) && (ni.isAvailable()) && (ni.isConnected())) {
            if (displayProgress == true) {
                dialog = ProgressDialog.show(Login.this, "loading", "Please wait...", true);
            }
            new setLoginTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Login call plus the helpers and nested tasks for the later steps. The result reaches
     * onPostExecute through the field response, not through the String result.
     */
    class setLoginTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unsued)
        {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_LOGIN);
                // ANDROID_ID is sent as Udeviceid. It is separate from the REG_ID preference that
                // the device-ID tasks send later.
                String device_id=Settings.Secure.getString(Login.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Log.i("UserName",edtLoginID.getText().toString());
                Log.i("device id",device_id);
                PropertyInfo PRO1 = new PropertyInfo();

                PRO1.setName("Username");
                PRO1.setValue(edtLoginID.getText().toString());
                request.addProperty(PRO1);
                PropertyInfo pro3 = new PropertyInfo();
                pro3.setName("Password");
                pro3.setValue(edtPassword.getText().toString());
                request.addProperty(pro3);

                PropertyInfo proDeviceId = new PropertyInfo();
                proDeviceId.setName("Udeviceid");
                proDeviceId.setValue(device_id);
                request.addProperty(proDeviceId);
                // SOAP 1.1 envelope. With dotNet set, ksoap2 formats the request the way ASP.NET
                // services expect.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION_LOGIN, envelope);
                // A reply that is not a SoapObject throws ClassCastException here. The catch below
                // then turns it into response == null.
                response = (SoapObject) envelope.getResponse();
                Log.i("response",response.toString());

            } catch (Exception e) {
                // Setting response to null is what makes onPostExecute show "Problems in Login"
                // instead of reading a stale reply.
                response = null;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            // Always returns null; callers check the response field instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Covers every failure in doInBackground: network errors, SOAP faults and a bad
                // reply type.
                if (response == null) {
                    Toast.makeText(Login.this, "Problems in Login", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.i("Data123", response.getProperty(0).toString());
                // The server reports a bad login as this exact text in property 0. Any other value
                // there is taken as the user id.
                if (response.getProperty(0).toString().equals("Invalid UserName and Password !"))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Login.this, "Not a Valid User!!!", Toast.LENGTH_LONG).show();

                        }
                    });
                } else {

                    Log.i("ROLE1",response.getProperty("UROLE").toString());
                    // The role decides the property layout and which route check runs. Only the
                    // exact text "SUPERUSER" selects the super-user path.
                    if(response.getProperty("UROLE").toString().equals("SUPERUSER")){
                        SharedPreferences settings = getSharedPreferences("LoginData", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Super-user layout: property 0 is the id, 1 the username, 3 the role and
                        // 4 the officer name. Property 2 is never stored.
                        editor.putString("UserId", response.getProperty(0).toString());
                        editor.putBoolean("isLoggedIn", true);
                        editor.putString("USERNAME", response.getProperty(1).toString());
                        editor.putString("ROLE", response.getProperty(3).toString());
                        editor.putString("OFFICERNAME", response.getProperty(4).toString());

                        // commit writes synchronously, so the saved values are in preferences
                        // before the next task starts.
                        editor.commit();
                        Log.i("OFFICERNAME",settings.getString("OFFICERNAME","TEST"));
                        // strId must be set before getRouteCheckSuperUser, because the task sends
                        // it as stUID.
                        strId = response.getProperty(0).toString();
                        Log.i("UserName", response.getProperty(1).toString());
                        Log.i("UserId", response.getProperty(0).toString());
                        getRouteCheckSuperUser(true);
                    }
                    else {
                        // Regular-user layout differs from the super-user one. Property 4 is PSID,
                        // 5 is PSNAME and 6 is OFFICERNAME; for example, a reply with seven
                        // properties fills all five keys.
                        SharedPreferences settings = getSharedPreferences("LoginData", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("UserId", response.getProperty(0).toString());
                        editor.putBoolean("isLoggedIn", true);
                        editor.putString("USERNAME", response.getProperty(1).toString());
                        editor.putString("ROLE", response.getProperty(3).toString());
                        editor.putString("PSNAME", response.getProperty(5).toString());
                        editor.putString("PSID", response.getProperty(4).toString());
                        editor.putString("OFFICERNAME", response.getProperty(6).toString());
                        editor.commit();
                        strId = response.getProperty(0).toString();
                        Log.i("UserName", response.getProperty(1).toString());
                        Log.i("UserId", response.getProperty(0).toString());
                        getRouteCheck(true);
                    }


                }

            } catch (Exception e) {
                // A reply without UROLE or with too few properties throws here. It is only logged,
                // so the user stays on this screen with the dialog already closed.
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }

        /**
         * Same network check as setLogin, then starts the regular-user route check, optionally
         * behind a new progress dialog.
         */
        void getRouteCheck(boolean displayProgress) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if ((ni != null) && (ni.isAvailable()) && (ni.isConnected())) {
                if (displayProgress == true) {
                    dialog = ProgressDialog.show(Login.this, "loading", "Please wait...", true);
                }
                new getRouteCheckTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Starts the regular device-ID update without opening a new progress dialog. Without a
         * network it shows a toast and stops the chain before any navigation.
         */
        void setDeviceId(boolean displayProgress) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if ((ni != null) && (ni.isAvailable()) && (ni.isConnected())) {

                new setDeviceIdTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Super-user version of setDeviceId; it differs only in the task it starts.
         */
        void setDeviceIdSuper(boolean displayProgress) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if ((ni != null) && (ni.isAvailable()) && (ni.isConnected())) {

                new setDeviceIdSuperTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same network check as getRouteCheck, but starts the super-user route check.
         */
        void getRouteCheckSuperUser(boolean displayProgress) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if ((ni != null) && (ni.isAvailable()) && (ni.isConnected())) {
                if (displayProgress == true) {
                    dialog = ProgressDialog.show(Login.this, "loading", "Please wait...", true);
                }
                new getRouteCheckSuperUserTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Asks GET_ROUTE_CHECKSUPER for the route of strId and stores the answer in strResponse
         * for the device-ID step.
         */
        class getRouteCheckSuperUserTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... unused)
            {
                try {
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_CHECK_ROUTE_SUPER);
                    PropertyInfo pi6=new PropertyInfo();
                    pi6.setName("stUID");
                    pi6.setValue(strId);
                    request.addProperty(pi6);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE androidHttpTransport=new HttpTransportSE(URL);
                    androidHttpTransport.call(SOAP_ACTION_CHECK_ROUTE_SUPER, envelope);
                    // The reply is taken as text. A value other than "Not Set Route" is later
                    // saved as RouteId.
                    strResponse = envelope.getResponse().toString();
                    Log.i("Route Id in Login", strResponse);
                } catch (Exception e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(final String result) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // strResponse is null only when no route check has succeeded yet. In that case
                    // the chain stops here with a toast.
                    if (strResponse == null) {
                        Toast.makeText(Login.this, "Problems in Checking Route", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Continues with the super-user device-ID update; navigation happens only
                    // after that task ends.
                    setDeviceIdSuper(true);

                } catch (Exception e) {
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
            }
        }
        /**
         * Sends the stored REG_ID with the typed username and password to
         * UpdateDeviceID_ForSuperUser, then picks the next screen.
         */
        class setDeviceIdSuperTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... unused)
            {
                try {
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_Set_DeviceID_Super);
                    PropertyInfo PRO1=new PropertyInfo();
                    PRO1.setName("stUUSERDID");
                    // REG_ID is read from "LoginData". When it was never stored, an empty string
                    // is sent.
                    PRO1.setValue(getSharedPreferences("LoginData", MODE_PRIVATE).getString("REG_ID", ""));
                    request.addProperty(PRO1);
                    Log.i("deviceiddd",getSharedPreferences("LoginData",MODE_PRIVATE).getString("REG_ID","").toString());

                    PropertyInfo pro2=new PropertyInfo();
                    pro2.setName("stUUSERNAME");
                    pro2.setValue(edtLoginID.getText().toString());
                    request.addProperty(pro2);

                    PropertyInfo pro3=new PropertyInfo();
                    pro3.setName("stUPASSWORD");
                    pro3.setValue(edtPassword.getText().toString());
                    request.addProperty(pro3);



                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE androidHttpTransport=new HttpTransportSE(URL);
                    androidHttpTransport.call(SOAP_ACTION_Set_DeviceID_Super, envelope);
                    // The reply is only logged. A failed call is caught above, so onPostExecute
                    // still navigates whether or not the update succeeded.
                    String res1 = envelope.getResponse().toString();
                    Log.i("Reponse", res1);
                } catch (Exception e) {
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(final String result) {
                try {
                    // Closes whatever dialog the field holds. setDeviceIdSuper opened none, so
                    // this is normally the route-check dialog, already dismissed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // The role is read again from the login reply in response, so this task needs
                    // that field to still hold the reply.
                    if (response.getProperty("UROLE").toString().equals("SUPERUSER")) {
                        // "Not Set Route" means the user has no route yet and must choose one
                        // before reaching the Dashboard.
                        if (strResponse.equals("Not Set Route")) {
                            Intent itnSetRoute = new Intent(Login.this, SetRouteSuperUser.class);
                            // CLEAR_TOP removes activities above an existing copy of the target in
                            // the back stack before showing it.
                            itnSetRoute.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(itnSetRoute);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            // finish removes Login, so Back from the next screen does not return
                            // here.
                            finish();
                        } else {


                            Log.i("Route Id in Set Route", strResponse);
                            SharedPreferences settings = getSharedPreferences("LoginData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Saves the route id for later screens before the Dashboard opens.
                            editor.putString("RouteId", strResponse);

                            editor.commit();

                            Intent itnDashboard = new Intent(Login.this, Dashboard.class);
                            itnDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(itnDashboard);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                        }
                    }
                    else
                    {
                        if (strResponse.equals("Not Set Route")) {
                            Intent itnSetRoute = new Intent(Login.this, SetRoute.class);
                            itnSetRoute.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(itnSetRoute);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                        } else {


                            Log.i("Route Id in Set Route", strResponse);
                            SharedPreferences settings = getSharedPreferences("LoginData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("RouteId", strResponse);

                            editor.commit();

                            Intent itnDashboard = new Intent(Login.this, Dashboard.class);
                            itnDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(itnDashboard);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                        }
                    }

                } catch (Exception e) {
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
            }

        }
        /**
         * Regular-user device-ID update. It sends the same three values as the super-user task to
         * UpdateDeviceID and uses the same navigation rules.
         */
        class setDeviceIdTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... unused)
            {
                try {
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_Set_DeviceID);
                    PropertyInfo pro2=new PropertyInfo();
                    pro2.setName("stUUSERNAME");
                    pro2.setValue(edtLoginID.getText().toString());
                    request.addProperty(pro2);
                     PropertyInfo PRO1=new PropertyInfo();
                    PRO1.setName("stUUSERDID");
                    PRO1.setValue(getSharedPreferences("LoginData", MODE_PRIVATE).getString("REG_ID", ""));
                    Log.i("deviceiddd",getSharedPreferences("LoginData",MODE_PRIVATE).getString("REG_ID","").toString());
                    request.addProperty(PRO1);
                    PropertyInfo pro3=new PropertyInfo();
                    pro3.setName("stUPASSWORD");
                    pro3.setValue(edtPassword.getText().toString());
                    request.addProperty(pro3);



                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE androidHttpTransport=new HttpTransportSE(URL);
                    androidHttpTransport.call(SOAP_ACTION_Set_DeviceID, envelope);
                    String res1 = envelope.getResponse().toString();
                    Log.i("Reponse", res1);
                } catch (Exception e) {
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(final String result) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Both role branches are kept here as well. For example, a SUPERUSER with "Not
                    // Set Route" opens SetRouteSuperUser, while another role with the same answer
                    // opens SetRoute.
                    if (response.getProperty("UROLE").toString().equals("SUPERUSER")) {
                        if (strResponse.equals("Not Set Route")) {
                            Intent itnSetRoute = new Intent(Login.this, SetRouteSuperUser.class);
                            itnSetRoute.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(itnSetRoute);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                        } else {


                            Log.i("Route Id in Set Route", strResponse);
                            SharedPreferences settings = getSharedPreferences("LoginData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("RouteId", strResponse);

                            editor.commit();

                            Intent itnDashboard = new Intent(Login.this, Dashboard.class);
                            itnDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(itnDashboard);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                        }
                    }
                    else
                    {
                        if (strResponse.equals("Not Set Route")) {
                            Intent itnSetRoute = new Intent(Login.this, SetRoute.class);
                            itnSetRoute.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(itnSetRoute);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                        } else {


                            Log.i("Route Id in Set Route", strResponse);
                            SharedPreferences settings = getSharedPreferences("LoginData", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("RouteId", strResponse);

                            editor.commit();

                            Intent itnDashboard = new Intent(Login.this, Dashboard.class);
                            itnDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(itnDashboard);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                        }
                    }

                } catch (Exception e) {
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
            }

        }

        /**
         * Asks GET_ROUTE_CHECK for the route of strId, then hands off to the regular device-ID
         * step.
         */
        class getRouteCheckTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... unused)
            {
                try {
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_CHECK_ROUTE);
                    PropertyInfo pi6 = new PropertyInfo();
                    pi6.setName("stUID");
                    pi6.setValue(strId);
                    request.addProperty(pi6);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                    androidHttpTransport.call(SOAP_ACTION_CHECK_ROUTE, envelope);
                    // Sets the shared answer that setDeviceIdTask later compares against "Not Set
                    // Route".
                    strResponse = envelope.getResponse().toString();
                    Log.i("Route Id in Login", strResponse);
                } catch (Exception e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(final String result) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // When the call failed and no earlier check stored an answer, the chain ends
                    // here without updating the device ID.
                    if (strResponse == null) {
                        Toast.makeText(Login.this, "Problems in Checking Route", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Starts the device-ID update; navigation happens in that task's
                    // onPostExecute.
                    setDeviceId(true);

                } catch (Exception e) {
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
            }
        }
    }


}
