/*
 * Shows a map with the user's position and pins for clinics near it. onCreate registers one
 * listener per location provider; a fix from any of them goes to updateMapOverlays, which clears
 * the map, drops a blue pin at the fix, centers on it and asks the web service for clinics around
 * it. Each request is numbered through clinicFetches, and only the reply to the newest request is
 * passed to showDoctorsOnMap, which adds red pins, fits the map around the user and the clinics,
 * and closes the waiting dialog. The activity is itself a LocationListener, and fixes it receives
 * take the same path.
 */
package com.lorretec.skinvision.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Clinic;
import com.lorretec.skinvision.location.MyItemizedOverlay;
import com.lorretec.skinvision.util.ActivityUtils;
import com.lorretec.skinvision.util.SVConstants;
import com.lorretec.skinvision.webservice.WebServiceManager;
import com.lorretec.skinvision.webservice.delegates.FetchDoctorsNearbyCallDelegate;

import java.util.ArrayList;
import java.util.List;

public class FindDoctorActivity extends MapActivity implements View.OnClickListener, LocationListener{

	Button bottomLeftButton;
	Button bottomRightButton;
	ImageButton titleLeftButton;
	TextView titleText;
	MapView mapView;
	LocationManager locationManager;
	/**
	 * Counts fetches started by displayAllDoctorsNearby; each fetch captures its own number so its
	 * reply is drawn only if no newer fetch has started since.
	 */
	int clinicFetches;
	
