/*
 * A darts scoring drill drawn on a DoJa canvas, with an options screen, a timed play screen and a
 * result screen chosen by the type field and drawn by paint. In random mode three random darts are
 * shown and the player keys in their total for a set number of rounds. In level mode a simulated
 * thrower plays 501 down using get_com, and the player enters each visit's total and then the new
 * remaining score. processEvent drives everything: digits build input, confirm keys check it
 * against answer, and two ShortTimers count seconds and repeat cursor keys. The six options,
 * including the best average per mode, are kept as one tab-separated UTF string in the scratchpad,
 * read in the constructor and written by save_op.
 */
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Dialog;
import com.nttdocomo.ui.Font;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.IApplication;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaManager;
import com.nttdocomo.ui.ShortTimer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.Connector;

/**
 * All state lives in fields shared by paint and processEvent; each event changes the fields and
 * then asks for a repaint.
 */
class ScoreTrainer extends Canvas {

	// screens
	private static final int OPTION_FLAG = 0, ONGOING_FLAG = 1, RESULT_FLAG = 2;
	// indices into options
	private static final int OP_MODE = 0, OP_ROUND = 1, OP_LEVEL = 2, OP_TDS = 3,
			OP_RANDOM_SCORE = 4, OP_LEVEL_SCORE = 5;
	// values of options[OP_MODE]
	private static final int RANDOM_ON = 0, LEVEL_ON = 1;
	// values of options[OP_TDS]
	private static final int TDS_OFF = 0, TDS_ON = 1;

	/**
	 * Reseeded from the clock in init, and only rnd reads it, so get_com and get_com_r must not
	 * run before init has been called.
	 */
	private Random random;
	/**
	 * font is the first of three faces whose width for 17 digits fits the screen; sfont is always
	 * the first face and is used for the status mark and the random-mode input box.
	 */
	private Font font,sfont;
	/**
	 * The radio mark drawn beside rows 0 and 2; the large or small GIF is picked by font height.
	 */
	private Image image;

	/**
	 * Indexed by the OP_ constants; the two score slots hold the best average in thousandths of a
	 * second per correct entry, with 0 meaning no record yet.
	 */
	private int[] options;
	/**
	 * sel is the highlighted option row, 0..4; viewtop is the first row drawn, moved in paint so
	 * that sel stays on screen.
	 */
	private int sel,viewtop;
	
	/**
	 * Counts keytimer ticks while a cursor key is held; the first four ticks only re-arm the
	 * timer, which gives the repeat delay.
	 */
	private int repeatcnt;

	/**
	 * timer (id 1) repeats every 1000 ms to count elapsed; keytimer (id 2) fires once after 100 ms
	 * and is re-armed by hand for key repeat.
	 */
	private ShortTimer timer,keytimer;

	/**
	 * The current screen; processEvent has a parameter with the same name, so it reaches this
	 * field as this.type.
	 */
	private int type;
	/**
	 * answer is the value the next entry must equal; status is 0 for no mark, 1 for correct, 2 for
	 * wrong; cnt is the current entry number starting at 1; remaining counts down from 501 in
	 * level mode.
	 */
	private int input,answer,remaining,status,cnt,elapsed;
	/**
	 * old is the last confirmed visit total; inputmode 1 means digits typed since the last confirm
	 * will append; s_input holds the confirmed visit total while the remaining score is entered,
	 * and is -1 while the total itself is being typed.
	 */
	private int old,inputmode,s_input,missnum;
	/**
	 * Set to 1 by get_com when its dart scored a double, and read afterwards for the double-out
	 * finish check.
	 */
	private int doublef;
	
	/**
	 * The three dart labels shown on screen; an empty string hides a dart that was not thrown.
	 */
	private String[] number;

	public ScoreTrainer(){
		number = new String[3];
		timer = ShortTimer.getShortTimer(this,1,1000,true);
		keytimer = ShortTimer.getShortTimer(this,2,100,false);
		repeatcnt = 0;
		setBackground(Graphics.getColorOfName(7));
		// Keeps the first face unless 17 digits overflow the width or it is under 14 pixels high,
		// then tries the second face and, if that is still too wide, the third.
		font = Font.getFont(1896874752);
		if (font.stringWidth("88888888888888888") > getWidth() || font.getHeight() < 14){
			font = Font.getFont(1896874496);
			if (font.stringWidth("88888888888888888") > getWidth())
				font = Font.getFont(1896874240);
		}
		sfont = Font.getFont(1896874752);
		// Stays empty when loading the image or reading the scratchpad throws, since the exception
		// is swallowed; the defaults below then stand.
		String load = "";
		try{
			MediaImage img;
			if (font.getHeight() >= 20) img = MediaManager.getImage("resource:///l.gif");
			else img = MediaManager.getImage("resource:///s.gif");
			img.use();
			image = img.getImage();
			DataInputStream ds = Connector.openDataInputStream("scratchpad:///0");
			try{ load = ds.readUTF(); }finally{ ds.close(); }
		}catch(Exception e){};
		options = new int[6];
		options[OP_MODE] = RANDOM_ON; options[OP_ROUND] = 10;
		options[OP_LEVEL] = 3; options[OP_TDS] = TDS_ON;
		options[OP_RANDOM_SCORE] = 0; options[OP_LEVEL_SCORE] = 0;
		// Each value must end with a tab, and the loop stops at the first missing tab, so an empty
		// or short string keeps the defaults for the rest; "0\t10\t3\t1\t0\t0\t" fills all six.
		int s = 0,e;
		for (int i = 0; i < 6; i++){
			e = load.indexOf("\t",s);
			if (e == -1) break;
			options[i] = Integer.parseInt(load.substring(s,e));
			s = e + 1;
		}
		// Stored values are clamped to at least 10 rounds and a level of 1..5, because the rate
		// tables in get_com are indexed by level minus 1.
		if (options[OP_ROUND] < 10) options[OP_ROUND] = 10;
		if (options[OP_LEVEL] < 1 || options[OP_LEVEL] > 5) options[OP_LEVEL] = 3;
		// The cursor starts on the radio row of the current mode: row 0 for random, row 2 for
		// level.
		sel = options[OP_MODE] == RANDOM_ON ? 0 : 2;
		setSoftLabel(0,"開始");
		setSoftLabel(1,"終了");
	}
	
