/*
 * Tests that run ScoreTrainer on the stub host. launch builds the app with its scratchpad in a
 * temporary folder, and press sends each key as a press and a release. Host.advance moves the host
 * clock so that due timers fire, and reflection reads private fields such as options, sel, type
 * and answer. Saved options are read back from scratchpad file 0 as one writeUTF string of
 * tab-ended numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the trainer through the host as the launcher does: keys are pressed and released,
 * time passes on the host's clock, and every repaint paints the screen.
 */
public class ScoreTrainerTest {
	/**
	 * Phone key codes as the host maps them: digits are their own codes, STAR is 10, and the
	 * arrows, select and soft keys are 16 to 22.
	 */
	private static final int STAR = 10, LEFT = 16, UP = 17, RIGHT = 18, DOWN = 19, SELECT = 20,
			SOFT1 = 21, SOFT2 = 22;
	/**
	 * Values of the trainer's type field as these tests use them.
	 */
	private static final int OPTION = 0, ONGOING = 1, RESULT = 2;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private ScoreTrainer t;

	private void launch() throws Exception{
		// Set before Host.launch, because each launch builds a new Scratchpad that reads
		// scratchpad.dir when it is created.
		System.setProperty("scratchpad.dir", dir.getRoot().getPath());
		t = (ScoreTrainer)Host.launch("nsp");
	}

	private void launch(String saved) throws Exception{
		// Written in the same writeUTF form the trainer saves in, so launch starts from these
		// options.
		try (DataOutputStream out = new DataOutputStream(
				new FileOutputStream(new File(dir.getRoot(), "0")))){
			out.writeUTF(saved);
		}
		launch();
	}

