/*
 * Callback for being told that the machine has gone out of order.
 */
package vendingMachine;

public interface OutOfOrderListener {

	public void OutOfOrder();
}
