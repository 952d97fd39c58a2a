// Stand-in for the phone's scratchpad storage: scratchpad:///N is the file N in a folder, which
// the system property scratchpad.dir names (by default "scratchpad" in the working directory).
package com.nttdocomo.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import org.microemu.microedition.io.ConnectorAdapter;

class Scratchpad extends ConnectorAdapter {
	private final File folder = new File(System.getProperty("scratchpad.dir", "scratchpad"));

	public Connection open(String name, int mode, boolean timeouts){
		File file = new File(folder, name.substring("scratchpad:///".length()));
		return new StreamConnection(){
			// A scratchpad never written reads as empty.
			public InputStream openInputStream() throws IOException{
				return file.exists() ? new FileInputStream(file) : new ByteArrayInputStream(new byte[0]);
			}

			public DataInputStream openDataInputStream() throws IOException{
				return new DataInputStream(openInputStream());
			}

			public OutputStream openOutputStream() throws IOException{
				folder.mkdirs();
				return new FileOutputStream(file);
			}

			public DataOutputStream openDataOutputStream() throws IOException{
				return new DataOutputStream(openOutputStream());
			}

			public void close(){
			}
		};
	}
}
