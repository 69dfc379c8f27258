/*
 * Drives AH_TOOL through Emulator's key presses and checks what reaches AH_Result and the billing
 * server. PropServer answers on its own threads, so every step that depends on a reply waits with
 * until, and dialog state is read by reflection. The helpers build on each other: startTool gives
 * the user coins and waits for the fetched balance, openCoinDialog confirms a purchase the user
 * cannot afford, and openChildLock takes the locked user to the password screen.
 */
package EVNEREL;

import static EVNEREL.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AH_TOOL as a game MIDlet uses it in MicroEmulator, against the billing stand-in.
 */
public class AhToolTest {
	private AH_TOOL tool;
	private Image img;

	@Before
	public void setUp() throws Exception {
		start();
		img = Image.createImage(10, 10);
		// pwd is static and would go with every later coin purchase, so each test starts without
		// it.
		PropServer.pwd = "";
	}

	/** Cancels a prop dialog left open, so that its tool stops taking the purchase answers. */
	@After
	public void tearDown() throws Exception {
		if (tool != null && tool.buyprop != null) {
			// RIGHT puts the selection on cancel from either button.
			key(RIGHT);
			key(FIRE);
			until("the dialog closed", () -> tool.buyprop == null);
		}
	}

	private void startTool(String user, int coins) throws Exception {
		// The balance is set before the tool is built, because the tool fetches it at once. Any
		// other user is switched to with setTestIptvid, which fetches the balance again.
		server.setBalance(user, coins);
		tool = new AH_TOOL(midlet, midlet, "demo");
		if (!user.equals(USER))
			tool.setTestIptvid(user);
		// The fetch runs on a PropServer thread, so GetCoin shows, say, 7 only some time later.
		until("the balance", () -> tool.GetCoin().equals("" + coins));
	}

	/** Confirms the prop purchase with too few coins, so the coin dialog opens. */
	private BuyCoin openCoinDialog() throws Exception {
		tool.do_BuyProp(img, img, "P001", 1);
		shows(tool);
		// LEFT moves to confirm. With too few coins, confirming opens the coin dialog instead of
		// buying.
		key(LEFT);
		key(FIRE);
		return openCoinDialogAgain();
	}

	private BuyCoin openCoinDialogAgain() throws Exception {
		until("the coin dialog", () -> field(tool, "state").equals(new Integer(AH_TOOL.BUY_COIN)));
		return tool.buycoin;
	}

	/** Buys 5 coins as the child-locked user, and waits for the password screen. */
	private BuyCoin openChildLock() throws Exception {
		startTool(LOCK_USER, 0);
		BuyCoin coin = openCoinDialog();
		// UP moves from close to 5 coins, and the server then asks this user for the password.
		key(UP);
		key(FIRE);
		until("the child lock", () -> field(coin, "state").equals(new Integer(BuyCoin.CHILD_LOCK))
				&& field(coin, "btnId").equals(new Integer(1))); // loaded, selection on close
		// LEFT moves the selection off close, so a later FIRE submits the password.
		key(LEFT);
		return coin;
	}

	private void untilPropDialogBack() throws Exception {
		// The coin dialog ends by handing the prop dialog back, and nothing may have reached the
		// listener by then.
		until("the prop dialog", () -> field(tool, "state").equals(new Integer(AH_TOOL.BUY_PROP))
				&& !tool.buyprop.getClose());
		shows(tool);
		assertEquals(0, results.size());
	}

	@Test
	public void startFetchesCoinsAndPropList() throws Exception {
		// Emptying the list first makes the wait below see this tool's fetch, not an earlier
		// test's.
		PropServer.propCode = new String[0];
		startTool(USER, 7);
		until("the prop list", () -> tool.GetAllPropCode().length == 4);
		assertEquals("P002", tool.GetPropCode(1));
		assertEquals("10", tool.GetPropPrice(1));
		assertEquals(4, tool.GetAllPropPrice().length);
		assertEquals("30", tool.GetPropPrice("P003"));
		// An unknown code gets the price 1.
		assertEquals("1", tool.GetPropPrice("unknown"));

		server.setBalance("2001", 12);
		tool.setTestIptvid("2001");
		until("the other user's balance", () -> tool.GetCoin().equals("12"));
	}

	@Test
	public void confirmBuysPropAndGivesScreenBack() throws Exception {
		startTool(USER, 12);
		// Uploads build up on the shared server across tests, so only the part added here is
		// checked.
		String uploaded = server.getUploads(USER);
		tool.do_BuyProp(img, img, "P001", 7);
		shows(tool);
		key(LEFT);
		key(FIRE);
		// 1 is success and 7 the propType given above. 12 coins less a gold price of 5 leaves 7,
		// and P001 is uploaded.
		assertEquals("1,7", result());
		shows(game);
		assertEquals(7, server.getBalance(USER));
		assertEquals(uploaded + "P001,", server.getUploads(USER));
		until("the refreshed balance", () -> tool.GetCoin().equals("7"));
	}

	@Test
	public void cancelAndUnreachableServer() throws Exception {
		startTool(USER, 12);
		tool.do_BuyProp(img, img, "P001", 2);
		shows(tool);
		key(FIRE); // selection starts on cancel
		assertEquals("3,2", result());
		shows(game);

		// Port 1 refuses the connection, so the purchase ends with the fallback 2 and the balance
		// stays 12.
		PropServer.address = "http://127.0.0.1:1/";
		tool.do_BuyProp(img, img, "P001", 2);
		shows(tool);
		key(LEFT);
		key(FIRE);
		assertEquals("2,2", result());
		assertEquals(12, server.getBalance(USER));
	}

