/*
 * Defines an attribute to extract and the rule that extracts it: an attribute name, a rule name,
 * optional start and end dates, an optional XPath precondition and an XPath rule expression.
 * createDialogArea lays these out in three panes of a vertical sash. The date fields are read-only
 * and change only through a calendar popup or a Clear button, and the Yes/No radio pair switches
 * whether the precondition area is editable. okPressed hands off to
 * createRuleAndRelevantDataAttribute, which validates the fields and then, in a single
 * IMetaDBCommand run by MetaDBHelper.doExecuteTx, stores an Attribute and a Rule that points at
 * it. The shared formatter is used both to write picked dates into the fields and to parse them
 * back when the rule is stored.
 */
package org.obrinix.ui.dialog;

import demo.SWTCalendarDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.hibernate.Session;
import org.obrinix.metadb.dbutils.AuditDBUtils;
import org.obrinix.metadb.model.Attribute;
import org.obrinix.metadb.model.Rule;
import org.obrinix.ui.helpers.IMetaDBCommand;
import org.obrinix.ui.helpers.MetaDBHelper;
import org.obrinix.utils.ObrinixLogger;
import org.vafada.swtcalendar.SWTCalendarEvent;
import org.vafada.swtcalendar.SWTCalendarListener;

public class NewObservableAttributeDialog extends ObrinixTitleAreaDialog {

	/**
	 * Day/month/four-digit-year pattern used in both directions. The calendar listeners format
	 * picked dates with it, and the popup preset and the store step parse the field text with it,
	 * so field text must keep this shape.
	 */
	protected final SimpleDateFormat formatter = new SimpleDateFormat(
			"dd/MM/yyyy");

	/**
	 * Rule usage codes; every rule this dialog creates is stored with USAGE_EXTRACT_DATA.
	 */
	public static final Integer USAGE_EXTRACT_DATA = 0;
	public static final Integer USAGE_ITER_TYPE_DETERMINATION = 1;

	private Composite aComposite = null;

	private CLabel ruleDescriptionLabel = null;
	protected Text ruleDescriptionTextField = null;

	private CLabel conditionLabel = null;
	protected Text conditionTextArea = null;

	private CLabel ruleExpressionLabel = null;
	protected Text ruleExpressionTextArea = null;

	private SashForm internalSash = null;

	private Group ruleRequireConditionGroup = null;
	protected Button ruleSubjectToConditionYesButton = null;
	protected Button ruleSubjectToConditionNoButton = null;

	private CLabel startDateLabel = null;
	protected Text startDateTextArea = null;

	private CLabel endDateLabel = null;
	protected Text endDateTextArea = null;

	private CLabel relevantDataNameLabel = null;
	protected Text relevantDataNameTextField = null;

	/**
	 * True only after the last OK press stored both the attribute and the rule; otherwise false.
	 */
	public boolean status = false;

	public NewObservableAttributeDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		setTitle(" New Relevant Data Dialog ");
		setMessage(" To configure a relevant data you need to provide the relevant data ( attribute ) name and a rule to extract it");
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The sash stacks three panes: the main fields grid, the precondition area and the rule
		// expression area, sized by the weights set at the end of this method.
		internalSash = new SashForm(parent, SWT.VERTICAL | SWT.FLAT);
		GridData sashFormLayoutData = new GridData(GridData.FILL_BOTH);
		internalSash.setLayoutData(sashFormLayoutData);