	/**
	 * Simulates one dart as dart s (0..2) with remaining score r: it picks a target number and
	 * ring (route entry, or triple 20 when r is over 159), adjusts for some cases, rolls against
	 * the level's hit rates, writes the label to number[s], sets doublef and returns the points
	 * scored.
	 */
	private int get_com(int r,int s){
		// suggested number and ring to aim at (1 single, 2 double, 3 triple) per remaining score
		int[][] route = {{0,0},{0,0},{1,2},{1,1},{2,2},{1,1},{3,2},{3,1},{4,2},{1,1},{5,2},
		{3,1},{6,2},{5,1},{7,2},{7,1},{8,2},{1,1},{9,2},{3,1},{10,2},{5,1},{11,2},
		{7,1},{12,2},{17,1},{13,2},{19,1},{14,2},{13,1},{15,2},{15,1},{16,2},{1,1},
		{17,2},{3,1},{18,2},{5,1},{19,2},{7,1},{20,2},{9,1},{10,1},{3,1},{12,1},{13,1},
		{6,1},{7,1},{16,1},{17,1},{25,2},{19,1},{12,1},{17,1},{18,1},{15,1},{16,1},
		{17,1},{18,1},{19,1},{20,1},{15,3},{10,3},{17,3},{16,3},{19,3},{10,3},{17,3},
		{20,3},{19,3},{18,3},{13,3},{12,3},{19,3},{14,3},{25,1},{20,3},{19,3},{18,3},
		{13,3},{20,3},{15,3},{25,2},{17,3},{20,3},{15,3},{18,3},{17,3},{16,3},{19,3},
		{18,3},{17,3},{20,3},{19,3},{18,3},{19,3},{20,3},{19,3},{20,3},{19,3},{20,3},
		{17,3},{20,3},{19,3},{18,3},{19,3},{20,3},{19,3},{20,3},{19,3},{20,3},{19,3},
		{20,3},{19,3},{20,3},{19,3},{20,3},{17,3},{18,3},{19,3},{20,3},{20,3},{18,3},
		{19,3},{20,3},{25,2},{19,3},{20,3},{18,3},{19,3},{20,3},{20,3},{25,2},{20,3},
		{20,3},{25,2},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},
		{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},{20,3},
		{20,3},{19,3},{20,3},{19,3}};
		// board neighbours of each number
		int[][] neighbor = {{20,18},{15,17},{17,19},{18,13},{12,20},{13,10},{19,16},{16,11},
		{14,12},{6,15},{8,14},{9,5},{4,6},{11,9},{10,2},{7,8},{2,3},{1,4},{3,7},{5,1}};
		// hit rates in percent per level
		int[] tripleRate = {1,10,10,20,30,60};
		int[] doubleRate = {3,10,25,35,50,80};
		int[] singleRate = {10,50,65,80,90,90};

