// Stand-in for the DoJa runtime's ShortTimer: the host fires it as event 7 on its canvas.
package com.nttdocomo.ui;

public class ShortTimer {
	final Canvas canvas;
	final int id, interval;
	final boolean repeat;
	// host time in ms when it fires next; -1 while stopped
	long due = -1;

	private ShortTimer(Canvas canvas, int id, int interval, boolean repeat){
		this.canvas = canvas;
		this.id = id;
		this.interval = interval;
		this.repeat = repeat;
	}

	public static ShortTimer getShortTimer(Canvas canvas, int id, int interval, boolean repeat){
		ShortTimer timer = new ShortTimer(canvas, id, interval, repeat);
		Host.timers.add(timer);
		return timer;
	}

	public void start(){
		due = Host.now + interval;
	}

	public void stop(){
		due = -1;
	}
}
