/*
 * Lets the user pick a police station and then one of that station's routes, and records the route
 * choice with a SOAP web service. When the view is created it reads the user id and service URL
 * from the "LoginData" preferences and starts the station lookup. Choosing a station saves its
 * name and id and loads that station's routes. Choosing a route sends the user id, route id and
 * today's date; an accepted reply saves route state and opens Dashboard. Each network step is an
 * AsyncTask whose background call fills a shared field that its onPostExecute then reads on the UI
 * thread.
 */
package com.example.sm5.rpf;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fragment is the click listener for both buttons, so onClick tells them apart by view id.
 */
public class ChangeRouteSUFragment extends Fragment implements View.OnClickListener {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ACTION_GET_ROUTES = "http://tempuri.org/GET_ROUTE_MASTER_DATA";
    private static final String SOAP_ACTION_GET_POLICE_STATION = "http://tempuri.org/GetpoliseStations";
    private static final String SOAP_ACTION_SET_ROUTE_SUPER = "http://tempuri.org/SET_ROUTESUPER";
    private static final String METHOD_GET_ROUTES = "GET_ROUTE_MASTER_DATA";
    private static final String METHOD_SET_ROUTE_SUPER = "SET_ROUTESUPER";
    private static final String METHOD_GET_POLICE_STATION = "GetpoliseStations";
    private ProgressDialog dialog;
    /**
     * Static, so every instance and all three tasks share it; it is replaced from the "UrlName"
     * preference each time the view is created, and is empty if that preference is missing.
     */
    public static String URL = "";
    Spinner spRoute, spPoliceStation;
    Button btnSetRoute, btnSetPoliceStation;
    TextView lblRoute;
    /**
     * strId is the "UserId" preference, sent as stURID. strResponse is the set-route reply,
     * written in the background and read in onPostExecute. strRouteId is the route id captured at
     * send time, so the id saved on success is the one that was sent.
     */
    String strId, strType, StrLoginMessage, strResponse, strRouteId;
    /**
     * These are parallel arrays: arrRoutes[i] is the name shown for the route whose id is
     * arrRouteIds[i], and arrPS/arrPSIds pair the same way. The spinner adapters are built from
     * the name arrays in the same order, so a spinner position indexes the id array directly.
     */
    String arrRoutes[] = null;
    String arrRouteIds[] = null;
    String arrPS[] = null;
    String[] arrPSIds = null;

