package org.obrinix.ui.view;

/**
 * An observable attribute as the dialogs show it: its id and its name.
 */
public class ObservableAttributeTreeElement {

	private final String id;
	private final String name;

	public ObservableAttributeTreeElement(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
