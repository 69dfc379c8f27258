/*
 * STAND-IN, not project code: a plain stand-in for the billing service that both parts talk to,
 * the prop server of AH_TOOL (PropServer) and the portal of FJ_IPTV_PORP_TOOL (FJ_MessageHandle).
 * It serves HTTP on a loopback port, keeps a balance per user (0 at start), the prop list of a data
 * file (code,price,gold a line), takes the gold price of a prop off for real, asks for the
 * child-lock password of the one user given at its start, and answers unpaid to every coin
 * purchase and recharge. Only a test's own call to setPaying or setBalance changes that.
 */
package billing;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BillingStandIn implements HttpHandler {
	// Outcomes of a top-up, and the answer of each part for them.
	private static final int LOCKED = 0, LIMIT = 1, PAID = 2, UNPAID = 3;
	private static final int[] AH_TOPUP = { 6, 7, 4, 5 }, FJ_TOPUP = { 9103, -13, 0, -5 };
	// Outcomes of a prop purchase: bought, insufficient, unknown code.
	private static final int[] AH_BUY = { 1, 3, 2 }, FJ_BUY = { 10, -3, -11 };
	private HttpServer server;
	private Hashtable balances = new Hashtable();
	private Hashtable uploads = new Hashtable();
	private Vector props = new Vector();
	private String lockUser, lockPwd;
	private boolean paying = false;
	private int topUpLimit = Integer.MAX_VALUE;

	public BillingStandIn(int port, String propsFile, String lockUser,
			String lockPwd) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(propsFile));
		for (String line; (line = in.readLine()) != null;)
			if (line.trim().length() > 0)
				props.addElement(line.trim().split(","));
		in.close();
		this.lockUser = lockUser;
		this.lockPwd = lockPwd;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** For tests only: makes coin purchases and recharges pay. */
	public synchronized void setPaying(boolean paying) {
		this.paying = paying;
	}

	/** For tests only. */
	public synchronized void setBalance(String user, int gold) {
		balances.put(user, new Integer(gold));
	}

	/** For tests only: a top-up that would lift a balance over limit is refused. */
	public synchronized void setTopUpLimit(int limit) {
		topUpLimit = limit;
	}

	public synchronized int getBalance(String user) {
		Integer b = (Integer) balances.get(user);
		return b == null ? 0 : b.intValue();
	}

	/** The prop codes uploaded to a user, comma separated. */
	public synchronized String getUploads(String user) {
		String s = (String) uploads.get(user);
		return s == null ? "" : s;
	}

	public void handle(HttpExchange ex) throws IOException {
		Hashtable q = new Hashtable();
		String query = ex.getRequestURI().getRawQuery();
		String[] pairs = query == null ? new String[0] : query.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				q.put(pairs[i].substring(0, eq),
						URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
		String path = ex.getRequestURI().getPath();
		String answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
		byte[] body = (answer == null ? "" : answer).getBytes("UTF-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String answer(String path, Hashtable q) {
		String user = q.containsKey("user") ? (String) q.get("user") : "";
		if (path.equals("balance"))
			return "" + getBalance(user);
		if (path.equals("props")) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < props.size(); i++) {
				String[] p = (String[]) props.elementAt(i);
				sb.append(p[0] + "," + p[1] + "," + p[2] + "\n");
			}
			return sb.toString();
		}
		if (path.equals("buyProp"))
			return "" + AH_BUY[buy(user, (String) q.get("code"))];
		if (path.equals("order"))
			return "" + FJ_BUY[buy(user, (String) q.get("code"))];
		if (path.equals("upload")) {
			uploads.put(user, getUploads(user) + q.get("code") + ",");
			return "1";
		}
		int amount = q.containsKey("amount") ? Integer.parseInt((String) q.get("amount")) : 0;
		if (path.equals("buyCoin"))
			return "" + AH_TOPUP[topUp(user, amount, (String) q.get("pwd"))];
		if (path.equals("recharge")) {
			if (user.length() == 0)
				return "-1"; // no such user
			// The portal credits ten gold for each yuan.
			return "" + FJ_TOPUP[topUp(user, amount * 10, (String) q.get("pwd"))];
		}
		return null;
	}

	private int buy(String user, String code) {
		for (int i = 0; i < props.size(); i++) {
			String[] p = (String[]) props.elementAt(i);
			if (p[0].equals(code)) {
				int gold = Integer.parseInt(p[2]);
				if (getBalance(user) < gold)
					return 1;
				setBalance(user, getBalance(user) - gold);
				return 0;
			}
		}
		return 2;
	}

	private int topUp(String user, int gold, String pwd) {
		if (user.equals(lockUser) && !lockPwd.equals(pwd))
			return LOCKED;
		if (getBalance(user) + gold > topUpLimit)
			return LIMIT;
		if (!paying)
			return UNPAID;
		setBalance(user, getBalance(user) + gold);
		return PAID;
	}

	/** Arguments: port, prop list file, and optionally a user and its child-lock password. */
	public static void main(String[] args) throws IOException {
		BillingStandIn s = new BillingStandIn(Integer.parseInt(args[0]), args[1],
				args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
		System.out.println("billing stand-in on http://127.0.0.1:" + s.port() + "/");
	}
}
