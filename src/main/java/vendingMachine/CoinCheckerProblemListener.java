/*
 * Callback through which a coin checker reports a problem to its listener.
 */
package vendingMachine;

public interface CoinCheckerProblemListener {

	public void CoinCheckerProblem();
}
