/*
 * Records a vending machine's message exchanges with user, service and coin-checker ports as a
 * text trace, and mirrors each event to a GarbeRen instance. Open must come first: it creates or
 * overwrites "<name>.events", writes the connections and components header and restarts timing.
 * Each event method then writes one block: the kind word, the timestamp and elapsed seconds from
 * PrintTime, the sender and receiver ports, the interface and message, any typed parameter lines,
 * then End and a blank line. Close closes the writer and the GarbeRen instance.
 */
package vendingMachine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import garbeRen.GarbeRen;

import types.CoinResult;
import types.OrderResult;
import types.ProductName;
import types.Result;

public class EventLogger {
	
	/**
	 * Shared by all instances; gives a millisecond timestamp for each event line.
	 */
	private static DateFormat dateFormat = 
			new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
	/**
	 * Epoch milliseconds of the previous event, with 0 meaning none since the last Open; it is
	 * static, so all instances share it.
	 */
	private static long dateInMs = 0;
	
	/**
	 * Set by Open, so a non-null value also tells Open that a trace was opened before.
	 */
	public File trace;
	/**
	 * Null until Open; every event method writes through it, so none may run before Open.
	 */
	public PrintWriter writer;
	/**
	 * Gets a call mirroring every logged event, after that event's block is written.
	 */
	private GarbeRen garbeRen;
	
	public EventLogger() {
		garbeRen = new GarbeRen();
	}
	
	public void SwitchOn() {
		// Commands list the sender's component and port first, then the receiver's; replies
		// reverse the pair.
		writer.print("Command");
		PrintTime();
		writer.println(" service servicePort vm vmServicePort IService SwitchOn");
		writer.println("End");
		writer.println("");
		
		garbeRen.switchOn();
	}
	
	public void SwitchOnReply(Result result) {
		writer.print("Reply");
		PrintTime();
		writer.println(" vm vmServicePort service servicePort IService SwitchOn");
		// Parameters follow the header line as type, type name and value, before End.
		writer.println("enum Result " + result.name());
		writer.println("End");
		writer.println("");
		
		garbeRen.switchOnReply(result);
	}
	
	public void LoadProduct(ProductName product) {
		writer.print("Command");
		PrintTime();
		writer.println(" service servicePort vm vmServicePort IService LoadProduct");
		writer.println("enum ProductName " +  product.name());
		writer.println("End");
		writer.println("");
		
		garbeRen.loadProduct(product);
	}
	
	public void LoadProductReply() {
		writer.print("Reply");
		PrintTime();
		writer.println(" vm vmServicePort service servicePort IService LoadProduct");
		writer.println("End");
		writer.println("");
		
		garbeRen.loadProductReply();
	}
	
	public void SwitchOff() {
		// Written with the Signal kind rather than Command.
		writer.print("Signal");
		PrintTime();
		writer.println(" service servicePort vm vmServicePort IService SwitchOff");
		writer.println("End");
		writer.println("");
		
		garbeRen.switchOff();
	}
	
	public void OutOfOrder() {
		writer.print("Notification");
		PrintTime();
		// This notification goes from vm to service and carries no parameters.
		writer.println(" vm vmServicePort service servicePort IService OutOfOrder");
		writer.println("End");
		writer.println("");
		
		garbeRen.outOfOrder();
	}
	
	public void CoinError() {
		writer.print("Notification");
		PrintTime();
		// Here the coin checker is the sender, notifying vm.
		writer.println(" coin coinPort vm vmCoinPort ICoinCheck CoinCheckerProblem");
		writer.println("End");
		writer.println("");
		
		garbeRen.coinCheckerProblem();
	}
	
	public void ServiceReset() {
		writer.print("Command");
		PrintTime();
		writer.println(" service servicePort vm vmServicePort IService Reset");
		writer.println("End");
		writer.println("");
		
		garbeRen.reset();
	}

	public void ServiceResetReply(Result result) {
		writer.print("Reply");
		PrintTime();
		writer.println(" vm vmServicePort service servicePort IService Reset");
		writer.println("enum Result " + result.name());
		writer.println("End");
		writer.println("");
		
		garbeRen.resetReply(result);
	}
	
	public void CoinReset() {
		writer.print("Command");
		PrintTime();
		writer.println(" vm vmCoinPort coin coinPort ICoinCheck ResetCoinChecker");
		writer.println("End");
		writer.println("");
		
		garbeRen.resetCoinChecker();
	}
	
	public void CoinResetReply(Result result) {
		writer.print("Reply");
		PrintTime();
		writer.println(" coin coinPort vm vmCoinPort ICoinCheck ResetCoinChecker");
		writer.println("enum Result " + result.name());
		writer.println("End");
		writer.println("");
		
		garbeRen.resetCoinCheckerReply(result);
	}
	
	public void InsertCoin() {
		writer.print("Command");
		PrintTime();
		writer.println(" user userPort vm vmUserPort IUser InsertCoin");
		writer.println("End");
		writer.println("");
		
		garbeRen.insertCoin();
	}
	
