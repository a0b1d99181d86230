/*
 * Lets a signed-in user pick a route from a list fetched over SOAP and register it with the server
 * under today's date. onCreate reads the user id and service URL from the "LoginData" preferences,
 * then getRoutes checks connectivity, shows a progress dialog and starts getRoutesTask, which
 * fills the parallel arrRouteIds/arrRoutes arrays and the spinner. The button goes through
 * setRoute to setRouteTask, which sends the selected route id and, on a success reply, saves the
 * route in the preferences and returns to Dashboard. Both tasks share the dialog field and leave
 * their results in fields rather than returning them.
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
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SetRoute extends Activity implements View.OnClickListener {

	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_SET_ROUTE = "SET_ROUTE";
	private static final String SOAP_ACTION_GET_ROUTES = "http://tempuri.org/GET_ROUTE_MASTER_DATA";
	private static final String METHOD_GET_ROUTES = "GET_ROUTE_MASTER_DATA";
	private ProgressDialog dialog;

	Button btnSetRoute;
	Spinner spRoute;
	SoapObject response;

	/**
	 * Parallel arrays where index i holds the display name and the id of the route at spinner
	 * position i; both stay null until the route list loads.
	 */
	String[] arrRoutes = null;
	String[] arrRouteIds = null;

	private static final String SOAP_ACTION_SET_ROUTE = "http://tempuri.org/SET_ROUTE";
	String strId, strResponse, strRouteId;
	String StrLoginMessage, strType;

	/**
	 * Static, so onCreate's value from "UrlName" is what each HttpTransportSE in both tasks is
	 * built with.
	 */
	public static String URL = "";
	Activity_URL url = new Activity_URL();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_route);
		getActionBar().setTitle("Set your Route");
		findControls();
		SharedPreferences settings1 = getSharedPreferences("LoginData",
				Context.MODE_PRIVATE);
		strId = settings1.getString("UserId", "");
		URL = settings1.getString("UrlName", "");
		Log.i("Datas-------------", URL.toString());

		// Routes are loaded at once so arrRouteIds is filled before the button is pressed, because
		// setRouteTask indexes it by spinner position.
		getRoutes(true);
	}

	void findControls() {

		spRoute = (Spinner) findViewById(R.id.spRouteName);
		btnSetRoute = (Button) findViewById(R.id.btnSetRoute);
		btnSetRoute.setOnClickListener(this);

	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnSetRoute) {
			setRoute(true);
		}
	}

	/**
	 * With no active, connected network it only shows a toast and starts no task, so the spinner
	 * stays empty. onCreate passes true, so the dialog exists before the task's callbacks dismiss
	 * it.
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
	 * Uses the same network check as getRoutes; onClick always passes true.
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
	 * Calls SET_ROUTE with three named properties: stURID (user id), stRID (selected route id) and
	 * stENTERDATE (today). doInBackground always returns null; the reply text goes to strResponse
	 * for onPostExecute to read.
	 */
	class setRouteTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... unsued) {

			try {
				SoapObject request = new SoapObject(NAMESPACE, METHOD_SET_ROUTE);

				// The spinner position indexes arrRouteIds directly, which holds because the
				// adapter was built from arrRoutes in the same order.
				int intRouteId = spRoute.getSelectedItemPosition();

				Calendar c = Calendar.getInstance(); // this takes current date
				// Produces a zero-padded day, month and four-digit year joined by dashes;
				// Locale.US keeps the digits ASCII whatever the device locale is.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
						Locale.US);
				String st = sdf.format(c.getTime());

				// Kept in a field so onPostExecute can store it as RouteId after a success.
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
				httpTransport.call(SOAP_ACTION_SET_ROUTE, envelope);
				// The first result value is turned into status text for onPostExecute; if the call
				// throws, strResponse keeps its earlier value.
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

		/**
		 * A null strResponse means no reply was received. Success requires an exact,
		 * case-sensitive match with "SuccessFully Inserted", and any other text shows the same
		 * failure toast.
		 */
		protected void onPostExecute(String sResponse) {
			try {
				if (dialog.isShowing())
					dialog.dismiss();
				if (strResponse == null) {
					Toast.makeText(SetRoute.this, "Problems in Setting Route", Toast.LENGTH_LONG).show();
					return;
				}
				Log.i("Data", strResponse);
				if (strResponse.equals("SuccessFully Inserted")) {

					SharedPreferences settings1 = getSharedPreferences("LoginData",
							Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = settings1.edit();
					// On success it sets isNewRouteSet, clears SavedRoutes, stores RouteId and
					// sets CountOfSoc to the length of the whole loaded list, not to a figure for
					// the chosen route; with 7 routes listed it stores 7. commit writes
					// synchronously before Dashboard starts.
					editor.putBoolean("isNewRouteSet", true);
					editor.putString("SavedRoutes", "");
					editor.putString("RouteId", strRouteId);
					Log.i("RoootIDD", strRouteId);
					editor.putInt("CountOfSoc", arrRoutes.length);
					editor.commit();

					Intent itnDashboard = new Intent(SetRoute.this,
							Dashboard.class);
					// CLEAR_TOP brings an existing Dashboard forward and drops the activities
					// above it; finish also closes this screen.
					itnDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(itnDashboard);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					finish();
				} else {
					// onPostExecute already runs on the UI thread, so this Runnable runs at once.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SetRoute.this,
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
	 * Asks GET_ROUTE_MASTER_DATA for the routes of the station whose id is stored under PSID, and
	 * keeps the SoapObject reply in response.
	 */
	class getRoutesTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... unsued) {
			try {
				Log.i("Count of Data", "Data");

				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_GET_ROUTES);

				SharedPreferences settings1 = getSharedPreferences("LoginData",
						Context.MODE_PRIVATE);
				// A non-numeric stored value makes parseInt throw; the catch below then skips the
				// call, and the default "0" is sent when no PSID is stored.
				int intPsId = Integer.parseInt(settings1.getString("PSID", "0"));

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
					Toast.makeText(SetRoute.this, "Problems in Loading Routes", Toast.LENGTH_LONG).show();
					return;
				}

				Log.i("Count of Data", "Data");

				Log.i("Count of Data", "" + response.getPropertyCount());

				// Each child of the reply is one route record, with the id at property 2 and the
				// name at property 3. An empty reply gives empty arrays and an empty spinner.
				arrRouteIds = new String[response.getPropertyCount()];
				arrRoutes = new String[response.getPropertyCount()];

				for (int i = 0; i < response.getPropertyCount(); i++) {

					SoapObject obj = (SoapObject) response.getProperty(i);

					arrRouteIds[i] = obj.getProperty(2).toString();
					arrRoutes[i] = obj.getProperty(3).toString();

				}
				// Backing the adapter with arrRoutes keeps spinner positions aligned with
				// arrRouteIds.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SetRoute.this, android.R.layout.simple_dropdown_item_1line,
						arrRoutes);
				spRoute.setAdapter(adapter);
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}

	}

}
