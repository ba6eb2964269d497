/*
 * Outcomes of a coin check or coin insertion, logged by enum name.
 */
package types;

public enum CoinResult {
	ACCEPTED, NOT_ACCEPTED, NOT_OPERATIONAL;
}
