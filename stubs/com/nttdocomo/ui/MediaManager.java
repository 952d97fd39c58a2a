// Stand-in for the DoJa runtime's MediaManager: resource:///name is name among the
// application's resources.
package com.nttdocomo.ui;

import java.io.IOException;
import javax.imageio.ImageIO;

public class MediaManager {
	public static MediaImage getImage(String location){
		return new MediaImage(){
			private Image image;

			public void use() throws IOException{
				String name = location.substring("resource:///".length());
				image = new Image(ImageIO.read(MediaManager.class.getResource("/" + name)));
			}

			public Image getImage(){
				return image;
			}
		};
	}
}
