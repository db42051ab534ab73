/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which is not served here.
 * A support-v4 Fragment whose view is a plain panel and whose map keeps what is added to it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xE5, 0xF0, 0xD8));
		return view;
	}

	public GoogleMap getMap() {
		if (map == null && getActivity() != null)
			map = new GoogleMap(getActivity().getApplicationContext());
		return map;
	}
}
