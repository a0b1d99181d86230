/*
 * Registers a route for the signed-in user in two stages: first a station, then a route belonging
 * to it. On start it hides the route controls and getPSTask fetches the user's station list.
 * Pressing btnSetPoliceStation saves that station's PSNAME and PSID in "LoginData", shows the
 * route controls and has getRoutesTask load that station's routes. Pressing btnSetRoute runs
 * setRouteTask, which calls SET_ROUTESUPER and, on an "Inserted" or "Updated" reply, saves the
 * route preferences and returns to Dashboard. The station and route tasks share the response field
 * and the dialog, so each onPostExecute copies its reply into its own arrays before the next call
 * replaces it.
 */
package com.example.sm5.rpf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class SetRouteSuperUser extends Activity implements View.OnClickListener {

	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_SET_ROUTE_SUPER = "SET_ROUTESUPER";
	private static final String SOAP_ACTION_GET_ROUTES = "http://tempuri.org/GET_ROUTE_MASTER_DATA";
	private static final String METHOD_GET_ROUTES = "GET_ROUTE_MASTER_DATA";
	private static final String SOAP_ACTION_GET_POLICE_STATION = "http://tempuri.org/GetpoliseStations";
	private static final String METHOD_GET_POLICE_STATION = "GetpoliseStations";
	private ProgressDialog dialog;

	Button btnSetRoute, btnSetPoliceStation;
	Spinner spRoute, spPoliceStation;
	/**
	 * Written by both getPSTask and getRoutesTask, so it holds whichever reply arrived last.
	 */
	SoapObject response;

	String[] arrRoutes = null;
	String[] arrRouteIds = null;

	/**
	 * Parallel arrays of station names and ids, aligned with spPoliceStation positions.
	 */
	String[] arrPS = null;
	String[] arrPSIds = null;

	private static final String SOAP_ACTION_SET_ROUTE_SUPER = "http://tempuri.org/SET_ROUTESUPER";
	String strId, strResponse, strRouteId;
	String StrLoginMessage, strType;
	/**
	 * Holds the route controls, which stay hidden until a station is chosen.
	 */
	LinearLayout lstHid;
	TextView lblRoute;

	public static String URL = "";
	Activity_URL url = new Activity_URL();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_police_station);
		getActionBar().setTitle("Set your Route");
		findControls();
		SharedPreferences settings1 = getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);
		strId = settings1.getString("UserId", "");
		URL = settings1.getString("UrlName", "");

		// Hiding the route section before the station list loads keeps btnSetRoute out of reach
		// until routes for a chosen station have been requested.
		lstHid.setVisibility(View.GONE);

		getPS(true);
	}

	void findControls() {

		spRoute = (Spinner) findViewById(R.id.spRouteName);
		spPoliceStation = (Spinner) findViewById(R.id.spPoliceStationName);
		btnSetRoute = (Button) findViewById(R.id.btnSetRoute);
		lstHid = (LinearLayout) findViewById(R.id.lstLin);
		btnSetPoliceStation = (Button) findViewById(R.id.btnSetPoliceStation);
		lblRoute = (TextView) findViewById(R.id.txtLabel12);

		btnSetRoute.setOnClickListener(this);
		btnSetPoliceStation.setOnClickListener(this);

	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnSetRoute) {

			// setRouteTask saves RouteId only when the SET_ROUTESUPER reply is a success. -1
			// means that no route is listed: none loaded, or the station has none.
			int intId = spRoute.getSelectedItemPosition();
			if (intId < 0) {
				Toast.makeText(this, "Select a Valid Route Name!!", Toast.LENGTH_LONG).show();
				return;
			}

			// Passes true, so setRouteTask's callbacks find a dialog to dismiss.
			setRoute(true);
		} else if (v.getId() == R.id.btnSetPoliceStation) {
			if (spPoliceStation.getSelectedItemPosition() < 0) {
				Toast.makeText(this, "Select a Valid Police Station Name!!", Toast.LENGTH_LONG).show();
				return;
			}
			// The route section is shown before the new route list arrives, so spRoute keeps its
			// earlier adapter until getRoutesTask replaces it.
			lstHid.setVisibility(View.VISIBLE);

			int intId = spPoliceStation.getSelectedItemPosition();
			Log.i("Selected ID", "" + intId);

			// throws if the selected id is not numeric
			Integer.parseInt(arrPSIds[intId]);

			Log.i("PSID", arrPSIds[intId]);

			SharedPreferences settings1 = getSharedPreferences("LoginData",
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings1.edit();
			// SetRoute's route loader reads this same PSID key, while getRoutesTask here takes the
			// id from arrPSIds instead.
			editor.putString("PSNAME", spPoliceStation.getSelectedItem().toString());
			editor.putString("PSID", arrPSIds[intId]);
			// commit is synchronous, so both preferences are stored before getRoutes starts the
			// next request.
			editor.commit();

			getRoutes(true);
		}

	}

	/**
	 * Without an active, connected network it only shows a toast and leaves the route spinner as
	 * it was.
	 */
	void getRoutes(boolean displayProgress) {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable() || !ni.isConnected()) {
			Toast.makeText(getApplicationContext(),
					"Network unavailable.Please try again later.", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (displayProgress) {
			dialog = ProgressDialog.show(this, "loading", "Please wait...",

					true);
		}
		Log.i("Count of Data", "Data");
		new getRoutesTask().execute();

	}

	/**
	 * Called once from onCreate, and the same network check applies; if it fails, no stations
	 * load, so the station button is stopped by its position check.
	 */
	void getPS(boolean displayProgress) {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable() || !ni.isConnected()) {
			Toast.makeText(getApplicationContext(),
					"Network unavailable.Please try again later.", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (displayProgress) {
			dialog = ProgressDialog.show(this, "loading", "Please wait...",

					true);
		}
		Log.i("Count of Data", "Data");
		new getPSTask().execute();

	}

	/**
	 * Uses the same network check; it is reached only after onClick has confirmed a route is
	 * selected.
	 */
	void setRoute(boolean displayProgress) {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni == null || !ni.isAvailable() || !ni.isConnected()) {
			Toast.makeText(getApplicationContext(),
					"Network unavailable.Please try again later.", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (displayProgress) {

			dialog = ProgressDialog.show(this, "loading", "Please wait...",

			true);

		}

		new setRouteTask().execute();

	}

	/**
	 * Sends the same three properties as SetRoute (user id, route id and today's date) but calls
	 * SET_ROUTESUPER; the reply text is left in strResponse.
	 */
	class setRouteTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... unsued) {

			try {
				SoapObject request = new SoapObject(NAMESPACE, METHOD_SET_ROUTE_SUPER);

				int intRouteId = spRoute.getSelectedItemPosition();

				Calendar c = Calendar.getInstance(); // this takes current date
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
						Locale.US);
				String st = sdf.format(c.getTime());

				// Because onClick rejects position -1, this index falls within the route list that
				// filled the spinner.
				strRouteId = arrRouteIds[intRouteId];
				Log.i("Position of the Data", "" + intRouteId);

				PropertyInfo pi = new PropertyInfo();
				pi.setName("stURID");
				pi.setValue(strId);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("stRID");
				pi.setValue(arrRouteIds[intRouteId]);
				request.addProperty(pi);
				pi = new PropertyInfo();
				pi.setName("stENTERDATE");
				pi.setValue(st);
				request.addProperty(pi);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// Makes ksoap2 encode the request in the form a .NET web service expects.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE httpTransport = new HttpTransportSE(URL);
				httpTransport.call(SOAP_ACTION_SET_ROUTE_SUPER, envelope);
				strResponse = envelope.getResponse().toString();

			} catch (Exception e) {
				if (dialog.isShowing())
					dialog.dismiss();

				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
			return null;
		}

		protected void onProgressUpdate(Void... unsued) {
		}

		protected void onPostExecute(String sResponse) {
			try {
				if (dialog.isShowing())
					dialog.dismiss();
				if (strResponse == null) {
					Toast.makeText(SetRouteSuperUser.this, "Problems in Setting Route", Toast.LENGTH_LONG).show();
					return;
				}
				Log.i("Data", strResponse);
				// Two exact, case-sensitive replies count as success; any other text, including a
				// spelling variant, shows the failure toast.
				if (strResponse.equals("SuccessFully Inserted")
						|| strResponse.equals("SuccessFully Updated")) {

					SharedPreferences settings1 = getSharedPreferences("LoginData",
							Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = settings1.edit();
					// These are the same keys and values SetRoute writes, so Dashboard sees the
					// same state whichever screen set the route; CountOfSoc is the size of the
					// whole loaded route list.
					editor.putBoolean("isNewRouteSet", true);
					editor.putString("SavedRoutes", "");
					editor.putString("RouteId", strRouteId);
					editor.putInt("CountOfSoc", arrRoutes.length);
					editor.commit();

					Intent itnDashboard = new Intent(SetRouteSuperUser.this,
							Dashboard.class);
					// CLEAR_TOP reuses an existing Dashboard and drops the activities above it,
					// and finish closes this screen as well.
					itnDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(itnDashboard);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					finish();
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SetRouteSuperUser.this,
									"Problems in Setting Route", Toast.LENGTH_LONG).show();

						}
					});

				}
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);

			}

		}

	}

	/**
	 * Calls GetpoliseStations with stUid taken from the UserId preference, sending "0" when none
	 * is stored, and keeps the SoapObject reply in the shared response field.
	 */
	class getPSTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... unsued) {
			try {
				Log.i("Count of Data", "Data");

				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_GET_POLICE_STATION);

				SharedPreferences settings1 = getSharedPreferences("LoginData",
						Context.MODE_PRIVATE);

				PropertyInfo pi = new PropertyInfo();
				pi.setName("stUid");
				pi.setValue(settings1.getString("UserId", "0"));
				request.addProperty(pi);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;

				envelope.setOutputSoapObject(request);

				HttpTransportSE httpTransport = new HttpTransportSE(URL);

				httpTransport.call(SOAP_ACTION_GET_POLICE_STATION, envelope);
				response = (SoapObject) envelope.getResponse();

			} catch (Exception e) {
				if (dialog.isShowing())
					dialog.dismiss();
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
			return null;
		}

		protected void onProgressUpdate(Void... unsued) {
		}

		protected void onPostExecute(String sResponse) {
			try {
				// The dialog shown by getPS is dismissed here before the reply is checked, so a
				// failure shows only a toast.
				if (dialog.isShowing())
					dialog.dismiss();
				if (response == null) {
					Toast.makeText(SetRouteSuperUser.this, "Problems in Loading Police Stations", Toast.LENGTH_LONG).show();
					return;
				}

				Log.i("Count of Data", "Data");

				Log.i("Count of Data", "" + response.getPropertyCount());

				arrPSIds = new String[response.getPropertyCount()];
				arrPS = new String[response.getPropertyCount()];

				for (int i = 0; i < response.getPropertyCount(); i++) {

					SoapObject obj = (SoapObject) response.getProperty(i);

					// Station records put the id at property 2 and the name at property 1, unlike
					// route records, where the name is at property 3.
					arrPSIds[i] = obj.getProperty(2).toString();
					arrPS[i] = obj.getProperty(1).toString();

				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SetRouteSuperUser.this,
						android.R.layout.simple_dropdown_item_1line, arrPS);
				spPoliceStation.setAdapter(adapter);
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}

	}

	/**
	 * Reads the station spinner's position from the background thread; onClick has already
	 * rejected -1, so arrPSIds[intId] is the station whose id was just saved.
	 */
	class getRoutesTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... unsued) {
			try {
				Log.i("Count of Data", "Data");

				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_GET_ROUTES);

				int intId = spPoliceStation.getSelectedItemPosition();

				// The id is parsed again here and sent as an int under stPSID; a non-numeric id
				// would already have thrown in onClick.
				int intPsId = Integer.parseInt(arrPSIds[intId]);

				PropertyInfo pi = new PropertyInfo();
				pi.setName("stPSID");
				pi.setValue(intPsId);
				request.addProperty(pi);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;

				envelope.setOutputSoapObject(request);

				HttpTransportSE httpTransport = new HttpTransportSE(URL);

				httpTransport.call(SOAP_ACTION_GET_ROUTES, envelope);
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

		protected void onProgressUpdate(Void... unsued) {
		}

		protected void onPostExecute(String sResponse) {
			try {
				if (dialog.isShowing())
					dialog.dismiss();
				if (response == null) {
					Toast.makeText(SetRouteSuperUser.this, "Problems in Loading Routes", Toast.LENGTH_LONG).show();
					return;
				}

				Log.i("Count of Data", "Data");

				Log.i("Count of Data", "" + response.getPropertyCount());

				// Arrays sized from the reply's child count, so a station with no routes gives an
				// empty spinner, which onClick then blocks with its position check.
				arrRouteIds = new String[response.getPropertyCount()];
				arrRoutes = new String[response.getPropertyCount()];

				for (int i = 0; i < response.getPropertyCount(); i++) {

					SoapObject obj = (SoapObject) response.getProperty(i);

					arrRouteIds[i] = obj.getProperty(2).toString();
					arrRoutes[i] = obj.getProperty(3).toString();

				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SetRouteSuperUser.this,
						android.R.layout.simple_dropdown_item_1line, arrRoutes);
				// Replacing the adapter resets spRoute to the new list, keeping its positions
				// aligned with arrRouteIds for setRouteTask.
				spRoute.setAdapter(adapter);
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}

	}

}
