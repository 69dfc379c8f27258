/*
 * Runs a full-screen canvas for buying items with an in-game gold balance, recharging that
 * balance, and reporting each outcome to a listener. A flow starts in do_BuyProp, do_BuyProp_New,
 * ContentSure_Prop or recharge. Each of these sets state, and the ones that show the canvas first
 * save the current displayable in disb. keyPressed moves between states and paint draws the
 * current one. Requests go through fj_messhandle, and their result code arrives in HTTP_BackStr,
 * which shows a result screen and schedules a task that reports backI, restores disb and frees the
 * images. User, item and request data sit in static fields, so a second instance overwrites the
 * first one's values.
 */
package com.calronix.fjiptv.prop;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FJ_IPTV_PORP_TOOL extends Canvas implements Runnable {

	/**
	 * Gold balance drawn on the recharge screen. A successful recharge adds ten times the chosen
	 * row's price, and a successful purchase subtracts the item's gold.
	 */
	public static  int FJ_gameGold = 0;
	//IPTV道具版本号码
	public static final String fj_PropVersion = "  FJ_P:1.7";

	
	//后台反馈值(封装价格查询、元宝兑换、点播订购后台接口反馈的数值)
	public static final byte QUERY_BACK_SUCCESS_YuanBao = 0;
	public static final byte QUERY_BACK_FAIL_YuanBao = -1;
	public static final byte QUERY_BACK_Cancel_YuanBao = -2;
	/**
	 * Success codes that HTTP_BackStr matches by value. In test mode, is_BuyYuanBao picks which of
	 * the two success codes is faked.
	 */
	public static final byte QUERY_BACK_SUCCESS_BUYProp = 10;
	public static final byte QUERY_BACK_FAIL_BUYProp = -11;
	public static final byte QUERY_BACK_Cancel_BUYProp = -12;
	
	/**
	 * Current screen. paint and keyPressed both switch on it, and HTTP_BackStr and the entry
	 * methods set it.
	 */
	private byte state;
	private final byte s_ContentSure_Prop = 1;//	购买道具内容确认界面
	private final byte s_ContentSure_YuanBao = 8;//	购买元宝内容确认界面
	private final byte s_Recharge = 7;//充值
	private final byte s_GoodsInfo = 77;//商品详情
	private final byte s_Connect = 2;//连接中......
	/**
	 * Password entry screen, reached when a request returns 9103.
	 */
	private final byte s_ChildLock = 4;
	private final byte s_Success = 5;
	private final byte s_Fail = 6;
	private final byte s_Fail_Recharge = 3;//充值失败操作
	
	// 是否输出系统信息
	public static boolean isSysOut = false;
	// 游戏的上下文，即宿主MIDlet的引用
	public MIDlet midletControl;
	/**
	 * Displayable that was current before this canvas appeared, restored on every exit. The timer
	 * task and the leave-key check stop early when it is null.
	 */
	public Displayable disb;
	//初始化为上次显示的界面
    private FJ_MessageHandle fj_messhandle;
	//canvas 相关的参数初始化
	private int screenWidth;
	private int screenHeight;
	private int screenWidth_C;
	private int screenHeight_C;
	//监听实例句柄
	private FJ_IPTV_Listenner backn;
	//界面图片储存器
	private Image[] ima_fjimage;
	/**
	 * Slot meanings in ima_fjimage: 0 screen background, 1 message panel, 2 waiting, 3 success, 4
	 * failure, 5 child lock, 6 digit font, 7 and 8 screen pictures. Each load method fills only
	 * empty slots, so removeAllImageSources must run before loading a screen whose slot 0 differs.
	 * ima_button holds four corner pieces drawn around the focused button.
	 */
	private Image[] ima_button;
	//键盘数字键的标识
	public final int KEY_0 = 48;
	public final int KEY_1 = 49;
	public final int KEY_2 = 50;
	public final int KEY_3 = 51;
	public final int KEY_4 = 52;
	public final int KEY_5 = 53;
	public final int KEY_6 = 54;
	public final int KEY_7 = 55;
	public final int KEY_8 = 56;
	public final int KEY_9 = 57;
	//方向键
	public final int KEY_UP = -1;
	public final int KEY_DOWN = -2;
	public final int KEY_LEFT = -3;
	public final int KEY_RIGHT = -4;
	
	public final int KEY_FIRE = -5;
	/**
	 * Either back code leaves the canvas in any state that reaches the check after the state
	 * switch.
	 */
	public final int KEY_BACK = -31;
	public final int KEY_BACK_ZX = -7;
	/**
	 * Focused button: 0 or 1 on two-button screens, 0 to 4 on the recharge list, where row 4 is
	 * cancel.
	 */
	public byte buttonPoint_FJ;
	/**
	 * Recharge row chosen on the list. It is kept because the confirm screen's load resets
	 * buttonPoint_FJ, and HTTP_BackStr uses it to index inta_fj_Price.
	 */
	public byte buttonPoint_FJ_History;
	
	/**
	 * Replaceable through setAddress or setTestAdress.
	 */
	public static String fj_Address = "http://203.0.113.10:8080/portal/";
	public static String fj_UserID;
	public static String fj_UserName;
	public static String fj_UserToken;
	public static String fj_Product;
	/**
	 * Filled from the child-lock digits just before the recharge request is sent again.
	 */
	public static String fj_PWD = "";//password
	/**
	 * Price and gold strings of the current item, set by do_BuyProp. HTTP_BackStr parses
	 * fj_Gold_GET to charge the balance, and the prop confirm screen draws it.
	 */
	public static String fj_Price_GET;
	public static String fj_Gold_GET;
	public static String fj_ProdCode;
	public static String fj_PropsCode;
	/**
	 * Typed child-lock digits, cleared each time a 9103 reply opens the lock screen.
	 */
	public static StringBuffer fj_ChildLockCode = null;
	/**
	 * Set when a purchase falls back to recharge, and cleared by a recharge result or cancel.
	 */
	public static boolean is_BuyYuanBao = false;
	private Timer timer;
	/**
	 * Last result code, -1 before any reply. The timer task passes it to the listener.
	 */
	private int backI = -1;
	private String[] fail_str;
	private boolean isTest = false;
	private boolean isShowBackKey;
	/**
	 * Milliseconds a success or purchase-failure screen stays up before the timer task leaves.
	 * Recharge failures use a fixed 4000.
	 */
	private int showTime = 3000;
	public Image im_PropContent;
	private Image img_goodsName, img_goodsInfo, img_InfoBack, img_button, img_pointer, img_yesWord, img_noWord;
	/**
	 * Item table of String[] entries holding code, price and gold, searched linearly by code. It
	 * is static and replaced by each constructor call.
	 */
	public static Vector v_Prop_FJ;
	//控制是否显示这个canvas
	private boolean showThisCanvas;
	/**
	 * getAppProperty returns null for absent keys, so the user fields stay null on a device
	 * without them until setTest fills them. The item code, lock buffer, handler and item table
	 * are set up here.
	 */
	public FJ_IPTV_PORP_TOOL(MIDlet midlet,
			FJ_IPTV_Listenner backn, String p_js_ProdCode) {
		fj_ProdCode = p_js_ProdCode;
        this.setFullScreenMode(true);
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
		// Half the screen size. Images drawn at this point with HCENTER|VCENTER are centred.
		this.screenWidth_C = screenWidth >> 1;
		this.screenHeight_C = screenHeight >> 1;
		//初始化midlet回调函数和监听实例句柄
		this.midletControl = midlet;
		this.backn = backn;
		fj_UserID = midletControl.getAppProperty("userId");
		fj_UserName = midletControl.getAppProperty("username");
		fj_UserToken = midletControl.getAppProperty("userToken");
		fj_Product = midletControl.getAppProperty("product");
		fj_ChildLockCode = new StringBuffer();
		fj_messhandle = new FJ_MessageHandle(this);
		v_Prop_FJ = new Vector();

	}
	
	/**
	 * Fixed user values plus isTest, which makes HTTP_BackStr treat every reply as a success.
	 */
	public void setTest(){
		fj_UserID = "201300000001";
		fj_UserName = "201300000001";
		fj_UserToken = "UNNEED";
		fj_Product = "demoproduct";
		isTest = true;
	}
	
	public void setTestAdress(String address){
		fj_Address = address;
	}
	
	/**
	 * Sends the balance and price requests through the handler. showPropMessage asks for this call
	 * when the item table is empty.
	 */
	public void init(){
		fj_messhandle.do_GET_GAMEGOLD();
		fj_messhandle.do_GET_PRICE();
	}
	
	/**
	 * Empty body. Timing runs on Timer tasks instead.
	 */
	public void run() {
	}

	
	/**
	 * Handles a result code and ignores data. Each branch sets state and repaints synchronously,
	 * and most then start a new Timer whose task reports backI and returns to disb. When the
	 * canvas is not showing, purchase results go straight to the listener and the images are
	 * freed.
	 */
	public void HTTP_BackStr(int p_back , byte[] data) {
		this.backI = p_back;
		//test
		if(isTest)
			this.backI = is_BuyYuanBao? QUERY_BACK_SUCCESS_YuanBao : QUERY_BACK_SUCCESS_BUYProp;
		switch (this.backI) {
		//查询、兑换元宝
		case  QUERY_BACK_SUCCESS_YuanBao:
			// Example: if inta_fj_Price holds 5 for row 2, choosing row 2 adds 50 gold.
			FJ_gameGold += fj_messhandle.inta_fj_Price[buttonPoint_FJ_History]*10;
			is_BuyYuanBao = false;
			this.state = s_Success;
			this.repaint();
			this.serviceRepaints();
			this.timer = new Timer();
			this.timer.schedule(new task(this), showTime);
			break;
		case  QUERY_BACK_FAIL_YuanBao:
			// Fills fail_str with two or three lines keyed by the code. paint picks its layout
			// from the array length.
			switch (this.backI) {
			case -1:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-1)";
				fail_str[1] = "指定的 用户不存在";
				break;
			case -2:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-2)";
				fail_str[1] = "无效的用户名";
				break;
			case -3:
				fail_str = new String[3];
				fail_str[0] = "充值失败(-3)";
				fail_str[1] = "您当前元宝数不足，无法执行";
				fail_str[2] = "相关操作";
				break;
			case -4:
				fail_str = new String[3];
				fail_str[0] = "充值失败(-4)";
				fail_str[1] = "校验码不正确，请与GM联系";
				break;
			case -5:
				fail_str = new String[3];
				fail_str[0] = "充值失败(-5)";
				fail_str[1] = "未知错误（说明：扣费失败,";
				fail_str[0] = "用户不存在或剩余元宝不足）";
				break;
				
			case -6:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-6)";
				fail_str[1] = "您冲值过于频繁，请稍候再试";
				break;
			case -7:
				fail_str = new String[3];
				fail_str[0] = "充值失败(-7)";
				fail_str[1] = "您已达到本月充值上限，请下";
				fail_str[2] = "个月再冲值";
				break;
			case -8:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-8)";
				fail_str[1] = "该用户禁止充值，请与GM联系";
				break;
			case -9:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-9)";
				fail_str[1] = "更新元宝失败，请与GM联系";
				break;
			case -10:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-10)";
				fail_str[1] = "参数缺失";
				break;
			case -11:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-11)";
				fail_str[1] = "无效的冲值金额";
				break;
			case -12:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-12)";
				fail_str[1] = "超出每日充值上限";
				break;
			case -13:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-13)";
				fail_str[1] = "超出充值上限";
				break;
			case -14:
				fail_str = new String[3];
				fail_str[0] = "充值失败(-14)";
				fail_str[1] = "您已达到本月个人充值上限，";
				fail_str[2] = "请下个月再冲值";
				break;
			case -15:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-15)";
				fail_str[1] = "支付密码错误，请重新输入";
				break;
			case -16:
				fail_str = new String[2];
				fail_str[0] = "充值失败(-16)";
				fail_str[1] = "产品名称不正确，请与GM联系";
				break;
			default:
				break;
			}
			is_BuyYuanBao = false;
			this.state = this.s_Fail_Recharge;
			this.repaint();
			this.serviceRepaints();
			this.timer = new Timer();
			this.timer.schedule(new task(this), 4000);
			break;
		case QUERY_BACK_SUCCESS_BUYProp:
			// parseInt needs fj_Gold_GET to still hold this item's digits from do_BuyProp, or it
			// throws NumberFormatException.
			FJ_gameGold -= Integer.parseInt(fj_Gold_GET);
			// The canvas is showing when the purchase came through ContentSure_Prop, the detail
			// screen or a recharge. A direct do_BuyProp with enough gold never shows it, so the
			// listener gets the code at once.
			if (showThisCanvas){
				this.state = this.s_Success;
				this.repaint();
				this.serviceRepaints();
				this.timer = new Timer();
				this.timer.schedule(new task(this), showTime);
			}else{
				this.backn.FJ_PROP_listener(this.backI);
				removeAllImageSources();
			}
			break;
		//查询子锁密码
		case 9103:
			if (fj_ChildLockCode != null)
				this.fj_ChildLockCode.delete(0, fj_ChildLockCode.length());
			loadChildrenLockSources();
			this.state = this.s_ChildLock;
			this.repaint();
			this.serviceRepaints();
			break;
		// Leaves state and screen unchanged.
		case 9303:
			break;

		// Any other code counts as a failed purchase.
		default:
			FJ_C.out("其它情况，订购失败");
			if (showThisCanvas){
				this.state = this.s_Fail;
				this.repaint();
				this.serviceRepaints();
				this.timer = new Timer();
				this.timer.schedule(new task(this), showTime);
			}else{
				this.backn.FJ_PROP_listener(this.backI);
				removeAllImageSources();
			}
			break;
		}
	}

	/**
	 * Leaves a result screen. It reports backI, restores disb, marks the canvas hidden and frees
	 * the images.
	 */
	static class task extends TimerTask {
		final FJ_IPTV_PORP_TOOL owner;
		task(FJ_IPTV_PORP_TOOL owner) {
			this.owner = owner;
		}
		public void run() {
			// Ends the Timer's thread once this, its only task, has run.
			owner.timer.cancel();
			// With no saved displayable there is nothing to return to, so the result is not
			// reported either.
			if(owner.disb == null)
				return;
			owner.backn.FJ_PROP_listener(owner.backI);
			Display.getDisplay(owner.midletControl).setCurrent(owner.disb);
			owner.showThisCanvas = false;
			owner.removeAllImageSources();
		}
	}
	
	/**
	 * Routes keys by state, repainting synchronously after focus or state changes. States that do
	 * not return fall through to the shared leave check at the end.
	 */
	protected void keyPressed(int keyCode) {
		switch (this.state) {
		case s_ContentSure_Prop:
			//左右箭头
			if (keyCode == KEY_LEFT|| keyCode == KEY_RIGHT)
				buttonPoint_FJ = (byte) (buttonPoint_FJ == 1 ? 0 : 1);
			if (keyCode == KEY_FIRE) {
				if (buttonPoint_FJ == 1) {
					// Cancel reports -2 and returns to the saved displayable.
					backn.FJ_PROP_listener(-2);
					Display.getDisplay(midletControl).setCurrent(disb);
					showThisCanvas = false;
				} else {
					// The waiting screen is painted before the purchase request is made.
					this.state = this.s_Connect;
					this.repaint();
					this.serviceRepaints();
					fj_messhandle.do_QUERY_BUY_PROP();
				}
			}
			this.repaint();
			this.serviceRepaints();
			break;
		case s_ContentSure_YuanBao:
			//左右箭头
			if (keyCode == KEY_LEFT|| keyCode == KEY_RIGHT )
				buttonPoint_FJ = (byte) (buttonPoint_FJ == 1 ? 0 : 1);
			if (keyCode == KEY_FIRE) {
				// Focus starts on 1 here, set by loadBuyYuanBao_ContentSure, and 1 returns to the
				// amount list.
				if (buttonPoint_FJ == 1) {
					this.removeAllImageSources();
					loadDoRechargeSources();
					this.state = this.s_Recharge;
					this.repaint();
					this.serviceRepaints();
				} else {
					this.state = this.s_Connect;
					this.repaint();
					this.serviceRepaints();
					fj_messhandle.do_QUIERY_RECHARGE_YUANBAO();
				}
			}
			this.repaint();
			this.serviceRepaints();
			break;
		case s_Recharge:
			if (keyCode == KEY_UP) {
				// Wraps over five rows. Up from 0 gives 4, and down from 4 gives 0.
				buttonPoint_FJ = --buttonPoint_FJ == -1 ? 4
						: buttonPoint_FJ;
			}
			if (keyCode == KEY_DOWN) {
				buttonPoint_FJ = ++buttonPoint_FJ == 5 ? 0 : buttonPoint_FJ;
			}
			if (keyCode == KEY_FIRE) {
				// Row 4 cancels the recharge and reports -2. Rows 0 to 3 pick an amount and open
				// its confirm screen.
				if (buttonPoint_FJ == 4) {
					is_BuyYuanBao = false;
					backn.FJ_PROP_listener(QUERY_BACK_Cancel_YuanBao);
					Display.getDisplay(midletControl).setCurrent(disb);
					showThisCanvas = false;
					this.removeAllImageSources();
				} else {
					buttonPoint_FJ_History = buttonPoint_FJ;
					ContentSure_YuanBao();
				}
			}
			this.repaint();
			this.serviceRepaints();
			break;
		//儿童锁码
		case s_ChildLock:
			// Every digit, 0 included, is appended. The leave check below skips 0 in this state.
			if (keyCode >= KEY_0 && keyCode <= KEY_9)
				fj_ChildLockCode.append(keyCode - KEY_0);
			if (keyCode == KEY_LEFT|| keyCode == KEY_RIGHT )
				buttonPoint_FJ = (byte) (buttonPoint_FJ == 1 ? 0 : 1);
			if (keyCode == KEY_FIRE) {
				// Button 0 resends the recharge with the typed password. Button 1 goes back to
				// the amount list.
				if (buttonPoint_FJ == 1) {
					this.removeAllImageSources();
					loadDoRechargeSources();
					this.state = this.s_Recharge;
				} else {
					fj_PWD = fj_ChildLockCode.toString();
					this.state = this.s_Connect;
					this.repaint();
					this.serviceRepaints();
					fj_messhandle.do_QUIERY_RECHARGE_YUANBAO();
				}
			}
			this.repaint();
			this.serviceRepaints();
			break;
		// A result is on screen or on its way, and its timer task reports it and leaves, so the
		// leave keys below are not taken.
		case s_Connect:
			return;
		case s_Success:
			return;
		case s_Fail:

			return;
		case s_Fail_Recharge:

			return;
		// Confirm runs do_BuyProp, which may switch to the recharge list when the balance is
		// short.
		case s_GoodsInfo:
			//左右箭头
			if (keyCode == KEY_LEFT|| keyCode == KEY_RIGHT )
				buttonPoint_FJ = (byte) (buttonPoint_FJ == 1 ? 0 : 1);
			if (keyCode == KEY_FIRE) {
				if (buttonPoint_FJ == 1) {
					backn.FJ_PROP_listener(-2);
					Display.getDisplay(midletControl).setCurrent(disb);
					showThisCanvas = false;
				} else {
					do_BuyProp(fj_PropsCode);
				}
			}
			this.repaint();
			this.serviceRepaints();
			break;
		default:
			break;
		}
		// Checked after the state switch in the other states. 0 (a password digit on the child
		// lock) or either back key leaves this canvas and reports 1 to the listener.
		if ((keyCode == KEY_0 && state != s_ChildLock) || keyCode == KEY_BACK || keyCode == KEY_BACK_ZX ) {
			// Without a saved displayable the key is ignored.
			if(disb == null)
				return;
			backn.FJ_PROP_listener(1);
			Display.getDisplay(midletControl).setCurrent(disb);
			showThisCanvas = false;
		}
	}

	protected void keyReleased(int keyCode) {

	}

	/**
	 * Validates the code, then compares the balance with the item's gold. Example: with a balance
	 * of 30 and an item costing 50, the recharge list opens. With a balance of 60, the waiting
	 * screen shows and the purchase request goes out.
	 */
	public void do_BuyProp(String p_PropsCode) {
		backI = -1;
		fj_PropsCode = p_PropsCode;
		// An unknown code, or an empty table, ends here with only a console message.
		if (!check(fj_PropsCode)){
			System.out.println("没有这个道具，请查明");
			return;
		}
		fj_Price_GET = getSpecificPropsPrice(p_PropsCode);
		fj_Gold_GET = getSpecificPropsGold(p_PropsCode);
		// getSpecificPropsGold returns "-1" for an unknown code or an empty list, and that value
		// ends the purchase here with nothing shown.
		if (fj_Gold_GET.equals("-1")){
			return;
		}
		if (FJ_gameGold < Integer.parseInt(fj_Gold_GET) ){
			this.recharge(fj_PropsCode);
			// Set after recharge has opened, so a later recharge reply handles this flow.
			is_BuyYuanBao = true;
		}else{
			this.state = this.s_Connect;
			this.repaint();
			this.serviceRepaints();
			fj_messhandle.do_QUERY_BUY_PROP();
		}
	}
	
	/**
	 * Opens the detail screen with caller-supplied name and description images. Confirm there runs
	 * do_BuyProp with goodsCode.
	 */
	public void do_BuyProp_New(Image goodsName, Image goodsInfo, String goodsCode) {
		backI = -1;
		if (!check(goodsCode)){
			System.out.println("没有这个道具码，请查明");
			return;
		}
		img_goodsName = goodsName;
		img_goodsInfo = goodsInfo;
		// Slots are emptied first so loadBuyPropSources fills them with the purchase images.
		this.removeAllImageSources();
		loadGoogsInfoSources();
		fj_PropsCode = goodsCode;
		// The current displayable is saved before switching so every exit can restore it.
		disb = Display.getDisplay(midletControl).getCurrent();
		Display.getDisplay(midletControl).setCurrent(this);
		showThisCanvas = true;
		this.state = this.s_GoodsInfo;
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Opens the recharge confirm for the row in buttonPoint_FJ. The load reads that row before
	 * resetting focus, so the row must be set first.
	 */
	public void ContentSure_YuanBao() {
		this.removeAllImageSources();
		loadBuyYuanBao_ContentSure();
		this.state = this.s_ContentSure_YuanBao;
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Its confirm sends the purchase directly, without do_BuyProp's balance check. paint needs
	 * im_PropContent set by the caller and draws fj_Gold_GET as the cost.
	 */
	public void ContentSure_Prop() {
		this.removeAllImageSources();
		loadBuyPropSources();
		disb = Display.getDisplay(midletControl).getCurrent();
		Display.getDisplay(midletControl).setCurrent(this);
		showThisCanvas = true;
		this.state = this.s_ContentSure_Prop;
		this.repaint();
		this.serviceRepaints();

	}

	/**
	 * disb is saved only when the canvas is not already showing, so a recharge reached from the
	 * detail screen still returns to the original displayable.
	 */
	public void recharge(String p_PropsCode) {
		this.removeAllImageSources();
		loadDoRechargeSources();
		backI = -1;
		fj_PropsCode = p_PropsCode;
		if(!showThisCanvas){
			disb = Display.getDisplay(midletControl).getCurrent();
			Display.getDisplay(midletControl).setCurrent(this);
			showThisCanvas = true;
		}
		this.state = this.s_Recharge;
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Cuts four 12 by 11 corner pieces from the select sheet at x offsets 0 and 13 and y offsets 0
	 * and 12. It then loads the purchase images into empty slots, leaving 5 and 9 untouched, and
	 * resets focus to 0.
	 */
	public void loadBuyPropSources() {
		Image once = FJ_C.GetImageSource("/fjimgsourdalin/fj_select.png");
		if(ima_button == null)
			ima_button = new Image[4];
		if (ima_button[0] == null) 
			ima_button[0] = Image.createImage(once, 0, 0, 12, 11, 0);
		if (ima_button[1] == null) 
			ima_button[1] = Image.createImage(once, 13, 0, 12, 11, 0);
		if (ima_button[2] == null) 
			ima_button[2] = Image.createImage(once, 0, 12, 12, 11, 0);
		if (ima_button[3] == null) 
			ima_button[3] = Image.createImage(once, 13, 12, 12, 11, 0);
		once = null;
		if(ima_fjimage == null)
			ima_fjimage = new Image[10];
		if (ima_fjimage[0] == null) 
			ima_fjimage[0] = FJ_C.GetImageSource("/fjimgsourdalin/fj_buyprop_back.png");
		if (ima_fjimage[1] == null) 
			ima_fjimage[1] = FJ_C.GetImageSource("/fjimgsourdalin/fj_smallback.png");
		if (ima_fjimage[2] == null) 
			ima_fjimage[2] = FJ_C.GetImageSource("/fjimgsourdalin/fj_waiting.png");
		if (ima_fjimage[3] == null) 
			ima_fjimage[3] = FJ_C.GetImageSource("/fjimgsourdalin/fj_buysuccess.png");
		if (ima_fjimage[4] == null) 
			ima_fjimage[4] = FJ_C.GetImageSource("/fjimgsourdalin/fj_buyfaile.png");
		if (ima_fjimage[6] == null) 
			ima_fjimage[6] = FJ_C.GetImageSource("/fjimgsourdalin/fj_num.png");
		if (ima_fjimage[7] == null) 
			ima_fjimage[7] = FJ_C.GetImageSource("/fjimgsourdalin/fj_yuan.png");
		if (ima_fjimage[8] == null) 
			ima_fjimage[8] = FJ_C.GetImageSource("/fjimgsourdalin/fj_yuanbao.png");
		buttonPoint_FJ = 0;
	}

	/**
	 * Same corner pieces. Slot 0 gets the recharge background and slot 3 the recharge success
	 * image. Slots 4, 7 and 8 keep whatever they held.
	 */
	public void loadDoRechargeSources() {
		
		Image once = FJ_C.GetImageSource("/fjimgsourdalin/fj_select.png");
		if(ima_button == null)
			ima_button = new Image[4];
		if (ima_button[0] == null) 
			ima_button[0] = Image.createImage(once, 0, 0, 12, 11, 0);
		if (ima_button[1] == null) 
			ima_button[1] = Image.createImage(once, 13, 0, 12, 11, 0);
		if (ima_button[2] == null) 
			ima_button[2] = Image.createImage(once, 0, 12, 12, 11, 0);
		if (ima_button[3] == null) 
			ima_button[3] = Image.createImage(once, 13, 12, 12, 11, 0);
		once = null;
		if(ima_fjimage == null)
			ima_fjimage = new Image[10];
		if (ima_fjimage[0] == null) 
			ima_fjimage[0] = FJ_C.GetImageSource("/fjimgsourdalin/fj_rechange.png");
		if (ima_fjimage[1] == null) 
			ima_fjimage[1] = FJ_C.GetImageSource("/fjimgsourdalin/fj_smallback.png");
		if (ima_fjimage[2] == null) 
			ima_fjimage[2] = FJ_C.GetImageSource("/fjimgsourdalin/fj_waiting.png");
		if (ima_fjimage[3] == null) 
			ima_fjimage[3] = FJ_C.GetImageSource("/fjimgsourdalin/fj_rchsuccess.png");
		if (ima_fjimage[6] == null) 
			ima_fjimage[6] = FJ_C.GetImageSource("/fjimgsourdalin/fj_num.png");
		buttonPoint_FJ = 0;
	}
	
	/**
	 * The detail panel, button, pointer and yes/no labels go into their own fields, which
	 * removeAllImageSources does not clear. The purchase set then supplies the digit font in slot
	 * 6 and the gold icon in slot 8.
	 */
	public void loadGoogsInfoSources() {
		img_InfoBack = FJ_C.GetImageSource("/fjimgsourdalin/info_back.png");
		img_button = FJ_C.GetImageSource("/fjimgsourdalin/info_button.png");
		img_pointer = FJ_C.GetImageSource("/fjimgsourdalin/info_pointer.png");
		img_yesWord = FJ_C.GetImageSource("/fjimgsourdalin/info_yes.png");
		img_noWord = FJ_C.GetImageSource("/fjimgsourdalin/info_no.png");
		loadBuyPropSources();
	}

	/**
	 * Slots 7 and 8 take pictures named after the row, e.g. row 2 loads 2.png and p2.png. Focus
	 * then moves to 1.
	 */
	public void loadBuyYuanBao_ContentSure() {
		Image once = FJ_C.GetImageSource("/fjimgsourdalin/fj_select.png");
		if(ima_button == null)
			ima_button = new Image[4];
		if (ima_button[0] == null) 
			ima_button[0] = Image.createImage(once, 0, 0, 12, 11, 0);
		if (ima_button[1] == null) 
			ima_button[1] = Image.createImage(once, 13, 0, 12, 11, 0);
		if (ima_button[2] == null) 
			ima_button[2] = Image.createImage(once, 0, 12, 12, 11, 0);
		if (ima_button[3] == null) 
			ima_button[3] = Image.createImage(once, 13, 12, 12, 11, 0);
		once = null;
		if(ima_fjimage == null)
			ima_fjimage = new Image[10];
		if (ima_fjimage[0] == null) 
			ima_fjimage[0] = FJ_C.GetImageSource("/fjimgsourdalin/fj_buyprop_back.png");
		if (ima_fjimage[1] == null) 
			ima_fjimage[1] = FJ_C.GetImageSource("/fjimgsourdalin/fj_smallback.png");
		if (ima_fjimage[2] == null) 
			ima_fjimage[2] = FJ_C.GetImageSource("/fjimgsourdalin/fj_waiting.png");
		if (ima_fjimage[3] == null) 
			ima_fjimage[3] = FJ_C.GetImageSource("/fjimgsourdalin/fj_rchsuccess.png");
		if (ima_fjimage[4] == null) 
			ima_fjimage[4] = FJ_C.GetImageSource("/fjimgsourdalin/fj_buyfaile.png");
		if (ima_fjimage[7] == null) 
			ima_fjimage[7] = FJ_C.GetImageSource("/fjimgsourdalin/"+buttonPoint_FJ+".png");
		if (ima_fjimage[8] == null) 
			ima_fjimage[8] = FJ_C.GetImageSource("/fjimgsourdalin/p"+buttonPoint_FJ+".png");
		buttonPoint_FJ = 1;
	}
	/**
	 * Needs ima_fjimage to exist. That holds after any earlier load, since removeAllImageSources
	 * only empties slots.
	 */
	public void loadChildrenLockSources() {
		if (ima_fjimage[5] == null) 
			ima_fjimage[5] = FJ_C.GetImageSource("/fjimgsourdalin/fj_childlock.png");
		buttonPoint_FJ = 1;
	}

	/**
	 * Empties every slot but keeps both arrays so later loads can refill them. System.gc only
	 * requests a collection.
	 */
	public void removeAllImageSources(){
		if (ima_fjimage != null) {
			for (int i = 0; i < this.ima_fjimage.length; i++) {
					if (ima_fjimage[i]!=null)
						ima_fjimage[i] = null;
			}
		}
		if (ima_button != null) {
			for (int i = 0; i < this.ima_button.length; i++) {
					if (ima_button[i]!=null)
						ima_button[i] = null;
			}
		}
		System.gc();
	}
	
	/**
	 * Draws the current state at fixed coordinates, with backgrounds centred on the screen middle.
	 * Each state needs its slots loaded before it is painted.
	 */
	protected void paint(Graphics canvas) {
		switch (this.state) {
		case s_ContentSure_Prop:
			canvas.drawImage(ima_fjimage[0], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(im_PropContent, screenWidth_C+10, screenHeight_C+15, Graphics.HCENTER | Graphics.VCENTER);
			// Corners frame the focused button and move 169 pixels right per step, e.g. focus 1
			// puts the top-left piece at x 364.
			canvas.drawImage(ima_button[0], 195 + 169 * buttonPoint_FJ , 339, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[1], 278 + 169 * buttonPoint_FJ , 339, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[2], 195 + 169 * buttonPoint_FJ , 369, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[3], 278 + 169 * buttonPoint_FJ , 369, Graphics.HCENTER | Graphics.VCENTER);
			// Anchor 0, no spacing and no zero padding.
			fj_drawString(canvas, ima_fjimage[6], fj_Gold_GET, "0123456789.", 275 , 305, 17, 25, 0, 0, 0);
			canvas.drawImage(ima_fjimage[8], 350 , 305, Graphics.TOP | Graphics.LEFT);
			break;
		case s_GoodsInfo:
			canvas.drawImage(img_InfoBack, screenWidth_C, 254, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(img_goodsName, 235, 167, 0);
			// The item's gold is looked up again on every paint.
			fj_drawString(canvas, ima_fjimage[6], getSpecificPropsGold(fj_PropsCode), "0123456789.", 235 , 203, 17, 25, 0, 0, 0);
			canvas.drawImage(ima_fjimage[8], 290 , 203, Graphics.TOP | Graphics.LEFT);
			canvas.drawImage(img_goodsInfo, 225, 240, 0);
			canvas.drawImage(img_button, 250, 320, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(img_button, 410, 320, Graphics.HCENTER | Graphics.VCENTER);
			// The pointer sits on the yes button at 250 or, 160 pixels right, on the no button at
			// 410.
			canvas.drawImage(img_pointer, 250 + buttonPoint_FJ * 160, 320, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(img_yesWord, 250, 320, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(img_noWord, 410, 320, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case s_Connect:
			canvas.drawImage(ima_fjimage[1], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_fjimage[2], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case s_Fail_Recharge:
			canvas.drawImage(ima_fjimage[1], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			canvas.setColor(0xFFFFFF);
			// Two or three lines are drawn. Any other length shows only the panel.
			int len = fail_str.length;
			if (len == 2){
				canvas.drawString(fail_str[0], screenWidth_C - 100,
						screenHeight_C - 30, 0);
				canvas.drawString(fail_str[1], screenWidth_C - 100,
						screenHeight_C, 0);
			}else if(len == 3){
				canvas.drawString(fail_str[0], screenWidth_C - 100,
						screenHeight_C - 30, 0);
				canvas.drawString(fail_str[1], screenWidth_C - 100,
						screenHeight_C - 10, 0);
				canvas.drawString(fail_str[2], screenWidth_C - 100,
						screenHeight_C + 10, 0);
			}
			break;
		case s_Success:
			canvas.drawImage(ima_fjimage[1], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_fjimage[3], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			// Optional overlay showing the raw result code.
			if (isShowBackKey){
				canvas.setColor(0xFFFFFF);
				canvas.fillRect(screenWidth_C - 50, screenHeight_C - 20, 100, 40);
				canvas.setColor(0x0000FF);
				canvas.drawString("key:<"+this.backI+">", screenWidth_C - 48, screenHeight_C - 15, 0);
			}
			break;
		case s_Fail:
			canvas.drawImage(ima_fjimage[1], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_fjimage[4], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			if (isShowBackKey){
				canvas.setColor(0xFFFFFF);
				canvas.fillRect(screenWidth_C - 50, screenHeight_C - 48, 100, 40);
				canvas.setColor(0x0000FF);
				canvas.drawString("key:<"+this.backI+">", screenWidth_C - 40, screenHeight_C - 15, 0);
			}
			break;
		case s_Recharge:
			canvas.drawImage(ima_fjimage[0], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			// Current balance at the top and the item's gold at the bottom, both in the digit
			// font.
			fj_drawString(canvas, ima_fjimage[6], FJ_gameGold+"", "0123456789.", 330 , 162, 17, 25, 0, 0, 0);
			fj_drawString(canvas, ima_fjimage[6], getSpecificPropsGold(fj_PropsCode), "0123456789.", 357 , 396, 17, 25, 0, 0, 0);
			// Rows are 39 pixels apart, e.g. row 3 puts the top pieces at y 313.
			canvas.drawImage(ima_button[0], 240, 196 + buttonPoint_FJ * 39, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[1], 404, 196 + buttonPoint_FJ * 39, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[2], 240, 228 + buttonPoint_FJ * 39, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[3], 404, 228 + buttonPoint_FJ * 39, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case s_ContentSure_YuanBao:
			canvas.drawImage(ima_fjimage[0], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[0], 195 + 169 * buttonPoint_FJ , 339, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[1], 278 + 169 * buttonPoint_FJ , 339, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[2], 195 + 169 * buttonPoint_FJ , 369, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[3], 278 + 169 * buttonPoint_FJ , 369, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_fjimage[7], 337 , 317, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_fjimage[8], 337 , 281, Graphics.HCENTER | Graphics.VCENTER);
			break;

		case s_ChildLock:
			// Slot 5 holds the lock screen, loaded by loadChildrenLockSources.
			canvas.drawImage(ima_fjimage[5], screenWidth_C, screenHeight_C, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[0], 216 + 139 * buttonPoint_FJ , 309, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[1], 299 + 139 * buttonPoint_FJ , 309, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[2], 216 + 139 * buttonPoint_FJ , 339, Graphics.HCENTER | Graphics.VCENTER);
			canvas.drawImage(ima_button[3], 299 + 139 * buttonPoint_FJ , 339, Graphics.HCENTER | Graphics.VCENTER);
			if (fj_ChildLockCode == null)
				return;
			// One filled dot per typed digit, 12 pixels apart, starting 40 pixels left of centre.
			for (int i = 0; i < this.fj_ChildLockCode.length(); i++) {
					canvas.fillArc(screenWidth_C+ i * 12 - 40,
									screenHeight_C + 10, 10, 10, 0, 360);
			}
			break;

		default:
			break;
		}


	}


	/**
	 * Static, so it applies to every instance.
	 */
	public void setSysOut(boolean isSysOut) {
		FJ_IPTV_PORP_TOOL.isSysOut = isSysOut;
	}

	public String getAddress() {
		return fj_Address;
	}

	public void setAddress(String address) {
		fj_Address = address;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	/**
	 * Makes success and failure screens print the result code.
	 */
	public void setShowBackKey(boolean isShowBackKey) {
		this.isShowBackKey = isShowBackKey;
	}

	/**
	 * Prints each entry's code, price and gold to the console.
	 */
	public void showPropMessage(){
		int vsize = v_Prop_FJ.size();
		if (vsize <= 0) {
			System.out.println("请正确传入<p_js_ProdCode>参数，并调用init函数");
			return;
		}
		for(int i = 0;i<vsize;i++){
			String[] props = (String[]) v_Prop_FJ.elementAt(i);
			System.out.println("Proid:"+props[0]);
			System.out.println("price:"+props[1]);
			System.out.println("gamegolds:"+props[2]);
			}
		
	}
	/**
	 * Exact string match on field 0. Returns false on an empty table.
	 */
	private boolean check(String propsCode){
		int sizev = v_Prop_FJ.size();
		if (sizev <= 0) {
			return false;
		}
		for(int i = 0;i<sizev;i++){
			String[] props = (String[]) v_Prop_FJ.elementAt(i);
			if (props[0].equals(propsCode)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Field 1 of the matching entry, or "3" when the table is empty or has no match.
	 */
	public String getSpecificPropsPrice(String p_PropsCode){
		int sizev = v_Prop_FJ.size();
		if (sizev <= 0) {
			return "3";
		}
		for(int i = 0;i<sizev;i++){
			String[] props = (String[]) v_Prop_FJ.elementAt(i);
			if (props[0].equals(p_PropsCode)){
				return props[1];
			}
		}
		System.out.println("fj_iptv_tool，无此道具");
		return "3";
	}
	
	/**
	 * Returns field 2 of the matching entry, or "-1" when the list is empty or has no match.
	 */
	public String getSpecificPropsGold(String p_PropsCode){
		int sizev = v_Prop_FJ.size();
		if (sizev <= 0) {
			return "-1";
		}
		for(int i = 0;i<sizev;i++){
			String[] props = (String[]) v_Prop_FJ.elementAt(i);
			if (props[0].equals(p_PropsCode)){
				return props[2];
			}
		}
		System.out.println("fj_iptv_tool，无此道具");
		return "-1";
	}

	/**
	 * 将Image中的图片当成字体使用
	 * @param g
	 *            图形设备
	 * @param img
	 *            Image类型参数，表示将其作为字体
	 * @param str
	 *            需显示的字符串
	 * @param fontStoreroom
	 *            字库
	 * @param x
	 *            显示位置的x坐标
	 * @param y
	 *            显示位置的y坐标
	 * @param clipW
	 *            裁剪块的宽度
	 * @param clipH
	 *            裁剪块的高度
	 * @param anchor
	 *            显示锚点
	 */
	public static void fj_drawString(Graphics g, Image img, String str,
			String fontStoreroom, int x, int y, int clipW, int clipH,
			int anchor, int space, int p_numDigit) {
		// Left-pads with zeros to p_numDigit characters, e.g. "7" with 3 becomes "007". A value of
		// 0 or less leaves the string as is.
		StringBuffer sb = new StringBuffer();
		sb.append(str);
		int i;
		for (i = sb.length(); i < p_numDigit; i++) {
			sb.insert(0, "0");
		}
		str = sb.toString();
		i = 0;
		int strLength = str.length();
		// 根据指定坐标偏移量
		int offset = fj_getAnchorOffset(anchor, strLength * clipW + space, clipH);
		// 以anchor为锚点进行坐标偏移
		x -= (offset & 0xffff0000) >> 16;
		y -= offset & 0x0000ffff;
		for (i = 0; i < strLength; i++) {
			// The glyph index is the character's position in fontStoreroom. The whole strip is
			// drawn shifted left by charId * clipW so only that glyph falls inside the clip, e.g.
			// '3' at width 17 puts the strip 51 pixels left.
			int charId = fontStoreroom.indexOf(str.charAt(i));
			if (charId == -1) {// 若图片字体中无对应字符，调用下面的字体显示函数显示
				g.setClip(x, y, clipW, 30);
				g.drawChar(str.charAt(i), x, y, 0);
			} else {
				// 设置裁剪区域
				g.setClip(x, y, clipW, clipH);
				g.drawImage(img, x - charId * clipW, y, 0);
			}
			// 向后移动
			x += clipW + space;
		}
		g.setClip(0, 0, 644, 534);// 重置裁剪区域
	}

	/**
	 * 锚点放置偏移设计
	 * 
	 * @param anchor
	 * @param w
	 * @param h
	 * @return int
	 */
	public static int fj_getAnchorOffset(int anchor, int w, int h) {
		// Packs the x offset into the high 16 bits and the y offset into the low 16. HCENTER and
		// VCENTER halve the size, while RIGHT and BOTTOM take it whole. Example: HCENTER|VCENTER
		// with w 51 and h 25 gives (25 << 16) | 12.
		int offX, offY;
		offX = offY = 0;

		if ((anchor & Graphics.HCENTER) != 0) {
			offX = w >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			offX = w;
		}

		if ((anchor & Graphics.VCENTER) != 0) {
			offY = h >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			offY = h;
		}

		// Checked after the offsets are computed, so any anchor with the BASELINE bit throws
		// regardless of its other bits.
		if ((anchor & Graphics.BASELINE) != 0) {
			throw new IllegalArgumentException();
		}

		return (offX << 16) | offY;
	}
}
