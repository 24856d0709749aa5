/*
 * Join entity between Step and Property that owns both foreign keys. Step.propertySteps only reads
 * these rows, so a link is made by setStep and setProperty here.
 */
package org.obrinix.metadb.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Binds a property to a step.
 */
@Entity
public class PropertyStep {

	@Id
	@GeneratedValue
	private Long idPropertyStep;

	@ManyToOne
	private Step step;

	@ManyToOne
	private Property property;

	public void setStep(Step step) {
		this.step = step;
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}
}
