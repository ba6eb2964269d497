/*
 * Provides a Swing window for driving a MachineLogic and a CoinChecker by hand and logging each
 * step in a timestamped text area. The three static instances are created when the class loads.
 * main then registers machineLogic as the coin checker's listener and the window as machineLogic's
 * out-of-order listener before showing the frame. Control visibility is kept in the shared visible
 * map, which most listeners edit and then apply as a whole through setVisibility. Inserting a coin
 * and resetting take two steps: the button hides everything but a result combo, and picking a
 * result sets it on coinChecker before the matching machineLogic call.
 */
package vendingMachine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import types.CoinResult;
import types.CoinResultCredit;
import types.OrderResult;
import types.ProductName;
import types.Result;

/**
 * The test user interface for the vending machine application.
 *
 */
public class TestUI extends JFrame implements OutOfOrderListener {

	/**
	 * Created before coinChecker and machineLogic during static initialisation; its constructor
	 * only attaches listeners, which read those two fields when events fire, after both are set.
	 */
	static TestUI testUI = new TestUI();
	static CoinChecker coinChecker = new CoinChecker();
	/**
	 * The logic is built around the same checker instance that the UI sets results on and raises
	 * problems through.
	 */
	static MachineLogic machineLogic = new MachineLogic(coinChecker);

	private static final long serialVersionUID = 1L;

	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

	public static void main(String[] args) throws IOException {
		// Wiring happens before the frame is shown, so no button can be pressed before both
		// listeners are registered.
		coinChecker.addCoinCheckerListener(machineLogic);
		machineLogic.addOutOfOrderListener(testUI);
		testUI.makeVisible();
	}

