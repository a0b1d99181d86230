/*
 * Lets the user pick a district, which fixes the service URL used by the rest of the app. onCreate
 * requests camera, storage and fine-location permissions through the parent class, takes the base
 * URL from Activity_URL.URL1, and starts getDistrictTask. That task fetches the districts over
 * SOAP and fills the spinner with a placeholder followed by one entry per district. Proceed saves
 * the chosen name and its service URL in "LoginData", the preferences ScanData reads "UrlName"
 * from, marks the choice as made and opens Login.
 */
package com.example.sm5.rpf;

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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SelectDistrict extends AbsRuntimePermission implements View.OnClickListener 
{

		/**
		 * Request code sent along with the permission request in onCreate.
		 */
		private static final int REQUEST_PERMISSION = 10;
		
		private static final String NAMESPACE = "http://tempuri.org/";
		private static final String METHOD_GET_DISTRICTS = "GetDistWeb";
		private static final String SOAP_ACTION_GET_DISTRICTS = "http://tempuri.org/GetDistWeb";
		
		/**
		 * Static and shared; onCreate sets it before the district request, which posts to it.
		 */
		public static String URL = "";
		
		Spinner spDistrict;
		Button btnProceed;
		
		
		String StrLoginMessage;
		String strType;
		String strId;

		private ProgressDialog dialog;
		SoapObject response;
		String strResponse;
		String[] arrDistName;
		/**
		 * Parallel to arrDistName: the same index gives a district's name and its service URL.
		 */
		String[] arrDistUrlStrings = null;
		Activity_URL url = new Activity_URL();
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_select_district);
			
			
			
			// The district list is requested in this same onCreate call, whatever the outcome of
			// the permission request.
			requestAppPermissions(new String[] {android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.ACCESS_FINE_LOCATION}, R.string.msg,REQUEST_PERMISSION);
		    findControls();
	           // Must be set before getDistrict, because the background task reads URL.
	           URL = url.URL1;
		    getDistrict(true);		    
		}
		
		@Override
		public void onPermissionsGranted(int requestCode) {
		
		}
		void findControls()
		{
			spDistrict = (Spinner) findViewById(R.id.spDistrict);
			btnProceed = (Button) findViewById(R.id.btnProceed);
			btnProceed.setOnClickListener(this);
			
		}
		
		@Override
		public void onClick(View v) 
		{
			if(v.getId() == R.id.btnProceed)
			{
				int intSelectedIndex = spDistrict.getSelectedItemPosition();
				// Index 0 is the "Select District" placeholder with an empty URL, and -1 means
				// that the list did not load, so both are rejected.
				if(intSelectedIndex > 0)
				{
					url.URL = arrDistUrlStrings[intSelectedIndex];
					SharedPreferences settings = getSharedPreferences("LoginData", Context.MODE_PRIVATE);	
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("District", arrDistName[intSelectedIndex]);
					// "UrlName" becomes the endpoint that ScanData later reads into its own URL.
					editor.putString("UrlName", arrDistUrlStrings[intSelectedIndex]);
					editor.putBoolean("didSelectDistrict", true);
					editor.commit();
					Intent itnLogin = new Intent(SelectDistrict.this,Login.class);
					// If a Login screen is already in the task, the screens above it are cleared
					// instead of adding a new copy.
					itnLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(itnLogin);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
				     finish();
					
				}
				else
				{
					Toast.makeText(this, "Select a Valid District Name!!", Toast.LENGTH_LONG).show();
				}
			}
			
		}

		void getDistrict(boolean displayProgress)
		{
			 ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		        NetworkInfo ni = cm.getActiveNetworkInfo(); 
		        if(ni!=null && ni.isAvailable() && ni.isConnected()) 
		        {
					// As in ScanData, only the dialog depends on displayProgress; the task starts
					// whenever the network is connected.
					if(displayProgress)
						dialog = ProgressDialog.show(SelectDistrict.this, "loading","Please wait...",true);
						new getDistrictTask().execute();
			
		        } 
		        else
		        { 
		        	Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
		        }
		}
		
		class getDistrictTask extends AsyncTask<Void, Void, String>
		{
			protected String doInBackground(Void... unsued)
			{
				try
				{
				 SoapObject request = new SoapObject(NAMESPACE,METHOD_GET_DISTRICTS);
						
						
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
				
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
					androidHttpTransport.call(SOAP_ACTION_GET_DISTRICTS, envelope);
						
					// Each child property of the result is one district record.
					response = (SoapObject)envelope.getResponse();
					Log.i("Response",response.toString());
					
					
				}
				catch (Exception e) 
				{
					if(dialog.isShowing())
					dialog.dismiss();
					
					Log.e(e.getClass().getName(), e.getMessage(), e);
				}
					return null;
				}
			protected void onProgressUpdate(Void... unsued) 
		    {

		    }
			protected void onPostExecute(String sResponse)
		    {
		    	try 
		    	{
		    		if(dialog.isShowing())
			        dialog.dismiss();
		    		// After a failure the spinner stays empty, so Proceed sees no valid selection.
		    		if(response == null)
		    		{
		    			Toast.makeText(SelectDistrict.this, "Problems in Loading Districts", Toast.LENGTH_LONG).show();
		    			return;
		    		}
		    		
		    		// One extra slot for the placeholder; 5 districts give arrays of length 6,
		    		// with the districts at indexes 1 to 5.
		    		arrDistName = new String[response.getPropertyCount()+1];
		    		arrDistUrlStrings = new String[response.getPropertyCount()+1];
		    			
		    		arrDistName[0] = "Select District";
		    		arrDistUrlStrings[0] = "";
		    		
		    		// j runs one ahead of i, so record i lands at index i+1, after the
		    		// placeholder.
		    		int j = 1;

		    		for(int i =0;i< response.getPropertyCount();i++)
	                {
		    			
	                	SoapObject obj = (SoapObject)response.getProperty(i);
	                	
	                	Log.i("Dictrict Name",obj.getProperty(1).toString());
	                	// Name and URL are read by property name, while the log line above reads
	                	// property index 1.
	                	arrDistName[j]= obj.getProperty("DDISTRICTNAME").toString();
	                	arrDistUrlStrings[j] = obj.getProperty("SERVICEURL").toString();  
	                	j++;
	                	
	                }
			
		    	 // The spinner shows arrDistName in order, so its selected position is also the
		    	 // index into arrDistUrlStrings.
		    	 ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectDistrict.this,android.R.layout.simple_dropdown_item_1line, arrDistName);
		         spDistrict.setAdapter(adapter);
			
		    	}
		    	
		        catch (Exception e) 
		        {
		        	Log.e(e.getClass().getName(), e.getMessage(), e);
				}															            	
			}	
		}
	}
