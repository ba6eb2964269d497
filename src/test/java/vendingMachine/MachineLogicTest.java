/*
 * Drives MachineLogic with a CoinChecker whose answers each test sets. Before each test the logic
 * becomes the checker's problem listener, an out-of-order listener counts notifications, both
 * parts are reinitialised and a trace is started under a temporary directory. After each test the
 * trace is closed. JUnit makes a new instance for every test method, so the fields start fresh
 * each time.
 */
package vendingMachine;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import types.CoinResult;
import types.CoinResultCredit;
import types.MachineState;
import types.OrderResult;
import types.ProductName;
import types.Result;

/**
 * The window's jobs, through MachineLogic and CoinChecker joined as TestUI joins them.
 */
class MachineLogicTest {

	@TempDir
	Path dir;

	private CoinChecker coinChecker = new CoinChecker();
	private MachineLogic machineLogic = new MachineLogic(coinChecker);
	private int outOfOrder = 0;

	@BeforeEach
	void start() {
		// CoinChecker keeps a single listener and calls it directly, so raiseCoinCheckerProblem
		// would throw a NullPointerException without this registration.
		coinChecker.addCoinCheckerListener(machineLogic);
		machineLogic.addOutOfOrderListener(() -> outOfOrder++);
		machineLogic.init();
		// The trace path has no extension; the file read back later is VendingMachine.events.
		machineLogic.startLogging(dir.resolve("VendingMachine").toString());
		coinChecker.init();
	}

	@AfterEach
	void save() {
		machineLogic.stopLogging();
	}

	/**
	 * Fails the test if coins are refused, then sets the answer CheckCoin will return before
	 * calling InsertCoin.
	 */
	private CoinResultCredit insertCoin(CoinResult coinResult) {
		assertTrue(machineLogic.insertCoinAllowed());
		coinChecker.setCoinResult(coinResult);
		return machineLogic.InsertCoin();
	}

	@Test
	void saveWritesTheTrace() throws IOException, InterruptedException {
		machineLogic.SwitchOff();
		machineLogic.stopLogging();
		// Only the second trace is read back. The pause lets the 0.0 time check tell a restarted
		// clock from one still counting from the first trace.
		Thread.sleep(10);
		machineLogic.startLogging(dir.resolve("VendingMachine").toString());
		machineLogic.SwitchOn();
		machineLogic.stopLogging();
		String trace = Files.readString(dir.resolve("VendingMachine.events"));
		assertTrue(trace.startsWith("connections\n(user, userPort, IUser, vm, vmUserPort)\n"), trace);
		// (?s) lets the dot cross lines. The events header must be followed directly by the
		// SwitchOn command and its OK reply and then the end, so the failed SwitchOff from the
		// first trace must not appear here.
		assertTrue(trace.matches("(?s).*\nevents\n\nCommand \\S+ 0\\.0 service servicePort vm vmServicePort IService SwitchOn\nEnd\n\n"
				+ "Reply \\S+ \\S+ vm vmServicePort service servicePort IService SwitchOn\nenum Result OK\nEnd\n\n"), trace);
	}

	@Test
	void switchOnAndOffOnlyFromTheOtherState() {
		assertEquals(Result.FAIL, machineLogic.SwitchOff());
		assertEquals(Result.OK, machineLogic.SwitchOn());
		assertEquals(MachineState.Operational, machineLogic.state);
		assertEquals(Result.FAIL, machineLogic.SwitchOn());
		assertEquals(Result.OK, machineLogic.SwitchOff());
		assertEquals(MachineState.Off, machineLogic.state);
	}

	@Test
	void loadProductOnlyWhenOperational() {
		machineLogic.LoadProduct(ProductName.JUICE);
		assertEquals(2, machineLogic.stock.get(ProductName.JUICE));
		machineLogic.SwitchOn();
		machineLogic.LoadProduct(ProductName.JUICE);
		assertEquals(4, machineLogic.stock.get(ProductName.JUICE));
	}

