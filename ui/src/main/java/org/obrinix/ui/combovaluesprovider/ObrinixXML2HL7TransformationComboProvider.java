/*
 * Supplies the XML-to-HL7 transformation type to the shared HL7 transformation combo values logic.
 */
package org.obrinix.ui.combovaluesprovider;

import org.obrinix.ui.ObrinixUIActivator;

public class ObrinixXML2HL7TransformationComboProvider extends
        ObrinixHL7TransformationAbstractComboProviderValues {

    @Override
    public String getTransformationType() {
        return ObrinixUIActivator.XML2HL7;
    }

}
