/*
 * Shows all POI categories from the local database as a two-level tree, with categories at level 0
 * and their POIs at level 1, and narrows it as the user types in the action-bar search box. Node
 * ids are consecutive longs handed out in tree order, and a map from id to display name supplies
 * the labels to SimpleStandardTreeAdapter. Each query change builds a new state manager, builder,
 * map and adapter from the categories list loaded in onCreate, then swaps them into the same
 * TreeViewList.
 */
package com.telrinex.mobifine.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.database.DatabaseHelper;
import com.telrinex.mobifine.database.poi.POI;
import com.telrinex.mobifine.database.poi.category.POICategory;
import com.telrinex.mobifine.poi.SimpleStandardTreeAdapter;
import com.telrinex.mobifine.util.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class SelectPoiActivity extends MobiFineActivity {

  /**
   * Labels for the initial tree, keyed by node id; applyFilter uses a separate map and never
   * touches this one.
   */
  private final Map<Long, String> values = new HashMap<Long, String>();
  private SimpleStandardTreeAdapter simpleAdapter;
  private TreeViewList treeView;

  private TreeStateManager<Long> manager;

  private TreeBuilder<Long> treeBuilder;

  /**
   * Loaded once in onCreate and reused by every filter pass, so filtering never queries the
   * database again.
   */
  private List<POICategory> categories;

  private DatabaseHelper helper;

  // *****************************************
  // Filter
  // *****************************************
  private SearchView searchViewWidget;

  /**
   * Matches the two depths used below, 0 for categories and 1 for POIs.
   */
  private static final int LEVEL_NUMBER = 2;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_poi_tree_menu);
    treeView = (TreeViewList) findViewById(R.id.mainTreeView);
    manager = new InMemoryTreeStateManager<Long>();
    treeBuilder = new TreeBuilder<Long>(manager);

    // Ids follow tree order: for category A with two POIs and then category B with one, A=0, its
    // POIs are 1 and 2, B=3 and its POI is 4. j is incremented after use, so j - 1 is the id just
    // stored.
    int j = 0;
    helper = new DatabaseHelper(this);
    categories = helper.getPoiCategoryDao().queryForAll();
    for (POICategory poiCategory : categories) {
      values.put((long) j++, poiCategory.getName());
      treeBuilder.sequentiallyAddNextNode((long) j - 1, 0);
      Collection<POI> pois = poiCategory.getPois();
      for (POI poi : pois) {
        values.put((long) j++, poi.getName());
        treeBuilder.sequentiallyAddNextNode((long) j - 1, 1);
      }
    }
    simpleAdapter =
        new SimpleStandardTreeAdapter(this, values, manager, LEVEL_NUMBER);
    treeView.setAdapter(simpleAdapter);
    // Collapsing from the root leaves only the category rows visible at first.
    manager.collapseChildren(null);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the database helper that opened in onCreate.
    helper.close();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.actionbar_list_filter_menu, menu);

    MenuItem searchItem = menu.findItem(R.id.menu_search);
    // Get the action view connected to action view menu item
    searchViewWidget = (SearchView) MenuItemCompat.getActionView(searchItem);
    // Assign the listener to that action view
    searchViewWidget.setQueryHint(getString(R.string.search_hint));
    searchViewWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextSubmit(String query) {
        InputMethodManager imm =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard on submit; returning false still lets the SearchView carry out its
        // default submit handling.
        imm.hideSoftInputFromWindow(searchViewWidget.getWindowToken(), 0);
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Filtering runs on every keystroke, so each change rebuilds the whole tree.
        applyFilter(newText);
        return false;
      }
    });

    return true;
  }

  /**
   * Rebuilds the tree for a query using accent-free, lower-case substring matching. A category
   * whose name matches, or any category when the query is blank, keeps all its POIs; otherwise
   * only its matching POIs are kept, and a category with none is left out. Ids restart at 0 for
   * every pass, so they are valid only for the new map and manager.
   */
  private void applyFilter(String filter) {
    if (filter == null) {
      return;
    }
    TreeStateManager<Long> filterManager = new InMemoryTreeStateManager<Long>();
    TreeBuilder<Long> filterBuilder = new TreeBuilder<Long>(filterManager);
    Map<Long, String> filterValues = new HashMap<Long, String>();
    int j = 0;
    for (POICategory poiCategory : categories) {
      if (filter.trim().equals("")
          || StringHelper.withoutAccents(poiCategory.getName().toLowerCase())
              .contains(StringHelper.withoutAccents(filter.trim().toLowerCase()))) {
        Collection<POI> pois = poiCategory.getPois();
        j = buildSubTree(filter, pois, j, poiCategory, filterBuilder,
            filterValues);
      } else {
        Collection<POI> pois = getPoiSubList(poiCategory, filter);
        if (pois.size() > 0) {
          j = buildSubTree(filter, pois, j, poiCategory, filterBuilder,
              filterValues);
        }
      }
    }
    // The field now refers to the filtered manager; later filter passes build from categories
    // again and never read the old manager.
    this.manager = filterManager;
    SimpleStandardTreeAdapter filterAdapter =
        new SimpleStandardTreeAdapter(this, filterValues, filterManager,
            LEVEL_NUMBER);
    treeView.setAdapter(filterAdapter);
    // The result is shown fully expanded, unlike the collapsed initial tree, so matching POIs are
    // visible right away.
    filterManager.expandEverythingBelow(null);
  }

  /**
   * Appends one category node followed by the given POIs as its children, starting at id j, and
   * returns the next free id so the following category continues the sequence.
   */
  private int buildSubTree(String filter, Collection<POI> pois, int j,
      POICategory poiCategory, TreeBuilder<Long> filterBuilder,
      Map<Long, String> filterValues) {
    filterValues.put((long) j++, poiCategory.getName());
    filterBuilder.sequentiallyAddNextNode((long) j - 1, 0);
    for (POI poi : pois) {
      filterValues.put((long) j++, poi.getName());
      filterBuilder.sequentiallyAddNextNode((long) j - 1, 1);
    }
    return j;
  }

  /**
   * Returns only the POIs of the category whose accent-free lower-case name contains the query. A
   * blank query returns the category's full collection unchanged.
   */
  private Collection<POI> getPoiSubList(POICategory poiCategory, String filter) {
    Collection<POI> sublist = new ArrayList<POI>();
    Collection<POI> pois = poiCategory.getPois();
    if (!filter.trim().equals("")) {
      for (POI poi : pois) {
        if (StringHelper.withoutAccents(poi.getName().toLowerCase()).contains(
            StringHelper.withoutAccents(filter.trim().toLowerCase()))) {
          sublist.add(poi);
        }
      }
      pois = sublist;
    }
    return pois;
  }

}
