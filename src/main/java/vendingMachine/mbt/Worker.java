/*
 * Port workers handle JSON events and print their replies to standard output.
 */
package vendingMachine.mbt;

import com.google.gson.JsonObject;

public abstract class Worker {
	
	public abstract void executeEvent(JsonObject event);

	protected void outputEvent(String event) {
		System.out.println(event);
	}
}
