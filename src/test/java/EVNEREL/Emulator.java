/*
 * Holds the fixture shared by both tool test classes. The first start runs the billing server on a
 * free port, writes a temporary JAD that names this class with the user fields and the propServer
 * address, and launches MicroEmulator headless, which creates this MIDlet. Every start then puts
 * the game form back on screen and resets the results and the server's balances, paying flag and
 * top-up limit. key, shows and until poll rather than sleep for fixed times, because screens and
 * server threads change state asynchronously.
 */
package EVNEREL;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import billing.BillingStandIn;

import com.calronix.fjiptv.prop.FJ_IPTV_Listenner;

/**
 * Starts the billing stand-in and, in MicroEmulator, a game MIDlet that both parts' tests drive.
 * The MIDlet's "game" screen is current until a dialog takes over; its listeners record every
 * result.
 */
public class Emulator extends MIDlet implements AH_Listenner, FJ_IPTV_Listenner {
	public static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5;
	public static final String USER = "1001", LOCK_USER = "1002", LOCK_PWD = "1234";
	public static BillingStandIn server;
	public static String address;
	public static Emulator midlet;
	public static Form game;
	public static Vector results = new Vector();

	public interface Cond {
		boolean ok() throws Exception;
	}

	/**
	 * Synchronized so that two callers cannot launch the emulator twice. Later calls only reset.
	 */
	public static synchronized Emulator start() throws Exception {
		if (midlet == null) {
			// Port 0 lets the system choose a free port, which port() reads back.
			server = new BillingStandIn(0, "stubs/props.txt", LOCK_USER, LOCK_PWD);
			address = "http://127.0.0.1:" + server.port() + "/";
			File jad = File.createTempFile("test", ".jad");
			jad.deleteOnExit();
			FileWriter w = new FileWriter(jad);
			w.write("MIDlet-1: test,,EVNEREL.Emulator\nuserId: " + USER
					+ "\nusername: player\nuserToken: token\nproduct: demo\npropServer: "
					+ address + "\n");
			w.close();
			Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad",
					jad.getPath(), "--resizableDevice", "640", "530", "EVNEREL.Emulator" });
			// midlet is set only in startApp, which the emulator calls on its own thread.
			until("MIDlet started", () -> midlet != null);
		}
		Display.getDisplay(midlet).setCurrent(game);
		shows(game);
		results.removeAllElements();
		server.setBalance(USER, 0);
		server.setBalance(LOCK_USER, 0);
		server.setPaying(false);
		// Integer.MAX_VALUE means no top-up is refused for going over the limit.
		server.setTopUpLimit(Integer.MAX_VALUE);
		return midlet;
	}

	protected void startApp() {
		game = new Form("game");
		midlet = this;
	}

	public void AH_Result(int result, int propType) {
		results.addElement(result + "," + propType);
	}

	public void FJ_PROP_listener(int backCode) {
		results.addElement("" + backCode);
	}

	/** Presses a key on the current screen and waits until the screen has taken it. */
	public static void key(int keyCode) throws Exception {
		// The key goes to whichever screen is current, a dialog or the game form.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
		final boolean[] done = new boolean[1];
		// callSerially queues the flag behind the key event, so once the flag is set the key has
		// been handled.
		Display.getDisplay(midlet).callSerially(() -> done[0] = true);
		until("key " + keyCode, () -> done[0]);
	}

	public static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits until d is the current screen: setCurrent takes effect later. */
	public static void shows(Displayable d) throws Exception {
		until(d + " on screen", () -> current() == d);
	}

	public static void until(String what, Cond c) throws Exception {
		// Polls every 20 ms and fails the test after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !c.ok();) {
			if (System.currentTimeMillis() > end)
				Assert.fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Waits for the listener to report, and returns what it reported. */
	public static String result() throws Exception {
		// Results are taken oldest first, so a test asserts them in the order they were reported.
		until("a listener result", () -> results.size() > 0);
		String r = (String) results.elementAt(0);
		results.removeElementAt(0);
		return r;
	}

	/** Reads a private field, such as a dialog's state. */
	public static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, so the field must be declared
		// there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
