package cards.rummy.menu;

import cards.Const;
import cards.ImageManager;

import com.zalvimex.media.ExtSound;
import com.zalvimex.menu.EditItem;
import com.zalvimex.menu.Item;
import com.zalvimex.menu.Menu;
import com.zalvimex.menu.SlotItem;
import com.zalvimex.menu.SubmenuItem;
import com.zalvimex.menu.SwitchItem;
import com.zalvimex.menu.TextItem;
import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.ui.GraphicsContext;
import com.zalvimex.util.AnimationHelper;
import com.zalvimex.util.ExtKeys;
import com.zalvimex.util.Locale;
import com.zalvimex.util.RunLoop;

import java.util.Vector;

import jo.mrd.ui.Font;
import jo.mrd.ui.Graphics;
import jo.mrd.ui.Image;
import jo.mrd.util.Color;
import jo.mrd.util.Point;
import jo.mrd.util.Rectangle;
import jo.mrd.util.SoftKeysManager;

public class MenuViewer implements MenuConstants {

	protected Menu _rootMenu=null;

	protected AnimationHelper _acLSK=null;
	protected AnimationHelper _acRSK=null;
	protected AnimationHelper _acFire=null;

	protected AnimationHelper _acMenuTransitionXY=null;
	protected AnimationHelper _acMenuTransitionWH=null;

	protected Vector _animations=null;

	protected int _startLine=0;
	protected boolean _thereIsMenu=false;

	protected static ExtSound _sndOverFull;
	public boolean soundHideFlag;

	protected Font fontNPlain;
	protected Font fontNBold;

	protected Font fontSPlain;
	protected Font fontTPlain;
	protected Font FONT_GRAY_PLAIN;

	public static Rectangle[] recMainMenu;
	public static Rectangle recUpArrows;
	public static Rectangle recDownArrows;
	public static Rectangle[] recOptions;

	public static Point[] pMainMenu=new Point[]{
		new Point(44,212),
		new Point(165,270),
		new Point(309,212),
		new Point(432,270),
		new Point(547,212)
	};

	/**
	 * Constructor
	 */
	public MenuViewer(Menu root) {
		_rootMenu=root;
	}

	public void activate(){
		System.err.println("Activate AbstractMenuViewer");
		fontNPlain=Font.getFont(0, 0, 0);
		fontNBold=Font.getFont(0, 0, 8);

		fontSPlain=Font.getFont(0, 0, 8);
		fontTPlain=Font.getFont("/font_text.map", 0);
		
		
		FONT_GRAY_PLAIN = Font.getFont("/font.map", Color.GRAY, 5);

		if (_animations!=null) {
			_animations=null;
		}
		_animations=new Vector(0,1);

		try {
			// The sound is created only once and shared as a static field across viewers.
			// setLoopCount(-1) is called before the null check, so a null result here would throw
			// and be swallowed by the catch.
			if (_sndOverFull == null) {
				_sndOverFull = ExtSound.createMIDI("/over_full");
				_sndOverFull.setLoopCount(-1);
				if (_sndOverFull != null && ExtSound.isEnabled())
					_sndOverFull.play();
			}
		} catch (Exception e) {
		}

		fillMainMenuRec();
		fillOptionRec();

		// Playback is requested again after the layout is built; on first activation play() may
		// therefore be called twice.
		if (_sndOverFull != null && ExtSound.isEnabled())
			_sndOverFull.play();


		System.err.println("End AbstractMenuViewer");
	}

	public void showNotify() {
		// Only re-enables sound when hideNotify was the one that turned it off, so a user who had
		// sound off keeps it off.
		if (soundHideFlag) {
			soundHideFlag = false;
			ExtSound.setEnabled(true);

			if (_sndOverFull != null)
				_sndOverFull.play();
		}
	}

	public void hideNotify() {
		if (ExtSound.isEnabled()) {
			ExtSound.setEnabled(false);
			soundHideFlag = true;
		}
	}


	public void tick(){
		// Masking with 0xffff keeps the counter in 0..65535, so it never goes negative on
		// overflow. Modulo and & 0x3 uses of it for colours, arrow bobbing and cursor blink
		// therefore stay non-negative.
		MainMenu.tickCount=(MainMenu.tickCount+1)&0xffff;

		if ( _animations!=null ) {
			if ( _animations.size()>0) {
				for (int i=0; i<_animations.size(); i++)
					((AnimationHelper)_animations.elementAt(i)).animate();
			}
		}
	}

