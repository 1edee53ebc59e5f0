/*
 * Collects a report for a service center: an address typed or located, a problem description and
 * up to four images from the camera or the gallery, while location updates run for as long as the
 * screen lives. Image results come back in onActivityResult and go into the first slot whose
 * awaiting flag is set, in the order first, second, third, fourth. That shared state of awaiting
 * flags, slot Uris and cameraUri links the pickers, the result handler and the saved instance
 * state. A permission that is missing is asked for, and its grant in onRequestPermissionsResult
 * retries the action that needed it. submitForm checks the text fields and hands them to
 * ReportSubmitTask, and uploadImage sends one image as a multipart POST.
 */
package caldavex.melvivel;

import androidx.core.app.ActivityCompat;

import provider.FileRootStrategy;
import androidx.core.content.ContextCompat;

import calls.LocationRequestCall;

import registration.RegistrationBuilder;

import clientapi.ApiClient;
import clientapi.ApiConstants;
import clientapi.ClientOptions;

import apicalls.ApiManager;
import apicalls.ApiMessage;
import apicalls.HolderKey;
import apicalls.ListenerHandle;
import apicalls.RegisterInfo;
import apicalls.RegisterListenerCall;
import apicalls.RegistrationCallback;
import apicalls.TaskFunction;
import apicalls.UnregisterListenerCall;

import validation.Checks;

import app.melvivel.handlers.DialogChoiceListener;
import app.melvivel.handlers.MokedButtonListener;
import app.melvivel.handlers.MokedLocationListener;
import app.melvivel.handlers.ReportSubmitTask;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.location.LocationRequest;

import fused.FusedLocationClient;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import locationapi.LocationRequestSettings;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import dialogs.LoadingDialog;

import tasks.TaskSource;

/**
 * Implements LocationListener, yet requestLocation registers locationCallback rather than this
 * activity for updates, so the LocationListener methods below do nothing.
 */
public class MokedActivity extends Activity implements LocationListener {

    /**
     * The first two codes tag activity results; most of the others tag permission requests, except
     * REQUEST_SELECT_IMAGE, which tags the result of openGallery.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 2;
    private static final int REQUEST_LOCATION_PERMISSION = 225;
    private static final int REQUEST_CAMERA = 224;
    private static final int REQUEST_SELECT_IMAGE = 1001;
    private static final int REQUEST_SUBMIT_PERMISSION = 226;
    private static final int REQUEST_GALLERY_PERMISSION = 227;
    private static final int REQUEST_STORAGE_PERMISSION = 228;
    private static final int REQUEST_MEDIA_IMAGES = 229;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 223;
    public static final int ZERO = 0;
    public String baseUrl;
    /**
     * Set to this in onCreate and then used as the Context for toasts, the dialog builder and the
     * permission checks in requestLocation, so it is null until onCreate has run.
     */
    public MokedActivity activity;
    /**
     * Holds the content Uri that openCamera gives the camera to write into, and is reused for a
     * gallery pick in the GALLERY_REQUEST_CODE branch. onSaveInstanceState keeps it so a recreated
     * screen can still read the photo.
     */
    public Uri cameraUri;
    public String lastHouseNumber;
    public String lastStreet;
    public LoadingDialog loadingDialog;
    /**
     * The Uri chosen for each of the four image slots, or null while that slot is empty.
     */
    public Uri firstImageUri, secondImageUri, thirdImageUri, fourthImageUri;
    /**
     * Each result fills the first slot whose flag is true, checked from first to fourth. The
     * camera path and loadImageIntoSlot clear that flag, so the next result moves on to the next
     * slot still waiting.
     */
    public boolean awaitingFirstImage, awaitingSecondImage, awaitingThirdImage, awaitingFourthImage;
    public FusedLocationClient fusedLocationClient;
    public MokedLocationListener locationCallback;
    /**
     * Kept so onDestroy and a repeated requestLocation can end the registration that is running.
     */
    public UnregisterListenerCall locationUnregisterCall;
    public Location lastLocation; // Variable to store the location data

