// Stand-in for the DoJa runtime's MediaImage.
package com.nttdocomo.ui;

public interface MediaImage extends MediaResource {
	Image getImage();
}
