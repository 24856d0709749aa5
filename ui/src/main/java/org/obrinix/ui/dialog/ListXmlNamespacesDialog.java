/*
 * Browses and edits the XML namespaces stored in the MetaDB, showing prefix and value in a table.
 * createDialogArea loads every namespace. Any change reloads the full list into the viewer: DEL on
 * the first selected row, a double click that opens XMLNamespaceDialog on it, or the New Namespace
 * button that opens a blank XMLNamespaceDialog. Edits and creations trigger a reload regardless of
 * their outcome. Load and delete failures are logged, shown in an error box on the active
 * workbench window's shell, and turned into an empty list or false.
 */
package org.obrinix.ui.dialog;

import java.util.ArrayList;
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
import org.eclipse.ui.PlatformUI;
import org.hibernate.Session;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.XmlNamespace;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.utils.ObrinixLogger;

/**
 * Dialog to List xmlnamespaces on the MetaDB
 * 
 */
public class ListXmlNamespacesDialog extends ObrinixTitleAreaDialog {

  private Composite aComposite = null;
  private SashForm internalSash = null;
  private Table tableNs = null;
  private TableViewer tbvNs = null;

  private List<XmlNamespace> listNs = null;

  public static final int NEW_NS_ID = 99002;
  private XmlNamespace selectedXmlNamespace = null;

  public ListXmlNamespacesDialog(Shell parentShell) {
    super(parentShell);
    // The list starts empty and is filled from the MetaDB only once createDialogArea runs.
    listNs = new ArrayList<XmlNamespace>();
  }

  @Override
  public void create() {
    super.create();
    setTitle("Namespace Repository");
    setMessage("Namespace Repository");
  }

  @Override
  protected Control createContents(Composite parent) {
    return super.createContents(parent);
  }

