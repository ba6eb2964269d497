/*
 * Simulates the vending machine as a state machine over Off, Operational and Error. It keeps the
 * credit, a price for each product and a stock count for each product. Coin insertion and ordering
 * work only while Operational. SwitchOn moves Off to Operational, SwitchOff moves it back, and
 * Reset resets the coin checker and then lands in Off or Error. A coin-checker problem callback
 * forces Error and forwards an out-of-order notification to the single registered listener.
 */
package vendingMachine.mbt;

import java.util.HashMap;
import java.util.Map;

import types.CoinResult;
import types.CoinResultCredit;
import types.MachineState;
import types.OrderResult;
import types.ProductName;
import types.Result;

import vendingMachine.AudioPlayer;
import vendingMachine.CoinCheckerProblemListener;
import vendingMachine.ICoinCheck;
import vendingMachine.IService;
import vendingMachine.IUser;
import vendingMachine.OutOfOrderListener;

public class VendingMachineSUT implements IService, IUser, CoinCheckerProblemListener {

	private OutOfOrderListener outOfOrderListener = null;
	private ICoinCheck coinChecker;

	private MachineState state;
	private Map<ProductName, Integer> price = new HashMap<ProductName, Integer>();
	private Map<ProductName, Integer> stock = new HashMap<ProductName, Integer>();
	/**
	 * Counts accepted coins, one unit per coin; prices use the same unit.
	 */
	private int credit;

	/**
	 * This is both the starting stock of each product and the amount each LoadProduct call adds.
	 */
	private final int STOCK_VALUE = 2;
	private final int PRICE_WATER = 1;
	private final int PRICE_JUICE = 2;
	private final int PRICE_COLA = 3;

	private final String path = "C:\\EclipseWorkspaces\\TestGeneration\\VendingMachineTestApp\\bin\\sounds\\";

	String audioFilePath;

	AudioPlayer audioPlayer = new AudioPlayer();

	private final boolean Sound = false;

	public VendingMachineSUT(ICoinCheck coinChecker) {
		this.coinChecker = coinChecker;
		init();
	}

	/**
	 * Neither Reset nor SwitchOff calls this, so credit and stock survive them.
	 */
	private void init() {
		state = MachineState.Off;
		credit = 0;

		// price for each product
		price.put(ProductName.WATER, PRICE_WATER);
		price.put(ProductName.JUICE, PRICE_JUICE);
		price.put(ProductName.COLA, PRICE_COLA);

		// load each product
		stock.put(ProductName.WATER, STOCK_VALUE);
		stock.put(ProductName.JUICE, STOCK_VALUE);
		stock.put(ProductName.COLA, STOCK_VALUE);

	}
	
	@Override
	public void CoinCheckerProblem() {	
		// Error is left only by a successful Reset, because SwitchOn accepts only Off and
		// SwitchOff accepts only Operational.
		state = MachineState.Error;
		
		// uses listener mechanism so user of vending machine is notified
		if (outOfOrderListener != null) {
			outOfOrderListener.OutOfOrder();
		}
	}

	@Override
	public CoinResultCredit InsertCoin() {
		switch (state) {
		case Operational:
			// Starts as ACCEPTED with the old credit and is adjusted once the checker answers.
			CoinResultCredit coinResultCredit = new CoinResultCredit(CoinResult.ACCEPTED, credit);
			CoinResult coinResult = coinChecker.CheckCoin();
			if (coinResult == CoinResult.ACCEPTED) {
				// Example: a credit of 2 plus an accepted coin gives ACCEPTED with credit 3.
				credit++;
			} else {
				// credit does not change; NOT_ACCEPTED is returned
				coinResultCredit.setCoinResult(CoinResult.NOT_ACCEPTED);
				return coinResultCredit;
			}
			coinResultCredit.setCredit(credit);
			return coinResultCredit;
		default:
			// Credit -1 marks that no credit applies outside Operational.
			return new CoinResultCredit(CoinResult.NOT_OPERATIONAL, -1);
		}
	}

	@Override
	public Integer ReturnMoney() {
		// This works in any state and pays out the whole credit: a credit of 3 returns 3 and
		// leaves 0.
		if (credit > 0) {
			Integer currentCredit = credit;
			credit = 0;
			return currentCredit;
		} else {
			// no coin to return; return "NO_CHANGE = -1"
			return -1;
		}
	}

	@Override
	public OrderResult OrderProduct(ProductName product) {

		switch (state) {
		// Money is checked before stock, so an empty product with too little credit reports
		// NOT_ENOUGH_MONEY. Example: a credit of 3 ordering JUICE (price 2, stock 2) delivers it,
		// leaving credit 1 and stock 1.
		case Operational:
			// failure case - user does not have enough money
			if (credit < price.get(product)) {
				// not enough money
				return OrderResult.NOT_ENOUGH_MONEY;
			}

			// failure case - empty product
			if (stock.get(product) == 0) {
				return OrderResult.NO_PRODUCTS_AVAILABLE;
			}

			// success case - product is delivered
			credit -= price.get(product);
			stock.put(product, stock.get(product) - 1);

			return OrderResult.DELIVERED;
		default:
			return OrderResult.NOT_OPERATIONAL;
		}
	}

	@Override
	public Result SwitchOn() {
		switch (state) {
		case Off:
			state = MachineState.Operational;
			return Result.OK;
		default:
			return Result.FAIL;
		}
	}

	@Override
	public void LoadProduct(ProductName product) {
		switch (state) {
		case Operational:
			// Example: stock 1 becomes 3. Outside Operational the call changes nothing and reports
			// nothing.
			stock.put(product, stock.get(product) + STOCK_VALUE);
			break;
		default:
			break;
		}
	}

	@Override
	public Result Reset() {
		// The checker is reset in every state, and any answer other than OK puts the machine into
		// Error.
		Result result = coinChecker.ResetCoinChecker();
		
		if (result == Result.OK) {
			state = MachineState.Off;
			return Result.OK;
		} else {
			state = MachineState.Error;
			return Result.FAIL;
		}
	}

	@Override
	public Result SwitchOff() {
		switch (state) {
		case Operational:
			state = MachineState.Off;
			return Result.OK;
		default:
			return Result.FAIL;
		}
	}

	@Override
	public void addOutOfOrderListener(OutOfOrderListener toAdd) {
		// Only one listener is held, and a new one replaces the previous one.
		this.outOfOrderListener = toAdd;
	}
}
