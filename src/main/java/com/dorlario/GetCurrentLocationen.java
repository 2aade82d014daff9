/*
 * Reads the last known position from the best location provider when the fine-location permission
 * is granted, turns it into a locality and postal code with the Geocoder, and writes them into a
 * text field. It then asks the OpenWeatherMap REST endpoint, through Retrofit, for the weather at
 * that locality and fills an icon and five text views from the reply. When no position is known it
 * shows a dialog that leads to the system location settings. onCreateView sets locationManager and
 * provider, and onResume and onPause later use them to register and remove the fragment as a
 * location listener.
 */
package com.dorlario;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlario.POJO.Model;
import com.dorlario.POJO.Weather;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetCurrentLocationen extends Fragment implements LocationListener {

    private EditText editLocation = null;
    private String provider;
    private LocationManager locationManager;
    /**
     * Base address for the Retrofit adapter; the paths that RestInterface declares are resolved
     * against it.
     */
    String url = "http://api.openweathermap.org/data/2.5";
    ImageView imageView;
    /**
     * Of these, city to pressure are looked up only once a locality is known, so they stay null
     * when the view was built without one.
     */
    TextView city,temp,status,humidity,pressure,mLink;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.maingps, container, false
        );

        editLocation = (EditText) v.findViewById(R.id.editTextLocation);

        // Get the location manager
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the location provider -> use
        // default
        Criteria criteria = new Criteria();
        // With an empty Criteria and enabledOnly false, a provider name is returned even if that
        // provider is switched off, so the last fix may come from a disabled source.
        provider = locationManager.getBestProvider(criteria, false);
        // Without the location permission there is no last known location to read.
        Location location = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? locationManager.getLastKnownLocation(provider) : null;

        // Initialize the location fields
        if (location != null) {
            System.out.println("Provider " + provider + " has been selected.");
            // The cached fix is passed through the listener method directly, the same way a live
            // update would arrive.
            onLocationChanged(location);
            String Latitude = "null";
            String Longitude = "null";
            String current_location = "null";

            //to get current location
            String currentlocation = null;
            String currentcode = null;
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            try {
                // At most one address is requested and only the first is used; the list can come
                // back empty, and an IOException is thrown when the geocoding service cannot be
                // reached, leaving both values null.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (addresses.size() > 0) {
                    System.out.println(addresses.get(0).getLocality());
                    currentlocation = addresses.get(0).getLocality();
                    currentcode = addresses.get(0).getPostalCode();
                }
            } catch (IOException e) {

                e.printStackTrace();

            }

            Longitude = "Longitude : " + location.getLongitude();
            Latitude = "Latitude : " + location.getLatitude();

            // Null or empty parts are dropped: locality "Springfield" with code "10200" gives
            // "Current Location : Springfield 10200", and a null locality with the same code gives
            // "Current Location : 10200".
            current_location = "Current Location : " + (currentlocation == null ? "" : currentlocation + " ") + ((currentcode == null || currentcode.isEmpty()) ? "" : currentcode);
            editLocation.setText(current_location);
            // Without a locality there is no city to look the weather up by.
            if (currentlocation == null) return v;

            // The locality with ",th" appended is the query string, e.g. "Springfield,th".
            String q=currentlocation+",th";

            imageView=(ImageView)v.findViewById(R.id.imageView);
            city=(TextView)v.findViewById(R.id.txt_city);
            temp=(TextView)v.findViewById(R.id.txt_temp);
            status=(TextView)v.findViewById(R.id.txt_status);
            humidity=(TextView)v.findViewById(R.id.txt_humidity);
            pressure=(TextView)v.findViewById(R.id.txt_press);

            //Declare Retrofit for Rest API
            RestAdapter adapter = new RestAdapter.Builder().setEndpoint(url).build();

            RestInterface api = adapter.create(RestInterface.class);

            // The request runs off the main thread, and Retrofit delivers success or failure back
            // on the Android main thread, so the callbacks can set views directly.
            api.getName(q, new Callback<Model>() {
                @Override
                public void success(Model model, Response jsonResponse) {
                    // The icon code of the first weather entry is built into an image address,
                    // which Picasso loads asynchronously and scales to 100 by 100 pixels.
                    String imgURL = "http://openweathermap.org/img/w/" + model.getWeather().get(0).getIcon() + ".png";
                    Picasso.with(imageView.getContext())
                            .load(imgURL)
                            .resize(100, 100)
                            .into(imageView);

                    // Html.fromHtml turns the <b> tags into bold spans, so each value stands out
                    // from its label.
                    city.setText(Html.fromHtml("  <b>"+model.getName()+"</b>"));
                    temp.setText(Html.fromHtml("<b>" + model.getMain().getTemp().toString() + "</b>  \u00b0C"));
                    status.setText(Html.fromHtml("Status: <b>" + model.getWeather().get(0).getMain()+", "+ model.getWeather().get(0).getDescription() + "</b>"));
                    humidity.setText(Html.fromHtml("Humidity: <b>" + model.getMain().getHumidity().toString() + "</b> %"));
                    pressure.setText(Html.fromHtml("Pressure: <b>" + model.getMain().getPressure().toString() + "</b> hPa"));
                }

                @Override
                public void failure(RetrofitError error) {
                    System.out.println(error.getMessage());
                    // The error text is written into the pressure field, and the other views keep
                    // their layout content.
                    pressure.setText("error :" + error.getMessage());
                }
            });



        } else {
            // Reached when the permission is missing or the provider has no cached fix.
            editLocation.setText("Location not available");
            showDialogGPS();
        }

        return v;
    }



    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose: Enable
     * opens the system location settings and Ignore only closes it.
     */
    private void showDialogGPS() {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Enable GPS");
        alertDialogBuilder.setMessage("Please enable GPS");
        alertDialogBuilder.setInverseBackgroundForced(true);
        alertDialogBuilder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialogBuilder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /* Request updates when the fragment resumes */
    @Override
    public void onResume() {
        super.onResume();
        // Updates are asked for at most every 400 ms and after at least 1 metre of movement, and
        // only when the permission is held.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(provider, 400, 1, this);
    }

    /* Remove the locationlistener updates when the fragment is paused */
    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed without checking the permission, because removing updates needs
        // none.
        locationManager.removeUpdates(this);
    }


    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();

    }


    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(getContext(), "Disabled provider " + provider,
                Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(getContext(), "Enabled new provider " + provider,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


}
