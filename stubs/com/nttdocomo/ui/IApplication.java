// Stand-in for the DoJa runtime's IApplication: the class the phone starts (see Host).
package com.nttdocomo.ui;

public abstract class IApplication {
	static IApplication current;

	public abstract void start();

	public static IApplication getCurrentApp(){
		return current;
	}

	public void terminate(){
		Host.end();
	}
}
