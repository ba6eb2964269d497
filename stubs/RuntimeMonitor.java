// Stand-in for the runtime monitor that garbeRen.GarbeRen reports to; it is not the real monitor
// and checks no event against a model. It accepts GarbeRen's event connection on 127.0.0.1 port
// 6666 and its feedback connection on port 6667, prints each event line it receives and writes
// back one feedback line per event, made from the event's kind and method.
// Start it before the window, from the project root: java stubs/RuntimeMonitor.java

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuntimeMonitor {

	private static final int MONITOR_PORT = 6666;
	private static final int FEEDBACK_PORT = 6667;

	public static void main(String[] args) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		try (ServerSocket monitor = new ServerSocket(MONITOR_PORT, 1, loopback);
				ServerSocket feedback = new ServerSocket(FEEDBACK_PORT, 1, loopback)) {
			System.out.println("Monitor stand-in listening on 127.0.0.1 ports " + MONITOR_PORT + " and " + FEEDBACK_PORT);
			// One program run at a time: its event connection, then its feedback connection
			while (true) {
				try (Socket eventSocket = monitor.accept();
						Socket feedbackSocket = feedback.accept();
						BufferedReader reader = new BufferedReader(new InputStreamReader(eventSocket.getInputStream()));
						PrintWriter writer = new PrintWriter(feedbackSocket.getOutputStream(), true)) {
					System.out.println("Connected");
					String event;
					while ((event = reader.readLine()) != null) {
						System.out.println(event);
						writer.println("Monitor received " + field(event, "kind") + " " + field(event, "method"));
					}
					System.out.println("Disconnected");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String field(String event, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(event);
		return matcher.find() ? matcher.group(1) : "?";
	}
}