	public void fillMainMenuRec(){

		recMainMenu=new Rectangle[5];
		for(int i=0;i<recMainMenu.length;i++){
			// The icons are laid out at the fixed pMainMenu points, so only the first five entries
			// have positions. drawMainMenu indexes pMainMenu by item index and needs the submenu
			// to have no more than five items.
			recMainMenu[i]=new Rectangle(pMainMenu[i].x,pMainMenu[i].y,ImageManager.spriteMenuIcons.getFrameWidth(),ImageManager.spriteMenuIcons.getFrameHeight());
		}

	}

	public void fillOptionRec(){
		// Assumes the root menu holds an item with ID "ID_OPTIONS" that is a SubmenuItem;
		// otherwise the cast or menu() call fails.
		Menu m=((SubmenuItem)_rootMenu.findItem("ID_OPTIONS")).menu();

		// The array is sized even when empty, so recOptions is a zero-length array rather than
		// null for an empty options menu.
		recOptions=new Rectangle[m.items.size()];
		if(m.items.size()<=0)
			return;
		int xi=MARKER_MENU_ITEMS.x();
		int yi=MARKER_MENU_ITEMS.y()+MENU_ITEM_H;
		int lines=ExtCanvas.height()/MENU_ITEM_H;
		lines-=2;
		
		for(int i=0;i<recOptions.length;i++){
			Item item=(Item)m.items.elementAt(i);
			// Each hit rectangle spans the full screen width, stacked downward by item height plus
			// ITEM_H_SPACE, the same stepping paint uses for items.
			recOptions[i]=new Rectangle(0,yi,ExtCanvas.width(),heightForMenuItem(item));
			System.err.println("ITEM_H_SPACE:"+ITEM_H_SPACE);
			yi+=heightForMenuItem(item);
			yi+=ITEM_H_SPACE;
		}
	}
	
	public void drawMainMenu(Graphics g) {
		Menu m = _rootMenu.currentSubmenu();
		if(m==null)
			return;
		Item item=null;
		ImageManager.spriteMenuIcons.drawFrame(g,0, RunLoop.getInstance().getWidth()-30,0);
		for (int i=0; i<m.items.size(); i++) {
			item=(Item)m.items.elementAt(i);
			ImageManager.spriteMenuIcons.drawFrame(g,pMainMenu[i].x, pMainMenu[i].y,i);
			
			//draw the caption
			g.setColor(Color.WHITE);
			g.setFont(fontNPlain);
			// Centres the caption over the icon frame and places it one font height above the
			// icon's top.
			g.drawString(item.caption(),pMainMenu[i].x+ImageManager.spriteMenuIcons.getFrameWidth()/2-fontNPlain.stringWidth(item.caption())/2,pMainMenu[i].y-fontNPlain.getHeight(),Graphics.TOP | Graphics.LEFT);
		}
	}

	public void paint(Graphics g, boolean anim) {

		Menu m = _rootMenu.currentSubmenu();
		if(m==null)
			return;
		// Assumes the current submenu is non-empty, since elementAt(selectedIndex()) runs before
		// the empty check further down.
		Item item = (Item)m.items.elementAt(m.selectedIndex());
		if(item instanceof EditItem || item instanceof SwitchItem){
			drawMenuBG(g,true,false);	
		}
		else
			drawMenuBG(g,true,true);
		
		// The root menu is drawn as icons; every submenu, including those built with an ID from
		// config.xml, is drawn as a list.
		if(_rootMenu.currentSubmenu()==_rootMenu){//The Main Menu
			drawMainMenu(g);
		}
		else{//The others
			if (_acMenuTransitionWH!=null && _acMenuTransitionXY!=null ) {
				drawMenuTransition(g);

				drawSoftKeys(g);
				return;
			}
			if (m.items.size() <= 0)
				return;
					
			int xi=MARKER_MENU_ITEMS.x();
			int yi=MARKER_MENU_ITEMS.y()+MENU_ITEM_H;
			int lines=ExtCanvas.height()/MENU_ITEM_H;
			lines-=2;
			
			
			// With anim set, only the selected item is redrawn at the first row position rather
			// than the whole list.
			if(anim){
				item = (Item)m.items.elementAt(m.selectedIndex());
				g.setColor(Color.WHITE);
				drawGenericItem(g, item,xi,yi,true);
			}
			else{
				for (int i=0; i<m.items.size(); i++) {
					item=(Item)m.items.elementAt(i);
					
					if(item instanceof SlotItem){
						if(i==0){
							g.fillRect( 0, 0,240, 320,208, 2236962);
						}
					}
					
					boolean s=((i==m.selectedIndex()));
					g.setColor(Color.WHITE);
					drawGenericItem(g, item,xi,yi,s);
					yi += heightForMenuItem(item)+ITEM_H_SPACE;
				}//end of for-i-loop
			}
			drawSoftKeys(g);
		}
		
	}