  protected Control createDialogArea(Composite parent) {

    internalSash = new SashForm(parent, SWT.VERTICAL | SWT.FLAT);
    internalSash.setLayoutData(new GridData(GridData.FILL_BOTH));

    tableNs = new Table(internalSash, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
    tableNs.setLinesVisible(true);
    tableNs.setHeaderVisible(true);
    TableColumn column = null;

    column = new TableColumn(tableNs, SWT.LEFT);
    column.setText("Prefix");
    column.setWidth(200);

    column = new TableColumn(tableNs, SWT.LEFT);
    column.setText("Value");
    column.setWidth(400);

    // Content and Label Provider
    tbvNs = new TableViewer(tableNs);
    tbvNs.setContentProvider(new XmlNamespaceContentProvider());
    tbvNs.setLabelProvider(new XmlNamespaceLabelProvider());

    // Setting input
    listNs = getNamespaces();
    tbvNs.setInput(listNs);

    final ListXmlNamespacesDialog theDialog = this;
    tableNs.addKeyListener(new KeyListener() {

      public void keyReleased(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
        System.out.println("KeyCode =" + e.keyCode);
        // DEL deletes the first selected namespace and then reloads the whole list from
        // the MetaDB.
        if (e.keyCode == SWT.DEL) {
          TableItem[] tis = theDialog.tableNs.getSelection();
          if (tis.length > 0) {
            // Only the first selected row is deleted, even though the table allows several.
            boolean result = deleteNamespace((XmlNamespace) tis[0].getData());
            if (result == true) {
              theDialog.tbvNs.setInput(getNamespaces());
              theDialog.tbvNs.refresh(true);
              theDialog.tbvNs.refresh();

            } else {
              // deleteNamespace has already shown its own error box by this point, so a failed
              // delete produces two messages in a row.
              MessageDialog.openError(getShell(), "Obrinix", "Cannot delete attribute");
            }
          }
        }
      }
    });

    tbvNs.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        TableItem[] selections = theDialog.tableNs.getSelection();
        if (selections.length > 0) {
          // A single click records the namespace and shows its prefix in the message area, but
          // does not open it.
          theDialog.selectedXmlNamespace = (XmlNamespace) selections[0].getData();
          setMessage("Selected Namespace " + theDialog.selectedXmlNamespace.getPrefix());
        }
      }
    });

    tbvNs.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event) {
        TableItem[] selection = tableNs.getSelection();
        if (selection != null && selection.length > 0) {
          selectedXmlNamespace = (XmlNamespace) selection[0].getData();
          setMessage("Selected Namespace " + theDialog.selectedXmlNamespace.getPrefix());
          // XMLNamespaceDialog edits the selected namespace; the list is reloaded afterwards
          // whether or not anything was saved.
          XMLNamespaceDialog aNewXMLNamespaceDialog = new XMLNamespaceDialog(getShell(), selectedXmlNamespace);
          aNewXMLNamespaceDialog.open();
          theDialog.tbvNs.setInput(getNamespaces());
          theDialog.tbvNs.refresh(true);
          // Relayout after the reload so the table is redrawn with the new row count.
          theDialog.internalSash.layout();
        } else {
          // openConfirm's OK/Cancel answer is ignored, and nothing happens either way.
          MessageDialog.openConfirm(getShell(), "Obrinix", "Select a Namespace ");
        }

      }
    });
    return parent;
  }

  protected void okPressed() {
    super.okPressed();
  }

  protected void buttonPressed(int buttonId) {
    // The new-namespace dialog opens first, and the reload follows whatever it returns.
    if (buttonId == NEW_NS_ID) {
      XMLNamespaceDialog aNewXMLNamespaceDialog = new XMLNamespaceDialog(getShell());
      aNewXMLNamespaceDialog.open();
      tbvNs.setInput(getNamespaces());
      tbvNs.refresh(true);
      internalSash.layout();
    }
    // The call also runs for NEW_NS_ID. JFace's base buttonPressed acts only on the OK and Cancel
    // ids, so the dialog stays open.
    super.buttonPressed(buttonId);
  }

  protected void createButtonsForButtonBar(Composite parent) {

    createButton(parent, NEW_NS_ID, "New Namespace", true);
    // The Close button carries the OK id. Being the later default request, it becomes the shell's
    // default button.
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);

  }

  /**
   * Runs the delete inside a transaction. On any Exception it logs the error, shows a box with the
   * exception message, and returns false; otherwise it returns true.
   */
  public boolean deleteNamespace(final XmlNamespace namespace) {
    try {
      MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
        public Object execute(Session aSession) throws Throwable {

          AuditDBUtils.deleteXmlNamespace(aSession, namespace);

          return true;
        }
      });
    } catch (Exception e) {
      ObrinixLogger.error("org.obrinix.ui", e.getMessage(), e);
      MessageDialog.openError(PlatformUI.getWorkbench()
                                        .getActiveWorkbenchWindow()
                                        .getShell(),
                              "Obrinix",
                              "An error is occurred [" + e.getMessage() + "]");
      return false;
    }
    return true;
  }

  /**
   * Retrieve the Namespaces From the MetaDB
   * 
   * @return a List of XmlNamespace
   */
  public List<XmlNamespace> getNamespaces() {
    List<XmlNamespace> namespaces = null;
    try {
      // Reads all namespaces without a transaction through AuditDBUtils.getXmlNamespaces, and the
      // result goes to the viewer as returned.
      namespaces = (List<XmlNamespace>) MetaDBHelper.doExecuteNoTx(new IMetaDBCommand() {
        public Object execute(Session aSession) throws Throwable {
          return AuditDBUtils.getXmlNamespaces(aSession);
        }
      });
    } catch (Exception e) {
      ObrinixLogger.error("org.obrinix.ui", e.getMessage(), e);
      MessageDialog.openError(PlatformUI.getWorkbench()
                                        .getActiveWorkbenchWindow()
                                        .getShell(),
                              "Obrinix",
                              "An error is occurred [" + e.getMessage() + "]");
      // After a failure the viewer gets an empty list, so the table shows no rows rather than
      // stale ones.
      return new ArrayList<XmlNamespace>();
    }

    return namespaces;
  }

}
