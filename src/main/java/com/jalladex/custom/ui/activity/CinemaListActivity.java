package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.Navigator;
import util.CinemaHelper;

/**
 * The cinemas of the city from extra "CITY". A tap saves the cinema, sends CHANGE_CINEMA, and
 * returns it as "CINEMA_ID" to a caller that asked for a result, or else opens the home screen.
 * The city's name on the title bar's right opens the city picker, whose city is listed instead.
 */
public class CinemaListActivity extends BaseActivity {

    private ListView listView;
    private List<CinemaData> cinemas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cinema_list;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.lv_cinema_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cinemas, which showCity keeps in the same order as the
                // adapter's names.
                selectCinema(cinemas.get(position));
            }
        });
    }

    @Override
    protected void initData() {
        // A missing extra gives null, which showCity turns into an empty list without a menu.
        showCity((City) getIntent().getSerializableExtra("CITY"));
    }

    private void showCity(City city) {
        // With no city, the title bar gets no city menu.
        if(city != null) {
            titleBar.setMenu(city.name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // STATUS 7: the picker saves the city and returns it
                    Navigator.openCinemaList(CinemaListActivity.this, null, 7, null);
                }
            });
        }
        if(city != null && (city.cinemas == null || city.cinemas.isEmpty())) {
            // the city came without its cinemas: take them from the saved city list
            city = new CinemaHelper().findCity(city.name);
        }
        // cinemas is never null after this, so the click handler and the loop need no check.
        cinemas = city != null && city.cinemas != null ? city.cinemas : new ArrayList<CinemaData>();
        List<String> names = new ArrayList<>();
        for (CinemaData cinema : cinemas) {
            names.add(cinema.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void initTitle() {
        titleBar.setTitle(R.string.cinema_list_title);
        titleBar.setHomeReturn(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // The picker's city replaces both the list and the menu text; data is read only on
            // RESULT_OK.
            showCity((City) data.getSerializableExtra("CITY"));
        }
    }

    private void selectCinema(CinemaData cinema) {
        // The cinema is saved and broadcast before either exit path, so other screens see it
        // whichever way this screen closes.
        AppContext.getInstance().prefs.setCinema(cinema);
        sendAction("CHANGE_CINEMA", 0, null);
        // Only callers that used startActivityForResult have a calling activity; plain starts go
        // home instead.
        if(getCallingActivity() != null) {
            // started for a result (request code 1)
            Intent intent = new Intent();
            intent.putExtra("CINEMA_ID", cinema);
            setResult(RESULT_OK, intent);
        } else {
            Navigator.toMain(this, 0);
        }
        finish();
    }
}
