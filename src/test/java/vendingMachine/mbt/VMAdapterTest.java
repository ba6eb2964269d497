/*
 * Runs VMAdapter with System.in replaced by a pipe and System.out by a buffer. The test writes
 * JSON event lines into the pipe and reads reply lines from the buffer, playing both the tester
 * and the coin checker port. The constructor returns before any input is written, so the adapter
 * must read and answer on a thread of its own; its first line is a started event. Every event the
 * adapter emits is read and checked in order.
 */
package vendingMachine.mbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The adapter's jobs: JSON events on its standard input, JSON replies on its standard output.
 */
class VMAdapterTest {

	private final InputStream keyboard = System.in;
	private final PrintStream console = System.out;
	private final PipedOutputStream input = new PipedOutputStream();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/**
	 * Index of the next unread line in output, which keeps everything written since the adapter
	 * started.
	 */
	private int linesRead = 0;

	@BeforeEach
	void startAdapter() throws IOException {
		System.setIn(new PipedInputStream(input));
		System.setOut(new PrintStream(output, true));
		new VMAdapter();
		assertEquals("started", next().get("type").getAsString());
	}

	@AfterEach
	void stopAdapter() throws IOException {
		// Closing the pipe gives the adapter's reader the end of its input.
		input.close();
		System.setOut(console);
		System.setIn(keyboard);
	}

	private void send(String kind, String port, String method, String value) throws IOException {
		// Values carry their enum type, as in ProductName:COLA; no value gives an empty parameter
		// list.
		String parameters = value == null ? "" : "{\"type\":\"enum\", \"value\":\"" + value + "\"}";
		String event = String.format("{\"kind\":\"%s\", \"method\":\"%s\", \"port\":\"%s\", \"parameters\":[%s]}%n",
				kind, method, port, parameters);
		input.write(event.getBytes(StandardCharsets.UTF_8));
		input.flush();
	}

	private JsonObject next() {
		long deadline = System.currentTimeMillis() + 5000;
		String[] lines;
		// Re-splits the whole buffer on every pass. An empty buffer still splits into one empty
		// line, which the isEmpty test keeps waiting on.
		while ((lines = output.toString(StandardCharsets.UTF_8).split("\n")).length <= linesRead
				|| lines[linesRead].isEmpty()) {
			assertTrue(System.currentTimeMillis() < deadline, "no reply after: " + output);
			Thread.onSpinWait();
		}
		return JsonParser.parseString(lines[linesRead++]).getAsJsonObject();
	}

	/** The next output event, checked to be this method, with its parameter values joined. */
	private String next(String kind, String method) {
		JsonObject event = next();
		assertEquals(kind + " " + method, event.get("kind").getAsString() + " " + event.get("method").getAsString());
		StringBuilder values = new StringBuilder();
		// An InsertCoin reply yields "1 CoinResult:ACCEPTED"; a reply without parameters yields
		// the empty string.
		event.getAsJsonArray("parameters").forEach(p -> values.append(values.length() == 0 ? "" : " ")
				.append(p.getAsJsonObject().get("value").getAsString()));
		return values.toString();
	}

	private String call(String port, String method, String value) throws IOException {
		send("Command", port, method, value);
		return next("Reply", method);
	}

	private String insertCoin(String coinResult) throws IOException {
		// InsertCoin is not answered at once. The adapter first sends a CheckCoin command without
		// parameters, and the test replies on the coin port with the chosen result.
		send("Command", "vmUserPort", "InsertCoin", null);
		assertEquals("", next("Command", "CheckCoin"));
		send("Reply", "vmCoinPort", "CheckCoin", coinResult);
		return next("Reply", "InsertCoin");
	}

	@Test
	void switchOnAndOff() throws IOException, InterruptedException {
		assertEquals("Result:OK", call("vmServicePort", "SwitchOn", null));
		assertEquals("Result:FAIL", call("vmServicePort", "SwitchOn", null));
		// A Signal gets no reply line to wait for, so the pause gives the adapter time to handle
		// it before the next command.
		send("Signal", "vmServicePort", "SwitchOff", null);
		Thread.sleep(200);
		assertEquals("Result:OK", call("vmServicePort", "SwitchOn", null));
	}

	@Test
	void loadProduct() throws IOException {
		call("vmServicePort", "SwitchOn", null);
		assertEquals("", call("vmServicePort", "LoadProduct", "ProductName:COLA"));
	}

	@Test
	void insertCoinAsksTheCoinChecker() throws IOException {
		// While the machine is Off, no CheckCoin is asked and the reply carries -1 credit.
		assertEquals("-1 CoinResult:NOT_OPERATIONAL", call("vmUserPort", "InsertCoin", null));
		call("vmServicePort", "SwitchOn", null);
		assertEquals("1 CoinResult:ACCEPTED", insertCoin("CoinResult:ACCEPTED"));
		assertEquals("1 CoinResult:NOT_ACCEPTED", insertCoin("CoinResult:NOT_ACCEPTED"));
	}

	@Test
	void orderProductAndReturnMoney() throws IOException {
		call("vmServicePort", "SwitchOn", null);
		insertCoin("CoinResult:ACCEPTED");
		insertCoin("CoinResult:ACCEPTED");
		insertCoin("CoinResult:ACCEPTED");
		// Three coins give 3 credit, and two WATER orders at 1 each leave 1 credit and no WATER.
		// So the third order finds no products, the 1 comes back, and a later order lacks money.
		assertEquals("OrderResult:DELIVERED", call("vmUserPort", "OrderProduct", "ProductName:WATER"));
		assertEquals("OrderResult:DELIVERED", call("vmUserPort", "OrderProduct", "ProductName:WATER"));
		assertEquals("OrderResult:NO_PRODUCTS_AVAILABLE", call("vmUserPort", "OrderProduct", "ProductName:WATER"));
		assertEquals("1", call("vmUserPort", "ReturnMoney", null));
		assertEquals("OrderResult:NOT_ENOUGH_MONEY", call("vmUserPort", "OrderProduct", "ProductName:WATER"));
		assertEquals("-1", call("vmUserPort", "ReturnMoney", null));
	}

	@Test
	void coinCheckerProblemThenReset() throws IOException {
		call("vmServicePort", "SwitchOn", null);
		send("Notification", "vmCoinPort", "CoinCheckerProblem", null);
		assertEquals("", next("Notification", "OutOfOrder"));
		assertEquals("Result:FAIL", call("vmServicePort", "SwitchOn", null));
		for (String result : new String[] { "Result:FAIL", "Result:OK" }) {
			send("Command", "vmServicePort", "Reset", null);
			// Each Reset is passed on to the coin checker, and its answer, FAIL and then OK,
			// becomes the Reset reply. Only after OK does SwitchOn succeed again.
			assertEquals("", next("Command", "ResetCoinChecker"));
			send("Reply", "vmCoinPort", "ResetCoinChecker", result);
			assertEquals(result, next("Reply", "Reset"));
		}
		assertEquals("Result:OK", call("vmServicePort", "SwitchOn", null));
	}
}
