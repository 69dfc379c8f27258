/*
 * Builds portal URLs from FJ_IPTV_PORP_TOOL's static user fields and fetches them with get.
 * Balance and prop-list answers are parsed into the tool's static FJ_gameGold and v_Prop_FJ. Order
 * and recharge answers go to owner.HTTP_BackStr as a code plus the raw body. The static get, code
 * and lines helpers also serve PropServer.
 */
package com.calronix.fjiptv.prop;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP link to the portal at FJ_IPTV_PORP_TOOL.fj_Address. Every call blocks until the portal
 * answers; the tool shows its waiting screen before the order calls.
 */
public class FJ_MessageHandle {
	// Recharge amounts in yuan of the recharge rows 0..3.
	public int[] inta_fj_Price = { 1, 5, 10, 20 };
	private FJ_IPTV_PORP_TOOL owner;

	public FJ_MessageHandle(FJ_IPTV_PORP_TOOL owner) {
		this.owner = owner;
	}

	/**
	 * With user 1001, name player, token token and product demo, this gives
	 * user=1001&name=player&token=token&product=demo.
	 */
	private String user() {
		return "user=" + FJ_IPTV_PORP_TOOL.fj_UserID + "&name="
				+ FJ_IPTV_PORP_TOOL.fj_UserName + "&token="
				+ FJ_IPTV_PORP_TOOL.fj_UserToken + "&product="
				+ FJ_IPTV_PORP_TOOL.fj_Product;
	}

	public void do_GET_GAMEGOLD() {
		byte[] body = get(FJ_IPTV_PORP_TOOL.fj_Address + "balance?" + user());
		// The current gold is the fallback, so an unreachable portal or a non-numeric answer
		// leaves the gold unchanged.
		FJ_IPTV_PORP_TOOL.FJ_gameGold = code(body,
				FJ_IPTV_PORP_TOOL.FJ_gameGold);
	}

	public void do_GET_PRICE() {
		byte[] body = get(FJ_IPTV_PORP_TOOL.fj_Address + "props?kind="
				+ FJ_IPTV_PORP_TOOL.fj_ProdCode);
		// A null body gives an empty list, so a failed fetch clears the props.
		FJ_IPTV_PORP_TOOL.v_Prop_FJ = lines(body);
	}

	public void do_QUERY_BUY_PROP() {
		byte[] body = get(FJ_IPTV_PORP_TOOL.fj_Address + "order?" + user()
				+ "&code=" + FJ_IPTV_PORP_TOOL.fj_PropsCode + "&price="
				+ FJ_IPTV_PORP_TOOL.fj_Price_GET + "&gold="
				+ FJ_IPTV_PORP_TOOL.fj_Gold_GET);
		owner.HTTP_BackStr(
				code(body, FJ_IPTV_PORP_TOOL.QUERY_BACK_FAIL_BUYProp), body);
	}

	public void do_QUIERY_RECHARGE_YUANBAO() {
		byte[] body = get(FJ_IPTV_PORP_TOOL.fj_Address + "recharge?" + user()
				+ "&amount=" + inta_fj_Price[owner.buttonPoint_FJ_History]
				+ "&pwd=" + FJ_IPTV_PORP_TOOL.fj_PWD);
		owner.HTTP_BackStr(
				code(body, FJ_IPTV_PORP_TOOL.QUERY_BACK_FAIL_BUYProp), body);
	}

	/**
	 * Sends one GET. Returns the body, or null when the server cannot be reached or does not
	 * answer 200.
	 */
	public static byte[] get(String url) {
		FJ_C.out("> " + url);
		HttpConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpConnection) Connector.open(url);
			// A non-200 answer returns before any stream is opened, and finally still closes the
			// connection.
			if (conn.getResponseCode() != HttpConnection.HTTP_OK)
				return null;
			in = conn.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				out.write(b);
			FJ_C.out("< " + out.toString());
			return out.toByteArray();
		} catch (Exception e) {
			FJ_C.out("< " + e);
			return null;
		} finally {
			// Close errors are swallowed so that they cannot replace the body already being
			// returned.
			try {
				if (in != null)
					in.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The number a body holds, or fail when there is no body or no number.
	 */
	public static int code(byte[] body, int fail) {
		try {
			// A null body throws inside the try and so also gives fail. A body reading 10 with
			// spaces or a newline around it gives 10, and one reading ok gives fail.
			return Integer.parseInt(new String(body).trim());
		} catch (Exception e) {
			return fail;
		}
	}

	/**
	 * One String[] of the comma separated fields of each line: code, price, gold.
	 */
	public static Vector lines(byte[] body) {
		Vector v = new Vector();
		String s = body == null ? "" : new String(body);
		int start = 0;
		// A final line without a newline ends at the end of the string, and blank lines are
		// skipped. The lines P001,1,5 and P002,2,10 give two arrays.
		while (start < s.length()) {
			int end = s.indexOf('\n', start);
			if (end == -1)
				end = s.length();
			String line = s.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0)
				continue;
			String[] f = new String[3];
			// Each kept line needs at least two commas. Everything after the second comma goes
			// into the third field.
			int c1 = line.indexOf(',');
			int c2 = line.indexOf(',', c1 + 1);
			f[0] = line.substring(0, c1);
			f[1] = line.substring(c1 + 1, c2);
			f[2] = line.substring(c2 + 1);
			v.addElement(f);
		}
		return v;
	}
}