	/**
	 * global handler of key action
	 * @param key	key code
	 */

	public void keyPressed(int key) {
		int k=ExtKeys.parseGeneralKey(key);
		final Item item = _rootMenu.treeSelection();

		switch(k) {
		case -1:
			// scroll the text up
			if (item instanceof TextItem) {
				// Scroll up stops at line 0; scroll down has no bound here and is clamped in
				// drawTextItem.
				--_startLine;
				if (_startLine<0)
					_startLine=0;
			}
			break;
		case -2:
			// scroll the text down
			if (item instanceof TextItem) {
				++_startLine;
			}
			break;
		case -7:
			// shrink the open text panel
			if (_thereIsMenu) {
				// Closing resets the scroll so the next opened text starts at its first line. The
				// animation shrinks the panel from full text size to 4x4 at the screen centre, the
				// reverse of the grow case below.
				_startLine=0;
				_acMenuTransitionWH=new AnimationHelper(MainMenu.ITEM_TEXT_W, MainMenu.ITEM_TEXT_H,
					4, 4,5,false);
				// tick() advances every helper held in _animations, so a helper not added here
				// would never move.
				_animations.addElement(_acMenuTransitionWH);
				_acMenuTransitionXY=new AnimationHelper(
							(ExtCanvas.width()-MainMenu.ITEM_TEXT_W)>>1,(ExtCanvas.height()-MainMenu.ITEM_TEXT_H)>>1,
							ExtCanvas.halfWidth(),ExtCanvas.halfHeight(),5,false);
				_animations.addElement(_acMenuTransitionXY);
				_thereIsMenu=false;
			}
			break;
		case -5:
		case -6:
			// grow the text panel
			if (item instanceof TextItem) {
				// Grows from a 4x4 box at the screen centre to the centred text panel over 5
				// steps. _thereIsMenu records that the panel is open so the close key can shrink
				// it.
				_acMenuTransitionWH=new AnimationHelper(4, 4,
						MainMenu.ITEM_TEXT_W, MainMenu.ITEM_TEXT_H,5,false);
				_animations.addElement(_acMenuTransitionWH);
				_acMenuTransitionXY=new AnimationHelper(
						ExtCanvas.halfWidth(),ExtCanvas.halfHeight(),
						(ExtCanvas.width()-MainMenu.ITEM_TEXT_W)>>1,(ExtCanvas.height()-MainMenu.ITEM_TEXT_H)>>1,5,false);
				_animations.addElement(_acMenuTransitionXY);
				_thereIsMenu=true;
			}
			break;
		}
	}

	public void softCommandChanged(int key) {
		if (_animations==null)
			_animations=new Vector(0,1);

		// Key 0, 1 and 2 map to the left, right and fire soft key helpers. Each new helper is
		// appended to _animations, and older ones are not removed.
		if (key==0) {
			_acLSK=SoftKeysManager.softCommandChanged(key,fontNBold.getHeight());
			if (_animations!=null)
				_animations.addElement(_acLSK);
		}
		if (key==2) {
			_acFire=SoftKeysManager.softCommandChanged(key,fontNBold.getHeight());
			if (_animations!=null)
				_animations.addElement(_acFire);
		}
		if (key==1) {
			_acRSK=SoftKeysManager.softCommandChanged(key,fontNBold.getHeight());
			if (_animations!=null)
				_animations.addElement(_acRSK);
		}
	}

