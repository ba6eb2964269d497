/*
 * Turns coin-checker calls into JSON command events and waits for the matching replies. CheckCoin
 * and ResetCoinChecker each hand a command to outputEvent, then poll every 50 ms until
 * executeEvent, fed by incoming events, fills that method's slot in the shared result map. The
 * reply is taken and the slot reset to null. CoinCheckerProblem events are passed to the listener
 * registered by addCoinCheckerListener.
 */
package vendingMachine.mbt;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import types.CoinResult;
import types.Result;

import vendingMachine.CoinCheckerProblemListener;
import vendingMachine.ICoinCheck;

public class ICoinCheckWorker extends Worker implements ICoinCheck {
	/**
	 * One slot per method; null means no reply is waiting yet.
	 */
	private Map<String, Object> coinCheckerResults = new HashMap<>();
	private CoinCheckerProblemListener coinCheckerProblemHandler = null;

	public ICoinCheckWorker() {
		coinCheckerResults.put("CheckCoin", null);
		coinCheckerResults.put("ResetCoinChecker", null);
	}

	@Override
	public void executeEvent(JsonObject event) {
		switch (event.get("method").getAsString()) {
		case "CheckCoin":
			JsonObject rv = event.get("parameters").getAsJsonArray().get(0).getAsJsonObject();
			// The value is split at the colon and the part after it is used as the enum constant
			// name, so "Type:NAME" yields NAME.
			String enumItem = rv.get("value").getAsString().split(":")[1];
			coinCheckerResults.put("CheckCoin", CoinResult.valueOf(enumItem));
			break;
		case "ResetCoinChecker":
			rv = event.get("parameters").getAsJsonArray().get(0).getAsJsonObject();
			enumItem = rv.get("value").getAsString().split(":")[1];
			coinCheckerResults.put("ResetCoinChecker", Result.valueOf(enumItem));
			break;
		case "CoinCheckerProblem":
			coinCheckerProblemHandler.CoinCheckerProblem();
			break;
		}
	}

	@Override
	public CoinResult CheckCoin() {
		try {
			return (CoinResult) requiredPortEvent("CheckCoin");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only when the wait is interrupted.
		return null;
	}

	@Override
	public Result ResetCoinChecker() {
		try {
			return (Result) requiredPortEvent("ResetCoinChecker");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private Object requiredPortEvent(String method) throws InterruptedException {
		String jsonString = String.format("{\"kind\":\"Command\", \"method\":\"%s\", \"interface\":\"ICoinCheck\", \"port\":\"vmCoinPort\", \"component\":\"c\", \"parameters\":[]}", method);
		outputEvent(jsonString);
		do {
			Thread.sleep(50);
		} while (coinCheckerResults.get(method) == null);

		Object reply = coinCheckerResults.get(method);
		// Resetting the slot makes the next call wait for a fresh reply instead of reusing this
		// one.
		coinCheckerResults.put(method, null);
		return reply;
	}

	@Override
	public void addCoinCheckerListener(CoinCheckerProblemListener toAdd) {
		// A later call replaces the earlier listener; only one is kept.
		coinCheckerProblemHandler = toAdd;
	}		
}
