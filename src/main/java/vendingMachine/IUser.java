/*
 * Customer operations: insert a coin for credit, get money back, and order a product.
 */
package vendingMachine;

import types.CoinResultCredit;
import types.OrderResult;
import types.ProductName;

public interface IUser {

	public CoinResultCredit InsertCoin();

	public Integer ReturnMoney();

	public OrderResult OrderProduct(ProductName product);
}
