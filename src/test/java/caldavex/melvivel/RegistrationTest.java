/*
 * Tests registration in SettingsActivity and the town picker in CityActivity against the server
 * started by Screens.startServer. A successful save stores the moked_hash the server returns, tags
 * the push user with the city id and closes the form. Invalid fields are caught before anything is
 * stored or sent, and back is refused until a hash exists.
 */
package caldavex.melvivel;

import static caldavex.melvivel.Screens.idle;
import static caldavex.melvivel.Screens.launch;
import static caldavex.melvivel.Screens.prefs;
import static caldavex.melvivel.Screens.text;
import static caldavex.melvivel.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import push.PushHolder;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void server() throws Exception {
        Screens.startServer();
    }

    /**
     * Launches settings and types the names, phone and email. The town comes from preferences the
     * test sets beforehand.
     */
    SettingsActivity form(String fname, String phone, String email) {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        type(settings, R.id.settings_firstname_edittext, fname);
        type(settings, R.id.settings_lastname_edittext, "לוי");
        type(settings, R.id.settings_phonenumber_edittext, phone);
        type(settings, R.id.settings_email_edittext, email);
        return settings;
    }

    /**
     * Clicks submit, then idles so the server's reply is handled before the assertions.
     */
    void save(SettingsActivity settings) {
        settings.findViewById(R.id.settings_submit_button_image).performClick();
        idle();
    }

    @Test
    public void savedFormRegistersAndStoresTheHash() {
        prefs().edit().putString("city", "כפר ורדים").putInt("cityId", 2).commit();
        SettingsActivity settings = form("נועה", "0521112233", "noa@mail.example");
        assertEquals("הרשמה לאפליקציה", text(settings, R.id.toolbarTitle));
        save(settings);

        String hash = prefs().getString("moked_hash", "");
        // The stored hash is the key of the user record on the server, which holds the first name
        // that was sent.
        assertEquals("נועה", StandInServer.users.get(hash).get("fname"));
        // The push tag "city" carries the town id as a string, not the town's name.
        assertEquals("2", PushHolder.client.getValue().user.tags.get("city"));
        assertTrue(settings.isFinishing());
        assertEquals("הפרטים עודכנו בהצלחה!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formIsCheckedInOrderBeforeAnythingIsStoredOrSent() {
        prefs().edit().putString("city", "כפר ורדים").putInt("cityId", 2).commit();
        int users = StandInServer.users.size();
        // Each row is first name, phone, email and the expected toast. The checks run in order:
        // name, phone ("052" is rejected), email and then town.
        String[][] forms = {
            {"", "0521112233", "a@b.example", "אנא הזן שם פרטי"},
            {"דן", "052", "a@b.example", "אנא הזן טלפון נייד"},
            {"דן", "0521112233", "not-mail", "אנא הזן כתובת מייל תקינה"},
        };
        for (String[] values : forms) {
            save(form(values[0], values[1], values[2]));
            assertEquals(values[3], ShadowToast.getTextOfLatestToast());
        }
        SettingsActivity noTown = form("דן", "0521112233", "a@b.example");
        // Clearing the town field gives the town message even though the town is set in
        // preferences.
        type(noTown, R.id.settings_city_edittext, "");
        save(noTown);
        assertEquals("אנא בחר את היישוב שלך", ShadowToast.getTextOfLatestToast());
        // After every refusal, fname is still unwritten and the server has no new user.
        assertNull(prefs().getString("fname", null));
        assertEquals(users, StandInServer.users.size());
    }

    @Test
    public void backIsRefusedUntilRegistered() {
        // Without a hash, back only shows a toast and the form stays open.
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.goBack).performClick();
        assertEquals("אנא הירשם לאפליקציה על מנת שתוכל להמשיך", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        prefs().edit().putString("moked_hash", "h").commit();
        settings = launch(SettingsActivity.class, new Intent());
        // Once registered, the toolbar shows a different title and back closes the form.
        assertEquals("פרטים אישיים", text(settings, R.id.toolbarTitle));
        settings.findViewById(R.id.goBack).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void refusedRegistrationKeepsTheFormOpen() {
        SettingsActivity settings = form("דן", "0521112233", "a@b.example");
        // A typed town that was never picked is refused by the server, so the generic error toast
        // shows and the form stays open.
        type(settings, R.id.settings_city_edittext, "עיר שלא נבחרה");
        save(settings);
        assertEquals("התרחשה שגיאה, אנא נסה שנית מאוחר יותר", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void townPickerListsSearchesAndStoresTheTown() {
        CityActivity picker = launch(CityActivity.class, new Intent());
        idle();
        ListView list = picker.findViewById(R.id.city_listview_activity_city);
        // The server lists four towns. A query narrows them to one, and an empty query restores
        // all four.
        assertEquals(4, list.getAdapter().getCount());
        SearchView search = picker.findViewById(R.id.editText);
        search.setQuery("כפר", false);
        assertEquals(1, list.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(4, list.getAdapter().getCount());
        search.setQuery("מצפה", false);
        // Clicking position 0 of the filtered list stores that town's name and its id 3, then
        // closes the picker.
        list.performItemClick(null, 0, 0);
        assertEquals("מצפה רמון", prefs().getString("city", ""));
        assertEquals(3, prefs().getInt("cityId", 0));
        assertTrue(picker.isFinishing());
    }
}
