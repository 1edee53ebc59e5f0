/*
 * Lets the user pick a city from a searchable list. onCreate builds the header, attaches a loading
 * overlay, hooks a SearchView to CitySearchListener, stores this activity in the static instance
 * field and runs ActivityTask in mode 0. showCities then fills the ListView from a given array of
 * city JSON objects through a CityListAdapter and a CityItemClickListener. The static instance and
 * city arrays are public, so any class can read them. showCities needs onCreate to have set
 * instance first.
 */
package caldavex.melvivel;

import app.melvivel.handlers.CityButtonListener;
import app.melvivel.handlers.CityItemClickListener;
import app.melvivel.handlers.CityListAdapter;
import app.melvivel.handlers.CitySearchListener;
import app.melvivel.handlers.ActivityTask;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import network.HttpRequester;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import dialogs.LoadingDialog;

import org.json.JSONObject;

public class CityActivity extends Activity {

    public String baseUrl;
    public HttpRequester httpRequester;
    public ListView listView;
    public LoadingDialog loadingView;

    /**
     * Set in onCreate. showCities reads it for the preferences and the adapter's activity, but
     * takes its list view from the instance argument.
     */
    public static CityActivity instance;

    public static JSONObject[] filteredCities;
    public static JSONObject[] cities;

    /**
     * Each call builds a fresh CityListAdapter that holds jsonArray and replaces any earlier
     * adapter. The click listener gets the same array along with the shared preferences.
     */
    public static void showCities(CityActivity instance, JSONObject[] jsonArray) {

        SharedPreferences sp = AppPrefs.getPreferences(CityActivity.instance);
        instance.listView = instance.findViewById(R.id.city_listview_activity_city);
        Activity adapterInstance = CityActivity.instance;
        CityListAdapter cityListAdapter = new CityListAdapter();
        cityListAdapter.activity = adapterInstance;
        cityListAdapter.cities = jsonArray;

        LayoutInflater inflater = (LayoutInflater) adapterInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        instance.listView.setAdapter(cityListAdapter);

        instance.listView.setOnItemClickListener(new CityItemClickListener(instance, sp, jsonArray));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FontAdaptor definition
        ViewPump.init(ViewPump.builder().addInterceptor(
            new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            )
        ).build());

        // The layout is inflated after ViewPump.init here, so the views it creates go through the
        // new interceptor.
        setContentView(R.layout.activity_city);

        baseUrl = "https://www.council.example/";
        // Must be set before the LoadingDialog below and before showCities runs, because both read
        // CityActivity.instance.
        instance = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        View view = getLayoutInflater().inflate(R.layout.header, null);
        toolbar.addView(view);

        TextView headerTitle = view.findViewById(R.id.toolbarTitle);
        headerTitle.setText("בחר יישוב");
        final View goBack = toolbar.findViewById(R.id.goBack);
        // Back control and title share CityButtonListener, told apart by kind 0 and kind 1.
        goBack.setOnClickListener(new CityButtonListener(this, 0));
        headerTitle.setOnClickListener(new CityButtonListener(this, 1));


        // The dialog's view is added to the loading_layout container instead of being shown as a
        // window; the cast requires that view to be a RelativeLayout.
        loadingView = new LoadingDialog(CityActivity.instance, "טוען רשימת יישובים");
        RelativeLayout root = findViewById(R.id.loading_layout);
        root.addView((RelativeLayout)loadingView.view);

        SearchView searchView = findViewById(R.id.editText);
        // Every query text event goes to CitySearchListener, which is given this activity.
        searchView.setOnQueryTextListener(new CitySearchListener(this));

        // Runs ActivityTask in mode 0 with a single empty string argument, after the loading
        // overlay is already attached.
        new ActivityTask(this, 0).execute(new String[]{""});
    }
}