		int num = 20, kind = 3;
		if (r <= 159){
			num = route[r][0];
			kind = route[r][1];
		}
		// Some targets depend on which dart this is; for example on the second dart r from 61 to
		// 70 aims at single r-50, so 64 aims at single 14 and leaves 50 for the bull.
		if (r == 50 && s == 1){ 
			num = 18; kind = 1;
		}
		if (r >= 61 && r <= 70 && s == 1){
			num = (r - 50); kind = 1;
		}
		if ((r == 192 || r == 195) && s == 2){
			num = 25; kind = 2;
		}
		if ((r == 179 || r == 183 || r== 186 ||
			r == 189 || r == 227) && s == 2){
			num = 19; kind = 3;
		}
		// Cleared first so that doublef describes only this dart.
		doublef = 0;
		int tmp;
		if (num != 25){
			int hit = 0;
			// Chosen once per call, so every miss moves the same way round the board through
			// neighbor[num-1], and the loop tries again on that number with the same ring.
			int a = rnd(2);
			// Repeats until something scores; only the double-ring miss below can leave early with
			// 0 points.
			while (hit == 0){
				switch(kind){
					case 1:
						// A roll of 1..100 against the rate; at level 3 singleRate[2] is 65, so
						// the single lands 65 percent of the time.
						if (rnd(100) + 1 <= singleRate[options[OP_LEVEL] - 1]){
							hit = num;
							number[s] = options[OP_TDS] == TDS_ON ? ("S" + num) : String.valueOf(num);

						} else if (rnd(100) + 1 > singleRate[options[OP_LEVEL] - 1]){
							if (rnd(100) + 1 <= tripleRate[options[OP_LEVEL] - 1]){
								hit = num * 3;
								number[s] = options[OP_TDS] == TDS_ON ? ("T" + num) 
										: String.valueOf(num * 3);
							} else {
								if (rnd(100) + 1 <= doubleRate[options[OP_LEVEL] - 1]){
									hit = num * 2;
									doublef = 1;
									number[s] = "D" + num;
								} else {
									num = neighbor[num - 1][a];
								}
							}
						} else {
							num = neighbor[num - 1][a];
						}
					break;
					case 2:
						if (rnd(100) + 1 <= doubleRate[options[OP_LEVEL] - 1]){
							hit = num * 2;
							doublef = 1;
							number[s] = "D" + num;
						} else if (rnd(100) + 1 <= singleRate[options[OP_LEVEL] - 1]){
							if (rnd(100) + 1 <= 50){
								hit = num;
								number[s] = (options[OP_TDS] == TDS_ON ? 
											 ("S" + num) : String.valueOf(num));
							} else {
								number[s] = "0";
								return 0;
							}
						} else {
							num = neighbor[num - 1][a];
						}
					break;
					case 3:
						// Triple aim falls back to the single, then to a neighbour.
						if (rnd(100) + 1 <= tripleRate[options[OP_LEVEL] - 1]){
							hit = num * 3;
							number[s] = options[OP_TDS] == TDS_ON ? ("T" + num) 
									: String.valueOf(num * 3);
						} else if (rnd(100) + 1 <= singleRate[options[OP_LEVEL] - 1]){
							hit = num;
							number[s] = options[OP_TDS] == TDS_ON ? ("S" + num) : String.valueOf(num);
						} else {
							num = neighbor[num - 1][a];
						}
					break;
				}
			}
			return hit;
		} else {
			// The bull is handled without the retry loop: when the roll exceeds the double rate
			// the dart goes to a random 0..20, and any of 1..20 counts as that single, while 0 or
			// keeping 25 lands on the bull.
			tmp = num;
			if (rnd(100) + 1 > doubleRate[options[OP_LEVEL] - 1]){
				tmp = rnd(21);
			}
			if (tmp != 25 && tmp != 0){
				number[s] = options[OP_TDS] == TDS_ON ? ("S" + tmp) : String.valueOf(tmp);
				return tmp;
			} else {
				tmp = 25;
			 	// Aiming at single bull (kind 1) keeps 25 with the double rate's chance and
			 	// otherwise scores D25 for 50; aiming at the double bull (kind 2) keeps 25 unless
			 	// the roll falls within the triple rate, which gives 50.
			 	switch (kind){
					case 1:
						number[s] = options[OP_TDS] == TDS_ON ? "S25" : "25";
						if (rnd(100) + 1 <= doubleRate[options[OP_LEVEL] - 1]) return tmp;
						tmp *= 2;
						doublef = 1;
						number[s] = "D25";
						return tmp;
					case 2:
						number[s] = options[OP_TDS] == TDS_ON ? "S25" : "25";
						if (rnd(100) + 1 > tripleRate[options[OP_LEVEL] - 1]) return tmp;
						tmp *= 2;
						doublef = 1;
						number[s] = "D25";

						return tmp;
				}
				return tmp;
			}
		}
	}
	/**
	 * One random dart for random mode: rnd(21) picks 1..20, with 0 taken as the bull 25, and
	 * rnd(3) picks the ring, 2 for triple, 1 for double, 0 for single; a bull with 2 falls through
	 * to single. With TDS off the label is the points value.
	 */
	private int get_com_r(int index){
		int tmp = rnd(21);
		int a = rnd(3);
		if (tmp == 0){
			tmp = 25;
		}
		if (a == 2 && tmp != 25){
			number[index] = options[OP_TDS] == TDS_ON ? ("T" + tmp) : String.valueOf(tmp * 3);
			tmp *= 3;
		} else if (a == 1){
			number[index] = options[OP_TDS] == TDS_ON ? ("D" + tmp) : String.valueOf(tmp * 2);
			tmp *= 2;
		} else {
			number[index] = options[OP_TDS] == TDS_ON ? ("S" + tmp) : String.valueOf(tmp);
		}
		return tmp;
	}
	/**
	 * Resets one game and deals the first visit; in level mode each dart is simulated against 501
	 * minus the darts already thrown.
	 */
	private void init(){
		remaining = 501;
		input = 0;
		status = 0;
		cnt = 1;
		missnum = 0;
		elapsed = 0;
		old = -1;
		s_input = -1;
		inputmode = 0;
		doublef = 0;
		random = new Random(System.currentTimeMillis());
		if (options[OP_MODE] == RANDOM_ON){
			answer = get_com_r(0);
			answer += get_com_r(1);
			answer += get_com_r(2);
		} else {
			answer = get_com(remaining,0);
			answer += get_com(remaining - answer,1);
			answer += get_com(remaining - answer,2);
		}
	}
	
	/**
	 * Draws the screen chosen by type between lock and unlock, stacking each row downward by
	 * advancing off.
	 */
	public void paint(Graphics g){
		g.lock();
		g.clearRect(0,0,getWidth(),getHeight());
		int off = 0;
		g.setFont(font);
		switch(type){
			case OPTION_FLAG : {
				g.setColor(Graphics.getColorOfName(15));
				g.fillRect(0,off,getWidth(),font.getHeight() + 2);
				g.setColor(Graphics.getColorOfName(0));
				off++;
				String msg = "スコアラー練習";
				int width = font.stringWidth(msg);
				g.drawString(msg,getWidth() / 2 - width / 2,off + font.getAscent());
				off += font.getHeight();
				// Scrolls so sel stays within a rows of viewtop while leaving room for the footer
				// bar; with height 100 and font height 16, off is 17, item is 4, 72 is not under
				// 65 so a is 2, and sel 4 sets viewtop to 2.
				if (sel < viewtop) viewtop = sel;
				else {
					int item = (getHeight() - off) / (font.getHeight() + 2);
					int a = (((item) * (font.getHeight() + 2)) <=
							 (getHeight() - off - (font.getHeight() + 2))) ?
							 item - 1 : item - 2;
					if (a + viewtop < sel){
						viewtop = sel - a;
						viewtop = viewtop < 0 ? 0 : viewtop;
					}
				}
				off++;
				for (int i = viewtop; i < 5; i++){
					g.setColor(Graphics.getColorOfName(0));
					// Rows 1 and 3 get no full-row highlight; their value box is highlighted
					// instead.
					if (sel == i && sel != 1 && sel != 3){
						g.setColor(Graphics.getColorOfName(1));
						g.fillRect(font.stringWidth("888") - 2,off,
								getWidth(),font.getHeight() + 2);
						g.setColor(Graphics.getColorOfName(7));
					}
					String str = "";
					str = i == 0 ? "ランダム" : str;
					str = i == 1 ? "Round" : str;
					str = i == 2 ? "ゲーム形式" : str;
					str = i == 3 ? "Level" : str;
					str = i == 4 ? "TDS表記" : str;
					off++;
					g.drawString(str,font.stringWidth("888"),off + font.getAscent());
					if (i == 0 || i == 2){
						g.drawImage(image,(font.stringWidth("888") / 2 - 1) 
								- image.getWidth() / 2,off + (font.getHeight() / 2 
								- (image.getHeight() / 2)));
						// The mark is drawn whole and then its centre cleared, leaving a hollow
						// circle, unless this row is the active mode.
						if (!(options[OP_MODE] == RANDOM_ON && i == 0) 
							&& !(options[OP_MODE] == LEVEL_ON && i == 2)){
							g.clearRect((font.stringWidth("888") / 2) - 1 
										- image.getWidth() / 4,off + (font.getHeight() / 2
										- (image.getHeight() / 4)),
										image.getWidth() / 2,image.getWidth() / 2);
						}
					}
					// The TDS check box; when on, a tick is drawn as three stacked pairs of lines
					// for thickness.
					if (i == 4){
						int s = font.getHeight() - 3;
						int h = (font.stringWidth("888") / 2) - 1;
						g.setColor(Graphics.getColorOfName(0));
						g.drawRect(h - s / 2,off + 1,s,s);
						if (options[OP_TDS] == TDS_ON){
							for (int j = 0;j < 3; j++){
								g.drawLine((h - s/2) + ((s/3) + 1),(off + s) + (-1 - j),
									(h - s / 2) + 2,(off + s) + (-(s / 3)) - j);
								g.drawLine((h - s/2) + ((s/3) + 1),(off + s) + (-1 - j),
									(h - s / 2) + s - 2,(off + 2 + (s / 3)) - j);
							}
						}
					}
					if (i == 1 || i == 3){
						int x1 = font.stringWidth("88888888888"),
							x2 = font.stringWidth("888888");
							// The value box is active only on the row that belongs to the current
							// mode; the other box is drawn with different fill and text colours.
							if ((options[OP_MODE] == RANDOM_ON && i == 1) 
								|| (options[OP_MODE] == LEVEL_ON && i == 3)){
							if (sel == i){
								g.setColor(Graphics.getColorOfName(1));
								g.fillRect(x1,off,x2 + 1,font.getHeight());
							}
							g.setColor(Graphics.getColorOfName(0));
						} else {
							g.setColor(Graphics.getColorOfName(15));
							g.fillRect(x1,off,x2 + 1,font.getHeight());
							g.setColor(Graphics.getColorOfName(8));
						}
						g.drawRect(x1,off,x2,font.getHeight() - 1);
						if (sel == i)
							g.setColor(Graphics.getColorOfName(7));
						String str2 = "";
						str2 = i == 1 ? String.valueOf(options[OP_ROUND]) : str2;
						str2 = i == 3 ? ("Lv" + options[OP_LEVEL]) : str2;
						g.drawString(str2,x1 + ((x2 / 2) - 
									font.stringWidth(str2) / 2),off + font.getAscent());
					}
					off += font.getHeight() + 1;
				}
				off = getHeight() - (font.getHeight() + 2);
				g.setColor(Graphics.getColorOfName(15));
				g.fillRect(0,off,getWidth(),font.getHeight() + 2);
				g.setColor(Graphics.getColorOfName(0));
				off++;
				// Shows the best average for the current mode in seconds to hundredths; 2345
				// becomes (2345+5)/1000 = 2 and (2350 % 1000)/10 = 35, giving "2.35秒", and 0 shows
				// "-秒".
				int l = (options[OP_MODE] == RANDOM_ON ? OP_RANDOM_SCORE : OP_LEVEL_SCORE);
				String msg2 = "Hi-Stats: ";
				if (options[l] > 0){
					msg2 += ((options[l] + 5) / 1000) + ".";
					int m = ((options[l] + 5) % 1000) / 10;
					msg2 += (m < 10 ? ("0" + m) : String.valueOf(m)) + "秒";
				} else {
					msg2 += "-秒";
				}
				g.drawString(msg2,getWidth() / 2 - font.stringWidth(msg2) / 2,
								off + font.getAscent());
				break;
			}
			case ONGOING_FLAG : {
				g.setColor(Graphics.getColorOfName(15));
				g.fillRect(0,off,getWidth(),font.getHeight() + 2);
				g.setColor(Graphics.getColorOfName(0));
				off++;
				if (options[OP_MODE] == RANDOM_ON)
					g.drawString(String.valueOf(cnt) + "/" + options[OP_ROUND],
							0,off + font.getAscent());
				else g.drawString("Lv" + options[OP_LEVEL],
					0,off + font.getAscent());
				String msg = elapsed + "秒";
				g.drawString(msg,getWidth() - font.stringWidth(msg),
							 off + font.getAscent());
				// Puts the dart box roughly centred vertically for a block about seven lines tall.
				off = ((getHeight() - font.getHeight()) / 2) - ((font.getHeight() * 7) / 2)
						+ font.getHeight();
				int left = (getWidth() / 2) - (font.stringWidth("888888888888888") / 2);
				g.setColor(Graphics.getColorOfName(15));
				// A rectangle filled at a small offset and then cleared at the true position
				// leaves a shadow edge behind the box.
				g.fillRect(left + (font.getHeight() * 2) / 13,
						off + (font.getHeight() * 2) / 13,
						font.stringWidth("888888888888888"),font.getHeight() * 2);
				g.clearRect(left,off,font.stringWidth("888888888888888"),font.getHeight() * 2);
				g.setColor(Graphics.getColorOfName(0));
				g.drawRect(left - 1,off - 1,
						font.stringWidth("888888888888888"),font.getHeight() * 2);
				left += font.stringWidth(" ");
				// Each label is centred in a three-digit slot, with slots five digits apart after
				// a leading space.
				for (int i = 0; i < 3; i++){
					g.drawString(number[i],left + ((font.stringWidth("888") / 2)
							- font.stringWidth(number[i]) / 2),off + font.getHeight() / 2
							+ font.getAscent());
					left += font.stringWidth("88888");
				}
				g.setFont(sfont);
				off += (font.getHeight() * 2) + font.getHeight();
				// The ○ or × mark is shown only between entries, not while digits are being typed.
				if (inputmode == 0){
					if (status != 0){
						g.setColor(Graphics.getColorOfName(0));
						String s = (status == 1 ? "○" : "×");
						g.drawString(s,getWidth() / 2 - sfont.stringWidth(s) / 2,
								 	off + sfont.getAscent());
					}
				}
				if (options[OP_MODE] == RANDOM_ON){

					off += (sfont.getHeight() + font.getHeight());
					int b = getWidth() / 2 - (sfont.stringWidth("888888") / 2);
					int a = sfont.stringWidth("888888");
					g.setColor(Graphics.getColorOfName(1));
					g.fillRect(b,off,a + 1,sfont.getHeight() + 2);
					g.setColor(Graphics.getColorOfName(0));
					g.drawRect(b,off,a,sfont.getHeight() + 2 - 1);
					g.setColor(Graphics.getColorOfName(7));
					if (inputmode == 1 || input != 0){
						String msg3 = String.valueOf(input);
						g.drawString(msg3,b + ((a / 2) - sfont.stringWidth(msg3) / 2),
							 off + sfont.getAscent() + 1);
					}
				} else {
					g.setFont(font);
					off += (font.getHeight() + font.getHeight());
					// A two-by-two grid: the top row shows the last visit total and the remaining
					// score, and the bottom row holds the entry, on the left while the total is
					// typed and on the right while the new remaining score is typed.
					int b = getWidth() / 2 - (font.stringWidth("888888") * 2) / 2;
					int a = font.stringWidth("888888");
					g.clearRect(b,off,a * 2,font.getHeight() * 2 + 2 - 1);
					g.setColor(Graphics.getColorOfName(1));
					if (s_input == -1) g.fillRect(b,off + font.getHeight(),
												  a + 1,font.getHeight() + 2);
					else g.fillRect(b + a,off + font.getHeight(),
												  a + 1,font.getHeight() + 2);
					g.setColor(Graphics.getColorOfName(0));
					g.drawRect(b,off,a * 2,(font.getHeight() * 2) + 2 - 1);
					g.drawLine(b,off + font.getHeight(),b + (a * 2),off + font.getHeight());
					g.drawLine(b + a,off,b + a,off + (font.getHeight() * 2));
					if (old != -1){
						String a2 = String.valueOf(old);
						g.drawString(a2,b + ((a / 2) - font.stringWidth(a2) / 2),
							 off + font.getAscent() + 1);
					}
					String a3 = String.valueOf(remaining);
					g.drawString(a3,b + a + ((a / 2) - font.stringWidth(a3) / 2),
						 		off + font.getAscent() + 1);
					if (s_input != -1){
					 a3 = String.valueOf(s_input);
						g.drawString(a3,b + ((a / 2) - font.stringWidth(a3) / 2),
							 off + font.getHeight() + font.getAscent() + 1);
					}
					if (inputmode == 1 || input != 0){
						g.setColor(Graphics.getColorOfName(7));
						String msg3 = String.valueOf(input);
						if (s_input == -1)
							g.drawString(msg3,b + ((a / 2) - font.stringWidth(msg3) / 2),
						 		off + font.getHeight() + font.getAscent() + 1);
						else g.drawString(msg3,b + a + ((a / 2) - font.stringWidth(msg3) / 2),
						 		off + font.getHeight() + font.getAscent() + 1);
					}
				}
				break;
			}
			case RESULT_FLAG : {
				off = 0;
				g.setColor(Graphics.getColorOfName(15));
				g.fillRect(0,off,getWidth(),font.getHeight() + 2);
				g.setColor(Graphics.getColorOfName(0));
				off++;
				String msg3 = "結果";
				g.drawString(msg3,getWidth() / 2 - font.stringWidth(msg3) / 2,
					off + font.getAscent());
				off += font.getHeight() + 1;
				// Average per entry, rounded to hundredths: elapsed 25 and cnt 10 give 2500, then
				// 2 and (500+5)/10 = 50, shown as "2.50秒". cnt is at least 1 here.
				int a2 = elapsed * 1000 / cnt;
				int a = (a2 + 5) / 1000;
				int b = ((a2 + 5) % 1000) / 10;
				String s1 = String.valueOf(b);
				if (b < 10) s1 = "0" + b;
				g.setColor(Graphics.getColorOfName(0));
				g.drawString("Stats: " + a + "." + s1 + "秒",1,off + font.getAscent());
				off += font.getHeight() + (font.getHeight()/2) + 2;
				g.setColor(Graphics.getColorOfName(0));
				g.drawString("Time:  " + elapsed + "秒",1,off + font.getAscent());
				off += font.getHeight() + 2;
				g.drawString("○:    " + cnt,1,off + font.getAscent());
				off += font.getHeight() + 2;
				g.drawString("×:    " + missnum,1,off + font.getAscent());
				off += font.getHeight() + 2;
				off = getHeight() - (font.getHeight() + 2);
				g.setColor(Graphics.getColorOfName(15));
				g.fillRect(0,off,getWidth(),font.getHeight() + 2);
				g.setColor(Graphics.getColorOfName(0));
				off++;
				int l = (options[OP_MODE] == RANDOM_ON ? OP_RANDOM_SCORE : OP_LEVEL_SCORE);
				String msg4 = "Hi-Stats: ";
				if (options[l] > 0){
					msg4 += ((options[l] + 5) / 1000) + ".";
					int n = ((options[l] + 5) % 1000) / 10;
					msg4 += (n < 10 ? ("0" + n) : String.valueOf(n)) + "秒";
				} else {
					msg4 += "-秒";
				}
				g.drawString(msg4,getWidth() / 2 - font.stringWidth(msg4) / 2,
								off + font.getAscent());
				break;
			}
		}
		g.unlock(true);
	}
	
	/**
	 * Handles timer and key events first, then passes key presses (type 0) and key releases (type
	 * 1) to the handler for the current screen.
	 */
	public void processEvent(int type,int para){
		// Restarts the one-second timer when this event arrives during play.
		if (type == 4){
			if (this.type == ONGOING_FLAG){
				timer.stop();
				timer.start();
			}
			return;
		}
		// Each tick of the one-second timer adds a second during play; ticks on other screens stop
		// it, which is how it halts after leaving play.
		if (type == 7 && para == 1){
			if (this.type == ONGOING_FLAG){ elapsed++; repaint(); }
			else timer.stop();
		}
		if (type == 7 && para == 2){
			// key repeat for the cursor keys 16..19
			int i = 16;
			// Finds the lowest cursor key, bit 16..19, held in the keypad state.
			while (i <= 19){
				if (((getKeypadState() >> i) & 0x0001) == 0x0001) break;
				i++;
			}
			if (i > 19){
				repeatcnt = 0;
				return;
			} else if (repeatcnt < 4){
				repeatcnt++;
				keytimer.stop();
				keytimer.start();
				return;
			} else {
				processEvent(0,i);
			}
			return;
		}
		if (type == 0){
			// A cursor key press arms the repeat timer.
			if (para >= 16 && para <= 19){
				keytimer.stop();
				keytimer.start();
			}
		}
		switch(this.type){
			case OPTION_FLAG :
				if (type == 0){
					if (para >= 0 && para <= 9){
						if (options[OP_MODE] == RANDOM_ON && sel == 1){
							if (inputmode == 1){
								// Round entry keeps the last four digits: 1234 then 5 gives 12345
								// and then 2345; the first digit after moving the cursor replaces
								// the value.
								options[OP_ROUND] = (options[OP_ROUND] *10) + para;
								if (options[OP_ROUND] >= 10000)
									options[OP_ROUND] -= (options[OP_ROUND] / 10000) * 10000;
							} else {
								options[OP_ROUND] = para;
								inputmode = 1;
							}
						} 
						if (options[OP_MODE] == LEVEL_ON && sel == 3
							&& (para >= 1 && para <= 5)){
							options[OP_LEVEL] = para;
						}
						repaint();
					} else {
						// Moving down or up skips the value row that does not belong to the
						// current mode and wraps at the ends; in level mode row 0 down goes to 1
						// and on to 2.
						if (para == 0x13){
							sel += 1;
							sel = (options[OP_MODE] != RANDOM_ON && sel == 1) ? 
									2 : sel;
							sel = (options[OP_MODE] != LEVEL_ON && sel == 3) ? 
									4 : sel;
							if (sel > 4) sel = 0;
							repaint();
							inputmode = 0;
						}
						if (para == 0x11){
							sel -= 1;
							if (sel < 0) sel = 4;
							sel = (options[OP_MODE] != RANDOM_ON && sel == 1) ? 
									0 : sel;
							sel = (options[OP_MODE] != LEVEL_ON && sel == 3) ? 
									2 : sel;
							repaint();
							inputmode = 0;
						}
					}
				}
				if (type == 1){
					switch (para){
						case 20 :
							if (sel == 0) options[OP_MODE] = RANDOM_ON;
							if (sel == 2) options[OP_MODE] = LEVEL_ON;
							if (sel == 4) options[OP_TDS] = 
									options[OP_TDS] == TDS_ON ? TDS_OFF : TDS_ON;
							// On the level row this key also cycles the level 1..5, wrapping after
							// 5.
							if (options[OP_MODE] == LEVEL_ON && sel == 3){
								options[OP_LEVEL]++;
								if (options[OP_LEVEL] > 5) options[OP_LEVEL] = 1;
							}
							repaint();
						break;
						case 16 :
							if (options[OP_MODE] == LEVEL_ON && sel == 3){
								options[OP_LEVEL]--;
								if (options[OP_LEVEL] < 1)
									options[OP_LEVEL] = 5;
							repaint();
							}
						break;
						case 18 :
							if (options[OP_MODE] == LEVEL_ON && sel == 3){
								options[OP_LEVEL]++;
								if (options[OP_LEVEL] > 5)
									options[OP_LEVEL] = 1;
							repaint();
							}
						break;
						case 10 :
							// When show returns 4, both best averages are reset to 0 and saved.
							Dialog dlg = new Dialog(3,"ﾊｲｽｺｱ");
							dlg.setText("Hi-Statsをｸﾘｱしますか?");
							if (dlg.show() == 4){
								options[OP_RANDOM_SCORE] = 0;
								options[OP_LEVEL_SCORE] = 0;
								save_op();
							}
							repaint();
						break;
						case 21 :
							// The round count is clamped before saving because digit entry can
							// leave it under 10; init then also resets elapsed before the timer
							// restarts.
							if (options[OP_ROUND] < 10) options[OP_ROUND] = 10;
							save_op();
							init();
							setSoftLabel(0,null);
							setSoftLabel(1,"終了");
							this.type = ONGOING_FLAG;
							timer.stop();
							timer.start();
							repaint();
						break;
						case 22 : IApplication.getCurrentApp().terminate(); break;
					}
				}
				break;
			case ONGOING_FLAG :
				if (type == 0){
					if (para >= 0 && para <= 9){
						if (inputmode == 1){
							// Entries keep the last three digits: 18 then 5 gives 185, and then 7
							// gives 857.
							input = (input * 10) + para;
							if (input >= 1000)
								input -= (input / 1000) * 1000;
						} else {
							input = para;
							inputmode = 1;
						}
						repaint();
					} else {
						boolean yesno = true;
						switch (para){
							case 16 :
							case 17 :
							case 18 :
							case 19 :
							case 20 :
								// Keys 16 to 20 all confirm, but only after a digit has been
								// typed, so a held key repeating does not confirm the same entry
								// again.
								if (inputmode != 0){
									// A wrong entry keeps the same answer and leaves the digits
									// shown until the next digit replaces them.
									if (input != answer){
										inputmode = 0;
										status = 2;
										missnum++;
										repaint();
										return;
									}
									if (options[OP_MODE] == RANDOM_ON){
										answer = get_com_r(0);
										answer += get_com_r(1);
										answer += get_com_r(2);
									} else {
										// Level mode uses two entries per visit: the visit total
										// first, then the remaining score after it.
										if (s_input != -1){
											old = s_input;
											s_input = -1;
											// Double-out rule: the score is taken off only if it
											// leaves more than 1, or exactly 0 with the last dart
											// a double; otherwise remaining is unchanged.
											if (remaining - old > 1 || 
												(remaining - old == 0 && doublef == 1))
												remaining -= old;
											// Throwing stops early once the darts so far leave 1
											// or less, and the labels of the unthrown darts are
											// cleared.
											if (remaining > 0){
												answer = get_com(remaining,0);
												if ((remaining - answer) > 1){
													answer += get_com(remaining - answer,1);
													if ((remaining - answer) > 1){
														answer += get_com(remaining - answer,2);
													} else {
														number[2] = "";
														if (remaining - answer == 0 && doublef == 1)
															yesno = false;
													}
												} else {
													number[1] = "";
													number[2] = "";
													if (remaining - answer == 0 && doublef == 1)
														yesno = false;
												}
												if (remaining - answer == 0 && doublef == 1)
													yesno = false;
												// A visit that leaves 1 or below without a double
												// finish counts as 0; with 32 remaining and a first
												// dart of T20, the later darts are cleared and the
												// expected total is 0.
												if (remaining - answer <= 1 && yesno) answer = 0;
											}
										} else {
											// The next entry must be the remaining score after
											// this total.
											s_input = input;
											answer = remaining - input;
										}
									}
									inputmode = 0;
									input = 0;
									status = 1;
									cnt += 1;
									// cnt is decremented so it counts correct entries, which in
									// level mode includes both entries of each visit.
									if ((options[OP_MODE] == RANDOM_ON && cnt > options[OP_ROUND]) 
										|| (options[OP_MODE] == LEVEL_ON && remaining == 0)){
										setSoftLabel(0,"ﾘﾄﾗｲ");
										setSoftLabel(1,"終了");
										this.type = RESULT_FLAG;
										cnt--;
										timer.stop();
										int l = (options[OP_MODE] == RANDOM_ON ?
												OP_RANDOM_SCORE : OP_LEVEL_SCORE);
										// A lower average is better; elapsed 25 over 10 entries
										// stores 2500, which replaces a record of 0 or one above
										// 2500.
										if (options[l] > (elapsed * 1000) / cnt ||
											options[l] == 0){
											options[l] = (elapsed * 1000) / cnt;
											save_op();
										}
									}
									repaint();
								}

							break;
						}
					}
				}
				if (type == 1){
					switch (para){
						// Returning to options keeps no score; the timer stops itself on its next
						// tick.
						case 22 :
							setSoftLabel(0,"開始");
							setSoftLabel(1,"終了");
							sel = options[OP_MODE] == RANDOM_ON ? 0 : 2;
							viewtop = 0;
							this.type = OPTION_FLAG;
							repaint();
						break;
					}
				}
				break;
			case RESULT_FLAG :
				if (type == 1){
					switch(para){
						// Retry deals a fresh game with the same options.
						case 21 :
							init();
							setSoftLabel(0,null);
							setSoftLabel(1,"終了");
							this.type = ONGOING_FLAG;
							timer.stop();
							timer.start();
							repaint();
						break;
						case 22 :
							setSoftLabel(0,"開始");
							setSoftLabel(1,"終了");
							sel = options[OP_MODE] == RANDOM_ON ? 0 : 2;
							viewtop = 0;
							this.type = OPTION_FLAG;
							repaint();
						break;
					}
				}
				break;
		}
	}
	
	/**
	 * Returns 0..i-1 by flipping the sign of a negative remainder; i must be positive.
	 */
	private int rnd(int i){
		int tmp = random.nextInt() % i;
		return tmp < 0 ? (tmp * (-1)) : tmp;
	}

	/**
	 * Writes all six options, each followed by a tab, in the form the constructor parses; write
	 * errors are ignored.
	 */
	private void save_op(){
		String op = "";
		for (int i = 0; i < 6; i++)
			op += options[i] + "\t";
		try{
			DataOutputStream ds = Connector.openDataOutputStream("scratchpad:///0");
			ds.writeUTF(op);
			ds.close();
		}catch(Exception e){};
	}


}