    @Override
    public final void attachBaseContext(Context context) {
        // Wrapping the base context lets views inflated by this activity pass through the ViewPump
        // interceptors, such as the font interceptor set up in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_moked);


        baseUrl = "https://www.council-portal.example/";
        // Registers a Calligraphy interceptor that applies the bundled Hebrew font as the default
        // to inflated text views.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf").setFontAttrId(R.attr.fontPath).build())).build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The custom title view is inflated without a parent and then added to the toolbar by
        // hand.
        View viewTitle = getLayoutInflater().inflate(R.layout.melvivel_toolbar, null);
        toolbar.addView(viewTitle);
        TextView title = ((TextView) viewTitle.findViewById(R.id.toolbar_title));
        title.setText("דיווח למוקד");
        View home = toolbar.findViewById(R.id.toolbar_home);
        Button nav = (Button) toolbar.findViewById(R.id.toolbar_menu);
        nav.setVisibility(View.VISIBLE);

        // Each listener gets this screen and a separate number for the control it serves.
        nav.setOnClickListener(new MokedButtonListener(this, 0));

        home.setOnClickListener(new MokedButtonListener(this, 1));

        title.setOnClickListener(new MokedButtonListener(this, 2));

        activity = this;

        // The loading view is put into statusLayout once and kept hidden until a submission shows
        // it.
        loadingDialog = new LoadingDialog(MokedActivity.this, "שולח דיווח...");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.statusLayout);
        layout.addView((RelativeLayout) loadingDialog.view);
        loadingDialog.setVisible(false);

        // לחצן תמונה ראשונה
        findViewById(R.id.btnItemImage1).setOnClickListener(new MokedButtonListener(this, 3));

        // לחצן תמונה שנייה
        findViewById(R.id.btnItemImage2).setOnClickListener(new MokedButtonListener(this, 4));
        // לחצן תמונה שלישית
        findViewById(R.id.btnItemImage3).setOnClickListener(new MokedButtonListener(this, 5));
        // לחצן תמונה רביעית
        findViewById(R.id.btnItemImage4).setOnClickListener(new MokedButtonListener(this, 6));

