package vendingMachine;

import types.CoinResult;
import types.Result;

/**
 * The coin checker of the test user interface: it answers with the results
 * chosen in the window and raises the coin checker problem on request.
 */
public class CoinChecker implements ICoinCheck {

	private CoinResult coinResult;
	private Result result;
	private CoinCheckerProblemListener coinCheckerProblemHandler = null;

	public CoinChecker() {
		init();
	}

	public void init() {
		coinResult = CoinResult.ACCEPTED;
		result = Result.OK;
	}

	public void setCoinResult(CoinResult coinResult) {
		this.coinResult = coinResult;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public void raiseCoinCheckerProblem() {
		coinCheckerProblemHandler.CoinCheckerProblem();
	}

	@Override
	public CoinResult CheckCoin() {
		return coinResult;
	}

	@Override
	public Result ResetCoinChecker() {
		return result;
	}

	@Override
	public void addCoinCheckerListener(CoinCheckerProblemListener toAdd) {
		coinCheckerProblemHandler = toAdd;
	}
}
