/*
 * JPA entity for a deployed process with a name, a version and its registry publication names. Its
 * steps set is filled from the Step rows whose process field points here, so a step joins a
 * process through Step.setProcess and not through this set.
 */
package org.obrinix.metadb.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * A deployed process with its steps. uddiName and uddiOrg are set while the process is published
 * in the service registry.
 */
@Entity
public class Process {

	@Id
	@GeneratedValue
	private Long idProcess;

	private String name;

	private String processVersion;

	/**
	 * uddiName and uddiOrg stay null until set.
	 */
	private String uddiName;

	private String uddiOrg;

	/**
	 * This is the inverse side of Step.process, so changes to this set are not stored. A HashSet
	 * has no order, so the steps come back in no fixed sequence.
	 */
	@OneToMany(mappedBy = "process")
	private Set<Step> steps = new HashSet<Step>();

	public Long getIdProcess() {
		return idProcess;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProcessVersion() {
		return processVersion;
	}

	public void setProcessVersion(String processVersion) {
		this.processVersion = processVersion;
	}

	public String getUddiName() {
		return uddiName;
	}

	public void setUddiName(String uddiName) {
		this.uddiName = uddiName;
	}

	public String getUddiOrg() {
		return uddiOrg;
	}

	public void setUddiOrg(String uddiOrg) {
		this.uddiOrg = uddiOrg;
	}

	public Set<Step> getSteps() {
		return steps;
	}
}
