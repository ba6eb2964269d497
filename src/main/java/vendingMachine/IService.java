/*
 * Service operations: switch the machine on or off, load products, reset it, and listen for
 * out-of-order events.
 */
package vendingMachine;

import types.ProductName;
import types.Result;

public interface IService {

	public Result SwitchOn();

	public Result SwitchOff();

	public void LoadProduct(ProductName product);

	public Result Reset();

	public void addOutOfOrderListener(OutOfOrderListener toAdd);
}
