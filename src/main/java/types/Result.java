/*
 * Two-valued outcome that GarbeRen writes as "Result::OK" or "Result::FAIL".
 */
package types;

public enum Result {
	OK, FAIL;
}
