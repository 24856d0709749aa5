/*
 * Lets the user pick one attribute from a list supplied by the caller; it never touches the
 * database. A single click records the first selected row and shows its name in the message area.
 * A double click records it and closes the dialog through close(), which skips buttonPressed and
 * handleShellCloseEvent, so the choice is kept. The Close button, Escape and the window's close
 * control all reset the choice to null, so once the dialog is closed only a double-click choice
 * can be read back through getSelectedAttribute.
 */
package org.obrinix.ui.dialog;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.obrinix.ui.view.ObservableAttributeTreeElement;

/**
 * The Dialog to select an attribute from a list
 * 
 */
public class ListObservaleAttributesDialog extends ObrinixTitleAreaDialog {

  private SashForm internalSash = null;
  private Table tableAttribute = null;
  private TableViewer tbvAttribute = null;
  private List<ObservableAttributeTreeElement> listAttribute = null;
  public static final int SELECT_ATTRIBUTE_ID = 99003;
  private ObservableAttributeTreeElement selectedAttribute = null;
  private String message = null;

  public ListObservaleAttributesDialog(Shell parentShell,
      String message,
      List<ObservableAttributeTreeElement> providedAttributeList) {
    super(parentShell);
    this.message = message;
    // The caller's list is kept as given and becomes the viewer input directly.
    listAttribute = providedAttributeList;
  }

  @Override
  public void create() {
    super.create();
    setTitle("Candidate Attributes For Iter");
    // A null message falls back to the title text.
    if (message != null) {
      setMessage(message);
    } else {
      setMessage("Candidate Attributes For Iter");
    }
  }

  @Override
  protected Control createContents(Composite parent) {
    return super.createContents(parent);
  }

  protected Control createDialogArea(Composite parent) {

    internalSash = new SashForm(parent, SWT.VERTICAL | SWT.FLAT);
    internalSash.setLayoutData(new GridData(GridData.FILL_BOTH));

    tableAttribute = new Table(internalSash, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
    tableAttribute.setLinesVisible(true);
    tableAttribute.setHeaderVisible(true);
    TableColumn column = null;

    column = new TableColumn(tableAttribute, SWT.LEFT);
    column.setText("Id");
    column.setWidth(50);

    column = new TableColumn(tableAttribute, SWT.LEFT);
    column.setText("Name");
    column.setWidth(450);

    // Content and Label Provider
    tbvAttribute = new TableViewer(tableAttribute);
    tbvAttribute.setContentProvider(new ObservableAttributeContentProvider());
    tbvAttribute.setLabelProvider(new ObservableAttributeLabelProvider());
    tbvAttribute.setInput(listAttribute);

    final ListObservaleAttributesDialog theDialog = this;
    tableAttribute.addKeyListener(new KeyListener() {

      public void keyReleased(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
        // Key presses are only printed to standard output, and this dialog has no key actions.
        System.out.println("KeyCode =" + e.keyCode);
      }
    });

    // A single click updates the recorded choice but does not close the dialog. If the user then
    // leaves by Close or Escape, the choice is cleared again.
    tbvAttribute.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        TableItem[] selections = theDialog.tableAttribute.getSelection();
        if (selections.length > 0) {
          // Only the first selected row is taken, even though the table allows several.
          theDialog.selectedAttribute = (ObservableAttributeTreeElement) selections[0].getData();
          setMessage("Selected Attribute " + theDialog.selectedAttribute.getName());

        }
      }
    });

    tbvAttribute.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event) {
        TableItem[] selection = tableAttribute.getSelection();
        if (selection != null && selection.length > 0) {
          selectedAttribute = (ObservableAttributeTreeElement) selection[0].getData();

          // close() does not pass through buttonPressed or handleShellCloseEvent, so the choice
          // just recorded is not cleared.
          close();
        } else {
          MessageDialog.openInformation(getShell(), "Obrinix", "Select an Attribute to associate to catalog");
        }

      }
    });
    return parent;
  }

  protected void okPressed() {
    super.okPressed();
  }

  protected void buttonPressed(int buttonId) {

    // CANCEL_ID is the id of the Close button, so pressing it discards any single-click choice
    // before the dialog closes.
    if (buttonId == IDialogConstants.CANCEL_ID) {
      selectedAttribute = null;
    }
    super.buttonPressed(buttonId);
  }

  protected void handleShellCloseEvent() {
    // Escape and the window's close control drop the single-click choice as Close does.
    selectedAttribute = null;
    super.handleShellCloseEvent();
  }

  protected void createButtonsForButtonBar(Composite parent) {

    // The dialog has a single button, which carries the Cancel id and the Close label, so there is
    // no OK path.
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);

  }

  public ObservableAttributeTreeElement getSelectedAttribute() {
    return selectedAttribute;
  }

  public void setSelectedAttribute(ObservableAttributeTreeElement selectedAttribute) {
    this.selectedAttribute = selectedAttribute;
  }

}
