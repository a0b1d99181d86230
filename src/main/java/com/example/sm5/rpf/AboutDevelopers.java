/*
 * Shows the about-developers screen and, when the website text is tapped, opens a fixed web
 * address in the browser through an ACTION_VIEW intent.
 */
package com.example.sm5.rpf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class AboutDevelopers extends Activity implements OnClickListener {

	TextView txtWebsite;
	String strLanguageSelected;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_developers);
		
		txtWebsite = (TextView) findViewById(R.id.txtWebsite);
		txtWebsite.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example"));
	    startActivity(browserIntent);
	    // finish removes this screen, so Back from the browser returns to the activity beneath it.
	    finish();
	    
	}
}
