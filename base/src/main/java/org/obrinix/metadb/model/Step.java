/*
 * JPA entity for one step of a process. It owns the process link that Process.steps reads, and its
 * propertySteps set is filled from the PropertyStep rows that point at it.
 */
package org.obrinix.metadb.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * A step of a process; the start step's properties describe how the process is reached.
 */
@Entity
public class Step {

	@Id
	@GeneratedValue
	private Long idStep;

	/**
	 * isStart stays false unless setIsStart is called. The test marks the start step through
	 * setIsStart and reads it back with isIsStart.
	 */
	private boolean isStart;

	@ManyToOne
	private Process process;

	@OneToMany(mappedBy = "step")
	private Set<PropertyStep> propertySteps = new HashSet<PropertyStep>();

	public boolean isIsStart() {
		return isStart;
	}

	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	public Set<PropertyStep> getPropertySteps() {
		return propertySteps;
	}
}
