/*
 * Translates JSON events for the service port into calls on the vending machine under test, and
 * prints JSON replies in the same shape. The constructor registers this worker as the machine's
 * out-of-order listener, so a coin-checker problem becomes a printed Notification on
 * vmServicePort. Reset and SwitchOn reply with their Result as an enum parameter, LoadProduct
 * replies with an empty parameter list, and SwitchOff prints nothing.
 */
package vendingMachine.mbt;

import com.google.gson.JsonObject;

import types.ProductName;
import types.Result;

import vendingMachine.OutOfOrderListener;

public class IServiceWorker extends Worker implements OutOfOrderListener {

	private VendingMachineSUT sut;

	public IServiceWorker(VendingMachineSUT sut) {
		this.sut = sut;
		// VendingMachineSUT keeps a single listener, so any later registration would replace this
		// one.
		this.sut.addOutOfOrderListener(this);
	}

	@Override
	public void executeEvent(JsonObject event) {
		// A method name not matched below falls through with no effect and no reply.
		switch (event.get("method").getAsString()) {
		case "Reset":
			Result r = sut.Reset();
			// Enum values are written as TypeName:Constant, for example Result:OK.
			String jsonEnum = String.format("{\"type\":\"enum\", \"value\":\"Result:%s\"}", r.name());
			String jsonReply = String.format("{\"kind\":\"Reply\", \"method\":\"Reset\", \"interface\":\"IService\", \"port\": \"vmServicePort\", \"component\":\"c\", \"parameters\":[%s]}", jsonEnum);
			outputEvent(jsonReply);
			break;
		case "SwitchOn":
			r = sut.SwitchOn();
			jsonEnum = String.format("{\"type\":\"enum\", \"value\":\"Result:%s\"}", r.name());
			jsonReply = String.format("{\"kind\":\"Reply\", \"method\":\"SwitchOn\", \"interface\":\"IService\", \"port\": \"vmServicePort\", \"component\":\"c\", \"parameters\":[%s]}", jsonEnum);
			outputEvent(jsonReply);
			break;
		case "SwitchOff":
			// The Result of SwitchOff is discarded and no Reply is printed.
			sut.SwitchOff();
			break;
		case "LoadProduct":
			JsonObject rv = event.get("parameters").getAsJsonArray().get(0).getAsJsonObject();
			// The value has the form ProductName:COLA, and the text after the colon must match a
			// ProductName constant exactly or valueOf throws.
			String enumItem = rv.get("value").getAsString().split(":")[1];
			sut.LoadProduct(ProductName.valueOf(enumItem));
			jsonReply = "{\"kind\":\"Reply\", \"method\":\"LoadProduct\", \"interface\":\"IService\", \"port\": \"vmServicePort\", \"component\":\"c\", \"parameters\":[]}";
			outputEvent(jsonReply);
			break;
		}
	}

	@Override
	public void OutOfOrder() {
		// This is sent from whatever thread triggered the coin-checker problem, not in answer to a
		// service event.
		String jsonString = "{\"kind\":\"Notification\", \"method\":\"OutOfOrder\", \"interface\":\"IService\", \"port\":\"vmServicePort\", \"component\":\"c\", \"parameters\":[]}";
		outputEvent(jsonString);
	}
}