		aComposite = new Composite(internalSash, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 15;
		layout.marginHeight = 10;
		// Ten columns let every row add up exactly. Name rows use a label plus a text spanning
		// nine, and date rows use label 1 + text 5 + Change 2 + Clear 2.
		layout.numColumns = 10;
		aComposite.setLayout(layout);
		aComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		relevantDataNameLabel = new CLabel(aComposite, SWT.RIGHT);
		relevantDataNameLabel.setText("Attribute Name");

		relevantDataNameTextField = new Text(aComposite, SWT.FLAT | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 300;
		data.horizontalSpan = 9;
		relevantDataNameTextField.setText("");
		relevantDataNameTextField.setLayoutData(data);
		relevantDataNameTextField.setEditable(true);

		ruleDescriptionLabel = new CLabel(aComposite, SWT.RIGHT);
		ruleDescriptionLabel.setText(" Rule Name ");

		ruleDescriptionTextField = new Text(aComposite, SWT.FLAT | SWT.BORDER);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 300;
		data.horizontalSpan = 9;
		ruleDescriptionTextField.setLayoutData(data);
		ruleDescriptionTextField.setEditable(true);
		ruleDescriptionTextField.setText("");

		startDateLabel = new CLabel(aComposite, SWT.RIGHT);
		startDateLabel.setText(" Start Date ");
		startDateTextArea = new Text(aComposite, SWT.FLAT | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 5;
		// Read-only so the only ways to change the date are the picker, which writes formatter
		// output, or Clear, which empties it; this keeps the text parseable by formatter.
		startDateTextArea.setEditable(false);
		startDateTextArea.setText("");
		startDateTextArea.setLayoutData(data);
		final Button bChangeDateStartDate = new Button(aComposite, SWT.PUSH);
		bChangeDateStartDate.setText("Change");

		final NewObservableAttributeDialog theDialog = this;

		bChangeDateStartDate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Point parentLocation = theDialog.getShell().getLocation();
				Point buttonLocation = bChangeDateStartDate.getLocation();
				// Places the popup at the shell's screen position plus the button's position
				// within its parent, plus 100 to the right and 90 down. With the shell at
				// (200,150) and the button at (40,60), the popup opens at (340,300).
				Point dialogCalendarLocation = new Point(parentLocation.x
						+ buttonLocation.x + 100, parentLocation.y
						+ buttonLocation.y + 90);
				SWTCalendarDialog cal = new SWTCalendarDialog(Display
						.getCurrent(), dialogCalendarLocation);
				// Every date change in the popup is written straight into the start field, so the
				// field follows the picker without any OK step in the popup.
				cal
						.addDateChangedListener(new SWTCalendarListener() {
							public void dateChanged(
									SWTCalendarEvent calendarEvent) {
								startDateTextArea
										.setText(formatter
												.format(calendarEvent
														.getCalendar().getTime()));
							}
						});
				// Preselects the date already in the field; an unparseable value is ignored and
				// the calendar opens on its own default date.
				if (startDateTextArea.getText() != null
						&& startDateTextArea.getText().length() > 0) {
					try {
						Date d = formatter.parse(startDateTextArea.getText());
						cal.setDate(d);
					} catch (ParseException e) {}
				}
				cal.open();
			}
		});

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		bChangeDateStartDate.setLayoutData(data);
		Button bClearStartDate = new Button(aComposite, SWT.PUSH);
		bClearStartDate.setText("Clear");
		// Both selection callbacks empty the field, which the store step treats as "no start
		// date".
		bClearStartDate.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				startDateTextArea.setText("");
			}

			public void widgetSelected(SelectionEvent e) {
				startDateTextArea.setText("");
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		bClearStartDate.setLayoutData(data);

		endDateLabel = new CLabel(aComposite, SWT.RIGHT);
		endDateLabel.setText(" End Date ");

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 5;
		endDateTextArea = new Text(aComposite, SWT.FLAT | SWT.BORDER);

		endDateTextArea.setLayoutData(data);
		endDateTextArea.setEditable(false);
		endDateTextArea.setText("");
		endDateTextArea.setLayoutData(data);

		final Button bChangeDateEndDate = new Button(aComposite, SWT.PUSH);
		bChangeDateEndDate.setText("Change");
		bChangeDateEndDate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Point parentLocation = theDialog.getShell().getLocation();
				Point buttonLocation = bChangeDateEndDate.getLocation();
				Point dialogCalendarLocation = new Point(parentLocation.x
						+ buttonLocation.x + 100, parentLocation.y
						+ buttonLocation.y + 90);
				SWTCalendarDialog cal = new SWTCalendarDialog(Display
						.getCurrent(), dialogCalendarLocation);
				cal
						.addDateChangedListener(new SWTCalendarListener() {
							public void dateChanged(
									SWTCalendarEvent calendarEvent) {
								endDateTextArea
										.setText(formatter
												.format(calendarEvent
														.getCalendar().getTime()));
							}
						});
				// Same preselect rule as the start date: a non-empty field is parsed into the
				// popup, and a parse failure is ignored.
				if (endDateTextArea.getText() != null
						&& endDateTextArea.getText().length() > 0) {
					try {
						Date d = formatter.parse(endDateTextArea.getText());
						cal.setDate(d);
					} catch (ParseException e) {}
				}
				cal.open();
			}
		});

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		bChangeDateEndDate.setLayoutData(data);

		Button bClearEndDate = new Button(aComposite, SWT.PUSH);
		bClearEndDate.setText("Clear");
		// Emptying the field means the stored rule gets no end date.
		bClearEndDate.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				endDateTextArea.setText("");
			}

			public void widgetSelected(SelectionEvent e) {
				endDateTextArea.setText("");
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		bClearEndDate.setLayoutData(data);

		ruleRequireConditionGroup = new Group(aComposite, SWT.SHADOW_ETCHED_IN);
		ruleRequireConditionGroup.setText(" Precondition For Rule Evaluation ");
		ruleSubjectToConditionYesButton = new Button(
				ruleRequireConditionGroup, SWT.RADIO);
		ruleSubjectToConditionYesButton.setText("Yes");
		// The radio buttons get fixed pixel bounds because the group has no layout of its own; the
		// group's heightHint of 30 is sized to fit them.
		ruleSubjectToConditionYesButton.setBounds(5, 10, 70, 30);
		ruleSubjectToConditionNoButton = new Button(
				ruleRequireConditionGroup, SWT.RADIO);
		ruleSubjectToConditionNoButton.setText("No");
		ruleSubjectToConditionNoButton.setBounds(100, 10, 70, 30);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 10;
		data.heightHint = 30;
		ruleRequireConditionGroup.setLayoutData(data);
		// Yes makes the precondition editable and No makes it read-only. Switching to No does not
		// clear the text, but the store step ignores it while No is selected.
		ruleSubjectToConditionYesButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				conditionTextArea.setEditable(true);
			}

			public void widgetSelected(SelectionEvent e) {
				conditionTextArea.setEditable(true);
			}
		});
		ruleSubjectToConditionNoButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				conditionTextArea.setEditable(false);
			}

			public void widgetSelected(SelectionEvent e) {
				conditionTextArea.setEditable(false);
			}
		});

		Composite conditionComposite = new Composite(internalSash, SWT.NONE);
		// The GridLayout object from the main pane is reused here; the assignments repeat the same
		// margins and column count.
		layout.marginWidth = 15;
		layout.marginHeight = 10;
		layout.numColumns = 10;
		conditionComposite.setLayout(layout);

		conditionLabel = new CLabel(conditionComposite, SWT.CENTER);
		conditionLabel.setText(" Rule Precondition (XPath) ");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalSpan = 10;
		conditionLabel.setLayoutData(data);
		conditionTextArea = new Text(conditionComposite, SWT.MULTI
				| SWT.BORDER | SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.heightHint = 50;
		data.horizontalSpan = 10;
		conditionTextArea.setLayoutData(data);

		Composite ruleExpressionComposite = new Composite(internalSash,
				SWT.NONE);
		layout.marginWidth = 15;
		layout.marginHeight = 10;
		layout.numColumns = 10;
		ruleExpressionComposite.setLayout(layout);

		ruleExpressionLabel = new CLabel(ruleExpressionComposite, SWT.CENTER);
		ruleExpressionLabel.setText(" Rule Expression (XPath) ");
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalSpan = 10;
		ruleExpressionLabel.setLayoutData(data);

		ruleExpressionTextArea = new Text(ruleExpressionComposite, SWT.MULTI
				| SWT.BORDER | SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.heightHint = 50;
		data.horizontalSpan = 10;
		ruleExpressionTextArea.setLayoutData(data);

		// Starts with No selected and the precondition read-only, so by default a rule is created
		// without a precondition.
		ruleSubjectToConditionNoButton.setSelection(true);
		conditionTextArea.setEditable(false);
		// Splits the sash height in the ratio 30:20:25 among the fields grid, the precondition
		// pane and the expression pane.
		internalSash.setWeights(new int[] { 30, 20, 25 });
		return parent;
	}

	@Override
	protected void okPressed() {
		// Replaces the default OK handling, so the dialog closes only when
		// createRuleAndRelevantDataAttribute stores successfully.
		createRuleAndRelevantDataAttribute();
	}

	/**
	 * Validates the trimmed fields in order: rule name, rule expression, precondition (only when
	 * Yes is selected), then attribute name. The first failure shows an error and returns with the
	 * dialog still open, and nothing is stored until all checks pass.
	 */
	public void createRuleAndRelevantDataAttribute() {
		final String ruleName = this.ruleDescriptionTextField.getText().trim();
		if (ruleName.length() == 0) {
			MessageDialog.openError(getShell(), "Obrinix",
					"The rule description is required");
			return;
		}
		final String ruleExprText = this.ruleExpressionTextArea.getText()
				.trim();
		if (ruleExprText.length() == 0) {
			MessageDialog.openError(getShell(), "Obrinix",
					"The rule expression is required");
			return;
		}
		final String conditionText = this.conditionTextArea.getText().trim();

		// A whitespace-only precondition counts as empty, because the text has already been
		// trimmed.
		if (this.ruleSubjectToConditionYesButton.getSelection()
				&& conditionText.trim().length() == 0) {
			MessageDialog
					.openError(getShell(), "Obrinix",
							"If the rule require a precondition the relative field must be not empty");
			return;
		}

		final String destAttributeName = this.relevantDataNameTextField
				.getText().trim();
		if (destAttributeName.length() == 0) {
			MessageDialog.openError(getShell(), "Obrinix",
					"The Relevant Data Name cannot be null ");
			return;
		}

		final Integer usage = NewObservableAttributeDialog.USAGE_EXTRACT_DATA;

		try {
			status = (Boolean) MetaDBHelper.doExecuteTx(new IMetaDBCommand() {
				@Override
				public Object execute(Session aSession) throws Throwable {
					// Both names are checked before anything is stored. If either the attribute or
					// the rule name already exists, the command returns false without storing and
					// the user sees the duplicate-name warning.
					if (AuditDBUtils.getAttributeByName(aSession,
							destAttributeName) != null) {
						return false;
					}
					if (AuditDBUtils.getRuleByName(aSession, ruleName) != null) {
						return false;
					}

					Attribute anAttribute = new Attribute();
					anAttribute.setName(destAttributeName);
					// The instance returned by storeAttribute, not the local one, is what the rule
					// is linked to further down.
					anAttribute = AuditDBUtils.storeAttribute(aSession,
							anAttribute);

					Rule aRule = new Rule();
					aRule.setName(ruleName);
					aRule.setRuleUsage(usage);
					// Dates are parsed here, after the attribute has already been stored; a
					// ParseException is thrown out of execute. Empty or blank fields leave the
					// date unset.
					if (endDateTextArea.getText() != null
							&& endDateTextArea.getText().trim().length() > 0) {
						aRule.setEndDate(formatter.parse(endDateTextArea
								.getText()));
					}
					if (startDateTextArea.getText() != null
							&& startDateTextArea.getText().trim().length() > 0) {
						aRule.setStartDate(formatter.parse(startDateTextArea
								.getText()));
					}
					// The precondition is saved only while Yes is selected; with No, null is
					// stored even if the text area still holds text.
					if (ruleSubjectToConditionYesButton.getSelection()) {
						aRule.setConditionExpr(conditionText);
					} else {
						aRule.setConditionExpr(null);
					}
					aRule.setAttribute(anAttribute);
					aRule.setExpr(ruleExprText);
					AuditDBUtils.storeRule(aSession, aRule);
					return true;
				}
			});
			// On success the dialog closes; a false result leaves it open with a warning that
			// covers both a duplicate attribute and a duplicate rule.
			if (status) {
				close();
			} else {
				MessageDialog
						.openWarning(
								PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow().getShell(),
								"Obrinix",
								"An Attribute or a rule with the same name already exist !!!");

			}
		} catch (Exception e) {
			// Any exception from doExecuteTx or the Boolean cast is logged and shown, status is
			// set to false and the dialog stays open.
			ObrinixLogger.error("org.obrinix.ui", e.getMessage(), e);
			MessageDialog.openError(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), "Obrinix",
					"An error is occurred [" + e.getMessage() + "]");
			status = false;

		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Cancel closes the dialog explicitly before the button id is passed on to the superclass
		// handler.
		if (buttonId == IDialogConstants.CANCEL_ID) {
			close();
		}
		super.buttonPressed(buttonId);
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
