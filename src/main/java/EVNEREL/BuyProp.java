/*
 * Confirmation dialog for buying one prop, showing its price, the user's coin balance from
 * PropServer and confirm and cancel buttons. Fire on confirm sends a buyProp request; updata polls
 * PropServer's static buy_getResult and result, writes the outcome to AH_TOOL.BUY_PROP_RESULT and
 * either shows a success or failure message for 1.5 seconds or, for insufficient coins, closes at
 * once so the owner can open the coin dialog. Cancel closes immediately with BUY_PROP_ESC. An
 * optional keyDelayTime counts down once a second and blocks fire until it reaches zero.
 */
package EVNEREL;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BuyProp {
	public static final int BUY_PROP = 1, BUY_SUCCESS = 2, BUY_FAIL = 3,
			BUY_TOP = 4;
	private int state;
	private Image bg;
	private Image btn_bg, btn_se, btn_yes, btn_no;
	private Image propName, propAbout, num, price, coin;
	private Image word;
	private int btnId; // 0 confirm, 1 cancel
	private String iptvId;
	private String propCode;
	private String propPrice;
	private long time;
	private boolean close;
	/**
	 * Seconds left before fire is accepted; stays 0 with the five-argument constructor.
	 */
	private int keyDelayTime;

	public BuyProp(Image propName, Image propAbout, String iptvId,
			String propCode, String propPrice) {
		this.propName = propName;
		this.propAbout = propAbout;
		this.iptvId = iptvId;
		this.propCode = propCode;
		this.propPrice = propPrice;
		setState(BUY_PROP);
	}

	public BuyProp(Image propName, Image propAbout, String iptvId,
			String propCode, String propPrice, int keyDelayTime) {
		this.propName = propName;
		this.propAbout = propAbout;
		this.iptvId = iptvId;
		this.propCode = propCode;
		this.propPrice = propPrice;
		this.keyDelayTime = keyDelayTime;
		// Starting time here times the first countdown step from construction, since load does not
		// set time in BUY_PROP.
		time = System.currentTimeMillis();
		setState(BUY_PROP);
	}

	public void paint(Graphics g) {
		if (bg == null)
			return;
		int w = bg.getWidth();
		int h = bg.getHeight();
		int x = (640 - w) / 2;
		int y = (530 - h) / 2;
		g.drawImage(bg, x, y, 0);
		switch (state) {
		case BUY_PROP:
			int offx = w / 2, offy = 50;
			// These coordinates are image centres.
			g.drawImage(propName, x + offx, y + offy + 15, Graphics.HCENTER
					| Graphics.VCENTER);
			Tool.drawString(g, num, propPrice, "0123456789.", x
					+ offx, y + offy + 54, Graphics.HCENTER | Graphics.VCENTER,
					0, 0, -1);
			g.drawImage(price, x + offx + 35, y + offy + 54, Graphics.HCENTER
					| Graphics.VCENTER);
			g.drawImage(propAbout, x + 130, y + offy + 78, 0);

			offx = 35;
			offy = 190;
			g.drawImage(coin, x + offx, y + offy, 0);
			Tool.drawString(g, num, PropServer.Coin, "0123456789.", x
					+ offx + 5 + coin.getWidth(), y + offy + 3, 0, 0, 0, -1);

			int btnW = btn_bg.getWidth();
			// Same two-column spacing as the coin dialog: space = (w − 2·btnW) / 3, and btn_se
			// shifts by btnId · (space + btnW), so 0 marks confirm and 1 marks cancel.
			int space = (w - btnW * 2) / 3;
			offx = space + btnW / 2;
			offy = 45;
			g.drawImage(btn_bg, x + offx, y + h - offy, Graphics.HCENTER
					| Graphics.VCENTER);
			g.drawImage(btn_bg, x + offx + space + btnW, y + h - offy,
					Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(btn_yes, x + offx, y + h - offy, Graphics.HCENTER
					| Graphics.VCENTER);
			g.drawImage(btn_no, x + offx + space + btnW, y + h - offy,
					Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(btn_se, x + offx + btnId * (space + btnW), y + h
					- offy, Graphics.HCENTER | Graphics.VCENTER);

			// The remaining seconds are drawn 35 pixels right of the cancel button's centre while
			// positive.
			if (keyDelayTime > 0) {
				Tool.drawString(g, num, keyDelayTime + "", "0123456789.", x + offx
						+ space + btnW + 35, y + h - offy, Graphics.HCENTER
						| Graphics.VCENTER, 0, 0, -1);
			}
			break;
		case BUY_SUCCESS:
		case BUY_FAIL:
		case BUY_TOP:
			g.drawImage(word, x + w / 2, y + h / 2, Graphics.HCENTER
					| Graphics.VCENTER);
			break;
		}
	}

	public void setState(int state) {
		this.state = state;
		release();
		load();
	}

	public void keyPressed(int keyCode) {
		if (PropServer.buy_waiting)
			return;
		if (state != BUY_PROP)
			return;
		switch (keyCode) {
		case -3: // left
			// Moving the selection clears the remaining delay, so fire works at once afterwards.
			keyDelayTime = 0;
			if (btnId > 0) {
				btnId--;
			}
			break;
		case -4: // right
			keyDelayTime = 0;
			if (btnId < 1) {
				btnId++;
			}
			break;
		case -5: // fire
			if (keyDelayTime > 0)
				return;
			switch (btnId) {
			case 0: // confirm purchase
				// Only the request is sent here; its answer is handled in updata.
				new PropServer(iptvId).buyProp(propCode);
				break;
			case 1: // cancel
				AH_TOOL.BUY_PROP_RESULT = AH_TOOL.BUY_PROP_ESC;
				setClose(true);
				break;

			}
			break;
		}
	}

	public void updata() {
		switch (state) {
		case BUY_PROP:
			if (keyDelayTime > 0) {
				// One step per at least 1000 ms; a delay of 3 reaches 0 after about three seconds
				// of 80 ms ticks.
				if (System.currentTimeMillis() - time >= 1000) {
					keyDelayTime--;
					time = System.currentTimeMillis();
				}
			}
			if (PropServer.buy_getResult) {
				PropServer.buy_getResult = false;
				switch (PropServer.result) {
				case 1: // purchase succeeded
					// On success the prop is uploaded and the balance refreshed before the message
					// appears.
					new PropServer(iptvId).uploadProp(propCode);
					new PropServer(iptvId).getCoin();
					setState(BUY_SUCCESS);
					AH_TOOL.BUY_PROP_RESULT = AH_TOOL.BUY_PROP_SUCCESS;
					break;
				case 2: // purchase failed
					setState(BUY_FAIL);
					AH_TOOL.BUY_PROP_RESULT = AH_TOOL.BUY_PROP_FAIL;
					break;
				case 3: // insufficient coins
					// State stays BUY_PROP with its images loaded, so when AH_TOOL later calls
					// setClose(false) the same purchase screen returns.
					AH_TOOL.BUY_PROP_RESULT = AH_TOOL.BUY_PROP_INSUFFICIENT;
					setClose(true);
					break;
				}
				// Zeroing result with the flag cleared above keeps an answer from being handled
				// twice.
				PropServer.result = 0;
			}
			break;
		case BUY_SUCCESS:
		case BUY_FAIL:
		case BUY_TOP:
			if (System.currentTimeMillis() - time >= 1500) {
				setClose(true);
			}
			break;
		}

	}

	public void setClose(boolean close) {
		this.close = close;
	}

	public boolean getClose() {
		return close;
	}

	public void load() {
		switch (state) {
		case BUY_PROP:
			bg = Tool.GetImageSource("/tool_res/prop/bg.png");
			btn_bg = Tool.GetImageSource("/tool_res/btn_bg.png");
			btn_se = Tool.GetImageSource("/tool_res/btn_se.png");
			btn_yes = Tool.GetImageSource("/tool_res/btn_yes.png");
			btn_no = Tool.GetImageSource("/tool_res/btn_no.png");
			num = Tool.GetImageSource("/tool_res/prop/num.png");
			price = Tool.GetImageSource("/tool_res/prop/price.png");
			coin = Tool.GetImageSource("/tool_res/prop/coin.png");
			// Cancel, index 1, starts selected.
			btnId = 1;
			break;
		case BUY_SUCCESS:
			bg = Tool.GetImageSource("/tool_res/prop/bg1.png");
			word = Tool.GetImageSource("/tool_res/prop/buy_s.png");
			time = System.currentTimeMillis();
			break;
		case BUY_FAIL:
			bg = Tool.GetImageSource("/tool_res/prop/bg1.png");
			word = Tool.GetImageSource("/tool_res/prop/buy_f.png");
			time = System.currentTimeMillis();
			break;
		case BUY_TOP:
			bg = Tool.GetImageSource("/tool_res/prop/bg1.png");
			word = Tool.GetImageSource("/tool_res/prop/buy_top.png");
			time = System.currentTimeMillis();
			break;
		}
	}

	public void release() {
		bg = null;
		btn_bg = null;
		btn_se = null;
		btn_yes = null;
		btn_no = null;
		num = null;
		price = null;
		word = null;
		coin = null;
		System.gc();
	}
}