	@Test
	void insertCoinCreditsOnlyAcceptedCoins() {
		assertFalse(machineLogic.insertCoinAllowed());
		machineLogic.SwitchOn();
		CoinResultCredit accepted = insertCoin(CoinResult.ACCEPTED);
		assertEquals(CoinResult.ACCEPTED, accepted.getCoinResult());
		assertEquals(1, accepted.getCredit());
		CoinResultCredit refused = insertCoin(CoinResult.NOT_ACCEPTED);
		assertEquals(CoinResult.NOT_ACCEPTED, refused.getCoinResult());
		assertEquals(1, refused.getCredit());
	}

	@Test
	void orderProductChecksMoneyBeforeStock() {
		assertEquals(OrderResult.NOT_OPERATIONAL, machineLogic.OrderProduct(ProductName.WATER));
		machineLogic.SwitchOn();
		// Emptying JUICE straight in the map shows the order of the checks: with 0 credit the
		// answer is NOT_ENOUGH_MONEY, not NO_PRODUCTS_AVAILABLE.
		machineLogic.stock.put(ProductName.JUICE, 0);
		assertEquals(OrderResult.NOT_ENOUGH_MONEY, machineLogic.OrderProduct(ProductName.JUICE));
		insertCoin(CoinResult.ACCEPTED);
		insertCoin(CoinResult.ACCEPTED);
		assertEquals(OrderResult.NO_PRODUCTS_AVAILABLE, machineLogic.OrderProduct(ProductName.JUICE));
		// With 2 credit COLA still fails on money while WATER is delivered, leaving 1 credit and 1
		// WATER, so WATER costs 1 and starts with a stock of 2.
		assertEquals(OrderResult.NOT_ENOUGH_MONEY, machineLogic.OrderProduct(ProductName.COLA));
		assertEquals(OrderResult.DELIVERED, machineLogic.OrderProduct(ProductName.WATER));
		assertEquals(1, machineLogic.getCredit());
		assertEquals(1, machineLogic.stock.get(ProductName.WATER));
	}

	@Test
	void returnMoneyGivesBackAllCredit() {
		machineLogic.SwitchOn();
		insertCoin(CoinResult.ACCEPTED);
		insertCoin(CoinResult.ACCEPTED);
		assertEquals(2, machineLogic.ReturnMoney());
		assertEquals(0, machineLogic.getCredit());
		// With no credit left, ReturnMoney answers -1 rather than 0.
		assertEquals(-1, machineLogic.ReturnMoney());
	}

	@Test
	void coinCheckerProblemPutsTheMachineOutOfOrderUntilReset() {
		machineLogic.SwitchOn();
		coinChecker.raiseCoinCheckerProblem();
		assertEquals(MachineState.Error, machineLogic.state);
		assertEquals(1, outOfOrder);
		assertFalse(machineLogic.insertCoinAllowed());
		coinChecker.setResult(Result.FAIL);
		// A failed checker reset keeps the machine in Error; a successful one leaves it Off, not
		// Operational.
		assertEquals(Result.FAIL, machineLogic.Reset());
		assertEquals(MachineState.Error, machineLogic.state);
		coinChecker.setResult(Result.OK);
		assertEquals(Result.OK, machineLogic.Reset());
		assertEquals(MachineState.Off, machineLogic.state);
	}

	@Test
	void eventsGoOnWhenTheTraceCannotBeWritten() {
		EventLogger logger = new EventLogger();
		// The parent directory does not exist, so the trace file cannot be created; opening and
		// logging must still not throw.
		assertDoesNotThrow(() -> logger.Open(dir.resolve("missing").resolve("VendingMachine").toString()));
		assertDoesNotThrow(logger::SwitchOn);
		logger.Close();
	}

	@Test
	void closingBeforeStartDoesNotThrow() {
		assertDoesNotThrow(() -> new EventLogger().Close());
	}
}
