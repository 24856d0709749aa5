/*
 * Holds identity and expression values fixed in the constructor, plus condition and date fields
 * that start empty and are filled through setters after construction.
 */
package org.obrinix.ui.view;

import java.util.Date;

/**
 * An extraction rule of an observable attribute as the dialogs show it, copied from the MetaDB's
 * Rule. The id is the rule's id.
 */
public class ExtractionRuleObservableAttribute {

	private final String id;
	private final String name;
	private final String expression;
	private final String language;
	/**
	 * DetailExtractionRuleDialog loads the condition only when this is true, and the rule table
	 * shows it as Yes or No.
	 */
	private boolean subjectToCondition = false;
	private String conditionExpression = null;
	private String conditionLanguage = null;
	/**
	 * A null date leaves the dialog's date field empty, and an empty field is saved as null.
	 */
	private Date startDate = null;
	private Date endDate = null;

	public ExtractionRuleObservableAttribute(String id, String name, String expression, String language) {
		this.id = id;
		this.name = name;
		this.expression = expression;
		this.language = language;
	}

	/**
	 * DetailExtractionRuleDialog parses this with Long.valueOf, so it must be a decimal long such
	 * as "42".
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getExpression() {
		return expression;
	}

	public boolean isSubjectToCondition() {
		return subjectToCondition;
	}

	public void setSubjectToCondition(boolean subjectToCondition) {
		this.subjectToCondition = subjectToCondition;
	}

	public String getConditionExpression() {
		return conditionExpression;
	}

	public void setConditionExpression(String conditionExpression) {
		this.conditionExpression = conditionExpression;
	}

	public void setConditionLanguage(String conditionLanguage) {
		this.conditionLanguage = conditionLanguage;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
