/*
 * Checks that each of the two transformation combo providers, used through their common abstract
 * type, reports its own transformation type string.
 */
package org.obrinix.ui.combovaluesprovider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TransformationComboProviderTest {

	@Test
	public void eachProviderReportsItsTransformationType() {
		ObrinixHL7TransformationAbstractComboProviderValues hl72xml = new ObrinixHL72XMLTransformationComboProvider();
		ObrinixHL7TransformationAbstractComboProviderValues xml2hl7 = new ObrinixXML2HL7TransformationComboProvider();
		assertEquals("HL72XML", hl72xml.getTransformationType());
		assertEquals("XML2HL7", xml2hl7.getTransformationType());
	}
}
