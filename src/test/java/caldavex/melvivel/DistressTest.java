/*
 * Tests the two-step distress flow. TroubleActivity fills a contact form from saved preferences,
 * checks it field by field, and opens Trouble2Activity. Trouble2Activity watches the location,
 * looks up an address and writes an SMS to the saved contacts. A Geocoder shadow answers every
 * lookup with one address, and the shadow LocationManager supplies providers and last-known
 * locations. @Before grants fine location, saves the sender and three contact phones, and clears
 * the static Trouble2Activity.address so an address from an earlier test cannot leak into the SMS
 * text.
 */
package caldavex.melvivel;

import static caldavex.melvivel.Screens.idle;
import static caldavex.melvivel.Screens.launch;
import static caldavex.melvivel.Screens.nextStarted;
import static caldavex.melvivel.Screens.prefs;
import static caldavex.melvivel.Screens.text;
import static caldavex.melvivel.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DistressTest.GeocoderAnswer.class)
public class DistressTest {

    /** The Geocoder's answer for any location. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * The coordinates and the max count are ignored, and the method returns a one-element
         * list, so every lookup yields the same address line and locality.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            // Index 0 is the address line. The test expects it to be joined to the locality with
            // ", " in the message and in the link.
            address.setAddressLine(0, "הזית 4");
            address.setLocality("ראש פינה");
            return Collections.singletonList(address);
        }
    }

    /**
     * This is the shadow of the application's LocationManager. Each test enables providers and
     * sets last-known locations through it before launching the screen.
     */
    final ShadowLocationManager locations = shadowOf((LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

    @Before
    public void contacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs().edit().putString("etFName", "דנה").putString("etLName", "לוי").putString("etPhone", "0501112222")
                .putString("etContactPhone1", "1").putString("etContactPhone2", "2").putString("etContactPhone3", "").commit();
        // A static field keeps its value between tests in the same process, so it is reset here.
        Trouble2Activity.address = "";
    }

    /**
     * Grants SEND_SMS before the click, so the button goes straight to the SMS composer instead of
     * asking for the permission. Returns the intent that was started for a result.
     */
    Intent sendSms(Trouble2Activity trouble) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        trouble.findViewById(R.id.baloon_smsBtn).performClick();
        return shadowOf(trouble).getNextStartedActivityForResult().intent;
    }

    @Test
    public void savedContactsFillTheFormAndAValidFormOpensStepTwo() {
        TroubleActivity form = launch(TroubleActivity.class, new Intent());
        assertEquals("דנה", text(form, R.id.etFName));
        assertEquals("2", text(form, R.id.etContactPhone2));
        // Filling the empty third contact lets the test check that submit writes the typed value
        // back to preferences.
        type(form, R.id.etContactPhone3, "3");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("3", prefs().getString("etContactPhone3", ""));
        assertEquals(Trouble2Activity.class.getName(), nextStarted().getComponent().getClassName());
        // The form finishes after opening step two, so back does not return to it.
        assertTrue(form.isFinishing());
    }

    @Test
    public void formIsCheckedInOrder() {
        // fields and messages are parallel arrays. Each pass launches a fresh form with the saved
        // values and empties only field i, so the toast shows that this field's check fires with
        // its own message. Only the first contact phone is required.
        int[] fields = {R.id.etFName, R.id.etLName, R.id.etPhone, R.id.etContactPhone1};
        String[] messages = {"אנא מלא את שמך הפרטי", "אנא מלא את שם משפחתך", "אנא הזן מספר טלפון נייד שלך",
                "אנא הזן מספר טלפון נייד עבור איש קשר אחד לפחות"};
        for (int i = 0; i < fields.length; i++) {
            TroubleActivity form = launch(TroubleActivity.class, new Intent());
            type(form, fields[i], "");
            form.findViewById(R.id.btnSubmit).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void smsGoesToTheContactsWithNameAddressAndLocation() {
        // A GPS location at 32.97, 35.54 is set as the last known one before launch, so the screen
        // has it as soon as it starts.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.97);
        fix.setLongitude(35.54);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Trouble2Activity trouble = launch(Trouble2Activity.class, new Intent());
        // Idling lets posted work, such as the address lookup, finish before the SMS is built.
        idle();
        Intent sms = sendSms(trouble);
        // Recipients are joined with a comma and the empty third contact is left out: "smsto:1,2".
        assertEquals("smsto:1,2", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("דנה לוי נמצא במצוקה במקום הזית 4, ראש פינה."));
        String sent = body.substring(body.indexOf("https://"));
        assertFalse(sent, sent.contains(" "));
        Uri link = Uri.parse(sent);
        assertEquals("דנה לוי", link.getQueryParameter("name"));
        assertEquals("הזית 4, ראש פינה", link.getQueryParameter("location"));
        assertEquals("35.54", link.getQueryParameter("lon"));

        // The SMS result arrives under code 355. RESULT_OK shows the success dialog and
        // RESULT_CANCELED the failure dialog.
        trouble.onActivityResult(355, Activity.RESULT_OK, null);
        assertEquals("אות המצוקה נשלח בהצלחה!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        trouble.onActivityResult(355, Activity.RESULT_CANCELED, null);
        assertEquals("אות המצוקה לא נשלח", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void withoutAFixTheTextHasNoLink() {
        // A provider is enabled but there is no last-known location, so the message is sent
        // without a link.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Trouble2Activity trouble = launch(Trouble2Activity.class, new Intent());
        String body = sendSms(trouble).getStringExtra("sms_body");
        assertFalse(body, body.contains("https://"));
    }

    @Test
    public void providersOffOfferTheLocationSettings() {
        // With both GPS and network off, a dialog appears at launch, and its positive button opens
        // the system location settings for a result.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Trouble2Activity trouble = launch(Trouble2Activity.class, new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("לא ניתן לאתר את מיקומך", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(trouble).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void locationIsNotAskedAgainAfterARefusalAndItsUpdatesStopWhileAway() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup runs create, start and resume. Resume is expected to register exactly one location
        // listener, and pause to remove it.
        ActivityController<Trouble2Activity> screen = Robolectric.buildActivity(Trouble2Activity.class, new Intent()).setup();
        assertEquals(1, locations.getLocationUpdateListeners().size());
        screen.pause();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // After the permission is revoked, resume asks again under code 255. Once that request is
        // answered with a denial, a further pause and resume must not ask again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.resume().get()).getLastRequestedPermission();
        assertEquals(255, asked.requestCode);
        screen.get().onRequestPermissionsResult(255, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        screen.pause().resume();
        // assertSame proves that no new request object was made after the refusal.
        assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
    }

    @Test
    public void smsPermissionIsAskedAndItsRefusalToasted() {
        // SEND_SMS is not granted in this test, so the button asks for it under code 254, and a
        // denial shows a toast.
        Trouble2Activity trouble = launch(Trouble2Activity.class, new Intent());
        trouble.findViewById(R.id.baloon_smsBtn).performClick();
        assertEquals(254, shadowOf(trouble).getLastRequestedPermission().requestCode);
        trouble.onRequestPermissionsResult(254, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("לא ניתן לשלוח הודעה על מיקומך", ShadowToast.getTextOfLatestToast());
    }
}
