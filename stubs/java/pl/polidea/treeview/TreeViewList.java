/*
 * Stand-in for the Polidea tree view library's TreeViewList: only the members MobiFine calls. A
 * ListView showing an AbstractTreeViewAdapter, handing row clicks to the adapter.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The adapter must be an AbstractTreeViewAdapter. */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((AbstractTreeViewAdapter<?>) adapter).handleItemClick(view, adapter.getItem(position));
			}
		});
	}
}