	/**
	 * Generic drawing of any menu item
	 * @param g				graphics context
	 * @param item			menu item
	 * @param left			left offset
	 * @param up			top offset of the menu item
	 * @param highlightIt	current selection
	 */
	public void drawGenericItem(Graphics g, Item item, int left, int up, boolean highlightIt) {
		
		
		if (item instanceof SlotItem)
			drawSlotItem(g, (SlotItem)item,left, up, highlightIt);
		else if (item instanceof EditItem)
			drawEditItem(g, (EditItem)item,left, up, highlightIt);
		else if (item instanceof TextItem)
			drawTextItem(g, (TextItem)item,left, START_Y);
		else if (item instanceof SwitchItem)
			drawSwitchItem(g, (SwitchItem)item,left, up, highlightIt);
		else
			drawItem(g,item,left, up, highlightIt);
	}
	

	/**
	 * draw text item
	 * @param g			graphics context
	 * @param ti		TextItem interface
	 * @param left		left offset
	 * @param up		top offset
	 */
	public void drawTextItem(Graphics g, TextItem ti, int left, int up)
	{
		if (_startLine>ti.count()-1)
			_startLine=ti.count()-1;

		int x=(ExtCanvas.width()-MainMenu.ITEM_TEXT_W)>>1;
		int y=(ExtCanvas.height()-MainMenu.ITEM_TEXT_H)>>1;

		drawDecorBody(g,
				x-2, y-2,
				MainMenu.ITEM_TEXT_W+4, MainMenu.ITEM_TEXT_H+4,
				_startLine>0, _startLine<ti.count()-1);
		// clip
		GraphicsContext.push(g);
		g.setClip(x,y,MainMenu.ITEM_TEXT_W, MainMenu.ITEM_TEXT_H);

		int yPix=y;

		int centerX=ExtCanvas.halfWidth();
		g.setFont(fontTPlain);
		
		// Lines are drawn until the item runs out, not until the panel is full; the clip set above
		// hides whatever falls below the panel.
		for(int i=_startLine;i<ti.count();i++) {
			Object line=ti.getLine(i);
			if (line instanceof Image) {
				g.drawImage((Image)line,centerX,yPix-7,Graphics.TOP | Graphics.HCENTER);

				yPix+=((Image)line).getHeight() ;
			} else if (line instanceof String) {
				// command markers are drawn as icons and take no line height
				if(line.toString().startsWith("@@command[2]@@")){
					ImageManager.spriteCommand.drawFrame(g,30,yPix+22,2);
					continue;
				}
				if(line.toString().startsWith("@@command[0]@@")){
					ImageManager.spriteCommand.drawFrame(g,30,yPix+28,1);
					continue;
				}
				if(line.toString().startsWith("@@command[1]@@")){
					ImageManager.spriteCommand.drawFrame(g,30,yPix+26,0);
					continue;
				}
				g.drawString((String)line,centerX,yPix,Graphics.TOP | Graphics.HCENTER);
				// Text advances by the fontNPlain height even though fontTPlain is the font set
				// for drawing, so line spacing follows the normal font.
				yPix+=fontNPlain.getHeight();
			}
		}

		GraphicsContext.pop(g);
	}

	/**
	 * Draws a plain menu item
	 * @param g 			graphics context
	 * @param item			item menu
	 * @param left 			left offset
	 * @param up 			top offset
	 * @param highlightIt	current selection
	 */

	public void drawItem(Graphics g, Item item, int left, int up,boolean highlightIt){

		if(highlightIt){
			// The colour index cycles with the tick counter; for example, with a 4-entry table and
			// tickCount 10 the entry at index 2 is used.
			g.fillRect( 0, up,(ExtCanvas.width()>>1), heightForMenuItem(item),207,MainMenu.RGB_SELECTION[MainMenu.tickCount%MainMenu.RGB_SELECTION.length]);
			g.setColor(0);
		}
		else {
			g.setColor(0xffffff);
		}

		g.setFont(item.isEnabled()?fontNPlain:FONT_GRAY_PLAIN);
		g.drawString(item.caption(),left,up,Graphics.TOP | Graphics.LEFT);
	
	}


