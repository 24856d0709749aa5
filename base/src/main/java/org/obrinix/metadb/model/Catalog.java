/*
 * JPA entity mapped to the ATTRIBUTE_CATALOG table. It can be written and found by name, but its
 * code has no getters.
 */
package org.obrinix.metadb.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A catalog of observable attributes.
 */
@Entity
@Table(name = "ATTRIBUTE_CATALOG")
public class Catalog {

	@Id
	@GeneratedValue
	private Long idCatalog;

	private String name;

	/**
	 * visible and mandatory stay false unless set; the test stores a catalog with only a name.
	 */
	private boolean visible;

	private boolean mandatory;

	public void setName(String name) {
		this.name = name;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
