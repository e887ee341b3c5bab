/*
 * Shows a static about screen: it logs creation, inflates the about layout and sets the title from
 * a string resource.
 */
package com.Galdarex.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.Galdarex.App.MyApp;
import com.Galdarex.Smart_Switch.R;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApp.Log("SelectActivity.onCreate(Bundle savedInstanceState)  ~~~~~~~~~~~");
		
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.about);
		
		setTitle(R.string.about);
	};
	
}
