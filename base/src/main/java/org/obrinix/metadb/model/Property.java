package org.obrinix.metadb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A coded value, such as the "Uri" of a start step.
 */
@Entity
public class Property {

	@Id
	@GeneratedValue
	private Long idProperty;

	private String code;

	@Column(name = "PROP_VALUE")
	private String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