	public void InsertCoinReply(Integer value, CoinResult result) {
		writer.print("Reply");
		PrintTime();
		writer.println(" vm vmUserPort user userPort IUser InsertCoin");
		// The value is printed before the CoinResult, though garbeRen takes them as (result,
		// value); value must be non-null because toString is called on it.
		writer.println("int " + value.toString());
		writer.println("enum CoinResult " + result.name());
		writer.println("End");
		writer.println("");
		
		garbeRen.insertCoinReply(result, value);
	}
	
	public void CheckCoin() {
		writer.print("Command");
		PrintTime();
		writer.println(" vm vmCoinPort coin coinPort ICoinCheck CheckCoin");
		writer.println("End");
		writer.println("");
		
		garbeRen.checkCoin();
	}
	
	public void CheckCoinReply(CoinResult result) {
		writer.print("Reply");
		PrintTime();
		writer.println(" coin coinPort vm vmCoinPort ICoinCheck CheckCoin");
		writer.println("enum CoinResult " + result.name());
		writer.println("End");
		writer.println("");
		
		garbeRen.checkCoinReply(result);
	}

	public void ReturnMoney() {
		writer.print("Command");
		PrintTime();
		writer.println(" user userPort vm vmUserPort IUser ReturnMoney");
		writer.println("End");
		writer.println("");
		
		garbeRen.returnMoney();
	}
	
	public void ReturnMoneyReply(Integer value) {
		writer.print("Reply");
		PrintTime();
		writer.println(" vm vmUserPort user userPort IUser ReturnMoney");
		writer.println("int " + value.toString());
		writer.println("End");
		writer.println("");
		
		garbeRen.returnMoneyReply(value);
	}

	public void OrderProduct(ProductName product) {
		writer.print("Command");
		PrintTime();
		writer.println(" user userPort vm vmUserPort IUser OrderProduct");
		writer.println("enum ProductName " + product.name());
		writer.println("End");
		writer.println("");
		
		garbeRen.orderProduct(product);
	}
	
	public void OrderProductReply(OrderResult res) {
		writer.print("Reply");
		PrintTime();
		writer.println(" vm vmUserPort user userPort IUser OrderProduct");
		writer.println("enum OrderResult " + res.name());
		writer.println("End");
		writer.println("");
		
		garbeRen.orderProductReply(res);
	}
	
	/**
	 * Appends " <timestamp> <seconds>" to the current line, so callers print the kind word before
	 * it and the ports after.
	 */
	public void PrintTime() {		
		Calendar cal = Calendar.getInstance();
		long time = cal.getTimeInMillis();
		
		writer.print(" " + dateFormat.format(time));
		
		// Seconds since the previous event, 0 for the first one
		double timeDiff = 0;
		if (dateInMs>0) {
			// For example, a previous event at 1000 ms and this one at 3500 ms give (3500 - 1000)
			// / 1000.0 = 2.5.
			timeDiff = (time - dateInMs)/1000.0;
		} 
		writer.print(" " + timeDiff);
		// Saved only after printing, so the next event measures from this one.
		dateInMs = time;
	}

	public void Open(String filename) {
		// A trace after Save is a new run: Close ended the monitor connection of the last one
		if (trace != null) {
			garbeRen = new GarbeRen();
		}
		// Restarts the clock so the new trace's first event shows 0.0.
		dateInMs = 0;
		try {
			trace = new File(filename + ".events");
		    // createNewFile returns false for an existing file; the PrintWriter below truncates it
		    // in both cases.
		    if (trace.createNewFile()) {
		    	System.out.println("File " + trace.getName() + " created");
		    	System.out.println("Refresh project (F5) to see file");
		    } else {
		    	System.out.println("File " + trace.getName() + " will be overwritten.");
		      }
		    }	    
		
		catch (IOException e) {
		    // trace is already set to the path even if creation fails, so the PrintWriter attempt
		    // below still runs.
		    System.out.println("An error occurred when creating file.");
		    e.printStackTrace();
		    }
		
		try {
			writer = new PrintWriter(trace);
		} catch (FileNotFoundException e) {
			System.out.println("An error occurred when creating PrinterWriter.");
			e.printStackTrace();
			// No trace is written, but the machine and the monitor go on
			writer = new PrintWriter(Writer.nullWriter());
		}
		
		// The header gives each connection as (component, port, interface, component, port), then
		// the components, then the events section that event blocks are appended to.
		writer.println("connections");
		writer.println("(user, userPort, IUser, vm, vmUserPort)");
		writer.println("(service, servicePort, IService, vm, vmServicePort)");
		writer.println("(vm, vmCoinPort, ICoinCheck, coin, coinPort)");
		writer.println("");
		
		writer.println("components");
		writer.println("VendingMachine vm");
		writer.println("");
		
		writer.println("events");
		writer.println("");
	}
	
	public void Close() {
		// Covers a Close without a prior Open; garbeRen is closed either way.
		if (writer != null) {
			writer.close();
		}
		
		garbeRen.close();
	}
}
