package org.obrinix.metadb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * An XML namespace known to the MetaDB: a prefix and the namespace URI it stands for.
 */
@Entity
public class XmlNamespace {

	@Id
	@GeneratedValue
	private Long idXmlNamespace;

	private String prefix;

	@Column(name = "NS_VALUE")
	private String value;

	public Long getIdXmlNamespace() {
		return idXmlNamespace;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
