/*
 * Stand-in for the Polidea tree view library's TreeNodeInfo: only the members MobiFine calls. A
 * snapshot of one node's state.
 */
package pl.polidea.treeview;

public class TreeNodeInfo<T> {

	private final T id;
	private final int level;
	private final boolean withChildren;
	private final boolean expanded;

	TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
		this.id = id;
		this.level = level;
		this.withChildren = withChildren;
		this.expanded = expanded;
	}

	public T getId() {
		return id;
	}

	/** 0 for the top nodes. */
	int getLevel() {
		return level;
	}

	public boolean isWithChildren() {
		return withChildren;
	}

	boolean isExpanded() {
		return expanded;
	}
}