	public TestUI() {
		super("Vending Machine");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				// Logging is stopped before the JVM exits, whether or not Save was pressed.
				machineLogic.stopLogging();
				System.exit(0);
			}
		});
		addComponentsToPane(getContentPane());
		// pack runs while every component still has its default visibility, so the frame is sized
		// for the full layout before most controls are hidden.
		pack();
		setAllInvisibleMap();
		// The visible map starts as a copy of the all-hidden template with only Start turned on,
		// so the first action must be Start.
		visible.putAll(allInvisible);
		visible.put(start, true);
		setVisibility(visible);
	}

	public void makeVisible() {
		// Showing the frame is queued on the Swing event dispatch thread instead of running on the
		// main thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setVisible(true);
			}
		});
	}

	JButton coin = new JButton("Insert Coin");
	JButton returnCredit = new JButton("Return Money");
	/**
	 * These strings must match the case labels in ProductListListener and LoadListListener; an
	 * unmatched entry would fall through to the WATER default.
	 */
	private final String[] products = { "WATER", "COLA", "JUICE" };
	JComboBox<String> productList = new JComboBox<>(products);
	private final JLabel orderProduct = new JLabel("Order product:");

	JButton on = new JButton("Switch On");
	JButton off = new JButton("Switch Off");
	JButton reset = new JButton("Reset");
	JComboBox<String> loadList = new JComboBox<>(products);
	private final JLabel loadProduct = new JLabel("Load product:");

	JButton error = new JButton("CoinChecker Problem");
	/**
	 * These entries must match the cases in CoinListListener; an unmatched one leaves coinResult
	 * at ACCEPTED.
	 */
	private final String[] coinResults = { "ACCEPTED", "NOT_ACCEPTED" };
	private final JComboBox<String> coinResultList = new JComboBox<>(coinResults);
	private final JLabel selectCoinResult = new JLabel(" Select coin result:");

	private final JLabel selectResetResult = new JLabel(" Select reset result:");

	private final JTextArea outputArea = new JTextArea(5, 25);

	private final String[] results = { "OK", "FAIL" };
	private final JComboBox<String> resultList = new JComboBox<>(results);

	JButton start = new JButton("Start");
	JButton save = new JButton("Save");

	/**
	 * Template mapping each toggled control to false, used to hide all of them at once; outputArea
	 * and the filler labels are not keys, so they always stay visible.
	 */
	Map<Object, Boolean> allInvisible = new HashMap<>();

	/**
	 * Current intended visibility of each control; listeners change entries and reapply it, so
	 * controls hidden temporarily through allInvisible return to this state.
	 */
	Map<Object, Boolean> visible = new HashMap<>();

	private void setAllInvisibleMap() {
		allInvisible.put(start, false);
		allInvisible.put(save, false);
		allInvisible.put(coin, false);
		allInvisible.put(returnCredit, false);
		allInvisible.put(orderProduct, false);
		allInvisible.put(productList, false);
		allInvisible.put(on, false);
		allInvisible.put(off, false);
		allInvisible.put(reset, false);
		allInvisible.put(loadProduct, false);
		allInvisible.put(loadList, false);
		allInvisible.put(error, false);
		allInvisible.put(selectResetResult, false);
		allInvisible.put(resultList, false);
		allInvisible.put(selectCoinResult, false);
		allInvisible.put(coinResultList, false);
	}

	/**
	 * Each key is cast to Component, so only Swing components may be put into either map.
	 */
	private void setVisibility(Map<Object, Boolean> map) {
		for (Map.Entry<Object, Boolean> entry : map.entrySet()) {
			((Component) entry.getKey()).setVisible(entry.getValue());
		}
	}

	private MsgListener msgListener = new MsgListener();
	private ControlListener ctrlListener = new ControlListener();

	private JPanel initProvidedUserInterfacesUI() {
		JPanel providedPanel = new JPanel();
		// Zero rows with two columns lets the grid grow by rows, pairing components left to right
		// in the order they are added.
		providedPanel.setLayout(new GridLayout(0, 2));
		providedPanel.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Provided user interface"));
		((TitledBorder) providedPanel.getBorder()).setTitleColor(Color.blue);
		providedPanel.add(coin);
		providedPanel.add(returnCredit);
		providedPanel.add(orderProduct);
		providedPanel.add(productList);
		coin.addActionListener(msgListener);
		returnCredit.addActionListener(msgListener);
		// A selection in the combo places an order right away; there is no separate order button.
		productList.addActionListener(new ProductListListener());
		return providedPanel;
	}

	private JPanel initProvidedServiceInterfacesUI() {
		JPanel providedPanel = new JPanel();
		providedPanel.setLayout(new GridLayout(0, 2));
		providedPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Provided service interface"));
		((TitledBorder) providedPanel.getBorder()).setTitleColor(Color.blue);
		providedPanel.add(on);
		providedPanel.add(off);
		providedPanel.add(loadProduct);
		providedPanel.add(loadList);
		providedPanel.add(reset);
		// The empty label fills the sixth cell so the grid keeps whole rows of two.
		providedPanel.add(new JLabel(""));
		on.addActionListener(msgListener);
		off.addActionListener(msgListener);
		reset.addActionListener(msgListener);
		loadList.addActionListener(new LoadListListener());
		return providedPanel;
	}

	private JPanel initRequiredCoinCheckerInterface() {
		JPanel requiredPanel = new JPanel();
		requiredPanel.setLayout(new GridLayout(0, 2));
		requiredPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Required coin checker interface"));
		((TitledBorder) requiredPanel.getBorder()).setTitleColor(Color.blue);
		requiredPanel.add(selectCoinResult);
		// Red marks the labels of the result choices the tester must supply for the coin checker.
		selectCoinResult.setForeground(Color.red);
		requiredPanel.add(coinResultList);
		requiredPanel.add(selectResetResult);
		selectResetResult.setForeground(Color.red);
		requiredPanel.add(resultList);
		requiredPanel.add(error);
		requiredPanel.add(new JLabel(""));
		error.addActionListener(msgListener);
		coinResultList.addActionListener(new CoinListListener());
		resultList.addActionListener(new ResultListListener());
		return requiredPanel;
	}

	private JPanel initOutUI() {
		JPanel outPanel = new JPanel();
		outPanel.setLayout(new GridLayout(0, 1));
		outPanel.add(new JScrollPane(outputArea));
		return outPanel;
	}

	private JPanel initControlUI() {
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new GridLayout(0, 2));
		controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Control"));
		((TitledBorder) controlPanel.getBorder()).setTitleColor(Color.blue);
		controlPanel.add(start);
		controlPanel.add(save);
		controlPanel.add(new JLabel(""));
		controlPanel.add(new JLabel(""));
		start.addActionListener(ctrlListener);
		save.addActionListener(ctrlListener);
		return controlPanel;
	}

	private void addComponentsToPane(Container pane) {
		// Five panels stacked in one column: control, user interface, service interface, coin
		// checker and output.
		pane.setLayout(new GridLayout(0, 1));
		pane.add(initControlUI());
		pane.add(initProvidedUserInterfacesUI());
		pane.add(initProvidedServiceInterfacesUI());
		pane.add(initRequiredCoinCheckerInterface());
		pane.add(initOutUI());
	}

	/**
	 * Each line is prefixed with the wall-clock time in HH:mm:ss and a trailing newline is added,
	 * giving " [hh:mm:ss] Start" for "Start".
	 */
	public void textInOutputArea(String line) {
		Calendar cal = Calendar.getInstance();
		outputArea.append(new StringBuilder(" [").append(sdf.format(cal.getTime())).append("] ").append(line)
				.append('\n').toString());
	}

	@Override
	public void OutOfOrder() {
		// Only the Reset button is turned on; every other control keeps its current state.
		testUI.textInOutputArea("Raised OutOfOrder notification");
		visible.put(reset, true);
		setVisibility(visible);
	}

	class MsgListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only the switch cases assign and read this.
			Result result;
			String cmd = e.getActionCommand();
			switch (cmd) {
			case "Insert Coin":
				testUI.textInOutputArea("Insert Coin");
				// When allowed, everything is hidden except the coin result combo, so the next
				// step must be picking a result in CoinListListener; the visible map is left
				// untouched so it can be restored afterwards.
				if (machineLogic.insertCoinAllowed()) {
					setVisibility(allInvisible);
					selectCoinResult.setVisible(true);
					coinResultList.setVisible(true);
					testUI.textInOutputArea("Select coin result");
				} else {
					testUI.textInOutputArea("Machine not operational");
				}
				break;
			case "Return Money":
				testUI.textInOutputArea("Return Money");
				// The returned Integer is dereferenced below, so a null would throw.
				Integer credit = machineLogic.ReturnMoney();
				testUI.textInOutputArea("Returned money: " + credit.toString());
				// Once the money is returned, the ordering controls are hidden.
				visible.put(returnCredit, false);
				visible.put(orderProduct, false);
				visible.put(productList, false);
				setVisibility(visible);
				break;
			case "Switch On":
				testUI.textInOutputArea("Switch On");
				result = machineLogic.SwitchOn();
				// The raw result name is logged before the outcome message, in both branches.
				testUI.textInOutputArea(result.name());
				if (result == Result.OK) {
					testUI.textInOutputArea("Switch On done");
					visible.put(on, false);
					visible.put(off, true);
					visible.put(loadProduct, true);
					visible.put(loadList, true);
					setVisibility(visible);
				} else {
					testUI.textInOutputArea("Switch On not done");
				}
				break;
			case "Switch Off":
				testUI.textInOutputArea("Switch Off");
				result = machineLogic.SwitchOff();
				// On FAIL the visibility stays as it was, so Switch Off remains available.
				if (result == Result.OK) {
					testUI.textInOutputArea("Switch Off done");
					visible.put(on, true);
					visible.put(off, false);
					visible.put(loadProduct, false);
					visible.put(loadList, false);
					setVisibility(visible);
				} else {
					testUI.textInOutputArea("Switch Off not done");
				}
				break;
			case "Reset":
				testUI.textInOutputArea("Reset");
				// First half of a reset: all controls are hidden and only the reset result choice
				// is shown; ResultListListener finishes it.
				setVisibility(allInvisible);
				selectResetResult.setVisible(true);
				resultList.setVisible(true);
				testUI.textInOutputArea("Select Reset result");
				break;
			case "CoinChecker Problem":
				// The problem is raised on the coin checker, whose registered listener is
				// machineLogic; no log line is written here.
				coinChecker.raiseCoinCheckerProblem();
				break;
			}
		}
	}

	class ControlListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			switch (cmd) {
			case "Start":
				testUI.textInOutputArea("Start");
				// The machine is initialised and logging started before the coin checker is
				// initialised.
				machineLogic.init();
				machineLogic.startLogging("VendingMachine");
				coinChecker.init();
				visible.put(start, false);
				visible.put(save, true);
				visible.put(on, true);
				visible.put(coin, true);
				visible.put(error, true);
				setVisibility(visible);
				break;
			case "Save":
				testUI.textInOutputArea("Save");
				machineLogic.stopLogging();
				// All controls are hidden again and only Start is shown, returning the window to
				// its startup state.
				visible.putAll(allInvisible);
				visible.put(start, true);
				setVisibility(visible);
				break;
			}
		}
	}

	class ProductListListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Default used if the selected text matches none of the cases.
			ProductName product = ProductName.WATER;
			@SuppressWarnings("unchecked")
			String cmd = (String) ((JComboBox<String>) e.getSource()).getSelectedItem();
			switch (cmd) {
			case "WATER":
				testUI.textInOutputArea("Order Water");
				product = ProductName.WATER;
				break;
			case "COLA":
				testUI.textInOutputArea("Order Cola");
				product = ProductName.COLA;
				break;
			case "JUICE":
				testUI.textInOutputArea("Order Juice");
				product = ProductName.JUICE;
				break;
			}
			OrderResult orderResult = machineLogic.OrderProduct(product);
			// Results without a case here are logged as nothing.
			switch (orderResult) {
			case DELIVERED:
				testUI.textInOutputArea("Product delivered");
				break;
			case NOT_ENOUGH_MONEY:
				testUI.textInOutputArea("Not enough money");
				break;
			case NO_PRODUCTS_AVAILABLE:
				testUI.textInOutputArea("No products available");
				break;
			case NOT_OPERATIONAL:
				testUI.textInOutputArea("Machine not operational");
				break;
			default:
				break;
			}
			// Ordering controls stay visible only while credit remains; for example, credit that
			// drops to zero after a delivery hides them.
			if (machineLogic.getCredit() > 0) {
				visible.put(returnCredit, true);
				visible.put(orderProduct, true);
				visible.put(productList, true);
			} else {
				visible.put(returnCredit, false);
				visible.put(orderProduct, false);
				visible.put(productList, false);
			}
			setVisibility(visible);
		}
	}

	class CoinListListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			CoinResult coinResult = CoinResult.ACCEPTED;
			// The combo text is mapped to a CoinResult, with ACCEPTED as the default.
			String cmd = (String) coinResultList.getSelectedItem();
			switch (cmd) {
			case "ACCEPTED":
				coinResult = CoinResult.ACCEPTED;
				break;
			case "NOT_ACCEPTED":
				coinResult = CoinResult.NOT_ACCEPTED;
				break;
			}
			// The chosen result is set on the checker before InsertCoin runs.
			coinChecker.setCoinResult(coinResult);
			CoinResultCredit coinResultCredit = machineLogic.InsertCoin();
			// A NOT_OPERATIONAL result is reported as a refused selection instead of a coin
			// outcome.
			if (coinResultCredit.getCoinResult() == CoinResult.NOT_OPERATIONAL) {
				testUI.textInOutputArea("Selecting coin result not allowed");
			} else {
			testUI.textInOutputArea("Insert Coin result: " + coinResultCredit.getCoinResult().name());
			testUI.textInOutputArea("Credit: " + machineLogic.getCredit().toString());
			}
			// Visibility here uses the credit carried in the returned CoinResultCredit, while the
			// log line above reads machineLogic.getCredit().
			if (coinResultCredit.getCredit() > 0) {
				visible.put(returnCredit, true);
				visible.put(orderProduct, true);
				visible.put(productList, true);
			} else {
				visible.put(returnCredit, false);
				visible.put(orderProduct, false);
				visible.put(productList, false);
			}
			// Reapplying the visible map brings back the controls hidden when Insert Coin was
			// pressed.
			setVisibility(visible);
		}
	}

	class LoadListListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			ProductName product = ProductName.WATER;
			@SuppressWarnings("unchecked")
			String cmd = (String) ((JComboBox<String>) e.getSource()).getSelectedItem();
			switch (cmd) {
			case "WATER":
				testUI.textInOutputArea("Load Product Water");
				product = ProductName.WATER;
				break;
			case "COLA":
				testUI.textInOutputArea("Load Product Cola");
				product = ProductName.COLA;
				break;
			case "JUICE":
				testUI.textInOutputArea("Load Product Juice");
				product = ProductName.JUICE;
				break;
			}
			// The load result is not read, and visibility is not changed here.
			machineLogic.LoadProduct(product);
		}
	}

	class ResultListListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Default kept if the selection matches neither case.
			Result result = Result.OK;
			String cmd = (String) resultList.getSelectedItem();
			switch (cmd) {
			// OK prepares the switched-off layout: Reset, Switch Off and loading are hidden and
			// Switch On is shown. These changes are applied below whatever Reset actually returns.
			case "OK":
				result = Result.OK;
				visible.put(reset, false);
				visible.put(off, false);
				visible.put(loadProduct, false);
				visible.put(loadList, false);
				visible.put(on, true);
				break;
			case "FAIL":
				// FAIL leaves the visible map unchanged, so the layout before the reset, including
				// the Reset button, is restored.
				result = Result.FAIL;
				break;
			}
			// The chosen outcome is set on the coin checker before machineLogic.Reset is called.
			coinChecker.setResult(result);
			result = machineLogic.Reset();
			testUI.textInOutputArea("Reset result: " + result.name());
			// Reapplying the map also undoes the all-hidden state set when Reset was pressed.
			setVisibility(visible);
		}
	}
}
