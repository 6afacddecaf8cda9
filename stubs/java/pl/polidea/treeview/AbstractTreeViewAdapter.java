/*
 * Stand-in for the Polidea tree view library's AbstractTreeViewAdapter: only the members MobiFine
 * calls or overrides. Lists the visible nodes of a TreeStateManager, each row indented by its
 * depth, and follows the manager's changes; a click on a node with children opens or closes it.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private final Activity activity;
	private final TreeStateManager<T> manager;
	/** Indentation of one level, in pixels. */
	private final int indentWidth;

	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		this.activity = activity;
		this.manager = treeStateManager;
		this.indentWidth = (int) (16 * activity.getResources().getDisplayMetrics().density);
		manager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}

	protected TreeStateManager<T> getManager() {
		return manager;
	}

	public T getTreeId(int position) {
		return manager.getVisibleList().get(position);
	}

	@Override
	public int getCount() {
		return manager.getVisibleList().size();
	}

	@Override
	public Object getItem(int position) {
		return getTreeId(position);
	}

	/** Makes the row view of a node. */
	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	/** Fills a row view, new or reused, for a node. */
	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNodeInfo<T> info = manager.getNodeInfo(getTreeId(position));
		View view = convertView == null ? getNewChildView(info) : updateView(convertView, info);
		view.setPadding((info.getLevel() + 1) * indentWidth, view.getPaddingTop(), view.getPaddingRight(),
				view.getPaddingBottom());
		return view;
	}

	/** Opens or closes a node with children; called by TreeViewList on a row click. */
	public void handleItemClick(View view, Object id) {
		@SuppressWarnings("unchecked")
		T treeId = (T) id;
		TreeNodeInfo<T> info = manager.getNodeInfo(treeId);
		if (!info.isWithChildren())
			return;
		if (info.isExpanded())
			manager.collapseChildren(treeId);
		else
			manager.expandDirectChildren(treeId);
	}
}
