// Stand-in for the DoJa runtime's MediaResource.
package com.nttdocomo.ui;

public interface MediaResource {
	void use() throws java.io.IOException;
}
