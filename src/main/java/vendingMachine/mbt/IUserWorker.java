/*
 * Handles user-port events. It reads the method name from the JSON event, invokes the matching
 * machine operation, and prints a Reply on vmUserPort that carries the result as typed JSON
 * parameters. InsertCoin replies with two parameters, the credit as an int and then the coin
 * result as an enum. OrderProduct decodes its product argument and replies with the order result,
 * and ReturnMoney replies with the returned amount. Unrecognized methods produce no output.
 */
package vendingMachine.mbt;

import com.google.gson.JsonObject;

import types.CoinResultCredit;
import types.OrderResult;
import types.ProductName;

public class IUserWorker extends Worker {

	private VendingMachineSUT sut;

	public IUserWorker(VendingMachineSUT sut) {
		this.sut = sut;
	}

	@Override
	public void executeEvent(JsonObject event) {
		switch (event.get("method").getAsString()) {
		case "InsertCoin":
			CoinResultCredit cr = sut.InsertCoin();
			// When the machine is not operational the SUT reports credit -1, so this parameter
			// becomes -1.
			String jsonEnum1 = String.format("{\"type\":\"int\", \"value\":%d}", cr.getCredit());
			String jsonEnum2 = String.format("{\"type\":\"enum\", \"value\":\"CoinResult:%s\"}",cr.getCoinResult().name());
			String jsonReply = String.format(
					"{\"kind\":\"Reply\", \"method\":\"InsertCoin\", \"interface\":\"IUser\", \"port\": \"vmUserPort\", \"component\":\"c\", \"parameters\":[%s, %s]}",
					jsonEnum1, jsonEnum2);
			outputEvent(jsonReply);
			break;
		case "OrderProduct":
			JsonObject rv = event.get("parameters").getAsJsonArray().get(0).getAsJsonObject();
			// The product is decoded the same way as in the service worker: "ProductName:WATER"
			// yields WATER, and an unknown constant makes valueOf throw.
			String enumItem = rv.get("value").getAsString().split(":")[1];
			OrderResult or = sut.OrderProduct(ProductName.valueOf(enumItem));
			String jsonEnum = String.format("{\"type\":\"enum\", \"value\":\"OrderResult:%s\"}", or.name());
			jsonReply = String.format(
					"{\"kind\":\"Reply\", \"method\":\"OrderProduct\", \"interface\":\"IUser\", \"port\": \"vmUserPort\", \"component\":\"c\", \"parameters\":[%s]}",
					jsonEnum);
			outputEvent(jsonReply);
			break;
		case "ReturnMoney":
			int returned = sut.ReturnMoney();
			// The SUT returns -1 when the credit was zero, so a value of -1 means no money came
			// back.
			jsonEnum = String.format("{\"type\":\"int\", \"value\":%d}", returned);
			jsonReply = String.format(
					"{\"kind\":\"Reply\", \"method\":\"ReturnMoney\", \"interface\":\"IUser\", \"port\": \"vmUserPort\", \"component\":\"c\", \"parameters\":[%s]}",
					jsonEnum);
			outputEvent(jsonReply);
			break;
		}
	}
}
