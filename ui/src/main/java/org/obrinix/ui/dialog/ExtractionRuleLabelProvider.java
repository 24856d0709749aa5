/*
 * Turns each ExtractionRuleObservableAttribute row into cell text by column index, with no icon in
 * any column.
 */
package org.obrinix.ui.dialog;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.obrinix.ui.view.ExtractionRuleObservableAttribute;

/**
 * Columns of the rule table: Name, Expression, Under Condition, Condition Expression.
 */
public class ExtractionRuleLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * The element must be an ExtractionRuleObservableAttribute, or the cast throws
	 * ClassCastException. Index 3 and any higher index fall to the default, which shows a null
	 * condition expression as an empty cell.
	 */
	public String getColumnText(Object element, int columnIndex) {
		ExtractionRuleObservableAttribute rule = (ExtractionRuleObservableAttribute) element;
		switch (columnIndex) {
		case 0:
			return rule.getName();
		case 1:
			return rule.getExpression();
		case 2:
			return rule.isSubjectToCondition() ? "Yes" : "No";
		default:
			return rule.getConditionExpression() != null ? rule.getConditionExpression() : "";
		}
	}
}
