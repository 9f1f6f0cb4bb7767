/*
 * Ensures uniqueVisit runs at most once per element object, by remembering visited elements in a
 * set that persists across calls.
 */
package com.jalnorex.jloader.processor.core.keymap;

import java.util.HashSet;
import java.util.Set;

public abstract class UniqueElementVisitor implements
		IElementVisitor {

	Set _visitedElements = new HashSet();

	public void visit(Element element) {
		if (_visitedElements.contains(element)) {
			return;
		}

		_visitedElements.add(element);
		uniqueVisit(element);
	}

	public abstract void uniqueVisit(Element element);

}