	private String saved() throws Exception{
		File file = new File(dir.getRoot(), "0");
		if (!file.exists()) return null;
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))){
			return in.readUTF();
		}
	}

	/**
	 * Each key is released right after its press, so its keypad bit is clear before the next key
	 * is sent.
	 */
	private void press(int... keys){
		for (int key : keys){
			Host.key(0, key);
			Host.key(1, key);
		}
	}

	/** Types a value and enters it with select. */
	private void enter(int value){
		// Only for 0 to 999. For example, 234 presses 2, 3, 4 and SELECT, and 7 presses just 7 and
		// SELECT.
		if (value >= 100) press(value / 100);
		if (value >= 10) press(value / 10 % 10);
		press(value % 10, SELECT);
	}

	/**
	 * getDeclaredField does not search superclasses, so c must be the class that declares the
	 * field, which is why labels passes Canvas.class.
	 */
	private Object get(Class<?> c, Object o, String name) throws Exception{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private int num(String name) throws Exception{
		return (Integer)get(ScoreTrainer.class, t, name);
	}

	private void set(String name, int value) throws Exception{
		Field f = ScoreTrainer.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(t, value);
	}

	private int[] options() throws Exception{
		return (int[])get(ScoreTrainer.class, t, "options");
	}

	private String[] darts() throws Exception{
		return (String[])get(ScoreTrainer.class, t, "number");
	}

	private String[] labels() throws Exception{
		return (String[])get(Canvas.class, t, "softLabels");
	}

	/** Points of a dart label such as T20, D25, S5, 60, or 0 for a blank. */
	private static int points(String label){
		if (label.isEmpty()) return 0;
		// The prefix gives the multiplier S=1, D=2, T=3, and no prefix gives 0, meaning a plain
		// number. For example, T20 is 60, D25 is 50 and "60" is 60.
		int ring = "SDT".indexOf(label.charAt(0)) + 1;
		return ring == 0 ? Integer.parseInt(label) : ring * Integer.parseInt(label.substring(1));
	}

	private int total() throws Exception{
		int sum = 0;
		for (String label : darts()) sum += points(label);
		return sum;
	}

	/** Plays a random drill to its end after the given seconds. */
	private void playRandom(int seconds) throws Exception{
		// Time passes first, so the whole drill counts these seconds; then each question is
		// answered with the trainer's own answer field.
		Host.advance(seconds * 1000);
		while (num("type") == ONGOING) enter(num("answer"));
	}

	@Test
	public void launchWithDefaultsOrSavedOptions() throws Exception{
		launch();
		// Defaults are mode 0, 10 rounds, level 3, notation 1 and both best times 0.
		assertArrayEquals(new int[]{0, 10, 3, 1, 0, 0}, options());
		assertEquals(0, num("sel"));
		assertArrayEquals(new String[]{"開始", "終了"}, labels());
		// With mode 1 saved, the cursor starts on row 2 instead of row 0.
		launch("1\t25\t4\t0\t1500\t2500\t");
		assertArrayEquals(new int[]{1, 25, 4, 0, 1500, 2500}, options());
		assertEquals(2, num("sel"));
	}

	@Test
	public void cursorSkipsRowsWrapsAndRepeats() throws Exception{
		launch();
		int[] down = new int[4];
		for (int i = 0; i < 4; i++){
			press(DOWN);
			down[i] = num("sel");
		}
		// In mode 0, row 3 is skipped and the cursor wraps from 4 to 0.
		assertArrayEquals(new int[]{1, 2, 4, 0}, down);
		press(UP);
		assertEquals(4, num("sel"));
		press(UP);
		assertEquals(2, num("sel"));
		// SELECT on row 2 switches to level mode, which skips row 1 instead of row 3, so UP from 2
		// lands on 0.
		press(SELECT, UP);
		assertEquals(0, num("sel"));
		// held: the first four ticks of the 100 ms repeat timer only re-arm it
		Host.key(0, DOWN);
		assertEquals(2, num("sel"));
		// At 400 ms only four ticks have passed; the fifth, at 500 ms, moves the cursor to row 4.
		Host.advance(400);
		assertEquals(2, num("sel"));
		Host.advance(200);
		assertEquals(4, num("sel"));
		// After the release, no further moves happen.
		Host.key(1, DOWN);
		Host.advance(1000);
		assertEquals(4, num("sel"));
	}

	@Test
	public void chooseRandomOrLevelMode() throws Exception{
		launch();
		press(DOWN, DOWN, SELECT);
		assertEquals(1, options()[0]);
		press(UP, SELECT);
		assertEquals(0, options()[0]);
	}

	@Test
	public void setRounds() throws Exception{
		launch();
		// Typing 12345 keeps the last four digits, 2345; coming back to the row starts a new
		// number.
		press(DOWN, 1, 2, 3, 4, 5);
		assertEquals(2345, options()[1]);
		press(UP, DOWN, 5);
		assertEquals(5, options()[1]);
		// Starting the drill corrects 5 rounds to 10 before it saves.
		press(SOFT1);
		assertEquals(10, options()[1]);
		assertEquals("0\t10\t3\t1\t0\t0\t", saved());
	}

	@Test
	public void setLevel() throws Exception{
		launch();
		// The level row takes one digit, so 5 then 7 leaves 5. Levels wrap between 5 and 1, and
		// SELECT steps like RIGHT, so two steps from 5 give 2.
		press(DOWN, DOWN, SELECT, DOWN, 5, 7);
		assertEquals(5, options()[2]);
		press(RIGHT);
		assertEquals(1, options()[2]);
		press(LEFT);
		assertEquals(5, options()[2]);
		press(SELECT, SELECT);
		assertEquals(2, options()[2]);
	}

	@Test
	public void toggleTdsNotation() throws Exception{
		launch();
		press(SOFT1);
		for (String label : darts()) assertTrue(label, label.matches("[SDT]\\d+"));
		// SOFT2 returns to the options, UP from row 0 wraps to row 4, and SELECT toggles notation
		// to 0.
		press(SOFT2, UP, SELECT);
		assertEquals(0, options()[3]);
		press(SOFT1);
		for (String label : darts()) assertTrue(label, label.matches("\\d+"));
	}

	@Test
	public void clearHiStatsOnlyOnYes() throws Exception{
		launch("0\t10\t3\t1\t1500\t2500\t");
		// A no answer (8) leaves the best times and the saved string alone; a yes (4) clears both
		// and saves.
		Host.answerDialogs(8);
		press(STAR);
		assertEquals(1500, options()[4]);
		assertEquals("0\t10\t3\t1\t1500\t2500\t", saved());
		Host.answerDialogs(4);
		press(STAR);
		assertEquals(0, options()[4] + options()[5]);
		assertEquals("0\t10\t3\t1\t0\t0\t", saved());
	}

	@Test
	public void startDrillCountsSecondsAndResumeRestarts() throws Exception{
		launch();
		press(SOFT1);
		assertEquals("0\t10\t3\t1\t0\t0\t", saved());
		assertEquals(ONGOING, num("type"));
		assertArrayEquals(new String[]{null, "終了"}, labels());
		Host.advance(1600);
		assertEquals(1, num("elapsed"));
		// Event 4 is what the host sends when its window is restored. It restarts the second
		// count, so 600 ms later it is still 1 and at 1000 ms it is 2.
		t.processEvent(4, 0);
		Host.advance(600);
		assertEquals(1, num("elapsed"));
		Host.advance(400);
		assertEquals(2, num("elapsed"));
	}

	@Test
	public void randomDrill() throws Exception{
		launch();
		press(SOFT1);
		int answer = num("answer");
		String[] darts = darts().clone();
		assertEquals(answer, total());
		// A wrong answer counts a miss and sets status 2 but keeps the same darts; the right one
		// moves on to question 2 with new darts.
		enter(answer + 1);
		assertEquals(1, num("missnum"));
		assertEquals(2, num("status"));
		assertEquals(answer, num("answer"));
		assertArrayEquals(darts, darts());
		enter(answer);
		assertEquals(2, num("cnt"));
		assertEquals(1, num("status"));
		assertEquals(num("answer"), total());
		playRandom(0);
		assertEquals(RESULT, num("type"));
		assertEquals(10, num("cnt"));
	}

	@Test
	public void levelDrillEndsAtZero() throws Exception{
		launch();
		press(DOWN, DOWN, SELECT, SOFT1);
		// In level mode the first answer is the visit score. After it is entered, the answer
		// becomes the remaining 501 - visit.
		int visit = num("answer");
		enter(visit);
		assertEquals(501 - visit, num("answer"));
		enter(501 - visit);
		assertEquals(501 - visit, num("remaining"));
		// Capped at 10000 entries so that a drill which never ends fails instead of hanging.
		for (int i = 0; i < 10000 && num("type") == ONGOING; i++) enter(num("answer"));
		assertEquals(RESULT, num("type"));
		assertEquals(0, num("remaining"));
	}

	@Test
	public void resultKeepsBestTimeRetriesAndGoesBack() throws Exception{
		launch();
		press(SOFT1);
		// 20 s over 10 rounds gives 2000. The slower 30 s run keeps 2000 and the faster 15 s run
		// replaces it with 1500.
		playRandom(20);
		assertEquals(2000, options()[4]);
		press(SOFT1);
		assertEquals(ONGOING, num("type"));
		assertEquals(0, num("elapsed"));
		playRandom(30);
		assertEquals("0\t10\t3\t1\t2000\t0\t", saved());
		press(SOFT1);
		playRandom(15);
		assertEquals("0\t10\t3\t1\t1500\t0\t", saved());
		press(SOFT2);
		assertEquals(OPTION, num("type"));
		assertArrayEquals(new String[]{"開始", "終了"}, labels());
	}

	@Test
	public void leaveRunningDrillSavesNoTime() throws Exception{
		launch();
		press(SOFT1);
		Host.advance(3000);
		enter(num("answer"));
		// Leaving mid-drill returns to the options without storing a time.
		press(SOFT2);
		assertEquals(OPTION, num("type"));
		assertArrayEquals(new String[]{"開始", "終了"}, labels());
		assertEquals("0\t10\t3\t1\t0\t0\t", saved());
	}

	@Test
	public void exitEndsApplication() throws Exception{
		launch();
		// In a drill SOFT2 only leaves it; a second SOFT2 on the options ends the app.
		press(SOFT1, SOFT2);
		assertFalse(Host.ended());
		press(SOFT2);
		assertTrue(Host.ended());
	}

	@Test
	public void secondLaunchReadsOptionsAndBestTime() throws Exception{
		launch();
		press(DOWN, 2, 5, SOFT1);
		playRandom(50);
		int[] kept = options().clone();
		launch();
		assertArrayEquals(kept, options());
		// 50 s over 25 rounds also gives 2000, the same as 20 s over 10 rounds.
		assertEquals(2000, kept[4]);
	}

	@Test
	public void optionsParserKeepsDefaultsAndCorrects() throws Exception{
		// The last field has no closing tab, so 25 is dropped and rounds stays 10.
		launch("1\t25");
		assertArrayEquals(new int[]{1, 10, 3, 1, 0, 0}, options());
		// Rounds 5 becomes 10 and level 9 falls back to 3, while notation 0 is kept.
		launch("0\t5\t9\t0\t");
		assertArrayEquals(new int[]{0, 10, 3, 0, 0, 0}, options());
		launch("0\t10\t0\t");
		assertEquals(3, options()[2]);
	}

	@Test
	public void answerKeepsThreeDigits() throws Exception{
		launch();
		// A fourth digit drops the first, so 1234 leaves 234; after SELECT the input restarts.
		press(SOFT1, 1, 2, 3, 4);
		assertEquals(234, num("input"));
		press(SELECT, 7);
		assertEquals(7, num("input"));
	}

	@Test
	public void levelVisitBustsOrFinishesOnDouble() throws Exception{
		launch();
		press(DOWN, DOWN, SELECT, SOFT1);
		// busts seen that leave below 0, exactly 0 without a double, and 1
		boolean[] busts = new boolean[3];
		while (num("type") == ONGOING){
			// after an entry of 0 the next visit is thrown at 3, aiming at single 1
			set("remaining", 3);
			set("s_input", 0);
			set("answer", 3);
			enter(3);
			String[] darts = darts();
			// Index of the last dart that is not blank.
			int last = darts[2].isEmpty() ? (darts[1].isEmpty() ? 0 : 1) : 2;
			// What is left of the 3 after this visit, for example -1 after a single 4.
			int left = 3 - total();
			// Only a visit ending exactly at 0 on a double finishes. Finishing waits until all
			// three busts have been seen, then enters 3 and 0.
			if (left == 0 && darts[last].startsWith("D")){
				assertEquals(3, num("answer"));
				if (!(busts[0] && busts[1] && busts[2])) continue;
				enter(3);
				enter(0);
				assertEquals(0, num("remaining"));
			} else if (left <= 1){
				// Left of -1 or lower goes to slot 0, exactly 0 without a double to slot 1, and 1
				// to slot 2. A bust scores 0 and remaining goes back to 3.
				busts[Math.max(left, -1) + 1] = true;
				assertEquals(0, num("answer"));
				enter(0);
				assertEquals(3, num("answer"));
				enter(3);
				assertEquals(3, num("remaining"));
				assertEquals(1, num("status"));
			} else assertEquals(total(), num("answer"));
		}
		assertEquals(RESULT, num("type"));
	}
}
