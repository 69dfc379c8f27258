/*
 * Sends requests to the prop server and leaves each answer in static fields that other classes
 * poll. Every public call goes through send, which stores the request kind, the full URL and a
 * fallback code on this instance and then starts a thread. run blocks on FJ_MessageHandle.get and
 * files the answer by kind. address and kindid are read at send time, so they must be set before
 * the first call.
 */
package EVNEREL;

import java.util.Vector;

import com.calronix.fjiptv.prop.FJ_MessageHandle;

/**
 * Link to the prop server at address. Each call sends its request on a thread of its own, so the
 * paint and key threads never wait. buyProp and buyCoin set buy_waiting while the request is out,
 * then leave the answer in result and set buy_getResult for the dialogs' update loop.
 */
public class PropServer implements Runnable {
	public static String address;
	public static String kindid;
	public static boolean test = false;
	public static String Coin = "0";
	public static String[] propCode = new String[0];
	public static String[] propCoinPrice = new String[0];
	public static boolean buy_waiting = false;
	public static boolean buy_getResult = false;
	// buyProp: 1 success, 2 fail, 3 insufficient coins. buyCoin: 4 success, 5 fail, 6 child-lock
	// password, 7 top-up limit.
	public static int result;
	// Child-lock password, sent with every coin purchase once BuyCoin has set it.
	public static String pwd = "";
	/**
	 * Request kinds. run ignores the answer to UPLOAD.
	 */
	private static final int BALANCE = 0, PROPS = 1, BUY = 2, UPLOAD = 3;
	private String iptvId;
	private String request;
	private int what;
	// The answer that a purchase ends with when the server cannot be reached.
	private int fail;

	public PropServer(String iptvId) {
		this.iptvId = iptvId;
	}

	public void getCoin() {
		send(BALANCE, "balance?", 0);
	}

	public void getPropInfo() {
		send(PROPS, "props?", 0);
	}

	public void buyProp(String code) {
		buy_waiting = true;
		send(BUY, "buyProp?code=" + code + "&", 2);
	}

	public void buyCoin(int num) {
		buy_waiting = true;
		send(BUY, "buyCoin?amount=" + num + "&pwd=" + pwd + "&", 5);
	}

	public void uploadProp(String code) {
		send(UPLOAD, "upload?code=" + code + "&", 0);
	}

	private void send(int what, String request, int fail) {
		this.what = what;
		this.request = address + request + "user=" + iptvId + "&kind="
				+ kindid;
		this.fail = fail;
		new Thread(this).start();
	}

	public void run() {
		if (test)
			System.out.println("PropServer > " + request);
		byte[] body = FJ_MessageHandle.get(request);
		if (test)
			System.out.println("PropServer < "
					+ (body == null ? "no answer" : new String(body)));
		switch (what) {
		case BALANCE:
			// When there is no answer, the last known balance stays.
			if (body != null)
				Coin = new String(body).trim();
			break;
		case PROPS:
			Vector v = FJ_MessageHandle.lines(body);
			String[] code = new String[v.size()];
			String[] price = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				code[i] = ((String[]) v.elementAt(i))[0];
				// The third field, the gold price, becomes the coin price: a line P002,2,10 gives
				// code P002 and price 10.
				price[i] = ((String[]) v.elementAt(i))[2];
			}
			// Prices are replaced before codes, so once propCode shows a new length, the price
			// array already matches it.
			propCoinPrice = price;
			propCode = code;
			break;
		case BUY:
			result = FJ_MessageHandle.code(body, fail);
			buy_waiting = false;
			buy_getResult = true;
			break;
		}
	}
}
