/*
 * Runs an in-game purchase flow on its own full-screen canvas, driven by a background thread that
 * calls update roughly every 80 ms. do_BuyProp saves the screen currently shown, builds a BuyProp
 * dialog priced from PropServer's cached arrays and shows this canvas; paint and keyPressed
 * forward to whichever dialog the state selects. If the prop dialog closes with insufficient
 * coins, a BuyCoin dialog takes over until it closes and the prop dialog then resumes. Any other
 * outcome goes to the listener and the saved screen comes back.
 */
package EVNEREL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AH_TOOL extends Canvas implements Runnable {
	public static String version = " AH_P:1.2";
	// success; fail; cancelled; insufficient coins
	public static final int BUY_PROP_SUCCESS = 1, BUY_PROP_FAIL = 2,
			BUY_PROP_ESC = 3, BUY_PROP_INSUFFICIENT = 4;
	/**
	 * BuyProp writes this before setting its close flag, and update reads it once the dialog is
	 * closed; being static, it is shared by all AH_TOOL instances.
	 */
	public static int BUY_PROP_RESULT;
	public static final int NULL = 0, BUY_PROP = 1, BUY_COIN = 2;
	private int state;
	private Thread thread;
	private AH_Listenner listenner;
	private MIDlet mid;
	private Displayable disb;
	private String iptvId;
	public BuyCoin buycoin = null;
	public BuyProp buyprop = null;
	public int propType;

	public AH_TOOL(MIDlet mid, AH_Listenner listenner, String kindId) {
		this.mid = mid;
		this.listenner = listenner;
		PropServer.kindid = kindId;
		PropServer.address = mid.getAppProperty("propServer");
		this.iptvId = mid.getAppProperty("userId");
		this.setFullScreenMode(true);
		this.state = NULL;
		// Coin balance and prop list are requested only when the application descriptor supplies a
		// userId; the price lookups below read the PropServer arrays these requests fill.
		if (this.iptvId != null) {
			new PropServer(iptvId).getCoin();
			new PropServer(iptvId).getPropInfo();
		}
		thread = new Thread(this);
		thread.start();
	}

	protected void paint(Graphics g) {
		switch (state) {
		case BUY_PROP:
			buyprop.paint(g);
			break;
		case BUY_COIN:
			buycoin.paint(g);
			break;

		}
	}

	protected void keyPressed(int keyCode) {
		switch (state) {
		case BUY_PROP:
			buyprop.keyPressed(keyCode);
			break;
		case BUY_COIN:
			buycoin.keyPressed(keyCode);
			break;
		}
	}

	private void update() {
		switch (state) {
		case BUY_PROP:
			buyprop.updata();
			if (buyprop.getClose()) {
				// buyprop is kept here, not nulled, so the same prop dialog can reopen after the
				// coin dialog.
				if (BUY_PROP_RESULT == BUY_PROP_INSUFFICIENT) {
					buycoin = new BuyCoin(iptvId);
					state = BUY_COIN;
				} else {
					state = NULL;
					buyprop = null;

					listenner.AH_Result(BUY_PROP_RESULT, propType);

					Display.getDisplay(mid).setCurrent(disb);
				}
			}
			this.repaint();
			break;
		case BUY_COIN:
			buycoin.update();
			if (buycoin.getClose()) {
				state = BUY_PROP;
				buycoin = null;
				// Clearing the close flag is required: BUY_PROP_RESULT still holds
				// BUY_PROP_INSUFFICIENT, so a still-closed prop dialog would open a new coin
				// dialog on the next tick.
				buyprop.setClose(false);
			}
			this.repaint();
			break;
		default:
			break;
		}
	}

	public void do_BuyProp(Image propName, Image propAbout, String propCode,
			int propType) {

		this.propType = propType;
		// The screen shown before the purchase is saved so update can restore it when the flow
		// ends.
		disb = Display.getDisplay(mid).getCurrent();
		buyprop = new BuyProp(propName, propAbout, iptvId, propCode,
				GetPropPrice(propCode));
		state = BUY_PROP;
		Display.getDisplay(mid).setCurrent(this);

	}

	public void do_BuyProp(Image propName, Image propAbout, String propCode,
			int propType, int keyDelayTime) {
		this.propType = propType;
		disb = Display.getDisplay(mid).getCurrent();
		buyprop = new BuyProp(propName, propAbout, iptvId, propCode,
				GetPropPrice(propCode), keyDelayTime);
		state = BUY_PROP;
		Display.getDisplay(mid).setCurrent(this);

	}

	public void run() {
		while (true) {
			try {
				long startTime = System.currentTimeMillis();
				update();
				long usedTime = System.currentTimeMillis() - startTime;
				// Sleeps the rest of an 80 ms frame, e.g. an update taking 30 ms is followed by a
				// 50 ms sleep; an update over 80 ms starts the next tick at once.
				if (usedTime < 80) {
					Thread.sleep(80 - usedTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void setTest() {
		PropServer.test = true;
	}

	public void setTestIptvid(String iptvid) {
		this.iptvId = iptvid;
		new PropServer(iptvId).getCoin();
		new PropServer(iptvId).getPropInfo();
	}

	/**
	 * Returns the current coin balance.
	 * */
	public String GetCoin() {
		return PropServer.Coin;
	}

	/**
	 * Returns the codes of all props.
	 * */
	public String[] GetAllPropCode() {
		return PropServer.propCode;
	}

	/**
	 * Returns the prop code at the given index.
	 * */
	public String GetPropCode(int type) {
		return PropServer.propCode[type];
	}

	/**
	 * Returns the coin prices of all props.
	 * */
	public String[] GetAllPropPrice() {
		return PropServer.propCoinPrice;
	}

	/**
	 * Returns the coin price at the given index.
	 * */
	public String GetPropPrice(int id) {
		return PropServer.propCoinPrice[id];
	}

	/**
	 * Returns the coin price for the given prop code, "1" if not found.
	 * */
	public String GetPropPrice(String propCode) {
		String price = "1";
		// For duplicate codes the first matching index gives the price.
		for (int i = 0; i < PropServer.propCode.length; i++) {
			if (PropServer.propCode[i].equals(propCode)) {
				price = PropServer.propCoinPrice[i];
				break;
			}
		}
		return price;
	}
}
