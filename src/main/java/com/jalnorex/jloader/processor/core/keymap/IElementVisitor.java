/*
 * Callback that Element.visit invokes on an element and then, recursively, on each of its
 * descendants.
 */
package com.jalnorex.jloader.processor.core.keymap;

public interface IElementVisitor
{
	public void visit(Element element);
}
