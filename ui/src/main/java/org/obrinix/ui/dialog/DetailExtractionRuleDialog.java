/*
 * On OK the trimmed fields are checked, then one MetaDBHelper transaction does the save. It either
 * creates a Rule marked for data extraction or loads the stored one by the rule's id. It then
 * overwrites the Rule's fields, links it to the Attribute loaded by the attribute's id and stores
 * it. The transaction's Boolean result lands in the inherited status field and decides between
 * closing and a warning.
 */
package org.obrinix.ui.dialog;

import java.text.ParseException;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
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
 * Dialog that creates an extraction rule for an existing attribute, or edits the rule it is
 * given. It has the rule fields and checks of NewObservableAttributeDialog; the attribute's name
 * is shown but cannot be changed. The status field becomes true once the rule is stored.
 */
public class DetailExtractionRuleDialog extends NewObservableAttributeDialog {

	/**
	 * Its name fills the read-only name field, and its id, parsed with Long.valueOf, selects the
	 * Attribute that the stored Rule points to.
	 */
	private ObservableAttributeTreeElement attribute = null;
	/**
	 * Null selects create mode; otherwise its values prefill the fields and its id picks the Rule
	 * to overwrite.
	 */
	private ExtractionRuleObservableAttribute rule = null;

	public DetailExtractionRuleDialog(Shell parentShell, ObservableAttributeTreeElement attribute) {
		this(parentShell, attribute, null);
	}

	public DetailExtractionRuleDialog(Shell parentShell, ObservableAttributeTreeElement attribute,
			ExtractionRuleObservableAttribute rule) {
		super(parentShell);
		this.attribute = attribute;
		this.rule = rule;
	}

	@Override
	public void create() {
		// setTitle and setMessage need the title area, which super.create() builds.
		super.create();
		setTitle(rule == null ? " New Extraction Rule " : " Extraction Rule " + rule.getName());
		setMessage(" The rule that extracts the attribute " + attribute.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control ctrl = super.createDialogArea(parent);
		relevantDataNameTextField.setText(attribute.getName());
		relevantDataNameTextField.setEditable(false);
		if (rule != null) {
			ruleDescriptionTextField.setText(rule.getName());
			ruleExpressionTextArea.setText(rule.getExpression());
			// Only a conditioned rule changes the Yes/No selection; otherwise the superclass's
			// initial choice stands.
			if (rule.isSubjectToCondition()) {
				ruleSubjectToConditionYesButton.setSelection(true);
				ruleSubjectToConditionNoButton.setSelection(false);
				conditionTextArea.setEditable(true);
				conditionTextArea.setText(rule.getConditionExpression());
			}
			if (rule.getStartDate() != null) {
				// This is the same inherited formatter that parseDate uses, so the shown text can
				// be read back on save.
				startDateTextArea.setText(formatter.format(rule.getStartDate()));
			}
			if (rule.getEndDate() != null) {
				endDateTextArea.setText(formatter.format(rule.getEndDate()));
			}
		}
		return ctrl;
	}

	/**
	 * The rule name, expression and precondition are checked as in NewObservableAttributeDialog;
	 * another rule with the same name refuses the save.
	 */
	@Override
	protected void okPressed() {
		// Checks run on the name, then the expression, then the condition; the first failure shows
		// an error and returns with the dialog still open.
		final String ruleName = ruleDescriptionTextField.getText().trim();
		if (ruleName.length() == 0) {
			MessageDialog.openError(getShell(), "Obrinix", "The rule description is required");
			return;
		}
		final String ruleExprText = ruleExpressionTextArea.getText().trim();
		if (ruleExprText.length() == 0) {
			MessageDialog.openError(getShell(), "Obrinix", "The rule expression is required");
			return;
		}
		final String conditionText = conditionTextArea.getText().trim();
		final boolean subjectToCondition = ruleSubjectToConditionYesButton.getSelection();
		if (subjectToCondition && conditionText.length() == 0) {
			MessageDialog.openError(getShell(), "Obrinix",
					"If the rule require a precondition the relative field must be not empty");
			return;
		}
		try {
			status = (Boolean) MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
				public Object execute(Session aSession) throws Throwable {
					Rule aRule = rule == null ? new Rule()
							: (Rule) AuditDBUtils.getObjectById(aSession, Rule.class, Long.valueOf(rule.getId()));
					// An edited rule keeps its stored usage.
					if (rule == null) {
						aRule.setRuleUsage(USAGE_EXTRACT_DATA);
					}
					// Rules are compared by instance: keeping rule X's own name passes when the
					// lookup returns the object loaded as aRule. For a new rule, any stored rule
					// of that name refuses the save.
					Rule sameName = AuditDBUtils.getRuleByName(aSession, ruleName);
					if (sameName != null && sameName != aRule) {
						return false;
					}
					aRule.setName(ruleName);
					aRule.setExpr(ruleExprText);
					// Choosing No stores null, dropping any text left in the condition field.
					aRule.setConditionExpr(subjectToCondition ? conditionText : null);
					aRule.setStartDate(parseDate(startDateTextArea));
					aRule.setEndDate(parseDate(endDateTextArea));
					aRule.setAttribute((Attribute) AuditDBUtils.getObjectById(aSession, Attribute.class,
							Long.valueOf(attribute.getId())));
					AuditDBUtils.storeRule(aSession, aRule);
					return true;
				}
			});
			if (status) {
				close();
			} else {
				MessageDialog.openWarning(getShell(), "Obrinix", "A rule with the same name already exist !!!");
			}
		} catch (Exception e) {
			ObrinixLogger.error("org.obrinix.ui", e.getMessage(), e);
			MessageDialog.openError(getShell(), "Obrinix", "An error is occurred [" + e.getMessage() + "]");
			status = false;
		}
	}

	/**
	 * A blank field gives null; otherwise the untrimmed text is parsed, and text the formatter
	 * cannot read throws ParseException.
	 */
	private Date parseDate(Text dateField) throws ParseException {
		return dateField.getText().trim().length() > 0 ? formatter.parse(dateField.getText()) : null;
	}
}
