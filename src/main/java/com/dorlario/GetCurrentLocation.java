/*
 * Shows the weather for the device's current city. onCreate asks for fine location permission. If
 * that permission is already granted and the chosen provider has a last known fix, onCreateView
 * reverse-geocodes the fix to a locality and postal code and writes them into the location box. It
 * then asks a weather web service through Retrofit about that locality, and the callback fills the
 * icon, city, temperature, status, humidity and pressure views. Without a fix it shows a dialog
 * that offers the location settings, and while resumed with permission the fragment receives
 * location updates until onPause removes them.
 */
package com.dorlario;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetCurrentLocation extends Fragment implements LocationListener {

    /**
     * Set in onCreateView and used by onResume and onPause, which run after it.
     */
    private LocationManager locationManager;
    /**
     * Chosen once in onCreateView; the last fix there and the updates in onResume both use this
     * name.
     */
    private String provider;
    private EditText editLocation = null;

    // Weather API endpoint
    String url = "http://api.openweathermap.org/data/2.5";
    ImageView imageView;
    /**
     * Looked up only when a fix with a locality is found, and written by the Retrofit callbacks.
     */
    TextView city, temp, status, humidity, pressure;
    TextView mLink;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // The answer is not awaited here; onCreateView and onResume check the permission
        // themselves.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Both outcomes return without acting, since later code re-checks the permission where it
        // needs it.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission granted; no action taken.

                } else {

                    // Permission denied; no action taken.
                }
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the fragment as visible to the user each time its state is saved.
        setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.maingps, container, false);

        editLocation = (EditText) view.findViewById(R.id.editTextLocation);

        // Get the location manager
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the locatioin provider -> use
        // default
        Criteria criteria = new Criteria();
        // With an empty Criteria and enabledOnly false, the best provider may be one that is
        // currently disabled.
        provider = locationManager.getBestProvider(criteria, false);
        // This is null when the provider has no cached fix or the location permission is not
        // granted (yet: on first launch its request is still pending), and the else branch handles
        // that case.
        @SuppressLint("MissingPermission") Location location = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? locationManager.getLastKnownLocation(provider) : null;

        // Initialize the location fields
        if (location != null) {
            System.out.println("Provider " + provider + " has been selected.");
            // onLocationChanged only reads the coordinates into locals, so this call changes no
            // view.
            onLocationChanged(location);

            String cityName = null;
            String postCode = null;
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for at most one address; an IOException, such as no network, leaves
                // cityName and postCode null.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses.size() > 0) {
                    System.out.println(addresses.get(0).getLocality());
                    cityName = addresses.get(0).getLocality();
                    postCode = addresses.get(0).getPostalCode();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // The locality is omitted when the geocoder gave none, and the postal code when it is
            // null or empty.
            String address = "พื้นที่ปัจจุบัน: " + (cityName == null ? "" : cityName + " ") + (postCode==null || postCode.isEmpty()?"":postCode);

            editLocation.setText(address);
            // Without a locality there is no city to look the weather up by.
            if (cityName == null) return view;
            // The query is the locality with ,th appended, e.g. Chiang Mai gives Chiang Mai,th.
            String cName = cityName + ",th";

            // Looked up only on this path, so these fields stay null when no locality was found.
            imageView = (ImageView) view.findViewById(R.id.imageView);
            city = (TextView) view.findViewById(R.id.txt_city);
            temp = (TextView) view.findViewById(R.id.txt_temp);
            status = (TextView) view.findViewById(R.id.txt_status);
            humidity = (TextView) view.findViewById(R.id.txt_humidity);
            pressure = (TextView) view.findViewById(R.id.txt_press);


            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .build();

            // Retrofit builds the RestInterface implementation, which sends its requests to the
            // url endpoint.
            RestInterface api = restAdapter.create(RestInterface.class);

            // On Android, Retrofit 1 runs success and failure on the main thread, so they can set
            // views directly.
            api.getName(cName, new Callback<Model>() {
                @Override
                public void success(Model model, Response response) {
                    // Only the first weather entry supplies the icon, main and description, and
                    // the icon code names the image file, e.g. 10d gives 10d.png.
                    String iconName = model.getWeather().get(0).getIcon();

                    String iconUrl = "http://openweathermap.org/img/w/" + iconName + ".png";
                    // The image is scaled to 100 by 100 pixels before it is shown. The loader takes
                    // the view's context, as a fragment left before the answer came has none.
                    Picasso.with(imageView.getContext()).load(iconUrl).resize(100, 100).into(imageView);
                    city.setText(Html.fromHtml("  <b>" + model.getName() + "</b>"));
                    // The temperature is shown as the model holds it, followed by a degree Celsius
                    // sign; no conversion happens here.
                    temp.setText(Html.fromHtml("<b>" + model.getMain().getTemp().toString() + "</b>" + "  \u00B0C"));
                    status.setText( Html.fromHtml("\u0E2A\u0E16\u0E32\u0E19\u0E30:" + " <b>" + model.getWeather().get(0).getMain() + ", " + model.getWeather().get(0).getDescription() + "</b>"));
                    humidity.setText(Html.fromHtml("\u0E04\u0E27\u0E32\u0E21\u0E0A\u0E37\u0E49\u0E19\u0E2A\u0E31\u0E21\u0E1E\u0E31\u0E17\u0E18\u0E4C:"+ " <b>" +  model.getMain().getHumidity().toString() + "</b>" + " %"));
                    pressure.setText(Html.fromHtml("\u0E04\u0E27\u0E32\u0E21\u0E01\u0E14\u0E2D\u0E32\u0E01\u0E32\u0E28:" + " <b>" + model.getMain().getPressure().toString() + "</b>" + " hPa"));
                }
                @Override
                public void failure(RetrofitError er) {
                    System.out.println(er.getMessage());
                    // The error text is shown in the pressure view.
                    pressure.setText("error :"+er.getMessage());
                }
            });
        } else {

            // Reached when the permission is missing or the provider has no cached fix.
            editLocation.setText("Location not available");
            showDialogGPS();
        }


        return view;

    }
    private void showDialogGPS() {
        // Not cancelable, so it closes only through Enable, which opens the system location
        // settings, or through Ignore.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle("Enable GPS");
        builder.setMessage("Please enable GPS");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
    @Override
    public void onResume() {
        // Registers for updates at most every 400 ms and 1 m of movement, and only when the
        // permission is granted.
        super.onResume();
        // Request location updates
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(provider, 400, 1, this);
    }

    /* Remove the locationlistener updates when Activity is paused */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so no updates reach this listener while the fragment is paused.
        locationManager.removeUpdates(this);
    }



    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Reports each provider that becomes enabled while this listener is registered.
        Toast.makeText(getContext(), "Enabled new provider " + provider,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(getContext(), "Disabled provider " + provider,
                Toast.LENGTH_SHORT).show();
    }
}
