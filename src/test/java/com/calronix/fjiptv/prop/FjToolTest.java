/*
 * Drives FJ_IPTV_PORP_TOOL through Emulator's key presses and checks the codes that reach
 * FJ_PROP_listener, the tool's static gold and the billing server's balances. Each test gets a
 * fresh tool aimed at the server with a 50 ms show time, so result screens close quickly. init
 * sets the user and the balance before the tool fetches them. The dialog's byte state is read by
 * reflection.
 */
package com.calronix.fjiptv.prop;

import static EVNEREL.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import EVNEREL.Emulator;

/**
 * FJ_IPTV_PORP_TOOL as a game MIDlet uses it in MicroEmulator, against the billing stand-in.
 */
public class FjToolTest {
	private FJ_IPTV_PORP_TOOL tool;
	private Image img;

	@Before
	public void setUp() throws Exception {
		start();
		img = Image.createImage(10, 10);
		// fj_PWD is static, and a child-lock test leaves it set.
		FJ_IPTV_PORP_TOOL.fj_PWD = "";
		tool = new FJ_IPTV_PORP_TOOL(midlet, midlet, "demo");
		tool.setAddress(address);
		tool.setShowTime(50);
	}

	private void init(String user, int gold) {
		// fj_UserID is static, and init fetches gold for whichever user it holds.
		FJ_IPTV_PORP_TOOL.fj_UserID = user;
		server.setBalance(user, gold);
		tool.init();
	}

	private Object state() throws Exception {
		// state is a byte, so the asserts compare it with a Byte.
		return Emulator.field(tool, "state");
	}

