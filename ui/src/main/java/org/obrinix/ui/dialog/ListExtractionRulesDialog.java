/*
 * Shows the extraction rules of one attribute, read from the MetaDB, in a four-column table and
 * keeps that table in step with the database. The constructor loads the rules, and each edit,
 * creation or deletion reloads a fresh list into the viewer. In picker mode (closeOnDoubleClick
 * true) a double click stores the first selected rule in selectedRule and closes, so the caller
 * reads it afterwards with getSelectedRule. In edit mode a double click opens
 * DetailExtractionRuleDialog on that rule, and the DEL key deletes it from the database.
 */
package org.obrinix.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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
import org.hibernate.Session;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.Attribute;
import org.obrinix.metadb.model.Rule;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.ui.view.ExtractionRuleObservableAttribute;
import org.obrinix.ui.view.ObservableAttributeTreeElement;
import org.obrinix.utils.ObrinixLogger;

/**
 * The Dialog use to list the existing rule for an attribute
 * The Dialog itself provides the capability to:
 * Add a new rule
 * In case that closeOnDoubleClick is true
 * On double click a rule will be selected and the dialog closed
 * in case that closeOnDoubleClick is false
 * On double click a DetailExtractionRuleDialog will be opened relative to the selected rule
 *
 */
public class ListExtractionRulesDialog extends ObrinixTitleAreaDialog {

  private Composite aComposite = null;
  private SashForm internalSash = null;
  private Table tableRules = null;
  private TableViewer tbvRules = null;

  /**
   * Holds the list loaded by the constructor. Later reloads hand new lists straight to the viewer
   * without assigning this field, so getRules keeps returning this list, less any rows removed by
   * DEL.
   */
  private List<ExtractionRuleObservableAttribute> theRules = null;
  private ExtractionRuleObservableAttribute selectedRule = null;

  /**
   * Chooses between the picker and edit behaviours of the double-click handler, and decides
   * whether the DEL listener is registered at all.
   */
  private boolean closeOnDoubleClick = false;
  private String message = null;
  private ObservableAttributeTreeElement attribute = null;

  public ListExtractionRulesDialog(Shell parentShell, ObservableAttributeTreeElement observableAttributeTreeElement, boolean closeOnDoubleClick, String message) {
    super(parentShell);
    // Loading here means the list exists before createDialogArea binds it to the viewer. The query
    // uses the parameter, so it does not depend on the attribute field assigned two lines later.
    theRules = getRulesFromDatabase(observableAttributeTreeElement);
    this.closeOnDoubleClick = closeOnDoubleClick;
    this.attribute = observableAttributeTreeElement;
    this.message = message;

  }

  @Override
  public void create() {
    // The title and message can be set only after super.create has built the title area, and
    // attribute must be non-null for the title.
    super.create();

    setTitle("Extraction rules for attribute " + attribute.getName());
    setMessage(message);

  }

  @Override
  protected Control createContents(Composite parent) {
    return super.createContents(parent);
  }

