/*
 * Test classes extend it. startHost runs once per class to get the default Display, and constructs
 * the plug-in activators only if none is registered yet. The static helpers find widgets by type
 * or label and fire the SWT events that a user's action would produce, since setting a selection
 * from code alone does not notify listeners. onNextShell and answerNextMessage must be called
 * before the step that opens a modal dialog, because their action runs from that dialog's own
 * event loop.
 */
package org.obrinix.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.obrinix.utils.ObrinixUtilsActivator;

/**
 * Starts the plug-ins as the host does, and drives SWT widgets as a user would.
 */
public abstract class UiTestSupport {

	protected static Display display;

	@BeforeClass
	public static void startHost() {
		display = Display.getDefault();
		// Guarded so later test classes in the same run reuse the activators already created.
		if (ObrinixUIActivator.getDefault() == null) {
			new ObrinixUtilsActivator();
			new ObrinixUIActivator();
		}
	}

	/** All controls of that type under root, in creation order. */
	public static <T extends Control> List<T> findAll(Control root, Class<T> type) {
		// Depth-first: the root comes before its children, and children follow getChildren order,
		// so indexes such as get(0) follow creation order.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(findAll(child, type));
			}
		}
		return found;
	}

	public static Button button(Control root, String text) {
		for (Button button : findAll(root, Button.class)) {
			// Mnemonic ampersands are stripped, so a button shown as &OK matches OK; the first
			// match wins.
			if (text.equals(button.getText().replace("&", ""))) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static void click(Button button) {
		// Emulates a radio group by clearing every button under the same parent, this one
		// included, before selecting it.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Button sibling : findAll(button.getParent(), Button.class)) {
				sibling.setSelection(false);
			}
		}
		// Check buttons are set, not toggled.
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
			button.setSelection(true);
		}
		// An empty Selection event runs the listeners as a real click would.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Text fields (bordered, unlike the title area's message) under root, in creation order. */
	public static List<Text> fields(Control root) {
		List<Text> fields = new ArrayList<Text>();
		for (Text text : findAll(root, Text.class)) {
			if ((text.getStyle() & SWT.BORDER) != 0) {
				fields.add(text);
			}
		}
		return fields;
	}

	public static void selectRow(Table table, int row) {
		table.setSelection(row);
		Event event = new Event();
		event.item = table.getItem(row);
		table.notifyListeners(SWT.Selection, event);
	}

	public static void doubleClickRow(Table table, int row) {
		selectRow(table, row);
		Event event = new Event();
		event.item = table.getItem(row);
		// Selection is sent first, then DefaultSelection, which is how a double-click reaches the
		// listeners.
		table.notifyListeners(SWT.DefaultSelection, event);
	}

	public static void pressKey(Control control, int keyCode) {
		Event event = new Event();
		event.keyCode = keyCode;
		control.notifyListeners(SWT.KeyDown, event);
	}

	/** Runs the action on the next shell that opens (a modal dialog), within its event loop. */
	public static void onNextShell(final Consumer<Shell> action) {
		// Snapshot of the open shells, so the new dialog is the first visible shell not in this
		// set.
		final Set<Shell> before = new HashSet<Shell>(Arrays.asList(display.getShells()));
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				}
				// Nothing new yet: the runnable re-queues itself and checks again on the next pass
				// of the event loop, which the opened dialog keeps running.
				display.asyncExec(this);
			}
		});
	}

	/** Closes the next message box, answering with the button of that label. */
	public static void answerNextMessage(final String label, final List<String> messages) {
		onNextShell(new Consumer<Shell>() {
			public void accept(Shell shell) {
				// Non-empty labels hold the message text, which is collected before the box is
				// closed.
				for (org.eclipse.swt.widgets.Label text : findAll(shell, org.eclipse.swt.widgets.Label.class)) {
					if (text.getText().length() > 0) {
						messages.add(text.getText());
					}
				}
				click(button(shell, label));
			}
		});
	}
}
