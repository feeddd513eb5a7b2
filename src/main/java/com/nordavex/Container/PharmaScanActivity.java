/*
 * Fetches paged medicine search results from a remote JSON endpoint and collects them into a list.
 * onCreate requests page 1 through the shared JSONRequest. OnPharmaDownloaded parses each page and
 * appends one Medicina per row. While the page arithmetic says rows remain, it advances pageResult
 * and sends the next request with the same activity as callback, so pages arrive one after
 * another. A failed request shows a server-error dialog.
 */
package com.nordavex.Container;

import android.os.Bundle;

import com.nordavex.MainMobileActivity;
import com.nordavex.R;
import com.nordavex.data.Medicina;
import com.nordavex.request.JSONRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PharmaScanActivity extends MainMobileActivity implements JSONRequest.OnPharmaDownloaded {


	/**
	 * Collects results across all pages; it is created once in onCreate and only ever appended to.
	 */
	ArrayList<Medicina> medicinas;
	/**
	 * One-based page number that ends the request URL; it is advanced before each follow-up
	 * request.
	 */
	int pageResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_without_scroll);
		medicinas = new ArrayList<Medicina>();
		pageResult = 1;
		String URL = "https://pharmascanapp.appspot.com/_ah/api/medicineendpoint/v1/medicinesearchresults/"
				+ "USER_KEY_PLACEHOLDER/"
				+ "adalat" + "/"
				+ pageResult;
		// The spice manager is set on the shared request object before every request, including
		// follow-ups.
		JSONRequest.getSharedInstance().setSpiceManager(
				getSpiceManager());
		JSONRequest.getSharedInstance().pharmaRequest(getApplicationContext(), this, URL);
	}
	

	@Override
	public void OnPharmaDownloaded(String result) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// getInt and getString throw JSONException when a key is absent, which stops
				// parsing of the whole page and reaches the catch below.
				int totalRows = jsonObj.getInt("totalRows");
				int pageSize = jsonObj.getInt("pageSize");
				int pageNumber = jsonObj.getInt("pageNumber");
				jsonObj.getString("etag");
				jsonObj.getString("kind");

				if (totalRows > 0) {

					JSONArray rowArr = jsonObj.getJSONArray(result);

					for (int w = 0; w < rowArr.length(); w++) {
						JSONObject row = rowArr.getJSONObject(w);
						Medicina medicina = new Medicina(row);					
						medicinas.add(medicina);
					}
					
					// Request the next page while results remain
					if ((pageNumber * pageSize) - pageSize < totalRows) {
						// With pageSize 10 and totalRows 25, page 1 gives 10 - 10 = 0, which is
						// less than 25, so page 2 is requested.
						pageResult = pageResult + 1;
						String URL = "https://pharmascanapp.appspot.com/_ah/api/medicineendpoint/v1/medicinesearchresults/"
								+ "USER_KEY_PLACEHOLDER/"
								+ "adalat" + "/"
								+ pageResult;
						JSONRequest.getSharedInstance().setSpiceManager(
								getSpiceManager());
						JSONRequest.getSharedInstance().pharmaRequest(getApplicationContext(), this, URL);
					}
				}
				medicinas.size();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	

	@Override
	public void OnPharmaFailed() {
		crearDialogoAlerta(getString(R.string.serverError)).show();
	}

	@Override
	public void OnNoNetwork() {
		
	}


}
