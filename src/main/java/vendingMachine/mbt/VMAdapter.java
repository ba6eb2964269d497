/*
 * Entry point that wires the machine under test to its three port workers and connects them to
 * standard input and output. Construction order matters. The coin-check worker is created before
 * the SUT that calls it, and the SUT is then registered as its listener. After that, the user and
 * service workers wrap the SUT. A background thread reads one JSON event per line and dispatches
 * each event by its port field.
 */
package vendingMachine.mbt;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class VMAdapter {

	private VendingMachineSUT sut;
	private IUserWorker userWorker;
	private IServiceWorker serviceWorker;
	private ICoinCheckWorker coinCheckWorker = new ICoinCheckWorker();

	public VMAdapter() {
		sut = new VendingMachineSUT(coinCheckWorker);
		coinCheckWorker.addCoinCheckerListener(sut);
		userWorker = new IUserWorker(sut);
		serviceWorker = new IServiceWorker(sut);
		
		// readEventsFromConsole
		new Thread(() -> {
			try {
				readEventsFromConsole();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		
		// Printed after the reader thread is started, to tell the caller that events may be sent.
		outputAdapterConfirmation();
	}

	private void readEventsFromConsole() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = reader.readLine()) != null) {
			// Each line must hold one complete JSON object. A parse error is not an IOException,
			// so it ends this reading thread.
			JsonObject event = JsonParser.parseString(line).getAsJsonObject();
			// Every event runs on its own thread, so replies may be printed out of input order.
			new Thread(() -> executeEvent(event)).start();
		}
	}

	private void executeEvent(JsonObject event) {
		// Events with an unknown port are ignored.
		switch (event.get("port").getAsString()) {
		case "vmUserPort":
			userWorker.executeEvent(event);
			break;
		case "vmServicePort":
			serviceWorker.executeEvent(event);
			break;
		case "vmCoinPort":
			coinCheckWorker.executeEvent(event);
			break;
		}
	}

	private void outputAdapterConfirmation() {
		String jsonString = "{\"kind\":\"Adapter\", \"type\":\"started\"}";
		System.out.println(jsonString);
	}

	public static void main(String[] args) throws IOException {
		new VMAdapter();
	}
}
