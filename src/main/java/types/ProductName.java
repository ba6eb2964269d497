/*
 * Products that can be loaded or ordered, logged by enum name.
 */
package types;

public enum ProductName {
	WATER, JUICE, COLA;
}