    /**
     * Both lookup tasks write this field in doInBackground, and their onPostExecute methods read
     * it.
     */
    SoapObject response;
    Activity_URL url = new Activity_URL();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_set_police_station, container, false);

        spRoute = (Spinner) rootView.findViewById(R.id.spRouteName);
        spPoliceStation = (Spinner) rootView.findViewById(R.id.spPoliceStationName);
        btnSetRoute = (Button) rootView.findViewById(R.id.btnSetRoute);
        btnSetPoliceStation = (Button) rootView.findViewById(R.id.btnSetPoliceStation);
        lblRoute = (TextView) rootView.findViewById(R.id.txtLabel12);

        btnSetRoute.setOnClickListener(this);
        btnSetPoliceStation.setOnClickListener(this);
        // The same "LoginData" file holds user, station and route choices.
        SharedPreferences settings1 = this.getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        strId = settings1.getString("UserId", "");
        //Set pre-defined URL
        URL = settings1.getString("UrlName", "");
        // Route selection stays hidden until a police station is chosen
        btnSetRoute.setVisibility(View.GONE);
        spRoute.setVisibility(View.GONE);
        lblRoute.setVisibility(View.GONE);

        // The station list loads at once. If the network check fails, only a toast appears and the
        // station spinner stays empty.
        getPS(true);


        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSetRoute) {
            // The route spinner's adapter comes from arrRoutes, so this position also indexes
            // arrRouteIds.
            int intId = spRoute.getSelectedItemPosition();
            // -1 means that no route is listed: none loaded, or the station has none.
            if (intId < 0) {
                Toast.makeText(getActivity(), "Select a Valid Route Name!!", Toast.LENGTH_LONG).show();
                return;
            }
            // throws if the selected id is not numeric
            Integer.parseInt(arrRouteIds[intId]);
            // RouteId is saved only after a successful reply.
            setRoute(true);


        } else if (v.getId() == R.id.btnSetPoliceStation) {
            // A position below zero means the spinner has no items, either because the lookup
            // failed or because it returned no stations.
            if (spPoliceStation.getSelectedItemPosition() < 0) {
                Toast.makeText(getActivity(), "Select a Valid Police Station Name!!", Toast.LENGTH_LONG).show();
                return;
            }
            // The route controls appear before the new route list arrives; the spinner keeps its
            // previous adapter, if any, until getRoutesTask replaces it.
            spRoute.setVisibility(View.VISIBLE);
            btnSetRoute.setVisibility(View.VISIBLE);
            lblRoute.setVisibility(View.VISIBLE);
            int intId = spPoliceStation.getSelectedItemPosition();
            // throws if the selected id is not numeric
            Integer.parseInt(arrPSIds[intId]);
            SharedPreferences settings1 = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings1.edit();
            // The selected item is the station name taken from arrPS, so PSNAME and PSID describe
            // the same station.
            editor.putString("PSNAME", spPoliceStation.getSelectedItem().toString());
            editor.putString("PSID", arrPSIds[intId]);
            // commit writes synchronously, so the station is stored before the route lookup
            // starts.
            editor.commit();
            // getRoutesTask reads the station spinner position again itself rather than taking it
            // as an argument.
            getRoutes(true);


        }

    }

    /**
     * All three loader methods share the same gate: they need a non-null active network that is
     * both available and connected. If the check fails, they show a toast and start neither a
     * dialog nor a task.
     */
    void getRoutes(boolean displayProgress) {
        // Check network connectivity
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            // Calling AsyncTask
            if (displayProgress) {
                dialog = ProgressDialog.show(getActivity(), "loading",
                        "Please wait...", true);
            }
            Log.i("Count of Data", "Data");


            new getRoutesTask().execute();
        } else {
            Toast.makeText(getActivity(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same gate as getRoutes; the station lookup takes its user id from preferences inside the
     * task.
     */
    void getPS(boolean displayProgress) {
        // Check network connectivity
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            // Calling AsyncTask
            if (displayProgress) {
                dialog = ProgressDialog.show(getActivity(), "loading",
                        "Please wait...", true);
            }
            Log.i("Count of Data", "Data");
            new getPSTask().execute();
        } else {
            Toast.makeText(getActivity(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same gate again; the route sent is whichever spinner entry is selected when the task runs.
     */
    void setRoute(boolean displayProgress) {
        // Check network connectivity
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            // Calling AsyncTask
            if (displayProgress) {
                dialog = ProgressDialog.show(getActivity(), "loading",
                        "Please wait...", true);
            }

            new setRouteTask().execute();
        } else {
            Toast.makeText(getActivity(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the chosen route to SET_ROUTESUPER. The reply string is left in strResponse for
     * onPostExecute to judge.
     */
    class setRouteTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unsued) {
            try {
                // Create request
                SoapObject request = new SoapObject(NAMESPACE, METHOD_SET_ROUTE_SUPER);
                // The position is read here rather than passed in, so both the id sent and
                // strRouteId come from the current selection.
                int intRouteId = spRoute.getSelectedItemPosition();
                Calendar c = Calendar.getInstance();
                String myFormat = "dd-MM-yyyy";
                // The pattern gives a two-digit day, a two-digit month and a four-digit year
                // joined by hyphens. Locale.US keeps the output independent of the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                String st = sdf.format(c.getTime());
                // The route id is stored in a field so onPostExecute can save exactly the id that
                // went into the request.
                strRouteId = arrRouteIds[intRouteId];
                Log.i("Position of the Data", "" + intRouteId);
                //Create Property
                PropertyInfo userIdPI = new PropertyInfo();
                userIdPI.setName("stURID");
                userIdPI.setValue(strId);
                request.addProperty(userIdPI);
                PropertyInfo routeIdPI = new PropertyInfo();
                routeIdPI.setName("stRID");
                // The route id is sent as the string from the reply; only the station lookup
                // converts its id to an int.
                routeIdPI.setValue(arrRouteIds[intRouteId]);
                request.addProperty(routeIdPI);
                PropertyInfo dtPI = new PropertyInfo();
                dtPI.setName("stENTERDATE");
                dtPI.setValue(st);
                request.addProperty(dtPI);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Turns on ksoap2's .NET-compatible encoding of the request.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The transport uses the static URL loaded from preferences in onCreateView.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                //Invoke web service
                androidHttpTransport.call(SOAP_ACTION_SET_ROUTE_SUPER, envelope);
                //Get the response
                strResponse = envelope.getResponse().toString();

            } catch (Exception e) {
                // A null value is the failure marker that onPostExecute checks.
                strResponse = null;
                // The dialog may already be closed here; onPostExecute checks isShowing before
                // dismissing it.
                if (dialog.isShowing())
                    dialog.dismiss();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }

            // The result travels in strResponse rather than in the return value, so the parameter
            // passed to onPostExecute is always null.
            return null;
        }

        @SuppressWarnings("unused")
        protected void onProgressUpdate(Void... unsued) {
        }

        protected void onPostExecute(String sResponse) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (strResponse == null) {
                    Toast.makeText(getActivity(), "Problems in Setting Route", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.i("Data", strResponse);
                // Only these two exact reply strings count as success. Any other reply shows the
                // toast, as does a failed call above.
                if (strResponse.equals("SuccessFully Inserted") || strResponse.equals("SuccessFully Updated")) {
                    SharedPreferences settings1 = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings1.edit();

                    // These preference writes happen only on an accepted reply, so a failed
                    // attempt leaves the earlier route settings in place.
                    editor.putBoolean("isNewRouteSet", true);
                    editor.putString("SavedRoutes", "");
                    editor.putString("RouteId",strRouteId);
                    // CountOfSoc is the number of routes loaded for the selected station, not a
                    // count of routes chosen. For example, a station whose lookup returned 4
                    // routes stores 4.
                    editor.putInt("CountOfSoc", arrRoutes.length);
                    editor.commit();
                    Intent intent = new Intent(getActivity(), Dashboard.class);
                    // If Dashboard is already on the back stack, the activities above it are
                    // cleared instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);


                } else {
                    Toast.makeText(getActivity(), "Problems in Setting Route", Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                // Any exception here, for example from a detached activity, is only logged and
                // shows no toast.
                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
            }
        }

    }

    /**
     * Fetches the police stations available to the logged-in user and fills the station spinner.
     */
    class getPSTask extends AsyncTask<Void, Void, String> {


        @SuppressWarnings("unused")
        @Override
        protected String doInBackground(Void... unsued) {
            try {
                Log.i("Count of Data", "Data");
                SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_POLICE_STATION);
                SharedPreferences settings = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);

                //Create Property
                PropertyInfo userIdPI = new PropertyInfo();
                // The service expects the user id under the name stUid.
                userIdPI.setName("stUid");
                // This read defaults to "0", while onCreateView defaults the same key to "".
                userIdPI.setValue(settings.getString("UserId", "0"));
                request.addProperty(userIdPI);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(URL);

                httpTransport.call(SOAP_ACTION_GET_POLICE_STATION, envelope);
                // Both lookup tasks write this shared field and doInBackground always returns
                // null, so onPostExecute reads the field rather than its parameter. A failed call
                // leaves it null.
                response = (SoapObject) envelope.getResponse();

            } catch (Exception e) {
                response = null;
                if (dialog.isShowing())
                    dialog.dismiss();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return null;
        }

        @SuppressWarnings("unused")
        protected void onProgressUpdate(Void... unsued) {
        }

        /**
         * Runs on the UI thread once the lookup returns, turning the shared response into the
         * station spinner's contents.
         */
        protected void onPostExecute(String sResponse) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response == null) {
                    Toast.makeText(getActivity(), "Problems in Loading Police Stations", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.i("Count of Data", "Data");
                Log.i("Count of Data", "" + response.getPropertyCount());

                // Each child of the response is one station. With zero children the arrays are
                // empty, the spinner has no items, and the station button then shows its toast.
                arrPSIds = new String[response.getPropertyCount()];
                arrPS = new String[response.getPropertyCount()];
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    // Every child must be a SoapObject; any other child throws a
                    // ClassCastException, which the catch below logs, and the spinner keeps its
                    // old adapter.
                    SoapObject obj = (SoapObject) response.getProperty(i);
                    // Fields are read by position, not by name, so the id must be child property 2
                    // and the name child property 1 of each entry.
                    arrPSIds[i] = obj.getProperty(2).toString();
                    arrPS[i] = obj.getProperty(1).toString();
                }
                // The adapter keeps the arrPS order, which keeps spinner positions aligned with
                // arrPSIds.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, arrPS);
                spPoliceStation.setAdapter(adapter);

            } catch (Exception ex) {
                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
            }
        }

    }

    /**
     * Loads the routes of the currently selected station into the route spinner, using the same
     * response field as getPSTask.
     */
    class getRoutesTask extends AsyncTask<Void, Void, String> {


        @SuppressWarnings("unused")
        @Override
        protected String doInBackground(Void... unsued) {
            try {
                Log.i("Count of Data", "Data");
                SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_ROUTES);
                int intId = spPoliceStation.getSelectedItemPosition();
                // The station id is converted to an int and sent as a numeric property. A
                // non-numeric id throws, the catch sets response to null, and onPostExecute shows
                // the routes toast.
                int intPsId = Integer.parseInt(arrPSIds[intId]);
                //Create Property
                PropertyInfo PSIdPI = new PropertyInfo();
                PSIdPI.setName("stPSID");
                PSIdPI.setValue(intPsId);
                request.addProperty(PSIdPI);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransport = new HttpTransportSE(URL);

                httpTransport.call(SOAP_ACTION_GET_ROUTES, envelope);
                // Overwrites the station reply in the shared field; the station arrays were
                // already built from it, so nothing else still needs it.
                response = (SoapObject) envelope.getResponse();

            } catch (Exception e) {
                // A failed call must not leave the station list here to be read as routes.
                response = null;
                if (dialog.isShowing())
                    dialog.dismiss();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
            return null;
        }

        @SuppressWarnings("unused")
        protected void onProgressUpdate(Void... unsued) {
        }

        protected void onPostExecute(String sResponse) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response == null) {
                    Toast.makeText(getActivity(), "Problems in Loading Routes", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.i("Count of Data", "Data");
                Log.i("Count of Data", "" + response.getPropertyCount());

                // The routes are parsed the same way as the stations, except the route name sits
                // at child property 3; the route id is at child property 2.
                arrRouteIds = new String[response.getPropertyCount()];
                arrRoutes = new String[response.getPropertyCount()];
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    SoapObject obj = (SoapObject) response.getProperty(i);
                    arrRouteIds[i] = obj.getProperty(2).toString();
                    arrRoutes[i] = obj.getProperty(3).toString();
                }
                // arrRoutes order becomes the spinner order, which is what lets onClick and
                // setRouteTask index arrRouteIds by position.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, arrRoutes);
                spRoute.setAdapter(adapter);

            } catch (Exception ex) {
                // A malformed route entry is only logged, and the arrays may already have been
                // replaced while the spinner still shows its old adapter.
                Log.e(ex.getClass().getName(), ex.getMessage(), ex);
            }
        }

    }
}