	private String printed(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			r.run();
		} finally {
			// Restored in finally so that a failing run still gives the console back.
			System.setOut(out);
		}
		return printed.toString();
	}

	/** Opens the recharge list through a purchase with too little gold. */
	private void openRecharge() throws Exception {
		// With too little gold, do_BuyProp opens the recharge list, state 7.
		tool.do_BuyProp("P001");
		shows(tool);
		assertEquals(new Byte((byte) 7), state());
	}

	@Test
	public void initFetchesGoldAndPropList() throws Exception {
		init(USER, 40);
		assertEquals(40, FJ_IPTV_PORP_TOOL.FJ_gameGold);
		assertEquals(4, FJ_IPTV_PORP_TOOL.v_Prop_FJ.size());
		// The props line P002,2,10 prints as code, price and gold.
		assertTrue(printed(() -> tool.showPropMessage()).contains("Proid:P002\nprice:2\ngamegolds:10"));

		// Port 1 is unreachable: the gold keeps its last value of 40 while the prop list empties.
		tool.setAddress("http://127.0.0.1:1/");
		tool.init();
		assertEquals(40, FJ_IPTV_PORP_TOOL.FJ_gameGold);
		assertEquals(0, FJ_IPTV_PORP_TOOL.v_Prop_FJ.size());
		assertFalse(printed(() -> tool.showPropMessage()).contains("Proid"));
	}

	@Test
	public void settings() throws Exception {
		assertEquals(address, tool.getAddress());
		tool.setTestAdress("http://127.0.0.1:1/");
		assertEquals("http://127.0.0.1:1/", tool.getAddress());
		tool.setAddress(address);
		// FJ_C.out is silent until setSysOut(true), and then it prints with a newline.
		assertEquals("", printed(() -> FJ_C.out("quiet")));
		tool.setSysOut(true);
		assertEquals("loud\n", printed(() -> FJ_C.out("loud")));
		tool.setSysOut(false);

		server.setBalance("201300000001", 25);
		// setTest makes init use user 201300000001, whose balance of 25 was set just above.
		tool.setTest();
		tool.init();
		assertEquals(25, FJ_IPTV_PORP_TOOL.FJ_gameGold);
	}

	@Test
	public void goodsInfoNoCancels() throws Exception {
		init(USER, 0);
		// An unknown code opens no screen, so the game stays current.
		tool.do_BuyProp_New(img, img, "unknown");
		Thread.sleep(100);
		assertSame(game, current());

		tool.do_BuyProp_New(img, img, "P001");
		shows(tool);
		// 77 is the goods information screen. RIGHT then FIRE picks no, which reports -2.
		assertEquals(new Byte((byte) 77), state());
		key(RIGHT);
		key(FIRE);
		assertEquals("-2", result());
		shows(game);
	}

	@Test
	public void buyTakesGoldOff() throws Exception {
		init(USER, 15);
		// 15 gold less P002's gold price of 10 leaves 5.
		tool.do_BuyProp_New(img, img, "P002");
		shows(tool);
		key(FIRE); // yes
		assertEquals("10", result());
		shows(game);
		assertEquals(5, FJ_IPTV_PORP_TOOL.FJ_gameGold);
		// With enough gold, do_BuyProp buys without a screen: 5 less 3 leaves 2.
		tool.do_BuyProp("P004"); // a gold price of 3
		assertEquals("10", result());
		assertEquals(2, FJ_IPTV_PORP_TOOL.FJ_gameGold);
		assertEquals(2, server.getBalance(USER));
	}

	@Test
	public void offScreenAnswersAndUnknownCode() throws Exception {
		init(USER, 5);
		// An unknown code reports nothing, so the first result belongs to P001, whose price of 5
		// gold empties the balance.
		tool.do_BuyProp("unknown");
		tool.do_BuyProp("P001");
		assertEquals("10", result());
		assertEquals(0, results.size());
		assertEquals(0, FJ_IPTV_PORP_TOOL.FJ_gameGold);

		FJ_IPTV_PORP_TOOL.FJ_gameGold = 5; // the portal holds less than the game believes
		// The portal answers -3 for insufficient gold, and the tool keeps its own figure of 5.
		tool.do_BuyProp("P001");
		assertEquals("-3", result());
		assertEquals(5, FJ_IPTV_PORP_TOOL.FJ_gameGold);

		tool.do_BuyProp_New(img, img, "P001");
		shows(tool);
		key(FIRE);
		assertEquals(new Byte((byte) 6), state()); // the fail screen
		assertEquals("-3", result());
		shows(game);
	}

	@Test
	public void rechargeAnswersUnpaid() throws Exception {
		init(USER, 0);
		openRecharge();
		key(FIRE); // 1 yuan
		// 8 is the recharge confirmation, whose default second button returns to list 7.
		assertEquals(new Byte((byte) 8), state());
		key(FIRE); // its second button goes back to the list
		assertEquals(new Byte((byte) 7), state());
		key(DOWN);
		key(FIRE); // 5 yuan
		key(LEFT);
		key(FIRE);
		// The server does not pay, so the answer is -5 and the balance stays 0.
		assertEquals("-5", result());
		shows(game);
		assertEquals(0, server.getBalance(USER));
	}

	@Test
	public void rechargePaidCancelAndFailLines() throws Exception {
		init(USER, 0);
		server.setPaying(true);
		openRecharge();
		key(DOWN);
		key(FIRE); // 5 yuan
		key(LEFT);
		key(FIRE);
		assertEquals("0", result());
		// The portal credits ten gold per yuan, so 5 yuan become 50.
		assertEquals(50, FJ_IPTV_PORP_TOOL.FJ_gameGold);
		assertEquals(50, server.getBalance(USER));

		init(USER, 0);
		openRecharge();
		key(UP); // wraps to cancel
		key(FIRE);
		assertEquals("-2", result());
		shows(game);

		init("", 0); // the portal knows no such user
		openRecharge();
		key(FIRE);
		key(LEFT);
		key(FIRE);
		// 3 is the fail screen. Its first line ends with the code, -1, in brackets.
		assertEquals(new Byte((byte) 3), state());
		String[] lines = (String[]) Emulator.field(tool, "fail_str");
		assertEquals("充值失败(-1)", lines[0]);
		assertEquals("-1", result());
	}

	@Test
	public void childLockResendsWithPassword() throws Exception {
		init(LOCK_USER, 0);
		openRecharge();
		key(FIRE);
		key(LEFT);
		key(FIRE);
		// 4 is the child-lock screen, which needs image 5 to be loaded.
		assertEquals(new Byte((byte) 4), state());
		assertNotNull(((Image[]) Emulator.field(tool, "ima_fjimage"))[5]);
		// selection starts on the second button, which goes back to the list
		key(FIRE);
		assertEquals(new Byte((byte) 7), state());

		key(FIRE);
		key(LEFT);
		key(FIRE);
		key(tool.KEY_9);
		key(tool.KEY_0); // a digit here, not the leave key
		assertEquals("90", FJ_IPTV_PORP_TOOL.fj_ChildLockCode.toString());
		key(LEFT);
		key(FIRE); // wrong: asked again, with the entry cleared
		assertEquals(new Byte((byte) 4), state());
		assertEquals("", FJ_IPTV_PORP_TOOL.fj_ChildLockCode.toString());
		key(tool.KEY_1);
		key(tool.KEY_2);
		key(tool.KEY_3);
		key(tool.KEY_4);
		key(LEFT);
		key(FIRE);
		// The accepted password stays in fj_PWD. The server still does not pay, so the answer is
		// -5.
		assertEquals("1234", FJ_IPTV_PORP_TOOL.fj_PWD);
		assertEquals("-5", result());
	}

	@Test
	public void propConfirm() throws Exception {
		init(USER, 30);
		// recharge opens the recharge screen, and the back key leaves it with code 1.
		tool.recharge("P003");
		shows(tool);
		key(tool.KEY_BACK);
		assertEquals("1", result());
		shows(game);
		tool.im_PropContent = img;
		FJ_IPTV_PORP_TOOL.fj_PropsCode = "P003";
		FJ_IPTV_PORP_TOOL.fj_Price_GET = "5";
		FJ_IPTV_PORP_TOOL.fj_Gold_GET = "30";
		// Confirmation screen 1 uses the code and prices set just above, and confirming charges 30
		// of the user's 30 gold.
		tool.ContentSure_Prop();
		shows(tool);
		assertEquals(new Byte((byte) 1), state());
		// the prop background, not the recharge list's left by the back key
		assertEquals(300, ((Image[]) Emulator.field(tool, "ima_fjimage"))[0].getHeight());
		key(FIRE);
		assertEquals("10", result());
		assertEquals(0, server.getBalance(USER));

		tool.ContentSure_Prop();
		shows(tool);
		key(RIGHT);
		key(FIRE);
		assertEquals("-2", result());
		shows(game);
	}

	@Test
	public void leaveKeys() throws Exception {
		init(USER, 0);
		// Each of these keys leaves the recharge list with code 1. On the child-lock screen, KEY_0
		// is a digit instead.
		int[] keys = { tool.KEY_0, tool.KEY_BACK, tool.KEY_BACK_ZX };
		for (int i = 0; i < keys.length; i++) {
			openRecharge();
			key(keys[i]);
			assertEquals("1", result());
			shows(game);
		}

		init(USER, 10);
		// A longer show time keeps the result screen up while the back key is pressed.
		tool.setShowTime(500);
		tool.do_BuyProp_New(img, img, "P002");
		shows(tool);
		key(FIRE);
		key(tool.KEY_BACK); // the result screen waits for its timer
		assertEquals("10", result());
		shows(game);
	}

	@Test
	public void lookupsAndDrawing() throws Exception {
		init(USER, 0);
		assertEquals("2", tool.getSpecificPropsPrice("P002"));
		assertEquals("10", tool.getSpecificPropsGold("P002"));
		// Unknown codes give price 3 and gold -1.
		assertEquals("3", tool.getSpecificPropsPrice("unknown"));
		assertEquals("-1", tool.getSpecificPropsGold("unknown"));

		// The offset packs x in the high 16 bits and y in the low 16 bits: centring a 51 by 25 box
		// gives 25 and 12, and the bottom right corner gives 51 and 25.
		assertEquals((25 << 16) | 12, FJ_IPTV_PORP_TOOL.fj_getAnchorOffset(Graphics.HCENTER | Graphics.VCENTER, 51, 25));
		assertEquals((51 << 16) | 25, FJ_IPTV_PORP_TOOL.fj_getAnchorOffset(Graphics.RIGHT | Graphics.BOTTOM, 51, 25));
		try {
			// BASELINE has no offset and is refused.
			FJ_IPTV_PORP_TOOL.fj_getAnchorOffset(Graphics.BASELINE, 51, 25);
			fail("BASELINE taken");
		} catch (IllegalArgumentException e) {
		}

		// A strip of two 2x1 glyphs, "0" blue and "1" red, draws "10" as red then blue.
		int red = 0xFFFF0000, blue = 0xFF0000FF;
		Image strip = Image.createRGBImage(new int[] { blue, blue, red, red }, 4, 1, true);
		Image screen = Image.createImage(4, 1);
		// The arguments 2 and 1 are the cell width and height.
		FJ_IPTV_PORP_TOOL.fj_drawString(screen.getGraphics(), strip, "10", "01", 0, 0, 2, 1, 0, 0, 0);
		int[] rgb = new int[4];
		screen.getRGB(rgb, 0, 4, 0, 0, 4, 1);
		assertArrayEquals(new int[] { red, red, blue, blue }, rgb);
	}
}
