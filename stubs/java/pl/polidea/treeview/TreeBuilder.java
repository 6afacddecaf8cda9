/*
 * Stand-in for the Polidea tree view library's TreeBuilder: only the members MobiFine calls.
 * Fills a TreeStateManager from nodes given in display order with their levels.
 */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;
	/** The last node added at each level down to the last one added. */
	private final List<T> path = new ArrayList<T>();

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	/**
	 * Adds the node under the last node added one level up (a top node for level 0); levels may
	 * go down by only one at a time.
	 */
	public void sequentiallyAddNextNode(T id, int level) {
		manager.addChild(level == 0 ? null : path.get(level - 1), id);
		while (path.size() > level)
			path.remove(path.size() - 1);
		path.add(id);
	}
}
