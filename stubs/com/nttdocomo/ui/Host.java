// Stand-in for the phone's DoJa runtime, and its launcher: "Host nsp" starts the application
// class nsp in a window. Tests drive the same host without one.
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;
import org.microemu.microedition.ImplFactory;

public final class Host {
	static final int SIZE = 240;
	// height of the soft label bar under the screen
	private static final int BAR = 20;
	// typed characters for phone keys 0-11, and keyboard keys for phone keys 16-22
	private static final String CHARS = "0123456789*#";
	private static final int[] CODES = {KeyEvent.VK_LEFT, KeyEvent.VK_UP, KeyEvent.VK_RIGHT,
			KeyEvent.VK_DOWN, KeyEvent.VK_ENTER, KeyEvent.VK_F1, KeyEvent.VK_F2};

	static final List<ShortTimer> timers = new ArrayList<>();
	// the host's clock in ms since launch
	static long now;
	static int keypad;
	static int dialogAnswer = 8;
	static JFrame frame;
	private static boolean ended;
	private static final BufferedImage screen = new BufferedImage(SIZE, SIZE,
			BufferedImage.TYPE_INT_RGB);

	private Host(){
	}

	/**
	 * Registers the scratchpad, creates the application class and starts it. Returns the
	 * current canvas.
	 */
	public static Canvas launch(String appClass) throws ReflectiveOperationException{
		ImplFactory.registerGCF("scratchpad", new Scratchpad());
		timers.clear();
		keypad = 0;
		ended = false;
		IApplication.current = (IApplication)Class.forName(appClass).getDeclaredConstructor()
				.newInstance();
		IApplication.current.start();
		return Display.current;
	}

	/** Sends a key press (0) or release (1) to the current canvas, keeping the keypad state. */
	public static void key(int type, int key){
		if (type == 0) keypad |= 1 << key;
		else keypad &= ~(1 << key);
		Display.current.processEvent(type, key);
	}

	/** Lets ms pass on the host's clock, firing each timer that falls due as event 7. */
	public static void advance(long ms){
		long end = now + ms;
		for (;;){
			ShortTimer next = null;
			for (ShortTimer t : timers)
				if (t.due >= 0 && t.due <= end && (next == null || t.due < next.due)) next = t;
			if (next == null) break;
			now = next.due;
			next.due = next.repeat ? now + next.interval : -1;
			next.canvas.processEvent(7, next.id);
		}
		now = end;
	}

	/** Sets what a yes/no dialog answers while there is no window: 4 yes, 8 no. */
	public static void answerDialogs(int answer){
		dialogAnswer = answer;
	}

	public static boolean ended(){
		return ended;
	}

	static void end(){
		ended = true;
		if (frame != null) System.exit(0);
	}

	static void paint(Canvas canvas){
		if (canvas != Display.current) return;
		Graphics2D g = screen.createGraphics();
		canvas.paint(new Graphics(g, canvas.background));
		g.dispose();
		if (frame != null) frame.repaint();
	}

	public static void main(String[] args) throws Exception{
		EventQueue.invokeAndWait(() -> {
			try{
				open(args[0]);
			}catch(ReflectiveOperationException e){
				throw new IllegalArgumentException(args[0], e);
			}
		});
	}

	// Everything runs on the event thread: keys, timers and painting.
	private static void open(String appClass) throws ReflectiveOperationException{
		launch(appClass);
		frame = new JFrame(appClass);
		JComponent view = new JComponent(){
			protected void paintComponent(java.awt.Graphics g){
				g.drawImage(screen, 0, 0, null);
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(0, SIZE, SIZE, BAR);
				g.setColor(Color.BLACK);
				String[] labels = Display.current.softLabels;
				if (labels[0] != null) g.drawString(labels[0], 4, SIZE + BAR - 5);
				if (labels[1] != null) g.drawString(labels[1],
						SIZE - 4 - g.getFontMetrics().stringWidth(labels[1]), SIZE + BAR - 5);
			}
		};
		view.setPreferredSize(new Dimension(SIZE, SIZE + BAR));
		frame.add(view);
		Map<Integer, Integer> held = new HashMap<>();
		view.setFocusable(true);
		view.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				int k = CHARS.indexOf(e.getKeyChar());
				for (int i = 0; k < 0 && i < CODES.length; i++)
					if (CODES[i] == e.getKeyCode()) k = 16 + i;
				// the phone repeats held keys itself, so the keyboard's repeats are dropped
				if (k < 0 || held.containsKey(e.getKeyCode())) return;
				held.put(e.getKeyCode(), k);
				key(0, k);
			}

			public void keyReleased(KeyEvent e){
				Integer k = held.remove(e.getKeyCode());
				if (k != null) key(1, k);
			}
		});
		frame.addWindowListener(new WindowAdapter(){
			public void windowDeiconified(WindowEvent e){
				Display.current.processEvent(4, 0);
			}
		});
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.pack();
		frame.setVisible(true);
		view.requestFocusInWindow();
		long start = System.nanoTime();
		new Timer(10, e -> advance((System.nanoTime() - start) / 1000000 - now)).start();
	}
}
