/*
 * Fragment form of the about-developers screen: it inflates the same layout and, when the website
 * text is tapped, opens a fixed web address in the browser through an ACTION_VIEW intent. Unlike
 * the activity, it does not finish its host.
 */
package com.example.sm5.rpf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class AboutFragment extends Fragment implements OnClickListener {

	TextView txtWebsite;
	Button btn1, btn2, btn3, btn4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View rootView = inflater.inflate(R.layout.about_developers, container, false);
     
        txtWebsite = (TextView) rootView.findViewById(R.id.txtWebsite);
        txtWebsite.setOnClickListener(this);
		
		
        return rootView;
    }

	@Override
	public void onClick(View v) {
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example"));
	    startActivity(browserIntent);
	    
	}
}
