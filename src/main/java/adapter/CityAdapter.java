/*
 * Maps a sorted city map onto a sectioned list: two fixed sections for single cities, then one
 * section per map key in key order. Each section has exactly one row, so a letter's cities are
 * drawn inside that row as a grid. Each cell's click reports its section and its index within the
 * letter to the hosting activity, which can resolve them with getCity.
 */
package adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.common.viewsupport.SectionedBaseAdapter;
import com.jalladex.custom.R;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.ui.activity.SelectCityActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * City list of SelectCityActivity: section 0 the current city, section 1 the located city, then one
 * section per letter whose single row holds all the cities of that letter.
 */
public class CityAdapter extends SectionedBaseAdapter {
    /**
     * Cells per grid line; with 7 cities the row holds lines of 3, 3 and 1 cells, each cell a
     * third of the width.
     */
    private static final int COLUMNS = 3;

    private Activity activity;
    private City current;
    private City located;
    /**
     * Sorted keys of groups, indexed by section minus 2. It starts empty, so before setData only
     * the two fixed sections exist and the still null groups is never read.
     */
    private List<String> letters = new ArrayList<String>();
    private SortedMap<String, ArrayList<City>> groups;

    public CityAdapter(Activity activity, City current, City located) {
        this.activity = activity;
        this.current = current;
        this.located = located;
    }

    public void setData(SortedMap<String, ArrayList<City>> groups) {
        this.groups = groups;
        letters = new ArrayList<String>(groups.keySet());
    }

    /**
     * For sections 0 and 1 position is ignored and the city may be null; for a letter section it
     * is the index within that letter's list, as a cell's click passes it.
     */
    public City getCity(int section, int position) {
        if (section == 0) {
            return current;
        } else if (section == 1) {
            return located;
        }
        return groups.get(letters.get(section - 2)).get(position);
    }

    @Override
    public int getSectionCount() {
        return 2 + letters.size();
    }

    @Override
    public int getCountForSection(int section) {
        return 1;
    }

    @Override
    public Object getItem(int section, int position) {
        // For a letter section the item is the whole list of that letter, matching its single row.
        return section < 2 ? getCity(section, position) : groups.get(letters.get(section - 2));
    }

    @Override
    public long getItemId(int section, int position) {
        return section;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        if (section < 2) {
            // A missing city still gets a row, with empty text.
            City city = getCity(section, 0);
            return createCityView(section, 0, city == null ? "" : city.name);
        }
        // One row for the whole letter: the cities in lines of COLUMNS
        List<City> cities = groups.get(letters.get(section - 2));
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout line = null;
        for (int i = 0; i < cities.size(); i++) {
            // Index 0 always starts a line, so line is never null when a cell is added.
            if (i % COLUMNS == 0) {
                line = new LinearLayout(activity);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setWeightSum(COLUMNS);
                row.addView(line);
            }
            TextView cityView = createCityView(section, i, cities.get(i).name);
            line.addView(cityView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /**
     * The activity must be a SelectCityActivity, or the cast fails on the first click.
     */
    private TextView createCityView(final int section, final int index, String name) {
        TextView view = new TextView(activity);
        view.setText(name);
        view.setGravity(Gravity.CENTER);
        view.setPadding(10, 20, 10, 20);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectCityActivity) activity).handleCityClick(section, index);
            }
        });
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        if (section == 0) {
            header.setText(R.string.select_city_current);
        } else if (section == 1) {
            header.setText(R.string.select_city_located);
        } else {
            header.setText(letters.get(section - 2));
        }
        header.setPadding(20, 10, 20, 10);
        return header;
    }
}
