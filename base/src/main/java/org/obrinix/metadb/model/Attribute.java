/*
 * JPA entity for an observable attribute. Its rules list is loaded in idRule order from the rules
 * whose attribute field points here.
 */
package org.obrinix.metadb.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

/**
 * An observable attribute (relevant data) with the rules that extract it.
 */
@Entity
public class Attribute {

	@Id
	@GeneratedValue
	private Long idAttribute;

	private String name;

	/**
	 * This is the inverse side of Rule.attribute, so adding a rule to this list alone writes
	 * nothing. The rule must call setAttribute.
	 */
	@OneToMany(mappedBy = "attribute")
	@OrderBy("idRule")
	private List<Rule> rules = new ArrayList<Rule>();

	public Long getIdAttribute() {
		return idAttribute;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Rule> getRules() {
		return rules;
	}
}
