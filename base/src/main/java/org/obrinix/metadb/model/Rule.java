/*
 * JPA entity in the EXTRACTION_RULE table holding one extraction expression of an attribute, with
 * its condition, validity dates and usage number. Its attribute field owns the link that
 * Attribute.rules reads, in idRule order.
 */
package org.obrinix.metadb.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An extraction rule of an attribute: an expression, evaluated when its condition expression (if
 * any) holds, valid between its start and end dates.
 */
@Entity
@Table(name = "EXTRACTION_RULE")
public class Rule {

	@Id
	@GeneratedValue
	private Long idRule;

	/**
	 * getRuleByName matches this field exactly.
	 */
	private String name;

	private String expr;

	private String conditionExpr;

	/**
	 * TemporalType.DATE keeps only the calendar date, so any time of day set on startDate or
	 * endDate is lost when the rule is stored and read back.
	 */
	@Temporal(TemporalType.DATE)
	private Date startDate;

	@Temporal(TemporalType.DATE)
	private Date endDate;

	/**
	 * Integer rather than int, so ruleUsage stays null until setRuleUsage is called.
	 */
	private Integer ruleUsage;

	/**
	 * Owning side of Attribute.rules. A rule stored without an attribute has a null foreign key
	 * and appears in no attribute's list.
	 */
	@ManyToOne
	private Attribute attribute;

	public Long getIdRule() {
		return idRule;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public String getConditionExpr() {
		return conditionExpr;
	}

	public void setConditionExpr(String conditionExpr) {
		this.conditionExpr = conditionExpr;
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

	public void setRuleUsage(Integer ruleUsage) {
		this.ruleUsage = ruleUsage;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}
}
