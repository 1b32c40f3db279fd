/*
 * Numeric variable editor using the standard editor behaviour unchanged.
 */
package modbusmaster;

public class ProcVarEditorNumber extends ProcVarEditorStandard {

}
