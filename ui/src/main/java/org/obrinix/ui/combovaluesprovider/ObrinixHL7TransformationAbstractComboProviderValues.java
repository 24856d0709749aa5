package org.obrinix.ui.combovaluesprovider;

/**
 * The base of the HL7 combo providers: each subclass fixes the transformation type.
 */
public abstract class ObrinixHL7TransformationAbstractComboProviderValues {

	public abstract String getTransformationType();
}
