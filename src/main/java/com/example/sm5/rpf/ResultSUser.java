/*
 * Handles one scanned code for a super user. It checks the code against the current society list
 * from a SOAP service, looks up the code's society id, takes a camera photo, and posts the code,
 * photo, location and address back. onCreate reads the code from the ScanCode extra and login
 * values from the LoginData preferences, turns a network location into an address, then starts
 * getSocListTask. That task's reply decides whether getSocietyIdTask runs or the screen closes,
 * and the id that task stores in strSocId is later read by setData. The send button runs
 * setDataTask only once strBase64 holds a photo, and each task writes its result into activity
 * fields instead of returning it.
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
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as the click listener for both buttons and as a LocationListener whose callback refreshes
 * only stAddress.
 */
public class ResultSUser extends Activity implements View.OnClickListener, LocationListener {
	
	/**
	 * Namespace for all three SOAP requests; each action string is this namespace followed by the
	 * method name.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String METHOD_GET_SOCIETIES = "Temp_GET_CURRENT_SOCIETIES";
	private static final String METHOD_SET_SCAN_QRCODEFOR_SUPERUSER = "SET_SCAN_QRCODEFOR_SUPERUSER";
	private static final String SOAP_ACTION_GET_SOCIETIES = "http://tempuri.org/Temp_GET_CURRENT_SOCIETIES";	
	private Button btnUploadPhoto,btnSendData;
	private static final String METHOD_GET_SOCIETY_ID = "GET_SOCIETYID_BY_NAME_DATA";
	private static final String SOAP_ACTION_GET_SOCIETY_ID = "http://tempuri.org/GET_SOCIETYID_BY_NAME_DATA";

	/**
	 * strData holds the scanned code for the whole flow, strSocId is set by getSocietyIdTask and
	 * sent by setData, and strResponse carries setData's reply to setDataTask, with null meaning
	 * failure.
	 */
	String strData,strId,strRouteId,strSocId,strResponse,strUserId,strUserName;
	private TextView txtResult;
	/**
	 * Shared by both loaders and the send button; each new show replaces the reference, and every
	 * task dismisses whichever dialog is current.
	 */
	private ProgressDialog dialog;
	
	/**
	 * This one field holds the reply of whichever task ran last. The list check reads it before
	 * getSocietyIdTask overwrites it.
	 */
	SoapObject response;
	
	/**
	 * Request code passed to the camera intent and matched again in onActivityResult.
	 */
	final int CAMERA_CAPTURE = 1;
	String[] array = null;
	//keep track of cropping intent
	final int PIC_CROP = 2;
	//captured picture uri
	private Uri picUri;
	
	Activity_URL url=new Activity_URL();
	/**
	 * Stays empty until a photo is captured, and the send button refuses to send while it is
	 * empty.
	 */
	String strBase64="";
	/**
	 * Stay null when no network location is found, and setData then sends 0.0 for both.
	 */
	String strLat,strLongitude;
	ImageView imgUserPicture;
	/**
	 * SOAP endpoint read from the UrlName preference and passed to HttpTransportSE by every
	 * request.
	 */
	String URL="";
	String msFileName,msFilePath,msFileType;
	AppLocationService appLocationService;
	LocationManager locManager;
    /**
     * Filled by getAddress or onLocationChanged, and set back to empty when geocoding finds
     * nothing or fails.
     */
    String stAddress = "";
    LocationManager locationManager;
    String provider;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		btnUploadPhoto=(Button)findViewById(R.id.btnUploadPicture);
		btnSendData=(Button)findViewById(R.id.btnSendData);
		txtResult=(TextView)findViewById(R.id.txtResult);
		imgUserPicture=(ImageView)findViewById(R.id.imgUserPhoto);
		btnUploadPhoto.setOnClickListener(this);
		btnSendData.setOnClickListener(this);
		Intent intent=getIntent();
		// The scanned code, which is compared with society names and sent unchanged in both later
		// requests.
		strData=intent.getStringExtra("ScanCode");
		txtResult.setText(strData);
		
		SharedPreferences settings=getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		URL=settings.getString("UrlName", "");
		strUserId=settings.getString("UserId", "");
		
		strUserName = settings.getString("USERNAME", "");
		Log.i("Login Data", strUserId);
		appLocationService = new AppLocationService(ResultSUser.this);
		
