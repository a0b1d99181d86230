package com.example.sm5.rpf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions that are not yet granted. When all of them are granted, at once
 * or in the user's answer, onPermissionsGranted is called; when any is refused the given string is
 * shown.
 */
public abstract class AbsRuntimePermission extends Activity {

	private int intStringId;

	public abstract void onPermissionsGranted(int requestCode);

	public void requestAppPermissions(String[] permissions, int stringId, int requestCode)
	{
		intStringId = stringId;
		List<String> lsMissing = new ArrayList<String>();
		for (String permission : permissions)
		{
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				lsMissing.add(permission);
		}
		if (lsMissing.isEmpty())
			onPermissionsGranted(requestCode);
		else
			requestPermissions(lsMissing.toArray(new String[0]), requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
			{
				Toast.makeText(this, getString(intStringId), Toast.LENGTH_LONG).show();
				return;
			}
		}
		onPermissionsGranted(requestCode);
	}
}