	@Test
	public void keyDelayBlocksFire() throws Exception {
		startTool(USER, 0);
		// The fifth argument starts a countdown during which FIRE is ignored.
		tool.do_BuyProp(img, img, "P001", 4, 60);
		shows(tool);
		key(FIRE);
		Thread.sleep(300);
		assertEquals(0, results.size());
		key(RIGHT); // a direction key ends the countdown
		key(FIRE);
		assertEquals("3,4", result());

		// A countdown of 1 runs out by itself.
		tool.do_BuyProp(img, img, "P001", 4, 1);
		shows(tool);
		key(FIRE);
		Thread.sleep(300);
		assertEquals(0, results.size());
		until("the countdown", () -> field(tool.buyprop, "keyDelayTime").equals(new Integer(0)));
		key(FIRE);
		assertEquals("3,4", result());
	}

	@Test
	public void insufficientCoinsOpenCoinDialogWhichAnswersUnpaid() throws Exception {
		startTool(USER, 0);
		BuyCoin coin = openCoinDialog();
		key(UP); // from close to 5 coins
		key(FIRE);
		// The server does not pay, so the coin purchase fails.
		until("the fail screen", () -> field(coin, "state").equals(new Integer(BuyCoin.BUY_FAIL)));
		untilPropDialogBack();
		assertEquals(0, server.getBalance(USER));
		key(RIGHT);
		key(FIRE);
		assertEquals("3,1", result());
	}

	@Test
	public void coinDialogKeysPaidPurchaseAndTopUpLimit() throws Exception {
		startTool(USER, 0);
		BuyCoin coin = openCoinDialog();
		// These steps pin the button positions: RIGHT reaches close at 4, three UPs reach 0 and
		// three DOWNs return to 4.
		key(RIGHT);
		assertEquals(new Integer(4), field(coin, "btnId"));
		key(UP);
		key(UP);
		key(UP);
		assertEquals(new Integer(0), field(coin, "btnId"));
		key(DOWN);
		key(DOWN);
		key(DOWN);
		assertEquals(new Integer(4), field(coin, "btnId"));
		key(FIRE); // close
		untilPropDialogBack();

		server.setPaying(true);
		server.setTopUpLimit(4);
		// The selection is still on confirm, so FIRE retries the prop purchase and, still short of
		// coins, reopens the coin dialog.
		key(FIRE);
		BuyCoin limited = openCoinDialogAgain();
		key(UP);
		key(FIRE); // 5 coins are over the limit
		until("the limit screen", () -> field(limited, "state").equals(new Integer(BuyCoin.BUY_TOP)));
		untilPropDialogBack();

		server.setTopUpLimit(100);
		key(FIRE);
		openCoinDialogAgain();
		key(UP);
		key(FIRE);
		// Paid: 0 + 5 is within the limit of 100, so the balance becomes 5, and the retried prop
		// purchase then spends all 5.
		until("the paid balance", () -> tool.GetCoin().equals("5"));
		untilPropDialogBack();
		key(FIRE);
		assertEquals("1,1", result());
		assertEquals(0, server.getBalance(USER));
	}

	@Test
	public void childLockResendsWithPassword() throws Exception {
		BuyCoin coin = openChildLock();
		for (int i = 1; i <= 4; i++)
			key(Canvas.KEY_NUM0 + i);
		key(FIRE);
		until("the fail screen", () -> field(coin, "state").equals(new Integer(BuyCoin.BUY_FAIL)));
		// The entered password stays in PropServer.pwd for later coin purchases.
		assertEquals("1234", PropServer.pwd);
		untilPropDialogBack();
	}

	@Test
	public void childLockEntryHintsAndClose() throws Exception {
		BuyCoin coin = openChildLock();
		key(FIRE); // empty password: a hint, nothing sent
		assertTrue(((String) field(coin, "hint")).length() > 0);
		for (int i = 0; i < 12; i++)
			key(Canvas.KEY_NUM9);
		assertEquals("9999999999", field(coin, "password").toString());
		// Each of the keys -7 and -31 deletes one digit, taking 10 digits down to 8.
		key(-7);
		key(-31);
		assertEquals("99999999", field(coin, "password").toString());
		key(FIRE); // wrong password: a hint and an empty entry
		until("the wrong password hint", () -> field(coin, "password").toString().length() == 0);
		assertTrue(((String) field(coin, "hint")).length() > 0);
		assertEquals(new Integer(BuyCoin.CHILD_LOCK), field(coin, "state"));
		key(RIGHT);
		key(FIRE); // close
		untilPropDialogBack();
	}

	@Test
	public void setTestPrintsEachRequest() throws Exception {
		startTool(USER, 3);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// setTest turns on PropServer.test, whose printout this captures. The user switch
			// forces a balance request to be printed.
			tool.setTest();
			tool.setTestIptvid(USER);
			until("the printout", () -> printed.toString().contains("PropServer < 3"));
			assertTrue(printed.toString().contains("PropServer > " + address + "balance?user=" + USER));
		} finally {
			// test and System.out are static and outlive this test, so both are restored.
			PropServer.test = false;
			System.setOut(out);
		}
	}
}
