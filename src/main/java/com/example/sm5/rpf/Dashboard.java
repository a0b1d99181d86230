package com.example.sm5.rpf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Home screen after login. It opens with the society list, and its buttons start a scan or put the
 * change-route or about fragment in frame_container.
 */
public class Dashboard extends Activity implements View.OnClickListener {

	Button btnScan, btnChangeRoute, btnAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		getActionBar().setTitle("Dashboard");
		findControls();
		if (savedInstanceState == null)
			showFragment(new SocListFragment());
	}

	void findControls() {
		btnScan = (Button) findViewById(R.id.btnScan);
		btnChangeRoute = (Button) findViewById(R.id.btnChangeRoute);
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnScan.setOnClickListener(this);
		btnChangeRoute.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnScan) {
			startActivity(new Intent(Dashboard.this, ScanData.class));
		} else if (v.getId() == R.id.btnChangeRoute) {
			// A super user picks a police station first, so it gets its own fragment.
			if (getSharedPreferences("LoginData", MODE_PRIVATE).getString("ROLE", "").equals("SUPERUSER"))
				showFragment(new ChangeRouteSUFragment());
			else
				showFragment(new ChangeRouteFragment());
		} else if (v.getId() == R.id.btnAbout) {
			showFragment(new AboutFragment());
		}
	}

	void showFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_container, fragment);
		fragmentTransaction.commit();
	}
}
