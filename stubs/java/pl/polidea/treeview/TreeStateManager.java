/*
 * Stand-in for the Polidea tree view library's TreeStateManager: only the members MobiFine calls
 * and those its adapter and builder need. Holds a tree of ids and which nodes are expanded; a
 * null id stands for the invisible root above the top nodes.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

public interface TreeStateManager<T> {

	TreeNodeInfo<T> getNodeInfo(T id);

	/** The parent's id, null for a top node. */
	T getParent(T id);

	/** Adds a node as the last child of the parent (null: a top node). */
	void addChild(T parent, T id);

	/** Collapses the node and every node below it (for null: every top node). */
	void collapseChildren(T id);

	/** Shows the node's children, as they were left. */
	void expandDirectChildren(T id);

	/** Expands the node and every node below it. */
	void expandEverythingBelow(T id);

	/** The ids of the visible nodes, in display order. */
	List<T> getVisibleList();

	/** Told of every change of the tree or of its expanded nodes. */
	void registerDataSetObserver(DataSetObserver observer);
}
