/*
 * Turns each call, reply, signal and notification exchanged between a client and a vm endpoint
 * over the IService, IUser and ICoinCheck interfaces into a one-line JSON event sent to a local
 * monitor on port 6666. It also prints whatever the monitor sends back on port 6667. The
 * constructor opens the monitor socket and writer first, then the feedback socket and a background
 * reader thread. Every event method builds its message with getTimestamp and hands it to write,
 * which drops the message if no writer exists. close clears the shared volatile flag to end the
 * reader loop and closes the monitor socket, and the reader thread then closes the feedback socket
 * itself.
 */
package garbeRen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import types.CoinResult;
import types.OrderResult;
import types.ProductName;
import types.Result;

public class GarbeRen {
	
	/**
	 * When false, the constructor opens nothing and writer stays null, so every event method does
	 * nothing.
	 */
	private static final boolean RUNTIME_MONITORING = true;
	private static final int MONITOR_PORT = 6666;
	private static final int FEEDBACK_PORT = 6667;
	
	PrintWriter writer = null;
	Socket socket = null;
	/**
	 * Volatile so that the feedback thread sees the false written by close(); the thread re-reads
	 * it on every loop pass.
	 */
	volatile boolean receiveFeedback = true;
	
	public GarbeRen() {
		if (RUNTIME_MONITORING) {
			try {
				socket = new Socket("127.0.0.1", MONITOR_PORT);
				writer = new PrintWriter(socket.getOutputStream());
				// Runs only if the monitor socket and writer were created; if either throws, the
				// trace is printed, no feedback thread starts and later events are dropped by
				// write.
				this.startFeedbackConnection();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startFeedbackConnection() {
		try {
			Socket fbSocket = new Socket("127.0.0.1", FEEDBACK_PORT);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(fbSocket.getInputStream()));
			
			// Prints feedback from the monitor until close() is called
			new Thread() {
				public void run() {
					while (receiveFeedback) {
						try {
							// ready() only says some input is buffered, so readLine may still wait
							// for the end of the line.
							if (reader.ready()) {
								String feedback = reader.readLine();
								System.out.println(feedback);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// The feedback reader and socket are closed here by this thread, not by
					// close().
					try {
						reader.close();
						fbSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flushes after every line so each event reaches the monitor at once instead of waiting in the
	 * buffer.
	 */
	private void write(String msg) {
		if (writer != null) {
			writer.println(msg);
			writer.flush();
		}
	}
	
	/**
	 * Does nothing if the writer was never created; otherwise it closes the writer, stops the
	 * feedback loop, then closes the monitor socket.
	 */
	public void close() {
		if (writer != null) {
			writer.close();
			receiveFeedback = false;
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Formats the current time to millisecond precision in SimpleDateFormat's default time zone;
	 * the "+00:00" suffix is literal text in the pattern, not a computed offset.
	 */
	public String getTimestamp() {
		    long ts = Calendar.getInstance().getTimeInMillis();
		    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+00:00")
		            .format(ts);
	}
	
	/**
	 * Each message carries kind, timeStamp, interface, source, destination, both ports, method and
	 * a parameters array of typed values. IService commands travel client to vm from servicePort
	 * to vmServicePort, and the matching replies reverse both.
	 */
	public void switchOn() {
		String msg = String.format("{\"kind\":\"Command\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IService\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"servicePort\",\"destinationPort\":\"vmServicePort\","
				+ "\"method\":\"SwitchOn\",\"parameters\":[]}", 
				getTimestamp());
		write(msg);
	}

	/**
	 * Enum parameters are written as the type name, "::" and toString(), so Result.OK becomes
	 * "Result::OK".
	 */
	public void switchOnReply(Result r) {
		String msg = String.format("{\"kind\":\"Reply\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IService\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmServicePort\",\"destinationPort\":\"servicePort\","
				+ "\"method\":\"SwitchOn\",\"parameters\":[{\"type\":\"enum\",\"value\":\"Result::%s\"}]}",
				getTimestamp(), r.toString());
		write(msg);
	}

	public void loadProduct(ProductName p) {
		String msg = String.format("{\"kind\":\"Command\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IService\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"servicePort\",\"destinationPort\":\"vmServicePort\","
				+ "\"method\":\"LoadProduct\",\"parameters\":"
					+ "[{\"type\":\"enum\",\"value\":\"ProductName::%s\"}]}", 
				getTimestamp(), p.toString());
		write(msg);
	}

	public void loadProductReply() {
		String msg = String.format("{\"kind\":\"Reply\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IService\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmServicePort\",\"destinationPort\":\"servicePort\","
				+ "\"method\":\"LoadProduct\",\"parameters\":[]}",
				getTimestamp());
		write(msg);
	}

	public void reset() {
		String msg = String.format("{\"kind\":\"Command\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IService\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"servicePort\",\"destinationPort\":\"vmServicePort\","
				+ "\"method\":\"Reset\",\"parameters\":[]}", 
				getTimestamp());
		write(msg);
	}

	public void resetReply(Result r) {
		String msg = String.format("{\"kind\":\"Reply\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IService\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmServicePort\",\"destinationPort\":\"servicePort\","
				+ "\"method\":\"Reset\",\"parameters\":[{\"type\":\"enum\",\"value\":\"Result::%s\"}]}",
				getTimestamp(), r.toString());
		write(msg);
	}

	/**
	 * SwitchOff is sent with kind Signal rather than Command, and no reply method exists for it.
	 */
	public void switchOff() {
		String msg = String.format("{\"kind\":\"Signal\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IService\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"servicePort\",\"destinationPort\":\"vmServicePort\","
				+ "\"method\":\"SwitchOff\",\"parameters\":[]}", 
				getTimestamp());
		write(msg);
	}

	/**
	 * A Notification that flows from vm to client, the reverse of the IService commands.
	 */
	public void outOfOrder() {
		String msg = String.format("{\"kind\":\"Notification\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IService\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmServicePort\",\"destinationPort\":\"servicePort\","
				+ "\"method\":\"OutOfOrder\",\"parameters\":[]}",
				getTimestamp());
		write(msg);
	}

	public void insertCoin() {
		String msg = String.format("{\"kind\":\"Command\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IUser\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"userPort\",\"destinationPort\":\"vmUserPort\","
				+ "\"method\":\"InsertCoin\",\"parameters\":[]}",
				getTimestamp());
		write(msg);
	}

	/**
	 * The int is written unquoted through %d and placed before the enum; with c = 3 the array
	 * starts {"type":"int","value":3}, then the CoinResult enum entry.
	 */
	public void insertCoinReply(CoinResult r, int c) {
		String msg = String.format("{\"kind\":\"Reply\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IUser\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmUserPort\",\"destinationPort\":\"userPort\","
				+ "\"method\":\"InsertCoin\",\"parameters\":"
				+ "[{\"type\":\"int\",\"value\":%d},{\"type\":\"enum\",\"value\":\"CoinResult::%s\"}]}",
				getTimestamp(), c, r.toString());
		write(msg);
	}

	public void returnMoney() {
		String msg = String.format("{\"kind\":\"Command\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IUser\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"userPort\",\"destinationPort\":\"vmUserPort\","
				+ "\"method\":\"ReturnMoney\",\"parameters\":[]}",
				getTimestamp());
		write(msg);
	}

	public void returnMoneyReply(int c) {
		String msg = String.format("{\"kind\":\"Reply\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IUser\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmUserPort\",\"destinationPort\":\"userPort\","
				+ "\"method\":\"ReturnMoney\",\"parameters\":[{\"type\":\"int\",\"value\":%d}]}",
				getTimestamp(), c);
		write(msg);
	}

	public void orderProduct(ProductName p) {
		String msg = String.format("{\"kind\":\"Command\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IUser\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"userPort\",\"destinationPort\":\"vmUserPort\","
				+ "\"method\":\"OrderProduct\",\"parameters\":"
				+ "[{\"type\":\"enum\",\"value\":\"ProductName::%s\"}]}",
				getTimestamp(), p.toString());
		write(msg);
	}

	public void orderProductReply(OrderResult r) {
		String msg = String.format("{\"kind\":\"Reply\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"IUser\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmUserPort\",\"destinationPort\":\"userPort\","
				+ "\"method\":\"OrderProduct\",\"parameters\":"
				+ "[{\"type\":\"enum\",\"value\":\"OrderResult::%s\"}]}",
				getTimestamp(), r.toString());
		write(msg);
	}

	/**
	 * On ICoinCheck the roles are reversed: the vm sends commands from vmCoinPort to the client's
	 * coinPort, and the client replies.
	 */
	public void checkCoin() {
		String msg = String.format("{\"kind\":\"Command\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"ICoinCheck\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmCoinPort\",\"destinationPort\":\"coinPort\","
				+ "\"method\":\"CheckCoin\",\"parameters\":[]}", 
				getTimestamp());
		write(msg);
	}

	public void checkCoinReply(CoinResult r) {
		String msg = String.format("{\"kind\":\"Reply\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"ICoinCheck\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"coinPort\",\"destinationPort\":\"vmCoinPort\","
				+ "\"method\":\"CheckCoin\",\"parameters\":"
				+ "[{\"type\":\"enum\",\"value\":\"CoinResult::%s\"}]}",
				getTimestamp(), r.toString());
		write(msg);
	}

	public void resetCoinChecker() {
		String msg = String.format("{\"kind\":\"Command\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"ICoinCheck\",\"source\":\"vm\",\"destination\":\"client\","
				+ "\"sourcePort\":\"vmCoinPort\",\"destinationPort\":\"coinPort\","
				+ "\"method\":\"ResetCoinChecker\",\"parameters\":[]}",
				getTimestamp());
		write(msg);
	}

	public void resetCoinCheckerReply(Result r) {
		String msg = String.format("{\"kind\":\"Reply\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"ICoinCheck\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"coinPort\",\"destinationPort\":\"vmCoinPort\","
				+ "\"method\":\"ResetCoinChecker\",\"parameters\":"
				+ "[{\"type\":\"enum\",\"value\":\"Result::%s\"}]}",
				getTimestamp(), r.toString());
		write(msg);
	}

	/**
	 * Notification from the client to the vm on the coin-check ports.
	 */
	public void coinCheckerProblem() {
		String msg = String.format("{\"kind\":\"Notification\",\"timeStamp\":\"%s\","
				+ "\"interface\":\"ICoinCheck\",\"source\":\"client\",\"destination\":\"vm\","
				+ "\"sourcePort\":\"coinPort\",\"destinationPort\":\"vmCoinPort\","
				+ "\"method\":\"CoinCheckerProblem\",\"parameters\":[]}",
				getTimestamp());
		write(msg);
	}

}
