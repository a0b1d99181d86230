/*
 * Shows the societies on the signed-in user's route and lets the user scan a code or finish the
 * route. onCreate reads the service URL, user id and route id from the "LoginData" preferences,
 * then getSocieties starts getSocietiesTask, which makes the SOAP call in the background and fills
 * the list in onPostExecute. Scanning is enabled only after at least one society arrives, and a
 * scan result opens ResultSUser or Result depending on the stored ROLE. Finish runs
 * setDeleteTempTask, which calls setDeleteTemp off the main thread. Both tasks hand their results
 * over through the fields response and strResponse, which are written in doInBackground and read
 * in onPostExecute.
 */
package com.example.sm5.rpf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ScanData extends Activity implements View.OnClickListener 
{

		
	/**
	 * Request codes checked in onActivityResult, where both take the same path; onClick starts the
	 * scanner with this one.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;

	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Static, so every instance shares it; onCreate sets it from "UrlName", and all SOAP calls
	 * here post to it.
	 */
	public static String URL = "";
	
	
	private static final String METHOD_GET_SOCIETIES = "Temp_GET_CURRENT_SOCIETIES";	
	private static final String SOAP_ACTION_GET_SOCIETIES = "http://tempuri.org/Temp_GET_CURRENT_SOCIETIES";
	
	private static final String METHOD_Delete_Temp = "Delete_Temp";
	private static final String SOAP_ACTION_Delete_Temp = "http://tempuri.org/Delete_Temp";

	private static final String METHOD_Delete_Temp_Super = "Delete_Temp_Super";
	private static final String SOAP_ACTION_Delete_Temp_Super = "http://tempuri.org/Delete_Temp_Super";
	

	Button btnScanRoute;
	Button btnFinish;
	TextView txtUserName;
	
	/**
	 * Only strId and strRouteId are used below; each is parsed as an int before a request is sent.
	 */
	String StrLoginMessage;
	String strType;
	String strId;
	String strRouteId;
	
	Camera.Parameters params;
	
	private ProgressDialog dialog;
	/**
	 * Set by getSocietiesTask and stays null until a call succeeds; onPostExecute treats null as a
	 * failed load.
	 */
	SoapObject response;
	/**
	 * Set by setDeleteTemp to the server's reply text, or to null when the call fails.
	 */
	String strResponse;
	/**
	 * Holds the untrimmed text of property 1 of each returned society, in server order.
	 */
	String[] arrSocieties = null;
	String[] arrRouteIds = null;
	
	TextView txtRouteName;
	ListView lstSocietyList;
	
	Activity_URL url = new Activity_URL();
	ArrayList<String> lsName = new ArrayList<String>();

	/**
	 * One map per society with the single key "Name", backing the list adapter built in
	 * getSocietiesTask.
	 */
	ArrayList<HashMap<String, String>> alSocieties = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_list);
		getActionBar().setTitle("Society List");
		findControls();
		
		SharedPreferences settings = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		URL = settings.getString("UrlName", "");
		
		
		strId = settings.getString("UserId", "");
		// The "0" default keeps Integer.parseInt from failing when no route was saved.
		strRouteId=settings.getString("RouteId", "0");//default 0					
		
		txtUserName.setText("Welcome User, "+ settings.getString("USERNAME", ""));
		
		Log.i("User Name", settings.getString("USERNAME", ""));
		Log.i("Route Id",strRouteId);
		
		// Stays disabled until getSocietiesTask receives a non-empty list.
		btnScanRoute.setEnabled(false);
		getSocieties(true);
	}

	
	void findControls()
	{
		
		lstSocietyList = (ListView) findViewById(R.id.lstSocieties);
		btnScanRoute = (Button) findViewById(R.id.btnScanRoute);
		btnFinish =  (Button) findViewById(R.id.btnFinish);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		
		btnScanRoute.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		getMenuInflater().inflate(R.menu.menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		boolean returnVal = true;
		// Only action_cart is handled here; every other item goes to the default handling.
		if (item.getItemId() == R.id.action_cart) {
			Intent itn = new Intent(this,AboutDevelopers.class);
			startActivity(itn);
		}
     
		else
			returnVal = super.onOptionsItemSelected(item);
	
		return returnVal;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnScanRoute)
		{
		if (isCameraAvailable()) 
		{
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			// The scanner's answer comes back to onActivityResult under ZBAR_SCANNER_REQUEST.
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} 
		else 
		{
			Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
		}
		}	
		if(v.getId() == R.id.btnFinish)
		{
		
			Log.i("Alex", "Hiiiii");
			 ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
	        NetworkInfo ni = cm.getActiveNetworkInfo(); 
	        // The delete request is sent only when an active network is both available and
	        // connected.
	        if(ni!=null && ni.isAvailable() && ni.isConnected()) 
	        { 
	        // The SOAP call does network I/O, so it runs in an AsyncTask rather than on the UI
	        // thread.
	        new setDeleteTempTask().execute();//backend
	        } 
	        else
	        { 
	        	Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
	        }
		}
	}

	/**
	 * The role picks the method: "SUPERUSER" calls Delete_Temp_Super, and any other role calls
	 * Delete_Temp. Both send UID as an int. An empty or non-numeric UserId throws before any
	 * request and ends in the catch below, which leaves no reply for Finish to report.
	 */
	private void setDeleteTemp()
	{		
		
		try
		{
			//if( role equal superuser)
			//else for normal
			SharedPreferences settings = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
			int uid=Integer.parseInt(strId);
			if (settings.getString("ROLE", "").equals("SUPERUSER")) 
			{
				
				SoapObject request = new SoapObject(NAMESPACE,METHOD_Delete_Temp_Super);
				PropertyInfo num1 = new PropertyInfo();
				num1.setName("UID");
				num1.setValue(uid);
				request.addProperty(num1);		
				Log.i("User_Super",""+uid);
				
				

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// Sets the ksoap2 envelope to the encoding that .NET web services expect.
				envelope.dotNet = true;								
				envelope.setOutputSoapObject(request);
				
				
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_Delete_Temp_Super, envelope);
				
				
				
				// Kept in the field so setDeleteTempTask.onPostExecute can compare it with
				// "SuccessFully Clear".
				strResponse = envelope.getResponse().toString();
				Log.i("Temp SuperUser",  strResponse);
			}
			else
				{			
			
	 			SoapObject request = new SoapObject(NAMESPACE,
				METHOD_Delete_Temp);
				PropertyInfo num1 = new PropertyInfo();
				num1.setName("UID");
				num1.setValue(uid);
				request.addProperty(num1);		
				Log.i("User_user",""+uid);
				
				

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;								
				envelope.setOutputSoapObject(request);
				
				
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_Delete_Temp, envelope);
				
				
				
				strResponse = envelope.getResponse().toString();
				Log.i("Temp User", strResponse);
				}
			
			
		}
		catch (Exception e)
		{
			strResponse = null;
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) 
		{
		case ZBAR_SCANNER_REQUEST:
		case ZBAR_QR_SCANNER_REQUEST:
			if (resultCode == RESULT_OK) 
			{
				// The role decides which result screen gets the scanned code.
				if (getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("ROLE", "")
						.equals("SUPERUSER")) 
				{
					Intent itnResult = new Intent(this, ResultSUser.class);
					// The scanner's "SCAN_RESULT" extra is passed on under the key "ScanCode".
					itnResult.putExtra("ScanCode", data.getStringExtra("SCAN_RESULT"));
					startActivity(itnResult);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					// Closing this screen after starting the next one keeps it off the back stack.
					finish();
					Toast.makeText(this,"Scan Result = " + data.getStringExtra("SCAN_RESULT"),Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent itnResult = new Intent(this, Result.class);
					itnResult.putExtra("ScanCode", data.getStringExtra("SCAN_RESULT"));
					startActivity(itnResult);
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					finish();
					Toast.makeText(this,"Scan Result = " + data.getStringExtra("SCAN_RESULT"),Toast.LENGTH_SHORT).show();
				}
			} 
			else if (resultCode == RESULT_CANCELED && data != null) 
			{
				String error = data.getStringExtra("ERROR_INFO");
				if (!TextUtils.isEmpty(error)) 
				{
					Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	

	
	public boolean isCameraAvailable() 
	{
		// Asks for the back-facing camera feature, which matches the toast shown when it is
		// absent.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	
	
	void getSocieties(boolean displayProgress)
	{
		 ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
	        NetworkInfo ni = cm.getActiveNetworkInfo(); 
	        if(ni!=null && ni.isAvailable() && ni.isConnected()) 
	        {
				// The if guards only the dialog line. The task starts whenever the network check
				// passes, even when no dialog is shown.
				if(displayProgress)
					dialog = ProgressDialog.show(ScanData.this, "loading","Please wait...",true);
					new getSocietiesTask().execute();
		
	        } 
	        else
	        { 
	        	Toast.makeText(getApplicationContext(), "Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
	        }
	}
	
	class getSocietiesTask extends AsyncTask<Void, Void, String>
	{
		protected String doInBackground(Void... unsued)
		{
			 // Stays -1 only if an exception is thrown before the route id is parsed.
			 int rid=-1;
		try
		{
		
				
			 SoapObject request = new SoapObject(NAMESPACE,METHOD_GET_SOCIETIES);
				
				// A non-numeric route or user id throws here, so no request is sent and response
				// keeps its earlier value.
				rid=Integer.parseInt(strRouteId);
				int  uid=Integer.parseInt(strId);
				Log.i("RouteId",""+rid);
				
				PropertyInfo num11 = new PropertyInfo();
				// The service takes the user id as "stUID" and the route id as "stRID", both as
				// ints.
				num11.setName("stUID");
				num11.setValue(uid );
				request.addProperty(num11);
				Log.i("M-UUIIIDDDD",""+uid);
				
				PropertyInfo num12 = new PropertyInfo();
				num12.setName("stRID");
				num12.setValue(rid );
				request.addProperty(num12);
				Log.i("M-RRRRIIIDDD",""+rid);
				
			
				//Soap Envelope version 1.1
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				//Assign it as SOAP body
				envelope.setOutputSoapObject(request);
				
				
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_GET_SOCIETIES, envelope);
				
				 // The result is a SoapObject whose child properties are the society records.
				 response = (SoapObject)envelope.getResponse();	
				
				
		}
		catch (Exception e) 
		{
			if(dialog.isShowing())
			dialog.dismiss();
			
			Log.e(e.getClass().getName(), e.getMessage(), e);
		}
		// The return value is unused; onPostExecute reads the response field instead.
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
    		// On failure the list and the scan button stay as they were.
    		if(response == null)
    		{
    			Toast.makeText(ScanData.this, "Problems in Loading Societies", Toast.LENGTH_LONG).show();
    			return;
    		}
    
    		// Both arrays are sized to the number of records returned.
    		arrRouteIds = new String[response.getPropertyCount()];
    		arrSocieties = new String[response.getPropertyCount()];
    		
    		// Clearing first lets a reload replace the rows instead of adding to them.
    		alSocieties.clear();
    			for( int i =0; i < response.getPropertyCount(); i++)
                {
                	SoapObject obj = (SoapObject)response.getProperty(i);
                	// Property index 1 of each record is taken as the society name.
                	arrSocieties[i] = obj.getProperty(1).toString();  
                	
                	
                    HashMap<String, String> map = new HashMap<String, String>();
                    
                    Log.i("M-RouteName",arrSocieties[i]);
                   
					// A record whose name text is "anyType{}" is shown with an empty name; other
					// names are trimmed.
					if(obj.getProperty(1).toString().equals("anyType{}"))
                		map.put("Name", "");
                	else
                		map.put("Name", obj.getProperty(1).toString().trim());
                    
                    alSocieties.add(map);
                }
                
                		String[] from = { "Name" };
                int[] to = {R.id.lbl1};
                
                // Maps the "Name" value of each row to the lbl1 view in list_view_row.
                adapter = new SimpleAdapter(getBaseContext(), alSocieties, R.layout.list_view_row, from, to);
                lstSocietyList.setAdapter(adapter);
			
    			
    	
                if(arrSocieties.length > 0)
                {
                	btnScanRoute.setEnabled(true);
                	String strData = "";
                	
                	SharedPreferences settings1 = getSharedPreferences("SocData", Context.MODE_PRIVATE);	
                	SharedPreferences.Editor editor = settings1.edit();
                	
                	for(int i=0;i<arrSocieties.length;i++)
                	{
                		// Appends each raw name followed by " SCAN_QR_CODE "; for societies A and
                		// B the saved string is "A SCAN_QR_CODE B SCAN_QR_CODE ".
                		strData += arrSocieties[i]+" SCAN_QR_CODE ";
                	}
                	editor.putString("SocDataList", strData);
                	editor.commit();
                }
                else
                {
                	// An empty list closes the screen.
                	Toast.makeText(ScanData.this, "No Routes for now. Try again later!!!", 50000).show();
                	finish();
                }
			
    	
        }
        
        catch (Exception e) 
        {
        	Log.e(e.getClass().getName(), e.getMessage(), e);
		}															            	
	}
  }
	
	class setDeleteTempTask extends AsyncTask<Void, Void, String>
	{
		protected String doInBackground(Void... unsued)
		{
		try
		{
			// setDeleteTemp catches its own exceptions and signals failure through a null
			// strResponse.
			setDeleteTemp();		
				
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
    		
    		// Only this exact reply counts as success. Calling equals on the literal means a null
    		// strResponse falls through to the failure toast.
    		if ("SuccessFully Clear".equals(strResponse)) 
    		{
                Toast.makeText(getApplicationContext(), "Finish Route SuccessFully", Toast.LENGTH_SHORT).show();  
    		}
    		
    		else
    		{
               Toast.makeText(getApplicationContext(), "Problems in Finishing Route", Toast.LENGTH_SHORT).show();
    		}
    	
        }
        
        catch (Exception e) 
        {
        	Log.e(e.getClass().getName(), e.getMessage(), e);
		}															            	
	}
  }
}
