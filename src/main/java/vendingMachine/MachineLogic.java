/*
 * Simulates a vending machine's control logic: it tracks an on/off/error state, a coin credit
 * counter, and per-product prices and stock, and answers service and user requests through the
 * IService and IUser methods. Each request is logged through the shared EventLogger before and
 * after it is handled, and most successful actions play a sound. Coin validation is delegated to
 * the CoinChecker passed to the constructor. When the checker reports a problem, the machine
 * enters the error state and notifies the registered out-of-order listeners. init must run after
 * construction and before any request, since it sets the initial state and fills the stock map.
 */
package vendingMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import types.CoinResult;
import types.CoinResultCredit;
import types.MachineState;
import types.OrderResult;
import types.ProductName;
import types.Result;

public class MachineLogic implements IService, IUser, CoinCheckerProblemListener {

    // Listeners notified when the machine goes out of order
    private List<OutOfOrderListener> outOfOrderListeners = new ArrayList<>();

    @Override
    public void addOutOfOrderListener(OutOfOrderListener toAdd) {
        this.outOfOrderListeners.add(toAdd);
    }

    // Definitions
    final Integer stockValue = 2;

    // Components
    public static CoinChecker coinChecker;
    /**
     * Static, so every MachineLogic instance writes to the same logger, which startLogging opens
     * and stopLogging closes.
     */
    public static EventLogger logger = new EventLogger();

    // State of the machines
    public MachineState state;
    /**
     * Counts accepted coins, one per accepted coin; prices are in the same units.
     */
    public Integer credit = 0;
    public Map<ProductName, Integer> price = new HashMap<ProductName, Integer>();
    public Map<ProductName, Integer> stock = new HashMap<ProductName, Integer>();

    //code related to the audio
    String audioFilePath;
    AudioPlayer audioPlayer = new AudioPlayer();

    /**
     * Prices are fixed here in coins, so WATER costs one, JUICE two and COLA three; stock stays
     * empty until init fills it.
     */
    public MachineLogic(CoinChecker checker) {
        // Set product prices and save coin checker
        this.price.put(ProductName.WATER, 1);
        this.price.put(ProductName.JUICE, 2);
        this.price.put(ProductName.COLA, 3);
        this.coinChecker = checker;
        
    }

    /**
     * Must run before any request: state has no value until here, and LoadProduct and OrderProduct
     * read stock entries that only exist after this fills them. Calling it again zeroes credit and
     * resets each product's stock to two.
     */
    public void init () {
        this.credit = 0;
        this.state = MachineState.Off;
        this.stock.put(ProductName.WATER, stockValue); 
        this.stock.put(ProductName.JUICE, stockValue);
        this.stock.put(ProductName.COLA, stockValue);
    }
    public void startLogging(String filename) {
        logger.Open (filename);
    }

    public void stopLogging() {
        logger.Close();
    }

    public Integer getCredit () {
        return this.credit;
    }

    @Override
    public void CoinCheckerProblem() {
        logger.CoinError();

        //switch the state of the machine to error
        this.state = MachineState.Error;
        for (OutOfOrderListener listener : outOfOrderListeners) {
            listener.OutOfOrder();
        }
        logger.OutOfOrder();
    }

    @Override
    public Result SwitchOn() {
        logger.SwitchOn();
        // Only the Off state can switch on; from Operational or Error the call returns FAIL and
        // leaves the state unchanged.
        switch (this.state) {
            case Off:
                this.state = MachineState.Operational;
                logger.SwitchOnReply(Result.OK);
                audioFilePath = "src/sounds/on.wav"; //play turn on sound when state is operational
                audioPlayer.play(audioFilePath);
                return Result.OK;
            default:
                logger.SwitchOnReply(Result.FAIL);
                return Result.FAIL;
        }
    }

    @Override
    public Result SwitchOff() {
        logger.SwitchOff();
        // Only Operational switches off; a machine in Error has to go through Reset to reach Off.
        switch (this.state) {
            case Operational:
                this.state = MachineState.Off;
                audioFilePath = "src/sounds/off.wav"; // play the turn off sound
                audioPlayer.play(audioFilePath);
                return Result.OK;

            default:
                return Result.FAIL;
        }
    }

    @Override
    public void LoadProduct(ProductName product) {
        logger.LoadProduct(product);
        switch (this.state) {
            case Operational:
                // Load stockValue more products
                this.stock.put(product, this.stock.get(product) + this.stockValue);
                audioFilePath = "src/sounds/loadProducts.wav"; // play the sound for the loading products
                audioPlayer.play(audioFilePath);
                logger.LoadProductReply();
                break;
            default:
                // In all other cases do nothing
                logger.LoadProductReply();
                break;
        }
    }

