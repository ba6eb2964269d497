/*
 * Lists three machine states: off, operational and error.
 */
package types;

public enum MachineState {
	Off, Operational, Error;
}
