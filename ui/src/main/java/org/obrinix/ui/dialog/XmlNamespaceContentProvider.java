package org.obrinix.ui.dialog;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of a table of the Obrinix dialogs: the elements of its input List.
 */
public class XmlNamespaceContentProvider extends ArrayContentProvider {
}
