/*
 * Supplies the HL7-to-XML transformation type to the shared HL7 transformation combo values logic.
 */
package org.obrinix.ui.combovaluesprovider;

import org.obrinix.ui.ObrinixUIActivator;

public class ObrinixHL72XMLTransformationComboProvider extends
        ObrinixHL7TransformationAbstractComboProviderValues {


    @Override
    public String getTransformationType() {
        return ObrinixUIActivator.HL72XML;
    }

}