    @Override
    public OrderResult OrderProduct(ProductName product) {
        logger.OrderProduct(product);
        switch (this.state) {
            case Operational:
                // Return the correct message based on the conditions
                // 1st priority: NOT_ENOUGH_MONEY
                // 2nd priority: NO_PRODUCTS_AVAILABLE
                // Otherwise the order is delivered

                if (this.credit < this.price.get(product)) {
                    // Money is checked before stock, so with credit 2, ordering COLA (price 3)
                    // lands here even if COLA stock is 0.
                    logger.OrderProductReply(OrderResult.NOT_ENOUGH_MONEY);
                    return OrderResult.NOT_ENOUGH_MONEY;
                } else if (this.stock.get(product) == 0) {
                    logger.OrderProductReply(OrderResult.NO_PRODUCTS_AVAILABLE);
                    return OrderResult.NO_PRODUCTS_AVAILABLE;
                } else {
                    // Only the price is deducted, so leftover credit remains for further orders or
                    // ReturnMoney; credit 3 buying WATER leaves 2.
                    this.credit = this.credit - this.price.get(product);
                    this.stock.put(product, this.stock.get(product) - 1);
                    audioFilePath = "src/sounds/delivered.wav"; //play delivered sound
                    audioPlayer.play(audioFilePath);
                    logger.OrderProductReply(OrderResult.DELIVERED);
                    return OrderResult.DELIVERED;
                }

            default:
                logger.OrderProductReply(OrderResult.NOT_OPERATIONAL);
                return OrderResult.NOT_OPERATIONAL;
        }
    }

    /**
     * Gate for coin insertion: InsertCoin does not check the state itself, so callers ask this
     * first. When refusing, it logs a reply with credit -1 and NOT_OPERATIONAL.
     */
    public Boolean insertCoinAllowed() {
        logger.InsertCoin();
        if (this.state != MachineState.Operational) {
            logger.InsertCoinReply(-1, CoinResult.NOT_OPERATIONAL);
        }
        // the machine should be in operational state
        if (this.state == MachineState.Operational) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public CoinResultCredit InsertCoin() {
        // Intermediate result
        CoinResultCredit coinResultCredit = new CoinResultCredit(CoinResult.ACCEPTED, this.credit);
        // ask CoinChecker if coin is ACCEPTED

        audioFilePath = "src/sounds/coin-drop.wav"; //play the inserting coin sound
        audioPlayer.play(audioFilePath);
        
        // Insert coin
        logger.CheckCoin();
        // The drop sound has already played by this point, so it is heard for rejected coins too.
        CoinResult coinResult = coinChecker.CheckCoin();
        // If ACCEPTED, credit will increase, otherwise, credit will not change
        if (coinResult == CoinResult.ACCEPTED) {
            this.credit++;
            coinResultCredit.setCredit(this.credit);
            logger.CheckCoinReply(coinResultCredit.getCoinResult());
            logger.InsertCoinReply(coinResultCredit.getCredit(), coinResultCredit.getCoinResult());
            return coinResultCredit;
        } else {
            // return NOT_ACCEPTED
            coinResultCredit.setCoinResult(CoinResult.NOT_ACCEPTED);
            logger.CheckCoinReply(coinResultCredit.getCoinResult());
            logger.InsertCoinReply(coinResultCredit.getCredit(), coinResultCredit.getCoinResult());
            return coinResultCredit;
        }
    }

    @Override
    public Result Reset() {
        logger.ServiceReset();
        logger.CoinReset();
        // The checker's reset result decides the machine's state: OK leaves it Off, so SwitchOn is
        // needed before use, and any other result puts it in Error.
        Result result = coinChecker.ResetCoinChecker();
        logger.CoinResetReply(result);
        logger.ServiceResetReply(result);
        if (result == Result.OK) {
            this.state = MachineState.Off;
            return Result.OK;
        } else {
            this.state = MachineState.Error;
            return Result.FAIL;
        }
    }

    @Override
    public Integer ReturnMoney() {
        // Return all money
        logger.ReturnMoney();
        // The amount is saved before the loop drains credit one coin at a time, playing the return
        // sound for each coin; credit 3 plays the sound three times and returns 3.
        Integer currentCredit = this.credit;
        if (this.credit > 0) {
            while (this.credit > 0) {
                audioFilePath = "src/sounds/return.wav"; //play the sound return
                audioPlayer.play(audioFilePath);
                this.credit = this.credit - 1;
            }
            logger.ReturnMoneyReply(currentCredit);
            // Return the old Money
            return currentCredit;
        } else {
            // With no credit, -1 is logged and returned instead of 0.
            logger.ReturnMoneyReply(-1);
            return -1;
        }
    }
}
