/*
 * Lets a logged-in user pick a route from a spinner and register it for today through a SOAP web
 * service. onCreateView reads the user id and endpoint from the LoginData preferences and starts
 * getRoutesTask, which fills parallel id and name arrays and binds the names to the spinner.
 * Tapping the set button picks a task by the stored ROLE; both SET_ROUTE tasks send the selected
 * id with today's date and, on success, save the route to preferences before moving on. Each task
 * checks connectivity first and shows a progress dialog that the task dismisses, and results pass
 * between threads through fields, not AsyncTask return values.
 */
package com.example.sm5.rpf;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

public class ChangeRouteFragment extends Fragment implements OnClickListener {
	String strId;
	private static final String NAMESPACE = "http://tempuri.org/";	
	Button btnSetRoute;
	Spinner spRoute;
	/**
	 * arrRoutes and arrRouteIds are parallel: index i of each describes the same row, and i is
	 * also the spinner position, so they must be rebuilt together.
	 */
	String[] arrRoutes = null;
	String[] arrRouteIds = null;
	private static final String METHOD_GET_ROUTES = "GET_ROUTE_MASTER_DATA"; 
	private static final String SOAP_ACTION_GET_ROUTES = "http://tempuri.org/GET_ROUTE_MASTER_DATA";
	private static final String SOAP_ACTION_SET_ROUTE = "http://tempuri.org/SET_ROUTE";
	private static final String METHOD_SET_ROUTE = "SET_ROUTE";
	/**
	 * Holds the route list written by getRoutesTask's background step and read in its
	 * onPostExecute; null means the call failed or has not run.
	 */
	SoapObject response;
	/**
	 * The id sent by the latest SET_ROUTE attempt; it is saved to preferences on success.
	 */
	String strRouteId; 
	/**
	 * Static, so every instance shares it, and each view creation overwrites it from UrlName;
	 * every task posts to it.
	 */
	public static String URL = "";
	private ProgressDialog dialog;
	
