/*
 * Coin-purchase dialog drawn centred on a 640×530 area and advanced by the owner's update calls.
 * In BUY_COIN the user picks one of four amount buttons or the last button, which closes the
 * dialog; fire sends a buyCoin request through PropServer, whose answer arrives later through the
 * static buy_getResult and result fields polled in update. A result of 6 moves to CHILD_LOCK,
 * where typed digits are stored in PropServer.pwd before the same purchase is retried. Results 4,
 * 5 and 7 show a message for 2.5 seconds, then set the close flag the owner polls.
 */
package EVNEREL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BuyCoin {
	public static final int BUY_COIN = 1, CHILD_LOCK = 2, BUY_SUCCESS = 3,
			BUY_FAIL = 4, BUY_TOP = 5;
	private String iptvId;
	private Image bg;
	private Image word;
	private Image star;
	private Image[] button;
	private Image btn_se;
	private int state;
	private int btnId;
	private int coinId;
	private StringBuffer password;
	private String hint = "";
	private int hintPaints;
	private long time;
	private boolean close;

	public BuyCoin(String iptvid) {
		iptvId = iptvid;
		setState(BUY_COIN);
	}

	public void paint(Graphics g) {
		if (bg == null)
			return;
		// The background is centred: a 400-pixel-wide image gives x = (640 − 400) / 2 = 120.
		int x = (640 - bg.getWidth()) / 2;
		int y = (530 - bg.getHeight()) / 2;
		g.drawImage(bg, x, y, 0);
		switch (state) {
		case BUY_COIN:
			g.drawImage(word, x + bg.getWidth() / 2 - word.getWidth() / 2,
					y + 50, 0);
			drawButton(g, button, x, y + 50 + word.getHeight() + 10,
					bg.getWidth());
			break;
		case CHILD_LOCK:
			g.drawImage(word, x + bg.getWidth() / 2 - word.getWidth() / 2,
					y + 50, 0);
			g.setColor(0xffffffff);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 16));

			// The cursor bar follows the last star, since stars are laid one star width apart from
			// x + 90.
			g.drawString("|", x + 92 + password.length() * star.getWidth(), y
					+ 50 + word.getHeight() / 2 - 10, 0);
			if (hint.length() > 0) {
				g.drawString(hint, x + 95, y + 50 + word.getHeight() / 2 - 10, 0);
				// hintPaints counts paint calls, so the hint clears after 10 repaints.
				hintPaints++;
				if (hintPaints >= 10) {
					hint = "";
				}
			}
			for (int i = 0; i < password.length(); i++) {
				g.drawImage(star, x + 90 + i * star.getWidth(), y + 50
						+ word.getHeight() / 2 - 5, 0);
			}

			drawButton(g, button, x, y + 50 + word.getHeight() + 40,
					bg.getWidth());
			break;
		case BUY_SUCCESS:
		case BUY_FAIL:
		case BUY_TOP:
			g.drawImage(word, x + bg.getWidth() / 2 - word.getWidth() / 2, y
					+ bg.getHeight() / 2 - word.getHeight() / 2, 0);
			break;
		}
	}

	/**
	 * Lays buttons in two columns with equal gaps, space = (bgW − 2·btnW) / 3; bgW 400 and btnW
	 * 100 give space 66 and column centres at x + 116 and x + 282. Index / 2 picks the row and
	 * index % 2 the column, while a last button with an even index is centred at 320, mid-screen.
	 * btn_se is then drawn over the button at btnId using the same rule.
	 */
	public void drawButton(Graphics g, Image[] button, int x, int y, int bgW) {
		int btnW = button[0].getWidth();
		int space = (bgW - btnW * 2) / 3;
		int offx = space + btnW / 2;
		int spaceY = button[0].getHeight() + 10;
		y += button[0].getHeight() / 2;

		for (int i = 0; i < button.length; i++) {
			if (i == button.length - 1 && i % 2 == 0) {
				g.drawImage(button[i], 320, y + i / 2 * spaceY, Graphics.VCENTER
						| Graphics.HCENTER);
			} else {
				g.drawImage(button[i], x + offx + (i % 2) * (space + btnW), y
						+ (i / 2) * spaceY, Graphics.VCENTER | Graphics.HCENTER);
			}
		}

		if (btnId == button.length - 1 && btnId % 2 == 0) {
			g.drawImage(btn_se, 320, y + btnId / 2 * spaceY, Graphics.VCENTER
					| Graphics.HCENTER);
		} else {
			g.drawImage(btn_se, x + offx + (btnId % 2) * (space + btnW), y
					+ (btnId / 2) * spaceY, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public void setState(int state) {
		this.state = state;
		// Releasing before loading drops the old state's images first; load also resets btnId and,
		// for CHILD_LOCK, the typed password.
		release();
		load();
	}

	public void keyPressed(int keyCode) {
		// Keys are ignored while PropServer has a request waiting and in the message states.
		if (PropServer.buy_waiting)
			return;
		if (state != BUY_COIN && state != CHILD_LOCK)
			return;
		if (hint.length() > 0) {
			hint = "";
		}
		switch (keyCode) {
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			if (state == CHILD_LOCK && password.length() < 10) {
				// keyCode − KEY_NUM0 gives the digit, e.g. KEY_NUM7 appends 7; input stops at 10
				// digits.
				password.append(keyCode - Canvas.KEY_NUM0);
			}
			break;
		case -3: // left
			if (btnId > 0) {
				btnId--;
			}
			break;
		case -4: // right
			if (btnId < button.length - 1) {
				btnId++;
			}
			break;
		case -1: // up
			// Up and down move one row of two; with five buttons, down from 0 goes to 2, while
			// down from 2 or 3 lands on the last button, index 4.
			if (state == BUY_COIN && btnId > 1) {
				btnId -= 2;
			}
			break;
		case -2: // down
			if (state == BUY_COIN) {
				if (btnId < button.length - 2) {
					btnId += 2;
				} else {
					btnId = button.length - 1;
				}
			}
			break;
		case -7: // delete keys
		case -31:
			if (state == CHILD_LOCK && password.length() > 0) {
				password.deleteCharAt(password.length() - 1);
			}
			break;
		case -5: // fire
			if (state == BUY_COIN) {
				if (btnId == button.length - 1) {
					close();
				} else {
					// coinId keeps the chosen amount so the retry from CHILD_LOCK, where btnId now
					// points at the lock buttons, buys the same amount.
					coinId = btnId;
					buyCoin();
				}
			} else if (state == CHILD_LOCK) {
				if (btnId == button.length - 1) {
					close();
				} else if (password.length() == 0) {
					hint = "\u8bf7\u8f93\u5165\u7ae5\u9501\u5bc6\u7801";
					hintPaints = 0;
				} else {
					PropServer.pwd = password.toString();
					buyCoin();
				}
			}
			break;
		}
	}

	public void buyCoin() {
		// Button indexes 0 to 3 request amounts 1, 2, 5 and 10; any other coinId sends nothing.
		switch (coinId) {
		case 0:
			new PropServer(iptvId).buyCoin(1);
			break;
		case 1:
			new PropServer(iptvId).buyCoin(2);
			break;
		case 2:
			new PropServer(iptvId).buyCoin(5);
			break;
		case 3:
			new PropServer(iptvId).buyCoin(10);
			break;
		}
	}

	public void update() {
		switch (state) {
		case BUY_COIN:
		case CHILD_LOCK:
			if (PropServer.buy_getResult) {
				// The flag is cleared before handling and result is zeroed after it, so each
				// server answer is acted on once.
				PropServer.buy_getResult = false;
				switch (PropServer.result) {
				case 4:
					new PropServer(iptvId).getCoin();
					setState(BUY_SUCCESS);
					break;
				case 5:
					setState(BUY_FAIL);
					break;
				case 7:
					setState(BUY_TOP);
					break;
				case 6:
					if (state == BUY_COIN) {
						setState(CHILD_LOCK);
					} else {
						// A further result 6 while already in CHILD_LOCK keeps the state, empties
						// the typed digits and shows a hint for ten paints.
						hint = "\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165";
						password.delete(0, password.length());
						hintPaints = 0;
					}
					break;
				}
				PropServer.result = 0;
			}
			break;
		case BUY_SUCCESS:
		case BUY_FAIL:
		case BUY_TOP:
			// Message states close 2.5 seconds after load stamped time.
			if (System.currentTimeMillis() - time >= 2500) {
				close();
			}
			break;
		}
	}

	public void close() {
		close = true;
	}

	public boolean getClose() {
		return close;
	}

	public void load() {
		bg = Tool.GetImageSource("/tool_res/coin/bg.png");
		switch (state) {
		case BUY_COIN:
			word = Tool.GetImageSource("/tool_res/coin/buyCoin.png");
			// Four amount buttons plus the closing button at index 4, which starts selected.
			button = new Image[5];
			for (int i = 0; i < button.length; i++) {
				button[i] = Tool.GetImageSource("/tool_res/coin/btn" + i
						+ ".png");
			}
			btn_se = Tool.GetImageSource("/tool_res/coin/btn_se.png");
			btnId = button.length - 1;
			break;
		case CHILD_LOCK:
			word = Tool.GetImageSource("/tool_res/coin/lock.png");
			star = Tool.GetImageSource("/tool_res/coin/star.png");
			// Index 0 submits the password and index 1 closes; the closing button starts selected.
			button = new Image[2];
			button[0] = Tool.GetImageSource("/tool_res/coin/btn_yes.png");
			button[1] = Tool.GetImageSource("/tool_res/coin/btn4.png");
			btn_se = Tool.GetImageSource("/tool_res/coin/btn_se.png");

			password = new StringBuffer();
			btnId = button.length - 1;
			break;
		case BUY_SUCCESS:
			word = Tool.GetImageSource("/tool_res/coin/success.png");
			time = System.currentTimeMillis();
			break;
		case BUY_FAIL:
			word = Tool.GetImageSource("/tool_res/coin/fail.png");
			time = System.currentTimeMillis();
			break;
		case BUY_TOP:
			word = Tool.GetImageSource("/tool_res/coin/fail.png");
			time = System.currentTimeMillis();
			break;
		}
	}

	public void release() {
		bg = null;
		word = null;
		button = null;
		btn_se = null;
		star = null;
		System.gc();
	}
}
