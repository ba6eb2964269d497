package vendingMachine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The monitoring job: EventLogger hands each event to GarbeRen, which sends it to the monitor on
 * port 6666 and prints the feedback read from port 6667. The test holds both ports itself.
 */
class MonitoringTest {

	@TempDir
	Path dir;

	@Test
	void eventsGoToTheMonitorAndFeedbackIsPrinted() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		try (ServerSocket monitor = new ServerSocket(6666, 1, loopback);
				ServerSocket feedback = new ServerSocket(6667, 1, loopback)) {
			EventLogger logger = new EventLogger();
			// accept blocks before Open is called, so constructing EventLogger must already open
			// both connections.
			try (Socket events = monitor.accept(); Socket feedbackSocket = feedback.accept()) {
				// Output is captured only once the connections are up; the finally block restores
				// the real console.
				System.setOut(new PrintStream(printed, true));
				logger.Open(dir.resolve("VendingMachine").toString());
				logger.SwitchOn();
				JsonObject event = JsonParser.parseString(
						new BufferedReader(new InputStreamReader(events.getInputStream())).readLine()).getAsJsonObject();
				assertEquals("Command IService SwitchOn", event.get("kind").getAsString() + " "
						+ event.get("interface").getAsString() + " " + event.get("method").getAsString());

				new PrintWriter(feedbackSocket.getOutputStream(), true).println("feedback on SwitchOn");
				long deadline = System.currentTimeMillis() + 5000;
				// The feedback line is printed off the test thread, so this polls every 20 ms and
				// fails after 5 s.
				while (!printed.toString(StandardCharsets.UTF_8).contains("feedback on SwitchOn")) {
					assertTrue(System.currentTimeMillis() < deadline, "feedback not printed");
					Thread.sleep(20);
				}
			} finally {
				logger.Close();
				System.setOut(console);
			}
		}
	}

	@Test
	void aTraceAfterSaveIsMonitoredToo() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		try (ServerSocket monitor = new ServerSocket(6666, 5, loopback);
				ServerSocket feedback = new ServerSocket(6667, 5, loopback)) {
			// Without a timeout, a missing second connection would block accept forever. The
			// feedback socket is never accepted; its connections just wait in the backlog of 5.
			monitor.setSoTimeout(5000);
			EventLogger logger = new EventLogger();
			logger.Open(dir.resolve("VendingMachine").toString());
			logger.Close();
			logger.Open(dir.resolve("VendingMachine").toString());
			try (Socket first = monitor.accept(); Socket second = monitor.accept()) {
				logger.SwitchOn();
				assertTrue(new BufferedReader(new InputStreamReader(second.getInputStream())).readLine()
						.contains("\"method\":\"SwitchOn\""));
			} finally {
				logger.Close();
			}
		}
	}
}
