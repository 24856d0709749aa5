/*
 * Gives the text of each ObservableAttributeTreeElement cell by column index, with no images.
 */
package org.obrinix.ui.dialog;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.obrinix.ui.view.ObservableAttributeTreeElement;

/**
 * Columns of an attribute table: Id, Name.
 */
public class ObservableAttributeLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Index 0 gives the id and every other index the name; an element of another type fails the
	 * cast.
	 */
	public String getColumnText(Object element, int columnIndex) {
		ObservableAttributeTreeElement attribute = (ObservableAttributeTreeElement) element;
		return columnIndex == 0 ? attribute.getId() : attribute.getName();
	}
}
