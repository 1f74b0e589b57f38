/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg codec, which no JDK since 7 ships and no
 * registry serves. Only the members MigPolView calls are here; the encoding itself is handed on
 * to javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public final class JPEGCodec {

	private JPEGCodec() {}

	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new JPEGEncodeParam();
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out, JPEGEncodeParam param) {
		return new JPEGImageEncoder(out);
	}

}
