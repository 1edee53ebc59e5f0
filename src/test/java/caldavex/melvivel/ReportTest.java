/*
 * Tests the report flow. MokedUserActivity saves a profile and opens MokedActivity. MokedActivity
 * fills the address from location updates, fills image slots from camera and gallery, uploads the
 * photos, posts the report to the server and refuses incomplete forms. @Before starts the server,
 * grants location and camera permissions, and stores a town with id 2, which the profile form
 * shows.
 */
package caldavex.melvivel;

import static caldavex.melvivel.Screens.idle;
import static caldavex.melvivel.Screens.launch;
import static caldavex.melvivel.Screens.nextStarted;
import static caldavex.melvivel.Screens.prefs;
import static caldavex.melvivel.Screens.text;
import static caldavex.melvivel.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * The application context supplies the cache directory, the content resolver and the location
     * service.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        Screens.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        prefs().edit().putString("city", "כפר ורדים").putInt("cityId", 2).commit();
    }

    /**
     * Writes a 4x4 PNG and closes the stream, so callers must not use the stream afterwards.
     */
    static void png(OutputStream out) throws Exception {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Writes a fresh PNG to the cache directory and returns its file URI. Calling it again with
     * the same name rewrites the file and gives an equal URI.
     */
    Uri photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        png(new FileOutputStream(file));
        return Uri.fromFile(file);
    }

    /**
     * Clicks a slot's button and picks an item from the dialog. In these tests item 0 is the
     * camera and item 1 the gallery.
     */
    static void choose(MokedActivity moked, int button, int item) {
        moked.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void savedProfileOpensTheReportScreen() {
        MokedUserActivity profile = launch(MokedUserActivity.class, new Intent());
        assertEquals("כפר ורדים", text(profile, R.id.settings_city_edittext));
        type(profile, R.id.settings_firstname_edittext, "רון");
        type(profile, R.id.settings_lastname_edittext, "בר");
        type(profile, R.id.settings_phonenumber_edittext, "0541234567");
        type(profile, R.id.settings_email_edittext, "ron@mail.example");
        // The first save stores fname and opens MokedActivity.
        profile.findViewById(R.id.settings_submit_button_image).performClick();
        assertEquals(MokedActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("רון", prefs().getString("fname", ""));

        MokedActivity moked = launch(MokedActivity.class, new Intent());
        // The menu opens the profile with isUpdate true, and saving in that mode only finishes,
        // starting no new screen.
        moked.findViewById(R.id.toolbar_menu).performClick();
        Intent update = nextStarted();
        assertTrue(update.getBooleanExtra("isUpdate", false));
        profile = launch(MokedUserActivity.class, update);
        profile.findViewById(R.id.settings_submit_button_image).performClick();
        assertNull(nextStarted());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void locationUpdatesFillTheAddressUntilTheScreenCloses() {
        ActivityController<MokedActivity> screen = Robolectric.buildActivity(MokedActivity.class, new Intent()).setup();
        MokedActivity moked = screen.get();
        moked.requestLocation();
        idle();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A location request is expected to register exactly one listener, and destroying the
        // screen to remove it.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.77);
        here.setLongitude(35.21);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        assertEquals(here, moked.lastLocation);
        // The address field is filled from the simulated location, as street and town.
        assertEquals("הגפן 3, כפר ורדים", text(moked, R.id.addressInput));
        screen.destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void cameraAndGalleryFillTheirSlots() throws Exception {
        ActivityController<MokedActivity> screen = Robolectric.buildActivity(MokedActivity.class, new Intent()).setup();
        choose(screen.get(), R.id.btnItemImage1, 0);
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // the screen is made anew while the camera app is in front
        MokedActivity moked = screen.recreate().get();
        // The camera target is a file-provider URI. The test writes a PNG there to play the
        // camera's part.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("caldavex.melvivel.myfileprovider", output.getAuthority());
        png(app.getContentResolver().openOutputStream(output));
        // Request code 1 with null data: the image is read from the saved output URI, which must
        // survive the recreation above.
        moked.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(output, moked.firstImageUri);
        assertNotNull(((ImageView) moked.findViewById(R.id.itemImage1)).getDrawable());

        choose(moked, R.id.btnItemImage2, 1);
        // Two images are picked for the second slot. Only the first goes into that slot, and the
        // second brings the no-room toast.
        ClipData picks = ClipData.newRawUri("", photo("a.png"));
        picks.addItem(new ClipData.Item(photo("b.png")));
        Intent picked = new Intent();
        picked.setClipData(picks);
        moked.onActivityResult(1001, Activity.RESULT_OK, picked);
        assertEquals(photo("a.png"), moked.secondImageUri);
        assertEquals("אין מקום פנוי לתמונה נוספת.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitUploadsThePhotosAndPostsTheReport() throws Exception {
        MokedActivity moked = launch(MokedActivity.class, new Intent());
        // The four slots are set directly, skipping the pickers.
        moked.firstImageUri = photo("1.png");
        moked.secondImageUri = photo("2.png");
        moked.thirdImageUri = photo("3.png");
        moked.fourthImageUri = photo("4.png");
        type(moked, R.id.addressInput, "הגפן 3, כפר ורדים");
        type(moked, R.id.streetName, "הנחל");
        type(moked, R.id.houseNumber, "7");
        type(moked, R.id.errorDescription, "בור בכביש");
        moked.findViewById(R.id.btnSubmit).performClick();
        idle();

        Map<String, String> report = StandInServer.reports.get(StandInServer.reports.size() - 1);
        // The report's "address" is the street field, not the text of addressInput.
        assertEquals("הנחל", report.get("address"));
        assertEquals("7", report.get("houseNumber"));
        assertEquals("בור בכביש", report.get("des"));
        for (int n = 1; n <= 4; n++) {
            String image = report.get("img" + n);
            // Each uploaded name ends in "_n.png", and the stored file's bytes must equal the
            // source photo's.
            assertTrue(image, image.endsWith("_" + n + ".png"));
            File stored = new File("target/stub-uploads/council-portal.example", image.substring(image.lastIndexOf('/') + 1));
            assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), n + ".png").toPath()), Files.readAllBytes(stored.toPath()));
        }
        assertEquals("פניתך נשלחה בהצלחה!", ShadowToast.getTextOfLatestToast());
        assertTrue(moked.isFinishing());
    }

    @Test
    public void formRulesAndRefusals() {
        MokedActivity moked = launch(MokedActivity.class, new Intent());
        // An empty form fails the address check first. A house number alone passes it, and then
        // the description check fails.
        moked.findViewById(R.id.btnSubmit).performClick();
        assertEquals("אנא הזן את הכתובת בה מתרחש האירוע", ShadowToast.getTextOfLatestToast());
        type(moked, R.id.houseNumber, "7");
        moked.findViewById(R.id.btnSubmit).performClick();
        assertEquals("אנא הזן את פרטי הדיווח", ShadowToast.getTextOfLatestToast());

        // A blank description passes the local check but is refused by the server, so the error
        // toast shows and the screen stays open.
        type(moked, R.id.errorDescription, "   ");
        moked.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("התרחשה שגיאה, אנא נסה שנית מאוחר יותר", ShadowToast.getTextOfLatestToast());
        assertTrue(!moked.isFinishing());

        // A missing image file makes the upload fail, which shows the error toast and hides the
        // loading overlay.
        moked.firstImageUri = Uri.fromFile(new File(app.getCacheDir(), "gone.png"));
        type(moked, R.id.errorDescription, "בור");
        moked.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("התרחשה שגיאה, אנא נסה שנית מאוחר יותר", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, moked.loadingDialog.view.getVisibility());

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Denials under code 224 (camera) and code 225 (fine location) each show their own toast.
        moked.onRequestPermissionsResult(224, new String[]{Manifest.permission.CAMERA}, denied);
        assertEquals("לא ניתן להשתמש במצלמה", ShadowToast.getTextOfLatestToast());
        moked.onRequestPermissionsResult(225, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, denied);
        assertEquals("לא ניתן לאתר את מיקומך", ShadowToast.getTextOfLatestToast());
    }
}
