/*
 * Gives the cell text of each XmlNamespace row, with no images.
 */
package org.obrinix.ui.dialog;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.obrinix.metadb.model.XmlNamespace;

/**
 * Columns of the namespace table: Prefix, Value.
 */
public class XmlNamespaceLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Index 0 gives the prefix and every other index the value, each returned as stored with no
	 * null check.
	 */
	public String getColumnText(Object element, int columnIndex) {
		XmlNamespace namespace = (XmlNamespace) element;
		return columnIndex == 0 ? namespace.getPrefix() : namespace.getValue();
	}
}