		// Uses the network provider only; without a fix the user is offered the location settings
		// and the coordinates stay null.
		Location nwLocation = appLocationService
				.getLocation(LocationManager.NETWORK_PROVIDER);

		if (nwLocation != null) {
			double latitude = nwLocation.getLatitude();
			double longitude = nwLocation.getLongitude();
			strLat = latitude + "";
			strLongitude = longitude + "";
			Log.i("Latitude and Longitude", strLat + " " + strLongitude);
			// Fills stAddress before the society list is requested.
			getAddress(latitude, longitude);
		}

		else {
			showSettingsAlert("NETWORK");
		}
		
		// strId and strRouteId must be set before getSocList because getSocListTask parses both; a
		// non-numeric value sends nothing and, with response still null, ends in the loading error
		// toast.
		strId=settings.getString("UserId", "");
		strRouteId=settings.getString("RouteId", "0");
		getSocList(true);
	}
	
	/**
	 * Runs the society-id lookup after a network check, and status true puts up the loading dialog
	 * first. With no network it only shows a toast, so strSocId stays unset.
	 */
	void getSocietyId(boolean status) {

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conMgr.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable() || !ni.isConnected()) {

			Toast.makeText(getApplicationContext(),
					"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
		} else {

			if (status) {

				dialog = ProgressDialog.show(this, "loading", "Please wait...",
						true);
			}
			new getSocietyIdTask().execute();
		}
	}
	
	/**
	 * Sends strData as stSNAME to GET_SOCIETYID_BY_NAME_DATA and leaves the reply in response for
	 * onPostExecute.
	 */
	class getSocietyIdTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			try {
				
				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_GET_SOCIETY_ID);		

				Log.i("Tag",strData);
				PropertyInfo objProp = new PropertyInfo();
				objProp.setName("stSNAME");
				objProp.setValue(strData);
				request.addProperty(objProp);
				Log.i("Tag", "Am Inside this");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				Log.i("Tag", "Am Inside this");
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_GET_SOCIETY_ID, envelope);
				Log.i("Tag", "Am Inside this");
				response = (SoapObject) envelope.getResponse();

			} catch (Exception exception) {
				// The society list from getSocListTask must not be read as this reply.
				response = null;
				if (dialog.isShowing()) {
					
					dialog.dismiss();
				}			
				Log.e(exception.getClass().getName(), exception.getMessage(),
						exception);
			}
			return null;
		}

		protected void onProgressUpdate(Void... unsued) {
		}

		protected void onPostExecute(String sResponse) {
			try {
				
				if (dialog.isShowing()) {
					
					dialog.dismiss();
				}
				// Null covers both a failed call and a reply that could not be cast, since the
				// catch clears response in either case.
				if (response == null) {
					Toast.makeText(getApplicationContext(), "Problems in Finding Society", Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("Data", response.toString());
				// Each item's first property overwrites strSocId, so with two items strSocId ends
				// as the second item's id; an empty reply leaves strSocId as it was.
				for (int i = 0; i < response.getPropertyCount(); i++) {

					SoapObject obj = (SoapObject) response.getProperty(i);
					strSocId=obj.getProperty(0).toString();
				}
				Log.i("Tag", "Am Inside this Response");
				Log.i("StrSoc ID",strSocId);
			
			} catch (Exception exception) {
				
				Log.e(exception.getClass().getName(), exception.getMessage(),
						exception);
			}
		}
	
	}
	
	/**
	 * Reverse-geocodes one point with at most one result, joins its address lines with newlines
	 * and trims the trailing one. No result or an IOException leaves stAddress empty.
	 */
	void getAddress(double latitude, double longitude) {

		Geocoder geocoder;

		geocoder = new Geocoder(ResultSUser.this, Locale.ENGLISH);

		try {

			List<Address> addresses = geocoder.getFromLocation(latitude,

			longitude, 1);

			if (addresses.size() != 0) {

				Address returnedAddress = addresses.get(0);
				StringBuilder strReturnedAddress = new StringBuilder("");

				// The bound is inclusive, and an address with no lines reports -1, which yields an
				// empty string.
				for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
					strReturnedAddress.append(returnedAddress.getAddressLine(i))
							.append("\n");
				}

				stAddress = strReturnedAddress.toString().trim();
				Log.i("Address", stAddress + "");

			} else {
				stAddress = "";

			}
		} catch (IOException e) {

			stAddress = "";

		}
	}

	
	/**
	 * Offers to open the system location source settings; the provider name only fills the title
	 * and message. Cancel just closes the dialog, so the coordinates stay unset.
	 */
	public void showSettingsAlert(String provider) {
 
       AlertDialog.Builder alertDialog = new AlertDialog.Builder(ResultSUser.this);
 
       // Setting Dialog Title

       alertDialog.setTitle(provider + " SETTINGS");
 
       // Setting Dialog Message

       alertDialog
               .setMessage(provider + " is not enabled! Want to go to settings menu?");
 
       // On pressing Settings button

       alertDialog.setPositiveButton("Settings",
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       Intent intent = new Intent(
                               Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                      startActivity(intent);

                   }
               });

       alertDialog.setNegativeButton("Cancel",
               new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.cancel();
                   }
               });
 
       // Showing Alert Message
 
       alertDialog.show();

   }
	
	
	
	@Override
	public void onClick(View v) {
		
		// Any view other than the send button opens the camera.
		if(v.getId()==R.id.btnSendData){
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = conMgr.getActiveNetworkInfo();
			if (ni == null || !ni.isAvailable() || !ni.isConnected()) {

				Toast.makeText(getApplicationContext(),
						"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
			} 
			else{
				// Both a scanned code and a Base64 photo must be present, which forces the photo
				// step before sending.
				if(strData.length()>0 && strBase64.length()>0){
					dialog = ProgressDialog.show(ResultSUser.this, "Sending",
							"Please wait...", true);
					new setDataTask().execute();
				}
				else{
					Toast.makeText(getApplicationContext(), "Please Upload Your Picture First to Continue!!!", 
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		else{
			try {
				//use standard intent to capture an image

				Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra("android.intent.extras.CAMERA_FACING_FRONT", 1);
				//we will handle the returned data in onActivityResult
				startActivityForResult(captureIntent, CAMERA_CAPTURE);	
	    		
	    	}
	    	catch(ActivityNotFoundException anfe){
	    		//display an error message
	    	    String errorMessage = "Whoops - your device doesn't support capturing images!";
	    	    Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
	    	    toast.show();
	    	    
	    	}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful camera result is used; a cancelled capture leaves strBase64 and the
		// image view unchanged.
		if (resultCode == RESULT_OK && requestCode == CAMERA_CAPTURE) {
			picUri = data.getData();
			if (requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK) {
				  
				  // Without an output URI the camera returns a small thumbnail in the data extra,
				  // and that thumbnail is what gets shown and encoded.
				  Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
				  imgUserPicture.setImageBitmap(imageBitmap);
				  ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				  // PNG is lossless, so the quality value has no effect; the bytes become the
				  // Base64 text sent as stSCFILENAME.
				  imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				  byte[] byteArray = byteArrayOutputStream .toByteArray();
				  strBase64 = Base64.encode(byteArray);
			     
			}
				
		}
	}
	
	
	
	/**
	 * Reads the file-path column for a media content URI from the first row of a managed cursor.
	 */
	public String getRealPathFromURIForImage(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int colm_Indx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(colm_Indx);
}
	

	/**
	 * Builds and sends the SET_SCAN_QRCODEFOR_SUPERUSER request on the calling thread and leaves
	 * the reply text in strResponse; setDataTask calls it from its background thread.
	 */
	public void setData() {

		try {
			// A non-numeric UserId throws here, before any request is built. No request is sent,
			// and strResponse is cleared.
			int intUserId=Integer.parseInt(strUserId);
			Log.i("UserId", intUserId+"");
			Log.i("Data", strData.trim());
			Log.i("User NAme",strUserName);
			Log.i("address",stAddress);
			// Missing coordinates go out as 0.0 and a missing address as the text no address, so
			// every property carries a value.
			if(strLat == null)
				strLat = "0.0";
			
			if(strLongitude == null)
				strLongitude ="0.0";
			
			
			if(stAddress.isEmpty())  // means it will be isEqual to ""
			{
				stAddress = "no address";
			}
			
			Log.i("address",stAddress);
			
			Log.i("user id", intUserId + "");
			Log.i("Longitude", strLongitude);
			SoapObject request = new SoapObject(NAMESPACE,
					METHOD_SET_SCAN_QRCODEFOR_SUPERUSER);			
			
			PropertyInfo num1 = new PropertyInfo();
			num1.setName("stURID");
			// The user id is sent as the original string; the parsed int only validates it.
			num1.setValue(strUserId);
			request.addProperty(num1);
			Log.i("stURID", strUserId);
			
			PropertyInfo num21 = new PropertyInfo();
			num21.setName("stSID");
			// strSocId comes from getSocietyIdTask, so if that lookup failed or never ran, it is
			// still null here.
			num21.setValue(strSocId);
			request.addProperty(num21);
			Log.i("stSID", strSocId);
			
			PropertyInfo num2 = new PropertyInfo();
			num2.setName("stSCQRCODE");
			num2.setValue(strData);
			request.addProperty(num2);
			Log.i("stSCQRCODE", strData);
			
			PropertyInfo num5 = new PropertyInfo();
			num5.setName("stSCFILENAME");
			num5.setValue(strBase64);
			request.addProperty(num5);
			
			
			// The officer name is read twice from LoginData; only the second read feeds the
			// request.
			String offi_name = getSharedPreferences("LoginData",
					Context.MODE_PRIVATE).getString("OFFICERNAME", "");
			Log.i("OFFICERNAME", offi_name);
			PropertyInfo num6 = new PropertyInfo();
			num6.setName("stSCOFFICER");
			num6.setValue(getSharedPreferences("LoginData",
					Context.MODE_PRIVATE).getString("OFFICERNAME", ""));
			request.addProperty(num6);
			

			// The remark is always empty; num7 is then reused for the address and both
			// coordinates, and each is added as a separate property.
			PropertyInfo num7 = new PropertyInfo();
			num7.setName("stSCREMARK");
			num7.setValue("");
			request.addProperty(num7);			
			
            num7 = new PropertyInfo();
            num7.setName("Curraddress");
            num7.setValue(stAddress);
            request.addProperty(num7);

	          num7 = new PropertyInfo();
	          num7.setName("Latitude");
	          num7.setValue(strLat);
	          request.addProperty(num7);
	
	          num7 = new PropertyInfo();
	          num7.setName("Longitude");
	          num7.setValue(strLongitude);
	          request.addProperty(num7);

			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			// Builds the action string in the same form as the SOAP_ACTION constants, namespace
			// plus method name.
			androidHttpTransport.call(NAMESPACE+METHOD_SET_SCAN_QRCODEFOR_SUPERUSER, envelope);
			// The reply's text is later compared with exact strings in setDataTask.onPostExecute.
			strResponse=envelope.getResponse().toString();
			Log.i("User Id Lenght", strResponse);
			


		} catch (Exception exception) {
			strResponse = null;
			Log.e(exception.getClass().getName(), exception.getMessage(), exception);
		}

	}
	
	
	/**
	 * Runs setData off the main thread, then decides from strResponse which message to show and
	 * whether to close the screen.
	 */
	class setDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			try {				
				setData();				
			} catch (Exception exception) {
				if (dialog.isShowing()) {
					
					dialog.dismiss();
				}			
				Log.e(exception.getClass().getName(), exception.getMessage(),
						exception);
			}
			return null;
		}

		protected void onProgressUpdate(Void... unsued) {
		}

		protected void onPostExecute(String sResponse) {
			try {
				
				if (dialog.isShowing()) {
					
					dialog.dismiss();
				}
				// A failed send is reported and the screen stays open.
				if(strResponse == null){
					Toast.makeText(getApplicationContext(), "Problems in Sending Data", Toast.LENGTH_SHORT).show();
					return;
				}
				// A reply other than the two known strings shows no message but still finishes the
				// activity.
				if(strResponse.equals("invalid")){
					Toast.makeText(getApplicationContext(), "Not a Valid Data", Toast.LENGTH_SHORT).show();
				}
				else if(strResponse.equals("SuccessFully Inserted")){
					
					SharedPreferences settings=getSharedPreferences("LoginData", Context.MODE_PRIVATE);
			          String strSavedData=settings.getString("SavedRoutes", "");
			          // Appends the code, a space, 0 and a space, so code ABC added to an empty
			          // value gives "ABC 0 " with a trailing space.
			          strSavedData=strSavedData+strData.trim() + " " + 0 + " ";
			          Editor editor=settings.edit();
			          editor.putString("SavedRoutes", strSavedData);
			          editor.commit();
			          Log.i("Saved Data", strSavedData);
			          Toast.makeText(getApplicationContext(), "Your Data has been sent successfully", Toast.LENGTH_SHORT).show();
				}
				
				
				finish();
				
			} catch (Exception exception) {
				
				Log.e(exception.getClass().getName(), exception.getMessage(),
						exception);
			}
		}
	
	}
	
	
	// for location manager

	@Override
	public void onLocationChanged(Location location) {

		// Repeats the getAddress lookup for the new fix but updates only stAddress; strLat and
		// strLongitude keep their onCreate values.
		Log.i("Latitude", location.getLatitude() + "");

		Log.i("Longitude", location.getLongitude() + "");

		Geocoder geocoder = new Geocoder(ResultSUser.this, Locale.ENGLISH);

		try {

			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

			if (addresses.size() != 0) {

				Address returnedAddress = addresses.get(0);
				StringBuilder strReturnedAddress = new StringBuilder("");
				for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
					strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
				}
				if (strReturnedAddress != null) {
					stAddress = strReturnedAddress.toString().trim();
				}

				Log.i("Address", stAddress + "");

			} else {
				stAddress = "";
			}
		} catch (IOException e) {
			stAddress = "";
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Both provider callbacks only log and do not retry the location lookup.
		Log.i("Enanbled", "Location");
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i("Enanbled", "Location");
	}
		
	/**
	 * Uses the same network check and dialog handling as getSocietyId, but starts the society list
	 * load.
	 */
	void getSocList(boolean status) {

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conMgr.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable() || !ni.isConnected()) {

			Toast.makeText(getApplicationContext(),
					"Network unavailable.Please try again later.", Toast.LENGTH_SHORT).show();
		} else {

			if (status) {

				dialog = ProgressDialog.show(this, "loading", "Please wait...",
						true);
			}
			new getSocListTask().execute();
		}
	}

	/**
	 * Fetches the current societies for the user and route ids, both sent as integers, into
	 * response.
	 */
	class getSocListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			try {
				
				SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_SOCIETIES);

				// Parsing happens before the request is built, so a bad RouteId or UserId sends
				// nothing.
				int rid=Integer.parseInt(strRouteId);
				int uid=Integer.parseInt(strId);
				Log.i("RouteId", rid+ "");
				
				PropertyInfo num11 = new PropertyInfo();
				num11.setName("stUID");
				num11.setValue(uid);
				request.addProperty(num11);
				Log.i("stUID", uid+"");
			
				num11 = new PropertyInfo();
				num11.setName("stRID");
				num11.setValue(rid);
				request.addProperty(num11);
				Log.i("stRID", rid+ "");
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION_GET_SOCIETIES, envelope);
				
				response = (SoapObject) envelope.getResponse();

			} catch (Exception exception) {
				if (dialog.isShowing()) {
					
					dialog.dismiss();
				}
				Log.e(exception.getClass().getName(), exception.getMessage(),
						exception);
			}
			return null;
		}

		protected void onProgressUpdate(Void... unsued) {
		}

		/**
		 * Only the last item compared before the loop ends decides the outcome. A match breaks
		 * with status true, otherwise the last mismatch leaves it false. An empty list never
		 * enters the loop, so status stays true and the flow goes on to getSocietyId.
		 */
		protected void onPostExecute(String sResponse) {
			try {
				
				if (dialog.isShowing()) {
					
					dialog.dismiss();
				}
				if (response == null) {
					Toast.makeText(getApplicationContext(), "Problems in Loading Societies", Toast.LENGTH_SHORT).show();
					return;
				}
				boolean status= true;
				String arrSocieties[] = new String[response.getPropertyCount()];
				for (int i = 0; i < response.getPropertyCount(); i++) {
					// Property 1 of each item is the name compared with the scanned code by exact,
					// case-sensitive equality.
					arrSocieties[i]=((SoapObject)response.getProperty(i)).getProperty(1).toString();
					if(strData.equals(arrSocieties[i])){
						Log.i("Not in this", "Log");
						status=true;
						break;
						
					}
					else{
						Log.i("In False Menu", "Log");
						status=false;
						
					}
				}
				// A false status shows the already-scanned message and closes the screen; true
				// moves on to the id lookup with its own dialog.
				if(status==false){
					Toast.makeText(ResultSUser.this, "Data already Scanned!! You cannot scan it again!!!", Toast.LENGTH_LONG).show();
					finish();
				}
				else{
					getSocietyId(true);
				}
				
			} catch (Exception exception) {
				
				Log.e(exception.getClass().getName(), exception.getMessage(),
						exception);
			}
		}
	
	}

	

}
