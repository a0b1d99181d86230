package com.example.sm5.rpf;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the society list that ScanData saved in "SocData" under "SocDataList", the names joined by
 * " SCAN_QR_CODE ". Nothing saved gives an empty list.
 */
public class SocListFragment extends Fragment {

	ListView lstSocietyList;
	ArrayList<HashMap<String, String>> alSocieties = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_soc_list, container, false);
        lstSocietyList = (ListView) rootView.findViewById(R.id.lstSocieties);

        String strData = getActivity().getSharedPreferences("SocData", Context.MODE_PRIVATE).getString("SocDataList", "");
        for (String strName : strData.split(" SCAN_QR_CODE ")) {
        	if (strName.isEmpty())
        		continue;
        	HashMap<String, String> map = new HashMap<String, String>();
        	// ScanData shows the "anyType{}" of an empty name as a blank row.
        	map.put("Name", strName.equals("anyType{}") ? "" : strName.trim());
        	alSocieties.add(map);
        }
        String[] from = { "Name" };
        int[] to = { R.id.lbl1 };
        lstSocietyList.setAdapter(new SimpleAdapter(getActivity(), alSocieties, R.layout.list_view_row, from, to));
        return rootView;
    }
}
