/*
 * Stand-in for the Polidea tree view library's InMemoryTreeStateManager: only the members
 * MobiFine calls. The tree is kept in maps; new nodes start expanded.
 */
package pl.polidea.treeview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	/** Children of each node; the null key holds the top nodes. */
	private final Map<T, List<T>> children = new HashMap<T, List<T>>();
	private final Map<T, T> parents = new HashMap<T, T>();
	private final Set<T> collapsed = new HashSet<T>();
	private final DataSetObservable observable = new DataSetObservable();

	private List<T> childrenOf(T id) {
		List<T> list = children.get(id);
		if (list == null) {
			list = new ArrayList<T>();
			children.put(id, list);
		}
		return list;
	}

	private int level(T id) {
		int level = 0;
		for (T p = parents.get(id); p != null; p = parents.get(p))
			level++;
		return level;
	}

	@Override
	public TreeNodeInfo<T> getNodeInfo(T id) {
		// A node that was never added gives level 0, no children and expanded in this stub, unlike
		// the library, which throws NodeNotInTreeException for it.
		return new TreeNodeInfo<T>(id, level(id), !childrenOf(id).isEmpty(), !collapsed.contains(id));
	}

	@Override
	public T getParent(T id) {
		return parents.get(id);
	}

	@Override
	public void addChild(T parent, T id) {
		childrenOf(parent).add(id);
		parents.put(id, parent);
		observable.notifyChanged();
	}

	private void collapse(T id) {
		// The root itself always stays open, so its top nodes keep showing.
		if (id != null)
			collapsed.add(id);
		for (T child : childrenOf(id))
			collapse(child);
	}

	@Override
	public void collapseChildren(T id) {
		collapse(id);
		observable.notifyChanged();
	}

	@Override
	public void expandDirectChildren(T id) {
		collapsed.remove(id);
		observable.notifyChanged();
	}

	private void expand(T id) {
		collapsed.remove(id);
		for (T child : childrenOf(id))
			expand(child);
	}

	@Override
	public void expandEverythingBelow(T id) {
		expand(id);
		observable.notifyChanged();
	}

	private void addVisible(T id, List<T> visible) {
		for (T child : childrenOf(id)) {
			visible.add(child);
			if (!collapsed.contains(child))
				addVisible(child, visible);
		}
	}

	@Override
	public List<T> getVisibleList() {
		List<T> visible = new ArrayList<T>();
		addVisible(null, visible);
		return visible;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}
}