        TextView btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new MokedButtonListener(this, 7));
        // A screen recreated while the camera app was in front gets back the photo's Uri and the
        // slot waiting for it.
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes a four-element array, so the indexes 0 to 3 match
            // the four slots in order.
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            boolean[] awaiting = savedInstanceState.getBooleanArray("awaiting");
            awaitingFirstImage = awaiting[0];
            awaitingSecondImage = awaiting[1];
            awaitingThirdImage = awaiting[2];
            awaitingFourthImage = awaiting[3];
        }
        // Asks for fine location at start, with the same request code requestLocation uses, so a
        // grant starts location updates. With the grant already there, they start now.
        if (getApplicationContext().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(MokedActivity.this, new
                    String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        else
            requestLocation(); // ✅ Start listening for location updates

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a photo taken after the screen was recreated can still be found and placed in
        // the right slot.
        outState.putParcelable("cameraUri", cameraUri);
        outState.putBooleanArray("awaiting", new boolean[]{awaitingFirstImage, awaitingSecondImage,
                awaitingThirdImage, awaitingFourthImage});
    }

    @Override
    public final void onDestroy() {
        // Without this step the location registration would still hold the callback after the
        // screen is gone.
        super.onDestroy();
        // The location updates requestLocation registered end with the screen.
        if (locationUnregisterCall != null) locationUnregisterCall.unregister();
    }

  @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera writes into cameraUri through EXTRA_OUTPUT, so the photo is decoded from that
        // Uri and the data intent is not read.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Below API 33 the photo is shown only if write storage access is granted.
                // Otherwise that permission is asked for, and a grant calls openCamera again, so a
                // new photo is taken and this one is never placed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && getApplicationContext().checkCallingOrSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MokedActivity.this, new
                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE
                    );
                } else {
                    try {
                        // The photo is decoded at a reduced size; a 4000x3000 photo comes back at
                        // about 1000x750 (see decodeSampledBitmap).
                        Bitmap cameraBitmap = decodeSampledBitmap(getApplicationContext(), cameraUri);

                        // Only the first slot that is waiting gets the photo. When no flag is set,
                        // the bitmap is decoded and then dropped.
                        if (awaitingFirstImage) {
                            firstImageUri = cameraUri;
                            ImageView img = findViewById(R.id.itemImage1);
                            img.setImageBitmap(cameraBitmap);
                            awaitingFirstImage = false;
                        } else if (awaitingSecondImage) {
                            secondImageUri = cameraUri;
                            ImageView img = findViewById(R.id.itemImage2);
                            img.setImageBitmap(cameraBitmap);
                            awaitingSecondImage = false;
                        } else if (awaitingThirdImage) {
                            thirdImageUri = cameraUri;
                            ImageView img = findViewById(R.id.itemImage3);
                            img.setImageBitmap(cameraBitmap);
                            awaitingThirdImage = false;
                        } else if (awaitingFourthImage) {
                            fourthImageUri = cameraUri;
                            ImageView img = findViewById(R.id.itemImage4);
                            img.setImageBitmap(cameraBitmap);
                            awaitingFourthImage = false;
                        }

                    } catch (Exception e) {
                        // Any failure in decoding or placing the photo ends in this toast, and no
                        // slot is changed after the failing step.
                        Toast.makeText(this, "התרחשה שגיאה, נסה שנית", Toast.LENGTH_SHORT).show();
                        Log.e("Camera", e.toString());
                    }
                }
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    // The picked Uri goes into cameraUri and then into the slot that is waiting.
                    cameraUri = data.getData();
                    if (awaitingFirstImage) {
                        firstImageUri = cameraUri;
                        logImagePath(cameraUri);
                        Bitmap cameraBitmap = decodeSampledBitmap(getApplicationContext(), cameraUri);
                        ImageView img = findViewById(R.id.itemImage1);
                        img.setImageBitmap(cameraBitmap);
                    } else if (awaitingSecondImage) {
                        secondImageUri = cameraUri;
                        logImagePath(cameraUri);
                        Bitmap cameraBitmap = decodeSampledBitmap(getApplicationContext(), cameraUri);
                        ImageView img = findViewById(R.id.itemImage2);
                        img.setImageBitmap(cameraBitmap);
                    } else if (awaitingThirdImage) {
                        thirdImageUri = cameraUri;
                        logImagePath(cameraUri);
                        Bitmap cameraBitmap = decodeSampledBitmap(getApplicationContext(), cameraUri);
                        ImageView img = findViewById(R.id.itemImage3);
                        img.setImageBitmap(cameraBitmap);
                    } else if (awaitingFourthImage) {
                        fourthImageUri = cameraUri;
                        logImagePath(cameraUri);
                        Bitmap cameraBitmap = decodeSampledBitmap(getApplicationContext(), cameraUri);
                        ImageView img = findViewById(R.id.itemImage4);
                        img.setImageBitmap(cameraBitmap);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "התרחשה שגיאה, נסה שנית", Toast.LENGTH_SHORT).show();
                    Log.e("Camera", e.toString());
                }
            }
        } else if (requestCode == REQUEST_SELECT_IMAGE && resultCode == RESULT_OK && data != null) {
            List<Uri> selectedImages = new ArrayList<>();

            if (data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount(); i++) {
                    selectedImages.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                selectedImages.add(data.getData());
            }

            // Below API 33, when the result intent carries ACTION_OPEN_DOCUMENT, read access to
            // each Uri is made persistable so it can still be read after this result is handled. A
            // Uri that refuses is skipped without a message.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                    data.getAction() != null &&
                    Intent.ACTION_OPEN_DOCUMENT.equals(data.getAction())) {

                int flags = data.getFlags();

                for (Uri uri : selectedImages) {
                    try {
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                    }
                }
            }

            // Each Uri takes at most one waiting slot, in pick order, and extra images get the "no
            // free slot" toast. An IOException is rethrown unchecked from here.
            for (Uri uri : selectedImages) {
                try {
                    loadImageIntoSlot(uri);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Places an image into the first waiting slot and clears that slot's flag. It decodes in two
     * passes: the first reads only the dimensions, and the second decodes at a power-of-two scale.
     */
    public final void loadImageIntoSlot(Uri imageUri) throws IOException {
        Bitmap bitmap = null;
        try {
            InputStream input = getContentResolver().openInputStream(imageUri);
            if (input != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, options);
                // The bounds pass has consumed the stream, so it is closed here and a new one is
                // opened for the real decode.
                input.close();

                // The scale doubles until both scaled sides are at most 1024. For 4000x3000 the
                // steps are 1, 2 and then 4, giving 1000x750. If the bounds cannot be read, the
                // sides stay negative and the scale stays 1.
                int targetSize = 1024;
                int scale = 1;
                while ((options.outWidth / scale) > targetSize || (options.outHeight / scale) > targetSize) {
                    scale *= 2;
                }

                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                scaledOptions.inSampleSize = scale;

                input = getContentResolver().openInputStream(imageUri);
                bitmap = BitmapFactory.decodeStream(input, null, scaledOptions);
                if (input != null) input.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MokedActivity.this, "שגיאה בטעינת התמונה.", Toast.LENGTH_SHORT).show();
        }

        // Slots are checked in a fixed order, and the first one waiting takes the Uri and the
        // bitmap.
        if (awaitingFirstImage) {
            awaitingFirstImage = false;
            firstImageUri = imageUri;
            ImageView img = findViewById(R.id.itemImage1);
            img.setImageBitmap(bitmap);
        } else if (awaitingSecondImage) {
            awaitingSecondImage = false;
            secondImageUri = imageUri;
            ImageView img = findViewById(R.id.itemImage2);
            img.setImageBitmap(bitmap);
        } else if (awaitingThirdImage) {
            awaitingThirdImage = false;
            thirdImageUri = imageUri;
            ImageView img = findViewById(R.id.itemImage3);
            img.setImageBitmap(bitmap);
        } else if (awaitingFourthImage) {
            awaitingFourthImage = false;
            fourthImageUri = imageUri;
            ImageView img = findViewById(R.id.itemImage4);
            img.setImageBitmap(bitmap);
        } else {
            Toast.makeText(MokedActivity.this, "אין מקום פנוי לתמונה נוספת.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the image at imageUri as the single part imageToAttach of a multipart/form-data POST.
     * It throws IOException when the server answers with status 400 or higher.
     */
    public static void uploadImage(MokedActivity activity, Uri imageUri, String fileName) throws IOException {
        URL url;
        HttpURLConnection connection = null;
        url = new URL("https://uploads.media-host.example/upload.php?folder_name=council-portal.example&file_name=" + fileName);
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        // Asks the server to close the connection after this single request.
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("ENCTYPE", "multipart/form-data");
        // Each delimiter in the body is "--" followed by this boundary, and the closing one also
        // ends in "--", as multipart/form-data requires. That is why the body lines carry two more
        // dashes than the header.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------7d226f700d0");
        DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
        writer.writeBytes("-----------------------------7d226f700d0\r\n");

        // A quote inside the name would end the quoted filename value early in the part header.
        String safeFileName = fileName.replace("\"", ""); // Remove any existing quotes

        writer.writeBytes("Content-Disposition: form-data; name=\"imageToAttach\"; " +
                "filename=\"" + safeFileName + "\"\r\n");

        // Determine MIME type from Uri
        String mimeType = activity.getContentResolver().getType(imageUri);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }

        writer.writeBytes("Content-Type: " + mimeType + "\r\n");
        writer.writeBytes("\r\n");

        // Open input stream from Uri and write data
        try (InputStream inputStream = activity.getContentResolver().openInputStream(imageUri)) {
            // The image is copied in blocks of 8192 bytes, so it is never held in memory all at
            // once.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                writer.write(buffer, 0, bytesRead);
            }
        }

        writer.writeBytes("\r\n");
        writer.writeBytes("-----------------------------7d226f700d0--\r\n");
        writer.flush();
        // Reading the status sends the request and waits for the server's reply.
        int status = connection.getResponseCode();
        Log.i("uploadUri", "HTTP " + status + " " + connection.getResponseMessage());
        // A failing read of the response body is ignored; an error status fails the upload below.
        try {
            // For an error status getInputStream throws, and the catch below swallows it, so the
            // status check at the end still decides the outcome.
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine).append('\n');
                }
                Log.d("uploadUriBody", response.toString());
            }
        } catch (Exception ignored) {
        }
        writer.close();
        connection.disconnect();
        // Statuses such as 404 or 500 throw, while a 2xx or 3xx status returns normally.
        if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new IOException("Upload failed: HTTP " + status);
        }
    }

    /**
     * Decodes at a power-of-two sample size that keeps both sides at 600 or more where the image
     * allows. For 4000x3000 the halving goes to 2000x1500 and then 1000x750, and stops because 500
     * would be below 600, so the sample size is 4.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri imageUri) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Each pass opens its own stream, because the bounds pass reads the one it uses. A Uri
        // that cannot be opened throws FileNotFoundException, which is an IOException, out to the
        // caller.
        try (InputStream bounds = context.getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(bounds, null, options);
        }

        // Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        final int reqWidth = 600;
        final int reqHeight = 600;

        // Both halves must reach the limit, so an image of 1000x1000 keeps sample size 1, since
        // 500 is below 600.
        while ((height / 2) >= reqHeight && (width / 2) >= reqWidth) {
            height /= 2;
            width /= 2;
            inSampleSize *= 2;
        }

        // Decode bitmap with inSampleSize set
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        scaledOptions.inSampleSize = inSampleSize;
        try (InputStream image = context.getContentResolver().openInputStream(imageUri)) {
            return BitmapFactory.decodeStream(image, null, scaledOptions);
        }
    }

    /**
     * Starts location updates after checking permissions. It can be called again safely, because a
     * new registration first ends the one before it.
     */
    public final void requestLocation() {
        // Fine location must be granted before anything else. The grant result for
        // REQUEST_LOCATION_PERMISSION calls back into this method.
        if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        // Coarse access is asked for under the same request code, so its grant also comes back
        // into this method.
        if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A new client and callback are built on every call that gets this far.
            fusedLocationClient = new FusedLocationClient(this, this, FusedLocationClient.API, ClientOptions.NONE, ApiConstants.DEFAULTS);
            locationCallback = new MokedLocationListener(this);

            LocationRequest locationRequest = new LocationRequest();
            // Asks for an update every 2000 ms, and the fastest rate is also set to 2000 ms.
            locationRequest.setInterval(2000L);
            locationRequest.fastestInterval = 2000L;
            // 102: balanced power accuracy
            LocationRequestSettings.checkPriority(102);
            locationRequest.priority = 102;

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Registers the location callback for updates on the current looper
                ApiClient client = fusedLocationClient;
                MokedLocationListener callback = locationCallback;
                // The listener holder is tied to the calling thread's looper, so callbacks are
                // delivered on that thread. onCreate and the permission callback both run on the
                // main thread.
                Looper looper = Looper.myLooper();
                Checks.requireNonNull(looper, "invalid null looper");
                String simpleName = MokedLocationListener.class.getSimpleName();
                Checks.requireNonNull(callback, "Listener must not be null");
                // The holder key identifies this listener in the register and unregister calls
                // built from it below.
                ListenerHandle holder = new ListenerHandle(looper, callback, simpleName);
                RegistrationCallback unregisterCall = new RegistrationCallback();
                unregisterCall.api = client;
                unregisterCall.active = true;
                unregisterCall.holder = holder;
                LocationRequestCall registerCall = new LocationRequestCall(unregisterCall, 9, locationRequest);
                RegistrationBuilder builder = new RegistrationBuilder();
                builder.registerCall = registerCall;
                builder.unregisterCall = unregisterCall;
                builder.holder = holder;
                builder.methodKey = 2436;
                HolderKey key = holder.key;
                Checks.requireNonNull(key, "Key must not be null");
                ListenerHandle builderHolder;
                int methodKey;
                RegisterListenerCall registerMethod = new RegisterListenerCall(builder,
                        builderHolder = (ListenerHandle) builder.holder, methodKey = builder.methodKey);
                UnregisterListenerCall unregisterMethod = new UnregisterListenerCall(builder, key);
                // A repeated request replaces the earlier registration; onDestroy ends the last one.
                if (locationUnregisterCall != null) locationUnregisterCall.unregister();
                locationUnregisterCall = unregisterMethod;
                Checks.requireNonNull(builderHolder.key, "Listener has already been released.");
                ApiManager manager = client.manager;
                TaskSource taskSource = new TaskSource();
                // The task source is attached to the manager before the message is posted, so the
                // manager already knows the task when the message arrives.
                manager.attachTask(taskSource, methodKey, client);
                TaskFunction task = new TaskFunction(new RegisterInfo(registerMethod, unregisterMethod), taskSource);
                AtomicInteger idCounter = manager.idCounter;
                // The message takes the counter's current value and does not increment it.
                ApiMessage message = new ApiMessage(task, idCounter.get(), client);
                Handler handler = manager.handler;
                // The registration runs on the manager's handler thread and not inline here.
                handler.sendMessage(handler.obtainMessage(8, message));
            }
        }
    }

    /**
     * Starts the camera app with a new, empty file as its output. Without camera permission it
     * asks for it instead, and the grant calls this method again.
     */
    public final void openCamera() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }

        File imageFile = null;
        // Falls back to internal storage when getExternalFilesDir returns null, for example when
        // shared storage is not available.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null)
            storageDir = getFilesDir();
        if (!storageDir.exists()) storageDir.mkdirs();

        // The name uses the current time in milliseconds, so each photo gets its own file.
        String imageFileName = System.currentTimeMillis() + ".jpg";
        imageFile = new File(storageDir, imageFileName);

        Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Maps the file to a content Uri under the longest matching provider root
        FileRootStrategy strategy = new FileRootStrategy(this, getPackageName() + ".myfileprovider");
        String canonicalPath;
        try {
            canonicalPath = imageFile.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + imageFile);
        }
        Map.Entry root = null;
        for (Map.Entry candidate : (Set<Map.Entry>) strategy.roots.entrySet()) {
            String rootPath = ((File) candidate.getValue()).getPath();
            if (FileRootStrategy.belongsToRoot(canonicalPath, rootPath)
                    && (root == null || rootPath.length() > ((File) root.getValue()).getPath().length())) {
                root = candidate;
            }
        }
        if (root == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
        }
        String rootPath = ((File) root.getValue()).getPath();
        // A root path that ends in "/" already covers the separator; otherwise one more character
        // is skipped so the relative path does not start with "/".
        String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                : canonicalPath.substring(rootPath.length() + 1);
        // The root key is encoded fully, while the relative path keeps its "/" separators.
        String encodedPath = Uri.encode((String) root.getKey()) + "/" + Uri.encode(relativePath, "/");
        Uri uri = new Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(encodedPath).build();

        callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // These grants let the camera app write the photo to the Uri and read it back.
        callCameraApplicationIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION |
                android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // cameraUri is set before the camera starts, so onActivityResult and onSaveInstanceState
        // can see it.
        cameraUri = uri;
        startActivityForResult(callCameraApplicationIntent, CAMERA_REQUEST_CODE);
    }

    /**
     * Sends each grant back to the action that asked for it. Only the first result is checked, and
     * an empty array, which a cancelled request returns, counts as a denial.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation(); // ✅ Start listening for location updates

            } else {
                Toast.makeText(activity, "לא ניתן לאתר את מיקומך", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(activity, "לא ניתן להשתמש במצלמה", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    openCamera();
                } catch (Exception e) {
                    Toast.makeText(activity, "התרחשה שגיאה, נסה שנית", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "כדי להשתמש בתמונה יש לאפשר שימוש בהרשאה 'אחסון'", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_SUBMIT_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                submitForm();
            } else {
                Toast.makeText(activity, "כדי לצרף תמונה, יש לאפשר שימוש בהרשאה 'אחסון'", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_GALLERY_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(activity, "כדי לצרף תמונה, יש לאפשר שימוש בהרשאה 'אחסון'", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(activity, "כדי לצרף תמונה, יש לאפשר שימוש בהרשאה 'אחסון'", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == REQUEST_MEDIA_IMAGES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    openGallery();
                } catch (Exception e) {
                    Toast.makeText(activity, "התרחשה שגיאה, נסה שנית", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(activity, "כדי להשתמש בתמונות מהגלריה יש לאפשר שימוש בהרשאה 'גישה לתמונות'", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Left empty, because updates go to locationCallback, which requestLocation registers.
     */
    @Override
    public final void onLocationChanged(Location location) {}

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    public final void logImagePath(Uri imageUri) {
        // Reads the file path column of the picked image
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(imageUri, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String imagePath = cursor.getString(columnIndex);
    }

    /**
     * Its result comes back under REQUEST_SELECT_IMAGE and is handled by the multi-Uri branch of
     * onActivityResult.
     */
    public final void openGallery() {
        Intent intent;

        // API 33 and later use the system photo picker. Earlier versions use the document picker,
        // where CATEGORY_OPENABLE limits results to Uris that can be opened as streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        startActivityForResult(Intent.createChooser(intent, "בחר תמונה"), REQUEST_SELECT_IMAGE);
    }

    /**
     * The chosen item's index goes to DialogChoiceListener, which is built with this screen and
     * the number 0.
     */
    public final void showImageSourceDialog() {
        final CharSequence[] options = {"צלם תמונה חדשה", "בחר/י תמונה מהגלריה", "ביטול"};
        // Builds on the activity field, so it needs onCreate to have run first.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("בחר/י פעולה");

        builder.setItems(options, new DialogChoiceListener(this, 0));

        builder.create().show();
    }


    /**
     * Reads the four text fields and runs ReportSubmitTask only when an address and a description
     * are given.
     */
    public final void submitForm() {
        String street = ((EditText) findViewById(R.id.streetName)).getText().toString();
        String lotNumber = ((EditText) findViewById(R.id.houseNumber)).getText().toString();
        String locatedAddress = ((EditText) findViewById(R.id.addressInput)).getText().toString();
        String problemDescription = ((EditText) findViewById(R.id.errorDescription)).getText().toString();

        // Validate required fields
        if (street.isEmpty() && lotNumber.isEmpty()) {
            Toast.makeText(getApplicationContext(), "אנא הזן את הכתובת בה מתרחש האירוע", Toast.LENGTH_SHORT).show();
            return;
        }
        if (problemDescription.isEmpty()) {
            Toast.makeText(getApplicationContext(), "אנא הזן את פרטי הדיווח", Toast.LENGTH_SHORT).show();
            return;
        }
        // Field order here is the located address, the typed street, the lot number and the
        // description, as ReportSubmitTask reads them.
        new ReportSubmitTask(this, 1).execute(new String[]{
                locatedAddress, street, lotNumber, problemDescription

        });

    }

}
