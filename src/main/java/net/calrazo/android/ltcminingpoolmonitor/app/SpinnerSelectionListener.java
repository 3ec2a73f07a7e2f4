package net.calrazo.android.ltcminingpoolmonitor.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemSelected event listener
 * 
 */
class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	
	private ActivityAccountAdd activity ;
	
	/** Constructs listener object */
	SpinnerSelectionListener(ActivityAccountAdd activity) {
		this.activity = activity ;
	}

	/** <li> Process spinner item selection </li> */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
		// Any selection, including the initial one the spinner reports, clears the entered key.
		activity.apiKeyInput.setText("") ;
	}

	/** <li> Dummy method </li> */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