  protected Control createDialogArea(Composite parent) {

    internalSash = new SashForm(parent, SWT.VERTICAL | SWT.FLAT);
    internalSash.setLayoutData(new GridData(GridData.FILL_BOTH));
    final ListExtractionRulesDialog theDialog = this;

    // List Rules Part
    theRules = this.getRules();
    // SWT.MULTI allows several rows to be selected, but the double-click and DEL handlers act only
    // on the first selected row.
    tableRules = new Table(internalSash, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
    tableRules.setLinesVisible(true);
    tableRules.setHeaderVisible(true);
    TableColumn column = null;

    column = new TableColumn(tableRules, SWT.LEFT);
    column.setText("Name");
    column.setWidth(200);

    column = new TableColumn(tableRules, SWT.LEFT);
    column.setText("Expression");
    column.setWidth(300);

    column = new TableColumn(tableRules, SWT.LEFT);
    column.setText("Under Condition");
    column.setWidth(70);

    column = new TableColumn(tableRules, SWT.LEFT);
    column.setText("Condition Expression");
    column.setWidth(300);

    tableRules.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // Content and Label Provider
    tbvRules = new TableViewer(tableRules);
    tbvRules.setContentProvider(new ExtractionRuleContentProvider());
    tbvRules.setLabelProvider(new ExtractionRuleLabelProvider());

    // Setting the input
    tbvRules.setInput(theRules);

    tbvRules.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event) {
        // In picker mode the first selected row becomes the result and the dialog closes without
        // going through the OK button.
        if (closeOnDoubleClick) {
          TableItem[] selection = tableRules.getSelection();
          if (selection != null && selection.length > 0) {
            selectedRule = (ExtractionRuleObservableAttribute) selection[0].getData();
            close();
          } else {
            // openConfirm offers OK and Cancel, but its answer is ignored and the dialog stays
            // open either way.
            MessageDialog.openConfirm(getShell(), "Obrinix", "Select a rule ");
          }
        } else {
          // Edit the rule
          TableItem[] selection = tableRules.getSelection();
          if (selection != null && selection.length > 0) {
            // Edit mode also records the rule in selectedRule, so after several edits
            // getSelectedRule returns the last rule double-clicked.
            selectedRule = (ExtractionRuleObservableAttribute) selection[0].getData();
            DetailExtractionRuleDialog detailExtractionRuleDialog = new DetailExtractionRuleDialog(getShell(), attribute, selectedRule);
            detailExtractionRuleDialog.open();
            // The list is reloaded whatever the detail dialog's outcome, so an edit made there
            // appears in the table once it closes.
            theDialog.tbvRules.setInput(getRulesFromDatabase(theDialog.attribute));
            theDialog.tbvRules.refresh();
          }
        }
      }
    });

    // Deletion by key is offered only in edit mode, so a picker cannot remove rules.
    if (!closeOnDoubleClick) {
      tableRules.addKeyListener(new KeyListener() {

        public void keyReleased(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
          System.out.println("KeyCode =" + e.keyCode);
          // DEL deletes the first selected rule; every other key is only printed.
          if (e.keyCode == SWT.DEL) {
            TableItem[] tis = theDialog.tableRules.getSelection();
            if (tis.length > 0) {
              ExtractionRuleObservableAttribute selectedRule = (ExtractionRuleObservableAttribute) tis[0].getData();

              // The row leaves the table only when the database delete reports success; on false
              // the table stays as it was.
              boolean result = removeRuleFromDatabase(selectedRule);
              if (result == true) {
                theDialog.theRules.remove(selectedRule);
                theDialog.tbvRules.setInput(getRulesFromDatabase(attribute));
                theDialog.tbvRules.refresh();
              }
            }

          }
        }
      });
    }
    // The dialog area is the sash itself, already placed inside parent, so parent is returned.
    return parent;
  }

  protected void okPressed() {
    super.okPressed();
  }

  /**
   * Custom button id, routed to buttonPressed like the standard ids.
   */
  public static final int CREATE_NEW_RULE_BUTTON_ID = 99003;

  protected void createButtonsForButtonBar(Composite parent) {

    // Both buttons ask to be the default. In JFace the later call sets the shell's default button
    // last, so Close ends up as the default.
    createButton(parent, CREATE_NEW_RULE_BUTTON_ID, "New Rule", true);
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);

  }

  public List<ExtractionRuleObservableAttribute> getRules() {
    return theRules;
  }

  public ExtractionRuleObservableAttribute getSelectedRule() {
    return selectedRule;
  }

  public void setSelectedRule(ExtractionRuleObservableAttribute selectedRule) {
    this.selectedRule = selectedRule;
  }

  /**
   * Loads the Rule by the row's string id (parsed with Long.valueOf) and deletes it inside a
   * transaction. Any Exception, including a non-numeric id, is logged and turned into false.
   */
  public boolean removeRuleFromDatabase(final ExtractionRuleObservableAttribute selectedRule) {
    try {
      MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
        public Object execute(Session aSession) throws Throwable {
          Rule aRule = (Rule) AuditDBUtils.getObjectById(aSession, Rule.class, Long.valueOf(selectedRule.getId()));

          aSession.delete(aRule);
          // Flushing runs the DELETE inside the command, so database errors are raised there and
          // reach the catch block, rather than surfacing after true has been returned.
          aSession.flush();

          return true;
        }
      });
    } catch (Exception e) {
      ObrinixLogger.error("org.obrinix.ui", e.getMessage(), e);
      return false;
    }
    return true;
  }

  /**
   * Retrieve the Extraction Rule for the given attribute from the MetaDB
   * 
   * @param observableAttributeTreeElement
   *          the attribute for which to retrieve the Extraction Rules
   * @return the List of Extractions Rule for the attribute
   */

  public List<ExtractionRuleObservableAttribute> getRulesFromDatabase(final ObservableAttributeTreeElement observableAttributeTreeElement) {
    List<ExtractionRuleObservableAttribute> result = null;
    try {
      // The read runs without a transaction. On any Exception the error is logged and an empty
      // list comes back, so the viewer never receives null from this path.
      result = (List<ExtractionRuleObservableAttribute>) MetaDBHelper.doExecuteNoTx(new IMetaDBCommand() {
        public Object execute(Session aSession) throws Throwable {
          List<ExtractionRuleObservableAttribute> rulesForObservableAttribute = new ArrayList<ExtractionRuleObservableAttribute>();

          Attribute anAttribute = null;

          anAttribute = (Attribute) AuditDBUtils.getObjectById(aSession, Attribute.class, Long.valueOf(observableAttributeTreeElement.getId()));

          ExtractionRuleObservableAttribute aRuleElement = null;

          for (Rule ruleForAttribute : anAttribute.getRules()) {
            // Each Rule becomes a row object whose id is the numeric rule id as text and whose
            // language is always "XPath".
            aRuleElement = new ExtractionRuleObservableAttribute(String.valueOf(ruleForAttribute.getIdRule()),
                                                                 ruleForAttribute.getName(),
                                                                 ruleForAttribute.getExpr(),
                                                                 "XPath");
            // A rule counts as conditional only when it has a condition expression; otherwise the
            // row keeps the defaults of ExtractionRuleObservableAttribute.
            if (ruleForAttribute.getConditionExpr() != null) {
              aRuleElement.setSubjectToCondition(true);
              aRuleElement.setConditionExpression(ruleForAttribute.getConditionExpr());
              aRuleElement.setConditionLanguage("XPath");
            }
            aRuleElement.setStartDate(ruleForAttribute.getStartDate());
            aRuleElement.setEndDate(ruleForAttribute.getEndDate());

            rulesForObservableAttribute.add(aRuleElement);
          }
          return rulesForObservableAttribute;
        }
      });
    } catch (Exception e) {
      ObrinixLogger.error("org.obrinix.ui", e.getMessage(), e);
      return new ArrayList<ExtractionRuleObservableAttribute>();
    }

    return result;
  }

  protected void buttonPressed(int buttonId) {
    if (buttonId == CREATE_NEW_RULE_BUTTON_ID) {
      DetailExtractionRuleDialog aDetailExtractionRuleDialog = new DetailExtractionRuleDialog(getShell(), attribute);
      aDetailExtractionRuleDialog.open();
      // The table is reloaded only when the detail dialog reports a true status, so a cancelled
      // creation leaves the list untouched.
      if (aDetailExtractionRuleDialog.isStatus() == true) {
        tbvRules.setInput(getRulesFromDatabase(attribute));
        tbvRules.refresh();
      }
    } else {
      // All other ids, such as OK from the Close button, take the standard JFace handling.
      super.buttonPressed(buttonId);
    }
  }

}
