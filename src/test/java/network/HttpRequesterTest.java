package network;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import caldavex.melvivel.Screens;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @Test
    public void postAnswersWithTheFieldsTheTasksRead() {
        HashMap<String, String> params = new HashMap<>();
        params.put("fname", "דנה");
        params.put("lname", "כהן");
        params.put("phone", "0501234567");
        params.put("cityId", "2");
        params.put("hash", "h1");
        JSONObject json = new HttpRequester(5).post("https://www.council.example/app/register.php", params);
        assertEquals("h1", json.optString("user_hash"));
        assertEquals(1, json.optInt("success"));
        // The server keeps users keyed by the posted hash, so the stored first name shows that the
        // params arrived intact, non-ASCII text included.
        assertEquals("דנה", StandInServer.users.get("h1").get("fname"));
    }

    @Test
    public void failedOrNonJsonAnswerIsAnEmptyObject() {
        HttpRequester requester = new HttpRequester(5);
        // The first post goes to a path the server does not serve, the second to a host it does
        // not answer for; both give length 0.
        assertEquals(0, requester.post("https://www.council.example/no/such.php", new HashMap<>()).length());
        assertEquals(0, requester.post("https://unknown-host.example/app/register.php", new HashMap<>()).length());
    }

    @Test
    public void reverseGeocodeGivesTheNearestPlaceAsAOneElementArray() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("lat", "30.61");
        params.put("lon", "34.80");
        JSONArray places = HttpRequester.reverseGeocode(params, new HashMap<>());
        assertEquals(1, places.length());
        assertEquals("הנחל", places.getJSONObject(0).getJSONObject("address").getString("road"));
    }
}
