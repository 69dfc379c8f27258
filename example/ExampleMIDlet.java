/*
 * Shows a game screen whose number keys open the two prop dialogs, and prints what each listener
 * reports. startApp builds both tools before the canvas is shown, because keyPressed uses them.
 * The FJ tool takes its portal address from the JAD property propServer before init, which fetches
 * gold and the prop list from that address.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.calronix.fjiptv.prop.FJ_IPTV_Listenner;
import com.calronix.fjiptv.prop.FJ_IPTV_PORP_TOOL;

import EVNEREL.AH_Listenner;
import EVNEREL.AH_TOOL;

/**
 * The game's side of both dialogs: key 1 buys prop P001 with AH_TOOL, key 2 with
 * FJ_IPTV_PORP_TOOL. Every result is printed.
 */
public class ExampleMIDlet extends MIDlet implements AH_Listenner,
		FJ_IPTV_Listenner {
	private AH_TOOL ah;
	private FJ_IPTV_PORP_TOOL fj;
	private Canvas game = new Canvas() {
		protected void paint(Graphics g) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xFFFFFF);
			g.drawString("1: AH_TOOL buys P001   2: FJ_IPTV_PORP_TOOL buys P001", 20, 20, 0);
		}

		protected void keyPressed(int keyCode) {
			// Blank mutable images serve as the prop's name and description pictures, and new ones
			// are made on every key press.
			Image name = Image.createImage(100, 24), about = Image.createImage(200, 60);
			if (keyCode == KEY_NUM1)
				ah.do_BuyProp(name, about, "P001", 1);
			if (keyCode == KEY_NUM2)
				fj.do_BuyProp_New(name, about, "P001");
		}
	};

	protected void startApp() {
		ah = new AH_TOOL(this, this, "demo");
		fj = new FJ_IPTV_PORP_TOOL(this, this, "demo");
		fj.setAddress(getAppProperty("propServer"));
		fj.init();
		fj.showPropMessage();
		game.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(game);
	}

	public void AH_Result(int result, int propType) {
		System.out.println("AH_Result " + result + " type " + propType + " coins " + ah.GetCoin());
	}

	public void FJ_PROP_listener(int backCode) {
		System.out.println("FJ_PROP_listener " + backCode + " gold " + FJ_IPTV_PORP_TOOL.FJ_gameGold);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