	private static final int ACTIVITY_INDEX = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_doctor_layout);
		
		titleText = (TextView) this.findViewById(R.id.titleText);
		titleText.setText(this.getResources().getStringArray(R.array.screenTitlesArray)[ACTIVITY_INDEX]);
		
		titleLeftButton = (ImageButton) this.findViewById(R.id.titleLeftMenuButton);
		titleLeftButton.setOnClickListener(this);
		
		bottomLeftButton = (Button) this.findViewById(R.id.bottomLeftButton);
		bottomLeftButton.setText(getString(R.string.back_string));
		bottomLeftButton.setOnClickListener(this);
		
		bottomRightButton = (Button) this.findViewById(R.id.bottomRightButton);
		bottomRightButton.setText(getString(R.string.learn_more_string));
		bottomRightButton.setOnClickListener(this);
		
		mapView = (MapView) this.findViewById(R.id.findDoctorMapView);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		
		// Each provider asks for fixes at most every 3000 ms or 100 m.
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 100, gpsListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 100, networkListener);
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 3000, 100, passiveListener);
		
		// The requests above are made whether or not GPS is on, so network and passive fixes can
		// still arrive while the settings dialog is open.
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!isGPSEnabled)
			showSettingsAlert();
		
	}
	
	/**
	 * Offers to open the system location settings; Cancel only dismisses the dialog and the screen
	 * keeps working with whichever providers are enabled.
	 */
	public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
       
        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");
 
        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
 
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
 
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            }
        });
 
         // Showing Alert Message
        alertDialog.show();
    }

	
	/**
	 * Each listener unregisters itself after its first fix, so each provider redraws the map at
	 * most once; up to three fixes can still arrive and each one triggers a new clinic fetch, of
	 * which only the latest one's answer is shown.
	 */
	LocationListener passiveListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(this);
			
			updateMapOverlays(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	};
	
	LocationListener networkListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(this);
			
			updateMapOverlays(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	LocationListener gpsListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(this);
			
			updateMapOverlays(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	
	private void displayAllDoctorsNearby(final Location location) {
		
		// Example: fixes from network then GPS start fetches 1 and 2; if fetch 1 answers after
		// fetch 2 started, its clinics are dropped because 1 no longer equals clinicFetches.
		final int fetch = ++clinicFetches;
		WebServiceManager.getInstance(this).fetchDoctorsNearby(location.getLatitude(), location.getLongitude(), SVConstants.SEARCH_DOCTORS_RANGE, UserManager.getInstance(this).getLoginToken(), new FetchDoctorsNearbyCallDelegate() {
			
			// A rejected login token ends this screen, clears the remembered user and sends the
			// user to LoginActivity.
			@Override
			public void unauthorized() {
				ActivityUtils.hideWaitingDialog();
				finish();
				UserManager.getInstance(getBaseContext()).setRememberedUser(false);
				Toast.makeText(getApplicationContext(), getString(R.string.unauthorized_response_string),
						   Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			
			@Override
			public void onConnectionError(Throwable t) {
				ActivityUtils.hideWaitingDialog();
				ActivityUtils.showInfoAlert(com.lorretec.skinvision.R.string.error_no_internet, FindDoctorActivity.this);
			}
			
			@Override
			public void onSuccess(Clinic[] responseObject) {
				if (fetch == clinicFetches)
					showDoctorsOnMap(location, responseObject);
			}
			
			@Override
			public void onError(String error) {
				// A null error message is ignored, leaving the waiting dialog as it is.
				if(error != null)
				{
					ActivityUtils.hideWaitingDialog();
					ActivityUtils.showInfoAlert(error, FindDoctorActivity.this);
				}
			}
		});
	}

	/**
	 * Fits the map to a box in microdegrees that starts as the user's own point and grows to take
	 * in each clinic, so the user stays in view; with no clinics the span is zero and the map
	 * centers on the user.
	 */
	protected void showDoctorsOnMap(Location myLocation, Clinic[] responseObject) {
		List<OverlayItem> coordinates = new ArrayList<OverlayItem>();
		int minLongitude = (int) (myLocation.getLongitude() * 1E6);
		int maxLongitude = (int) (myLocation.getLongitude() * 1E6);
		int minLatitude = (int) (myLocation.getLatitude() * 1E6);
		int maxLatitude = (int) (myLocation.getLatitude() * 1E6);
		
        
        for (Clinic doctor: responseObject)
        {
			// Degrees become microdegrees as GeoPoint expects: 12.5 becomes 12500000, with any
			// fraction of a microdegree cut off.
			int latitude = (int) (doctor.getLatitude() * 1E6);
			int longitude = (int) (doctor.getLongitude() * 1E6);
			
			// A clinic with a latitude or longitude of exactly 0 gets no pin and does not widen
			// the box.
			if (latitude != 0 && longitude != 0)
			{
				if (minLatitude > latitude)
					minLatitude = latitude;
				
				if (maxLatitude < latitude)
					maxLatitude = latitude;
				
				if (minLongitude > longitude)
					minLongitude = longitude;
				
				if (maxLongitude < longitude)
					maxLongitude = longitude;		
				
				coordinates.add(new OverlayItem(new GeoPoint(latitude, longitude), doctor.getClinic(), null));
			}
        }
		
		Drawable drawable1 = this.getResources().getDrawable(R.drawable.red_map_pin);
		MyItemizedOverlay itemizedoverlay = new MyItemizedOverlay(this, drawable1);
		
		for(OverlayItem item : coordinates) {
			itemizedoverlay.addItem(item);
		}
		
		// Example: user at latitude 10000000 and one clinic at 10200000 give a latitude span of
		// 200000 and a center of 10100000; longitude works the same way.
		mapView.getController().zoomToSpan(maxLatitude - minLatitude, maxLongitude - minLongitude);
		mapView.getController().animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2 )); 
		// Clinic pins are added on top of the user's pin; updateMapOverlays already cleared any
		// older clinic pins.
		mapView.getOverlays().add(itemizedoverlay);
		ActivityUtils.hideWaitingDialog();
		
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onPause() {
	  super.onPause();
	  // Only this activity as a listener is removed here; the three provider listeners stay
	  // registered until each one gets its fix or the screen is destroyed.
	  locationManager.removeUpdates(this);
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes all three provider listeners, including any still waiting for a fix, so no
		// callback reaches updateMapOverlays after the screen is gone.
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
		locationManager.removeUpdates(passiveListener);
	}

	/**
	 * Clinics for this location are drawn later by showDoctorsOnMap, and only if this call's fetch
	 * is still the newest.
	 */
	protected void updateMapOverlays(Location newLocation) {
		mapView.getOverlays().clear();
		GeoPoint geopoint = new GeoPoint((int) (newLocation.getLatitude()*1E6), (int) (newLocation.getLongitude()* 1E6));

		Drawable icon = this.getResources().getDrawable(R.drawable.blue_map_pin);
		// The pin drawable gets its natural size as bounds before it is handed to the overlay.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		MyItemizedOverlay myItemizedOverlay = new MyItemizedOverlay(this, icon);
		OverlayItem overlayItem = new OverlayItem(geopoint, "My Location", "This is me");

		myItemizedOverlay.addItem(overlayItem);
		mapView.getOverlays().add(myItemizedOverlay);

		mapView.getController().animateTo(geopoint);
		displayAllDoctorsNearby(newLocation);

		// postInvalidate asks the map to redraw with the new overlay set.
		mapView.postInvalidate();
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.titleLeftMenuButton:
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
				
			case R.id.bottomLeftButton:
				this.onBackPressed();
				break;
				
			case R.id.bottomRightButton:
				Intent openLM = new Intent (this, LearnMoreActivity.class);
				startActivity(openLM);
				
		}		
	}

	@Override
	public void onLocationChanged(Location location) {
		updateMapOverlays(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	

}