	/**
	 * Draws a slot element
	 * @param g		graphics context
	 * @param si	SlotItem interface
	 * @param left	left offset
	 * @param up	top offset
	 * @param highlight	current selection
	 */
	public void drawSlotItem(Graphics g, SlotItem si, int left, int up,boolean highlight)
	{
		g.setFont(si.isEnabled()?fontNPlain:FONT_GRAY_PLAIN);
		g.drawString(""+si.position(),5,up-RunLoop.width()/2,Graphics.TOP | Graphics.LEFT);
		g.drawString(si.caption(),ExtCanvas.halfWidth(),up-RunLoop.width()/2,Graphics.TOP | Graphics.HCENTER);
		g.drawString(si.value(),ExtCanvas.width()-5,up-RunLoop.width()/2,Graphics.TOP | Graphics.RIGHT);
		
	}


	/**
	 * Draws a menu item with 2 arrows
	 * @param g	Graphics Context
	 * @param item	item menu
	 * @param left	left offset
	 * @param up	top offset
	 * @param highlight		whether the item is selected
	 */
	public void drawSwitchItem(Graphics g, SwitchItem item, int left, int up, boolean highlight) {

		int h = heightForMenuItem(item);
		final int w = ExtCanvas.width();

		if (highlight) {

			// Background
			g.fillRect( 0, up,w, h,207,MainMenu.RGB_SELECTION[MainMenu.tickCount%MainMenu.RGB_SELECTION.length]);
			// Arrows
			int arrWidth=ImageManager.spriteArrows.getFrameWidth();
			if (item.currentIndex()>0)
				ImageManager.spriteArrows.drawFrame(g,MainMenu.tickCount&0x3,up+(h-ImageManager.spriteArrows.getFrameHeight())/2,0);
			if (item.currentIndex()<item.optionsNumber()-1)
				ImageManager.spriteArrows.drawFrame(g,w-(MainMenu.tickCount&0x3)-arrWidth,up+(h-ImageManager.spriteArrows.getFrameHeight())/2, 1);
		}

		g.setColor(Color.WHITE);
		g.setFont(fontNBold);
		g.drawString(item.caption()+": "+Locale.getLocalizedString(item.currentOption()), left, up, Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Draw line-edit
	 * @param g	graphics context
	 * @param ei	interface to edit
	 * @param left	 offset
	 * @param up 	offset
	 * @param highlighted	sign of the allocation of the  element
	 */
	public void drawEditItem(Graphics g, EditItem ei, int left, int up, boolean highlighted)
	{
		int h = heightForMenuItem(ei);
		final int w = ExtCanvas.width();

		// Background
		if (highlighted) {
			if (ei.inEdit){
				g.setColor(Const.RGB_ITEM_HLITE);
				g.fillRect(0,up,w, h,207,START_COLOR);
			}
			else
				g.fillRect( 0, up,w, h,207,MainMenu.RGB_SELECTION[MainMenu.tickCount%MainMenu.RGB_SELECTION.length]);
		}
		
		
		// Draw text
		String text = ei.text() == null ? "" : ei.text();
		if (ei.inEdit) {
			// The cursor x is measured with the font the text is drawn with.
			int cursor = left + (ei.isEnabled()?fontNPlain:FONT_GRAY_PLAIN).stringWidth(ei.caption()+": " + text);
			g.setFont(ei.isEnabled()?fontNPlain:FONT_GRAY_PLAIN);
			g.drawString(ei.caption()+": " + text , left, up, Graphics.TOP | Graphics.LEFT);
			g.setColor(Const.RGB_ITEM);
			
			// blinking cursor
			if((MainMenu.tickCount%7)<4)
				g.drawLine(cursor, up+h, cursor, up-9);
		}
		else{
			
			g.setFont(ei.isEnabled()?fontNPlain:FONT_GRAY_PLAIN);
			g.drawString(ei.caption()+ ": " + text, left, up, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the name of soft keys
	 * @param g	graphics context
	 */
	public void drawSoftKeys(Graphics g)
	{
		if (_rootMenu.currentSubmenu() == null)
			return;

		RunLoop.getInstance().resetClip(g);

		// Fonts
		g.setFont(fontSPlain);

		if (Menu.softCommand[0]!=null) {
		}
		
		if (Menu.softCommand[2]!=null) {
		}
		if (Menu.softCommand[1]!=null)
			SoftKeysManager.drawSoftKey(g,1, _acRSK);
	}

	/**
	 * Draws the menu background and the title
	 * @param g		graphics context
	 * @param w		unused
	 * @param h		unused
	 */

	public void drawMenuBG(Graphics g, boolean w, boolean h)
	{
		// Clear screen
		RunLoop.getInstance().resetClip(g);
		g.drawImage(ImageManager.imageMenuBG, ExtCanvas.halfWidth(), ExtCanvas.halfHeight(), Graphics.HCENTER | Graphics.VCENTER);
		// Draw title
		if(Locale.isRightToLeft()) g.drawImage(ImageManager.imageMenuTitleAr, ExtCanvas.halfWidth(), ExtCanvas.halfHeight()/2,Graphics.HCENTER | Graphics.VCENTER);
		else g.drawImage(ImageManager.imageMenuTitleEn, ExtCanvas.halfWidth(), ExtCanvas.halfHeight()/2,Graphics.HCENTER | Graphics.VCENTER);
		
	}

	public void drawMenuTransition(Graphics g)
	{
		
		// The panel follows the two helpers, position from one and size from the other. Once
		// either finishes, both are dropped from _animations and nulled, which makes paint go back
		// to normal item drawing on the next frame.
		drawDecorBody(g,_acMenuTransitionXY.getX(),_acMenuTransitionXY.getY(),_acMenuTransitionWH.getW(),_acMenuTransitionWH.getH(),false,false);
		
		// Both fields must be nulled together, because paint only draws the transition while both
		// are non-null.
		if (_acMenuTransitionXY.isFinished() || _acMenuTransitionWH.isFinished()) {
			_animations.removeElement(_acMenuTransitionXY);
			_animations.removeElement(_acMenuTransitionWH);
			_acMenuTransitionXY=null;
			_acMenuTransitionWH=null;
		}
	}

	/**
	 * Draw the body of the decoration menu
	 * @param g			graphics context
	 * @param bgX		background x-coord of the left upper corner
	 * @param bgY		background y-coord of the left upper corner
	 * @param bgW		background width
	 * @param bgH		background height
	 * @param upSign 	whether to draw the up arrow
	 * @param downSign	whether to draw the down arrow
	 */
	public void drawDecorBody(Graphics g, int bgX, int bgY, int bgW, int bgH, boolean upSign, boolean downSign)
	{
		g.fillRect( bgX+1, bgY+1,bgW-2,bgH-2,207,START_COLOR);

		// Outer border
		g.setColor(0);
		g.drawRoundRect(bgX, bgY, bgW, bgH,10,10);

		
		// Inner border
		g.setColor(0xffd700);
		g.drawRoundRect(bgX+1, bgY+1, bgW-2, bgH-2,10,10);
		
		// Arrows
		if (upSign) {
			// The arrow hit area is recorded each time it is drawn and bobs with the tick counter
			// by up to 3 pixels. Its size is fixed at 40x40 rather than the sprite frame size.
			ImageManager.spriteArrows.drawFrame(g,(ExtCanvas.width()-ImageManager.spriteArrows.getFrameWidth())>>1,bgY-ImageManager.spriteArrows.getFrameHeight()-1-(MainMenu.tickCount&0x3),2);
			recUpArrows=new Rectangle((ExtCanvas.width()-ImageManager.spriteArrows.getFrameWidth())>>1,bgY-ImageManager.spriteArrows.getFrameHeight()-1-(MainMenu.tickCount&0x3),40,40);

		}

		if (downSign){
			ImageManager.spriteArrows.drawFrame(g,(ExtCanvas.width()-ImageManager.spriteArrows.getFrameWidth())>>1,bgY+bgH+2+(MainMenu.tickCount&0x3),3);
			recDownArrows=new Rectangle((ExtCanvas.width()-ImageManager.spriteArrows.getFrameWidth())>>1,bgY+bgH+2+(MainMenu.tickCount&0x3),40,40);
		}
	}

	/**
	 * Every item has the same height, MENU_ITEM_H, regardless of its type.
	 */
	public static int heightForMenuItem(Item item) {
		return MENU_ITEM_H;
	}
}
