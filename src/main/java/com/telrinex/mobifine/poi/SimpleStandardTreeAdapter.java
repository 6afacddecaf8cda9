/*
 * Shows a tree of POI types keyed by Long ids, with each label looked up in the values map, and
 * returns the chosen leaf to the calling activity. Nodes with children are drawn bold at size 14
 * and leaves plain at size 13. A click on a node with children goes to the base handler. A click
 * on a leaf puts its label under "poi" and its parent's label under "parentPoi", sets RESULT_OK
 * and finishes the activity.
 */
package com.telrinex.mobifine.poi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrinex.mobifine.R;
import com.telrinex.mobifine.activities.SelectPoiActivity;

import java.util.Map;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/**
 * TreeViewAdapter for displaying poi types.
 *
 */
public class SimpleStandardTreeAdapter extends AbstractTreeViewAdapter<Long> {
    private Map<Long, String> values;

    private Activity activity;

    public SimpleStandardTreeAdapter(final SelectPoiActivity activity, final Map<Long, String> values,
            final TreeStateManager<Long> treeStateManager, final int numberOfLevels) {
        super(activity, treeStateManager, numberOfLevels);

        this.values = values;
        this.activity = activity;
    }

    /**
     * Map.get returns null for an id missing from the map, which leaves the row without text.
     */
    private String getDescription(final long id) {
        return values.get(id);
    }

    @Override
    public View getNewChildView(final TreeNodeInfo<Long> treeNodeInfo) {
        final LinearLayout viewLayout = (LinearLayout) getActivity().getLayoutInflater()
            .inflate(R.layout.poi_tree_list_item, null);
        // New rows go through updateView, so first-time and reused rows are filled by the same
        // code.
        return updateView(viewLayout, treeNodeInfo);
    }

    @Override
    public LinearLayout updateView(final View view, final TreeNodeInfo<Long> treeNodeInfo) {
        final LinearLayout viewLayout = (LinearLayout) view;
        final TextView descriptionView = (TextView) viewLayout.findViewById(R.id.tree_list_item_description);
        descriptionView.setText(getDescription(treeNodeInfo.getId().longValue()));
        // Typeface and size are set in both branches because a reused layout may last have shown
        // the other kind of node.
        if (treeNodeInfo.isWithChildren()) {
            descriptionView.setTypeface(null, Typeface.BOLD);
            descriptionView.setTextSize(14);
        } else {
            descriptionView.setTypeface(null, Typeface.NORMAL);
            descriptionView.setTextSize(13);
        }
        return viewLayout;
    }

    @Override
    public void handleItemClick(final View view, final Object id) {
        final Long longId = (Long) id;
        final TreeNodeInfo<Long> info = getManager().getNodeInfo(longId);
        // Nodes with children are left to the base adapter's click handling; only leaves end the
        // selection.
        if (info.isWithChildren()) {
            super.handleItemClick(view, id);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("poi", values.get(info.getId()));
            resultIntent.putExtra("parentPoi", values.get(getManager().getParent(longId)));
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }

    @Override
    public long getItemId(final int position) {
        // Uses the tree node id, so an item id names the node rather than its current place in the
        // visible list.
        return getTreeId(position);
    }

}