	/**
	 * strResponse carries the SET_ROUTE reply text from doInBackground to onPostExecute.
	 */
	String strResponse, StrLoginMessage;
	Activity_URL url = new Activity_URL();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_set_route, container, false);
     
        spRoute = (Spinner) rootView.findViewById(R.id.spRouteName);
        btnSetRoute = (Button) rootView.findViewById(R.id.btnSetRoute);
        btnSetRoute.setOnClickListener(this);

        // UserId and UrlName are read before getRoutes because the tasks use strId and URL;
        // missing keys give empty strings.
        SharedPreferences settings1 = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		strId = settings1.getString("UserId", "");
		URL = settings1.getString("UrlName", "");
		Log.i("URL", URL);
        
        getRoutes(true);
		
        return rootView;
    }
	/**
	 * Starts getRoutesTask only when an active network reports both available and connected;
	 * otherwise it shows a toast and the spinner keeps its current items.
	 */
	void getRoutes(boolean displayProgress) 
	{
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null && ni.isAvailable() && ni.isConnected())
		{
		// The dialog is modal and indeterminate; the running task dismisses it when it finishes.
		if (displayProgress)
			dialog = ProgressDialog.show(getActivity(), "loading", "Please wait...", true);
		Log.i("Count of Data", "Data");
			new getRoutesTask().execute();
		}
		else
		{
			Toast.makeText(getActivity(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same connectivity check as getRoutes, then runs setRouteTask for ordinary roles.
	 */
	void setRoute(boolean displayProgress) 
	{
		
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null && ni.isAvailable() && ni.isConnected())
		{
		if (displayProgress)
		dialog = ProgressDialog.show(getActivity(), "loading", "Please wait...", true);
		new setRouteTask().execute();
		}
		else
		{
			Toast.makeText(getActivity(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Same connectivity check, then runs setUpdateRouteSUTask for the SUPERUSER role.
	 */
	void setUpdateRouteSU(boolean displayProgress) 
	{
		
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null && ni.isAvailable() && ni.isConnected())
		{
		if (displayProgress)
		dialog = ProgressDialog.show(getActivity(), "loading", "Please wait...", true);
		new setUpdateRouteSUTask().execute();
		}
		else
		{
			Toast.makeText(getActivity(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	public void onClick(View v) {
		// The role is read fresh on each tap. SUPERUSER goes to setUpdateRouteSU and USER or
		// PLUSER go to setRoute; any other value, including a missing ROLE, does nothing.
		if (v.getId() == R.id.btnSetRoute) {
			SharedPreferences settings1 = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
			if(settings1.getString("ROLE", "").equals("SUPERUSER"))
			{
				setUpdateRouteSU(true);
			}	
			else if(settings1.getString("ROLE", "").equals("USER") || settings1.getString("ROLE", "").equals("PLUSER"))	
			{
				setRoute(true);
			}
		}
	}
	
	/**
	 * This sends SET_ROUTE with the user id, the selected route id and today's date. On success it
	 * opens SocListFragment, while setRouteTask goes to Dashboard.
	 */
	class setUpdateRouteSUTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... unsued) {
			try{
				PropertyInfo userId;
				PropertyInfo routeId;
				PropertyInfo entrydate;

				SoapObject request = new SoapObject(NAMESPACE, METHOD_SET_ROUTE);

				// The spinner position indexes arrRouteIds, so this needs getRoutesTask to have
				// filled the arrays; if they are null or shorter, the lookup throws and the catch
				// below logs it.
				int intRouteId = spRoute.getSelectedItemPosition();

				// Get Current Date
				Calendar c = Calendar.getInstance();
				// Formats today as a two-digit day, a two-digit month and a four-digit year joined
				// by hyphens; Locale.US keeps the digits ASCII whatever the device locale.
				String format = "dd-MM-yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
				String st = sdf.format(c.getTime());

				strRouteId = arrRouteIds[intRouteId];
				Log.i("Position of the Data", intRouteId +"");

				userId = new PropertyInfo();
				userId.setName("stURID");
				userId.setValue(strId);
				request.addProperty(userId);

				routeId = new PropertyInfo();
				routeId.setName("stRID");
				routeId.setValue(arrRouteIds[intRouteId]);
				request.addProperty(routeId);

				entrydate = new PropertyInfo();
				entrydate.setName("stENTERDATE");
				entrydate.setValue(st);
				request.addProperty(entrydate);



				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				// dotNet makes ksoap2 encode the request in the style an ASP.NET service expects.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				androidHttpTransport.call(SOAP_ACTION_SET_ROUTE, envelope);
				strResponse = envelope.getResponse().toString();



			}catch(Exception e){
				
				// On any failure the dialog is closed and the error logged; onPostExecute still
				// runs afterwards.
				if (dialog.isShowing())
					dialog.dismiss();
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... unsued) {
		}

		@Override
		protected void onPostExecute(String sResponse) {
			try
			{
				
				if (dialog.isShowing())
					dialog.dismiss();
				if(strResponse == null)
				{
					Toast.makeText(getActivity(), "Problems in Setting Route", Toast.LENGTH_LONG).show();
					return;
				}
				Log.i("Data", strResponse);
				if(strResponse.equals("SuccessFully Inserted") || strResponse.equals("SuccessFully Updated") )
				{
					SharedPreferences settings1 = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor1 = settings1.edit();
					// isNewRouteSet flags the new route, SavedRoutes is cleared to empty, and
					// CountOfSoc stores how many routes the spinner was loaded with. commit writes
					// synchronously, so the values are saved before navigation.
					editor1.putBoolean("isNewRouteSet", true);
					editor1.putString("SavedRoutes", "");
					editor1.putString("RouteId", strRouteId);
					editor1.putInt("CountOfSoc", arrRoutes.length);
					editor1.commit();
					
					// Replaces the content of frame_container with SocListFragment; addToBackStack
					// lets Back return to this screen.
					Fragment fragment = new SocListFragment();
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            		fragmentTransaction.replace(R.id.frame_container, fragment);
            		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            		fragmentTransaction.addToBackStack(null);
            		fragmentTransaction.commit();
		             
				}
				else if(strResponse.equals("Route is not set.Set route first"))
				{
					Toast.makeText(getActivity(), "Set your Route to Update it", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getActivity(), "Problems in Setting Route", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception  e)
			{
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}

	}
	class setRouteTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... unsued) {
			try{
				PropertyInfo userId;
				PropertyInfo routeId;
				PropertyInfo entrydate;

				SoapObject request = new SoapObject(NAMESPACE, METHOD_SET_ROUTE);

				int intRouteId = spRoute.getSelectedItemPosition();

				// Get Current Date
				Calendar c = Calendar.getInstance();
				String format = "dd-MM-yyyy";
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
				String st = sdf.format(c.getTime());

				strRouteId = arrRouteIds[intRouteId];
				Log.i("Position of the Data", intRouteId +"");

				userId = new PropertyInfo();
				userId.setName("stURID");
				userId.setValue(strId);
				request.addProperty(userId);

				routeId = new PropertyInfo();
				routeId.setName("stRID");
				routeId.setValue(arrRouteIds[intRouteId]);
				request.addProperty(routeId);

				entrydate = new PropertyInfo();
				entrydate.setName("stENTERDATE");
				entrydate.setValue(st);
				request.addProperty(entrydate);



				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				androidHttpTransport.call(SOAP_ACTION_SET_ROUTE, envelope);
				strResponse = envelope.getResponse().toString();



			}catch(Exception e){
				
				if (dialog.isShowing())
					dialog.dismiss();
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... unsued) {
		}

		@Override
		protected void onPostExecute(String sResponse) {
			try
			{
				
				if (dialog.isShowing())
					dialog.dismiss();
				if(strResponse == null)
				{
					Toast.makeText(getActivity(), "Problems in Setting Route", Toast.LENGTH_LONG).show();
					return;
				}
				Log.i("Data", strResponse);
				if(strResponse.equals("SuccessFully Inserted") || strResponse.equals("SuccessFully Updated") )
				{
					SharedPreferences settings1 = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor1 = settings1.edit();
					editor1.putBoolean("isNewRouteSet", true);
					editor1.putString("SavedRoutes", "");
					editor1.putString("RouteId", strRouteId);
					editor1.putInt("CountOfSoc", arrRoutes.length);
					editor1.commit();
					
					Intent itnDashboard = new Intent(getActivity(), Dashboard.class);
					// CLEAR_TOP removes any activities above an existing Dashboard in the task, so
					// the user lands on it instead of on a new copy stacked on top.
					itnDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            
					startActivity(itnDashboard);

					// The slide animation is set right after startActivity, then the host activity
					// finishes so Back does not return to route selection.
					getActivity().overridePendingTransition(android.R.anim.slide_in_left,
		                    android.R.anim.slide_out_right);
					getActivity().finish();
		             
				}
				else if(strResponse.equals("Route is not set.Set route first"))
				{
					Toast.makeText(getActivity(), "Set your Route to Update it", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getActivity(), "Problems in Setting Route", Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception  e)
			{
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}

	}
	class getRoutesTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... unsued) {
			try{

				PropertyInfo psId;
				Log.i("Count of Data", "Data");
				SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_ROUTES);
				SharedPreferences settings1 = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE);
				// PSID is stored as text; a missing key gives 0, and a non-numeric value throws
				// NumberFormatException, which the catch logs.
				int intPsId = Integer.parseInt(settings1.getString("PSID", "0"));


				psId = new PropertyInfo();
				psId.setName("stPSID");
				psId.setValue(intPsId);
				request.addProperty(psId);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				androidHttpTransport.call(SOAP_ACTION_GET_ROUTES, envelope);
				// The cast expects a complex list; a primitive reply would throw
				// ClassCastException, which the catch handles.
				response = (SoapObject)envelope.getResponse();


			}catch(Exception e){
				
				if (dialog.isShowing())
					dialog.dismiss();
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... unsued) {
		}

		@Override
		protected void onPostExecute(String sResponse) {
			try
			{
				
				if (dialog.isShowing())
					dialog.dismiss();
				if(response == null)
				{
					Toast.makeText(getActivity(), "Problems in Loading Routes", Toast.LENGTH_LONG).show();
					return;
				}
				Log.i("Count of Data", "Data");
				Log.i("Count of Data", response.getPropertyCount() +"");
				SoapObject obj;
				arrRouteIds = new String[response.getPropertyCount()];
				arrRoutes = new String[response.getPropertyCount()];
				// Each route row carries its id at index 2 and its name at index 3
				for (int i=0; i<response.getPropertyCount(); i++) {
					// Each row must be a SoapObject with at least four properties; otherwise the
					// loop throws and the catch logs it before the adapter is set.
					obj = (SoapObject) response.getProperty(i);
					arrRouteIds[i] = obj.getProperty(2).toString();
					arrRoutes[i] = obj.getProperty(3).toString();
				}
				
				// The adapter shows each route name from arrRoutes on a single dropdown line.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>( getActivity(), android.R.layout.simple_dropdown_item_1line, arrRoutes);
				spRoute.setAdapter(adapter);
			}
			catch(Exception  e)
			{
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}

	}	
}
