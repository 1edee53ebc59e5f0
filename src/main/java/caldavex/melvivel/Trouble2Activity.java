/*
 * Runs a distress-button screen that finds the device's location and texts it to the contacts
 * saved in preferences. Each onResume calls requestLocation, which asks for the fine-location
 * permission (code 255) or reads a last-known fix from GPS, falling back to the network provider.
 * A fix is handed to ActivityTask. If no provider is enabled, a dialog is shown instead. The SMS
 * button leads through submit, which asks for the SMS permission (code 254), to sendLocationSms.
 * That method opens an SMS app with request code 355, and onActivityResult reports the outcome in
 * a dialog. The static instance and address fields are shared state that several methods read.
 */
package caldavex.melvivel;

import androidx.core.app.ActivityCompat;

import app.melvivel.handlers.ActivityTask;
import app.melvivel.handlers.DialogChoiceListener;
import app.melvivel.handlers.DialogButtonListener;
import app.melvivel.handlers.Trouble2ClickListener;

import prefs.AppPrefs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import dialogs.LoadingDialog;

/**
 * Registers itself as the LocationListener for the updates requested in requestLocation, and
 * onPause removes them.
 */
public class Trouble2Activity extends Activity implements LocationListener {

    /**
     * Set in onCreate to the current screen. It is the context for preference reads, toasts and
     * dialogs.
     */
    public static Trouble2Activity instance;
    public Location location;
    /**
     * requestLocation sets this to true at the start of every call. It becomes false only when
     * neither GPS nor network is enabled, and only that case shows the location-services dialog.
     */
    public Boolean locationAvailable;
    /**
     * Set once the location permission is refused, and never reset in this class. It stops
     * requestLocation from asking again on every resume.
     */
    public boolean locationPermissionDenied;
    /**
     * Starts empty. sendLocationSms puts it into both the message text and the encoded location
     * parameter.
     */
    public static String address = "";
    public LoadingDialog progressDialog;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Walks up from v, turning off child and padding clipping on each ViewGroup, so drawing can
     * spill past bounds. The walk stops at the first view with no parent, and that view itself is
     * left unchanged.
     */
    public void disableClipOnParents(View v) {
        if (v.getParent() == null) {
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            viewGroup.setClipChildren(false);
            viewGroup.setClipToPadding(false);
        }
        if (v.getParent() instanceof View) {
            disableClipOnParents((View) v.getParent());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trouble2);

        instance = this;
        // The dialog's view is added to the root layout, not shown as a window, and it cannot be
        // cancelled.
        progressDialog = new LoadingDialog(this, "שולח אות מצוקה...");
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootLayout);
        rl.addView((RelativeLayout) progressDialog.view);
        progressDialog.setCancelable(false);

        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())
        ).build());

        // add custom toolbar view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        LayoutInflater layoutInflater = getLayoutInflater();
        View customView = layoutInflater.inflate(R.layout.custom_toolbar1,null);
        toolbar.addView(customView);

        final TextView toolbarTitle = (TextView) customView.findViewById(R.id.tvTitle);
        toolbarTitle.setText("לחצן מצוקה");

        View toolbarBackBtn = toolbar.findViewById(R.id.backBtn);
        Button menuBtn = (Button) toolbar.findViewById(R.id.trouble2_menuBtn);
        menuBtn.setVisibility(View.VISIBLE);

        // The number given to each listener picks the action: 0 for the menu, 1 for back and 2 for
        // the title. Code 3 is set on the SMS button in onResume.
        menuBtn.setOnClickListener(new Trouble2ClickListener(this, 0));
        toolbarBackBtn.setOnClickListener(new Trouble2ClickListener(this, 1));
        toolbarTitle.setOnClickListener(new Trouble2ClickListener(this, 2));
    }

    /**
     * Builds the message from the name, phone and contact numbers stored by TroubleActivity. The
     * first contact number is always used, and numbers 2 and 3 are appended with commas only if
     * non-empty. For example, "050", "" and "052" give "050,052", while "", "", "052" give ",052".
     */
    public final void sendLocationSms() {
        SharedPreferences sp = AppPrefs.getPreferences(instance);
        // Location details go into the message only when a fix exists; with no location both
        // locationInfo and details stay empty.
        // The query values are encoded, so spaces and the address keep the link whole.
        String locationInfo = location != null ? "https://www.portal.example/app/alert.php?name="+Uri.encode(sp.getString("etFName", "")+" "+sp.getString("etLName", ""))+"&phone="+Uri.encode(sp.getString("etPhone", ""))+"&location="+Uri.encode(address)+"&lat="+location.getLatitude()+"&lon="+location.getLongitude() : "";
        String text = sp.getString("etFName", "")+" "+sp.getString("etLName", "")+" נמצא במצוקה במקום "+address+".";
        String details = location != null ? " פרטים נוספים: "+locationInfo : "";
        String CONTACT_PHONE = sp.getString("etContactPhone1", "");
        if(!sp.getString("etContactPhone2", "").equals("")) CONTACT_PHONE += ","+sp.getString("etContactPhone2", "");
        if(!sp.getString("etContactPhone3", "").equals("")) CONTACT_PHONE += ","+sp.getString("etContactPhone3", "");

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + CONTACT_PHONE));
        sendIntent.putExtra("address", CONTACT_PHONE);
        sendIntent.putExtra("sms_body",text + " " + details);
        // The result comes back to onActivityResult under code 355.
        startActivityForResult(sendIntent, 355);
    }

    /**
     * The SMS button: asks for the SMS permission first (request code 254) when it is missing.
     */
    public final void submit() {
        // With the permission granted the message is prepared at once. Otherwise
        // onRequestPermissionsResult continues under code 254.
        if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 254);
        } else {
            sendLocationSms();
        }
    }

    @Override
    public final void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result under code 99 reruns the lookup, so a provider that has just been enabled is
        // picked up.
        if(requestCode == 99) {
            requestLocation();
        } else if(requestCode == 355) {
            // Only RESULT_OK shows the success title. Any other code, including a cancel, shows
            // the not-sent title.
            if (resultCode == Activity.RESULT_OK) {
                new AlertDialog.Builder(Trouble2Activity.instance)
                        .setTitle("אות המצוקה נשלח בהצלחה!")
                        .setPositiveButton("אישור", new DialogButtonListener(1))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            } else {
                new AlertDialog.Builder(Trouble2Activity.instance)
                        .setTitle("אות המצוקה לא נשלח")
                        .setPositiveButton("אישור", new DialogButtonListener(2))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // check which request we're responding to
        if (requestCode == 255) {
            // Code 255 is the location permission asked for in requestLocation; on grant the
            // lookup runs again, on denial it is not asked again while this screen lasts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                locationPermissionDenied = true;
            }
        } else if(requestCode == 254) {
            // A grant continues straight into sendLocationSms. A denial only shows a toast, and
            // the button can be pressed again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendLocationSms();
            } else {
                Toast.makeText(instance, "לא ניתן לשלוח הודעה על מיקומך", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These callbacks are empty, so new fixes are not stored. The location field changes only
     * inside requestLocation.
     */
    @Override
    public final void onLocationChanged(Location location) {
    }
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
    @Override
    public final void onProviderEnabled(String provider) {
    }
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Runs on every resume, so each return to the screen refreshes the fix and registers
        // updates again.
        requestLocation();

        Button smsBtn = (Button) findViewById(R.id.baloon_smsBtn);
        smsBtn.setOnClickListener(new Trouble2ClickListener(this, 3));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The updates requestLocation registers stop while the screen is away; onResume asks again.
        ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Reads a last-known fix and requests updates with a minimum time of 10 ms and a minimum
     * distance of 1 m. The network provider is used only when GPS is off or GPS has no last-known
     * fix.
     */
    public final void requestLocation() {
        locationAvailable = true;
        Location lastLocation = null;

        int hasPermission = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, nothing is read and location ends up null. The permission
            // result calls this method again.
            if (!locationPermissionDenied)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 255);
        } else {
            try {
                LocationManager locationManager = (LocationManager) instance.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled && !isNetworkEnabled) {
                    // no location provider is enabled
                    locationAvailable = false;
                } else {
                    // try GPS first, then fall back to the network provider
                    if (isGPSEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                10,
                                1, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    // Reached when GPS is disabled, or when GPS is enabled but returned no cached
                    // fix.
                    if (isNetworkEnabled && lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                10,
                                1, this);
                        Log.d("Network", "Network");
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This overwrites the previous fix every time, so a failed lookup clears an older location
        // to null.
        location = lastLocation;
        if(location != null) {
            ActivityTask activityTask = new ActivityTask();
            activityTask.activity = this;
            activityTask.execute(new Location[]{location});
        } else if(!locationAvailable) {
            new AlertDialog.Builder(Trouble2Activity.instance)
                    .setTitle("לא ניתן לאתר את מיקומך")
                    .setMessage("כדי שנוכל לאתר את מיקומך, אנא הפעל את שירותי המיקום.")
                    .setPositiveButton("הגדרות שרותי המיקום", new DialogChoiceListener(this,1))
                    .setNegativeButton("סגור", new DialogButtonListener(0))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }
}
