/*
 * Stand-in for the old com.sun.image.codec.jpeg encoding parameters: MigPolView only passes the
 * default ones from JPEGCodec on to the encoder, so this carries nothing.
 */
package com.sun.image.codec.jpeg;

public final class JPEGEncodeParam {

	JPEGEncodeParam() {}

}
