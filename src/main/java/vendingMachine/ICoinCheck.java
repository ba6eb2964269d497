/*
 * Coin checker contract: check a coin, reset the checker, and register a problem listener.
 */
package vendingMachine;

import types.CoinResult;
import types.Result;

public interface ICoinCheck {

	public CoinResult CheckCoin();

	public Result ResetCoinChecker();

	public void addCoinCheckerListener(CoinCheckerProblemListener toAdd);
}
