package JalveVan.RLImage;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Run-length encoded image that is read from a stream by a background
 * loader thread.
 *
 * @see RLImageSource
 */
public class RLImageFile {

   /**
    * Accepted values of the fourth header byte, each selecting a run layout in getRun. TAG04 packs
    * index and length into one byte per run.
    */
   static final int TAG04 = 0x84;

   /**
    * Two bytes per run: an 8-bit index and an 8-bit length.
    */
   static final int TAG08 = 0x88;

   /**
    * Two bytes per run: a 12-bit index and a 4-bit length.
    */
   static final int TAG12 = 0x8C;

   /**
    * Three bytes per run: a length byte followed by a 16-bit index.
    */
   static final int TAG16 = 0x90;

   /**
    * tag for an error condition.
    */
   public final static int STATUS_ERROR = 0x00;

   /**
    * tag for completely loaded data.
    */
   public final static int STATUS_COMPLETE = 0x01;

   /**
    * tag for loading data.
    */
   public final static int STATUS_LOADING = -1;

   /**
    * tag for a newly created RLImageFile.  In between this value and
    * <code>STATUS_LOADING</code> the loading thread takes the time to read
    * the file header.
    */
   public final static int STATUS_INITTING = -2;

   /**
    * True for the "RUN" magic. It puts the low byte first in readUnsignedShort and swaps byte
    * roles in getRun.
    */
   boolean lilend;

   int tag;

   /**
    * contains the status of loading the file.
    */
   volatile int status = STATUS_INITTING;

   /**
    * should be the number of loaded rows.  That is all rows from the top
    * of the image to the next lower one are loaded.
    */
   volatile int read = 0;

   /**
    * -1 until the header is read, and again after an aborted load.
    */
   int height;

   int width;

   /**
    * One array of run codes per row, filled by the loader and set to null when loading aborts.
    */
   byte[][] rows;

   /**
    * Vector to store (usually) <code>RLImageSource</code>s that are waiting for this
    * file to load in data.
    */
   Vector ppend = null;

   /**
    * Cleared by the loader thread when it finishes, so stopLoading after that does nothing.
    */
   Thread loader;

   /**
    * starts a new loader thread immediately.
    *
    * @param in      the input data stream.
    */
   public RLImageFile(final InputStream in) {
      height = -1;
      width = -1;
      if (in == null) {
         throw new IllegalArgumentException ("in was null");
      }
      loader = new Thread() {

         public final void run() {
            try {
               byte[] hd = new byte[4];
               // A short header falls through to the finally block with status still INITTING,
               // which reports an error.
               if (in.read(hd) < 4) {
                  // cry, the file was too short :-/
               } else {
                  // Any other magic returns the same way, and the finally block turns it into an
                  // error.
                  if (hd[0] == 'R' && hd[1] == 'U' && hd[2] == 'N') {
                     lilend = true;
                  } else {
                     if (hd[0] == 'R' && hd[1] == 'L' && hd[2] == 'I') {
                        lilend = false;
                     } else {
                        // no magic here.
                        return;
                     }
                  }
                  // Masked because bytes are signed: without it 0x84 would read as a negative int
                  // and match no tag.
                  tag = hd[3] & 0x00FF;
                  switch (tag) {
                     case TAG04:
                     case TAG08:
                     case TAG12:
                     case TAG16:
                        break;
                     default:
                        // can't load this tag
                        return;
                  }
                  // Height comes before width in the header.
                  height = readUnsignedShort(in);
                  width = readUnsignedShort(in);
                  rows = new byte[height+1][];
                  // An interrupt from stopLoading that arrives before here aborts with status
                  // still INITTING. This call clears the flag.
                  if (interrupted()) return;
                  // Status becomes LOADING only now, so producers started here already see the
                  // real width and height.
                  startProductions();
                  // After the dimensions comes one length that is discarded, then one length per
                  // row, then the row data.
                  readUnsignedShort(in); // the dummy row length.
                  for (int i = 0, n = height; i < n; i++) {
                     rows[i] = new byte[readUnsignedShort(in)];
                  }
                  // read is incremented only after a row is completely filled, so readers testing
                  // read > y never see a partial row.
                  for (int offset, n;
                       read < height; read++
                  ) {
                     if (interrupted()) return;
                     for (offset = 0;
                          offset < rows[read].length;) {
                        // read may return fewer bytes than asked, so it is repeated until the row
                        // is full. End of stream returns with read < height, which aborts.
                        n = in.read(rows[read], offset, rows[read].length - offset);
                        if (n <= 0) {
                           /// illegal case
                           return;
                        }
                        offset += n;
                     }
                  }
               }
            } catch (Exception ex) {
               // an incomplete load is handled by the cleanup below.
            } finally {
               // The INITTING test is needed because after a failed header height is -1 and read <
               // height is false. A zero-height image completes.
               if (status == STATUS_INITTING || read < height) {
                  stopProductions();
                  rows = null; // indicate to all consumers that the loading is aborted.
                  read = 0;
                  height = width = -1;
               } else {
                  // Locked on the file so that an RLImageSource constructor, which checks the
                  // status under the same lock, sees either the old status or the new one.
                  synchronized (RLImageFile.this) {
                     status = STATUS_COMPLETE;
                  }
               }
               try { in.close(); } catch (IOException ex) { }
               // No source is queued after this, because registerProducer only adds while status
               // is negative.
               ppend = null;
               loader = null;
               // should free stuff as soon we aren't needed anymore.
            }
         }

      };
      loader.start();
   }

   /**
    * Note that the height information is available before the first pixel is
    * loaded in.
    *
    * @return the height of the image.
    */
   public final int getHeight() {
      return height;
   }

   /**
    * extracts the pixel value at the specific position in the image.
    *
    * @param x      the horizontal position
    * @param y      the vertical position
    *
    * @return the pixel value or -1 if x/y is not accessible.
    */
   public int getPixelValue(int x, int y) {
      // Local copy, because an aborted load sets the field to null.
      byte[][] rows = this.rows;
      // (x|y) is negative if either coordinate is. Rows not yet loaded give -1 as well.
      if ((x|y) < 0 || x >= width || y >= read || rows == null) {
         return -1;
      }
      int[] rl = new int[2];
      byte[] row = rows[y];
      int offset = 0;
      // Walks the runs from the row start until one covers x. Example: with runs of length 3 and 5
      // and x = 4, pos goes 0, 3, 8, and the second run's index is returned.
      for (int pos = 0; pos <= x; pos += rl[1]) {
         offset = getRun(row, offset, rl);
      }
      return rl[0];
   }

   /**
    * See {@link RLImageFile#getPixelValue}.
    *
    * @param p      the point's coordinate holding the location of the pixel.
    *
    * @return the pixel value or -1 if x/y is not accessible.
    */
   public final int getPixelValue(Point p) {
      return getPixelValue(p.x, p.y);
   }

   /**
    * Note: the height could be directly pointed at the last row (if the image
    * is loaded completely at the time this method is called).
    *
    * @param p         the array to storethe pixels.
    * @param x         the left (horizontal) offset in the image.
    * @param y         the top (vertical) offset in the image.
    * @param width     the width of the region to load.
    * @param height    the height of the region.
    * @param offset    the offset in the array to store the pixels at.
    * @param xstride   the distance between two rows in the array.
    * @param cm        the color model to which the image is bound.
    *
    * @return true if no error occured.
    *
    * @exception ArrayIndexOutOfBoundsException  if the rectangle was out of
    * 			bounds with the destination array.
    */
   public final boolean getRegion(int[] p, int x, int y, int width, int height,
                                  int offset, int xstride, ColorModel cm) {
      return getRegion(p, x, y, width, height, offset, xstride, cm, null);
   }

   /**
    * Note: the height could be directly pointed at the last row (if the image
    * is loaded completely at the time this method is called).
    *
    * @param p         the array to store the pixels.
    * @param x         the left (horizontal) offset in the image.
    * @param y         the top (vertical) offset in the image.
    * @param width     the width of the region to load.
    * @param height    the height of the region.
    * @param offset    the offset in the array to store the pixels.
    * @param xstride   the distance between two rows in the array.
    * @param cm        the color model to which the image is bound.
    * @param rl        reusage array for better performance.  This array
    *                   is intended to be accessed only from within this thread
    *                   because of one additional overhead to determine
    *                   if there exists a lock on the object or not (if one
    *                   thread uses the object this is an overhead because
    *                   that decicion wouldn't have to be made)
    *
    * @return true if no error occured.
    *
    * @exception ArrayIndexOutOfBoundsException  if the rectangle was out of
    * 			bounds with the destination array.
    */
   public final boolean getRegion(int[] p, int x, int y, int width, int height,
                                  int offset, int xstride, ColorModel cm, int[] rl) {
      int x1 = x + width, y1 = y + height;
      // ss is the distance to the start of the last destination row. Example: width 10, height 3,
      // xstride 20, offset 0 needs p.length >= 50.
      int ss = xstride * (height - 1);
      // While width or height is -1 (header unread or load aborted), any x >= 0 fails this check
      // and throws.
      if (offset < 0 || p.length < offset + width + ss || x < 0 || width < 0
          || x1 > this.width || y < 0 || height < 0 || y1 > this.height) {
         throw new ArrayIndexOutOfBoundsException();
      }
      // A caller-supplied array avoids allocating one per call.
      if (rl == null || rl.length < 2) {
         rl = new int[2];
      }
      // After this, p[offset + column] addresses an image column directly. Example: offset 5 and x
      // 3 put column 3 at p[5].
      offset -= x;
      int value, offset2, rowidx, offset3, end;
      byte[] row;
      for (; y < y1; y++) {
         rowidx = 0;
         // Blocks until the row is loaded. Null means the load failed or this thread was
         // interrupted.
         row = waitForRow(y);
         if (row == null) { // loading aborted.
            return false;
         }
         for (offset2 = 0; rowidx < x1;
              rowidx += rl[1]) {
            offset2 = getRun(row, offset2, rl);
            // now rl contains the RL/LI values.
            end = rowidx + rl[1];
            // Runs ending at or before x are skipped. The loop stops once rowidx reaches x1.
            if (end > x) {
               // we have to decide by the color model whether we will save the
               // RGB values or the index itself.  For the second the color model
               // would be null.
               value = cm == null ? rl[0] : cm.getRGB(rl[0]);
               if (end > x1) {
                  end = x1;
               }
               // Clips the run to the requested columns [x, x1).
               for (offset3 = Math.max(rowidx, x); offset3 < end; offset3++) {
                  p[offset + offset3] = value;
               }
            }
         }
         offset += xstride;
      }
      return true;
   }

   /**
    * See {@link RLImageFile#getRegion(int[], int, int, int, int, int, int, ColorModel)}.
    *
    * @param p       the array to store the pixels.
    * @param r       the Rectangle object holding the dimensions of the
    *                 region to be read.
    * @param offset  the offset in the array to store the pixels.
    * @param stride  the distance between two rows in the array.
    * @param cm      the color model to which the image is bound.
    *
    * @return true if no error occured.
    *
    * @exception ArrayIndexOutOfBoundsException  if the rectangle was out of
    * 			bounds with the destination array.
    */
   public final boolean getRegion(int[] p, Rectangle r, int offset, int stride,
                                  ColorModel cm) {
      return getRegion(p, r.x, r.y, r.width, r.height, offset, stride, cm);
   }

   /**
    * Reads one RL/LI code section from the array starting at <code>o</code>.
    * A section generally consists of the code byte and maybe other bytes
    * containing info about the run length, or other.  No check over the array
    * boundaries is made.
    *
    * @param d     the source of data.
    * @param o     the offset at which the code starts.
    * @param rl    the array to store the (proprietary) color index and run length
    *
    * @return the offset where the next code section starts.
    */
   public int getRun(byte[] d, int o, int[] rl) {
      switch (tag) {
         case TAG04:
            // Low nibble is the index, high nibble the length, and length 0 means 16. Example:
            // 0x23 gives index 3, length 2. 0x05 gives index 5, length 16.
            rl[0] = 0x0f & d[o];
            rl[1] = 0x0f & (d[o] >>> 4);
            if (rl[1] == 0) {
               rl[1] = 0x10;
            }
            return o + 1;
         case TAG08:
            // Big-endian order puts the index first and the length second. Little-endian swaps
            // them. Length 0 means 256.
            if (lilend) {
               rl[0] = d[o+1] & 0x00FF;
               rl[1] = d[o] & 0x00FF;
            } else {
               rl[0] = d[o] & 0x00FF;
               rl[1] = d[o+1] & 0x00FF;
            }
            if (rl[1] == 0x00) {
               rl[1] = 0x0100;
            }
            return o + 2;
         case TAG12:
            int i2;
            // i2 is the high byte of the 16-bit code. Its high nibble is the length (0 means 16),
            // and its low nibble tops the 12-bit index. Example: big-endian bytes 0x35 0x67 give
            // index 0x567, length 3.
            if (lilend) {
               i2 = d[o+1] & 0x00FF;
               rl[0] = d[o] & 0x00FF;
            } else {
               i2 = d[o] & 0x00FF;
               rl[0] = d[o+1] & 0x00FF;
            }
            rl[0] |= (i2 & 0x0F) << 8;
            rl[1] = i2 >>> 4;
            if (rl[1] == 0x0000) {
               rl[1] = 0x0010;
            }
            return o + 2;
         case TAG16:
            if (lilend) {
               rl[0] = (d[o+1] & 0x00FF) | (d[o+2] & 0x00FF) << 8;
            } else {
               rl[0] = (d[o+2] & 0x00FF) | (d[o+1] & 0x00FF) << 8;
            }
            // The length byte comes first (0 means 256), then the index in file byte order.
            // Example: little-endian bytes 0x04 0x34 0x12 give length 4, index 0x1234.
            rl[1] = d[o] & 0x00FF;
            if (rl[1] == 0x0000) {
               rl[1] = 0x0100;
            }
            return o + 3;
         default:
            return -1;
      }
   }

   /**
    * @return the current loading status.
    */
   public final int getStatus() {
      return status;
   }

   /**
    * Note that the width information is available before the first pixel is
    * loaded in.
    *
    * @return the width of the image.
    */
   public final int getWidth() {
      return width;
   }

   /**
    * Helper method to get read the next unsigned short, considerating the
    * endian mode.
    *
    * @param in   the input stream to read the short.
    *
    * @exception  java.io.EOFException if in stream runs out of data.
    * @exception  java.io.IOException if something goes wrong at read.
    */
   final int readUnsignedShort (InputStream in) throws IOException {
      int b0 = in.read();
      int b1 = in.read();
      // Negative if either read hit end of stream. Example: bytes 0x34 0x12 give 0x1234 when
      // lilend, 0x3412 otherwise.
      if ((b0|b1) < 0) {
         throw new EOFException();
      }
      return lilend ? b1 << 8 | b0 : b0 << 8 | b1;
   }

   /**
    * Adds a RLImageSource to a (internal) Vector holding all the ImageSources
    * currently waiting for data.  You never know when image munging starts.
    */
   void registerProducer(RLImageSource p) {
      // Only while INITTING or LOADING. The RLImageSource constructor calls this holding this
      // file's lock.
      if (status < 0) {
         if (ppend == null) {
            ppend = new Vector();
         }
         ppend.addElement(p);
      }
   }

   final synchronized void startProductions() {
      // Set under the lock so that a source constructed concurrently either registers before this
      // loop or sees LOADING and starts itself.
      status = STATUS_LOADING;
      if (ppend == null) {
         return;
      }
      for (int i = ppend.size(); i-- > 0; ) {
         ((RLImageSource) ppend.elementAt(i)).startProduction();
      }
   }

   /**
    * Stops the loader Thread that is reading in data from the InputStream.
    */
   public final void stopLoading() {
      // Local copy, because the loader thread sets the field to null when it ends.
      Thread loader = this.loader;
      if (loader != null) {
         // there may be points where this might not be initialized yet.
         loader.interrupt();
      }
   }

   final synchronized void stopProductions() {
      // Set before notifying, so waitForRow callers stop waiting and productions report
      // IMAGEERROR.
      status = STATUS_ERROR;
      if (ppend == null) {
         return;
      }
      for (int i = ppend.size(); i-- > 0; ) {
         ((RLImageSource) ppend.elementAt(i)).loadError();
      }
   }

   /**
    * shows status and endianness.
    */
   public String toString() {
      String str = "RLImageFile[";
      if (status == STATUS_INITTING) {
         str += "loading...]";
         return str;
      }
      if (status == STATUS_ERROR) {
         str += "errored]";
         return str;
      }
      return str + "lilend="+lilend+",tag="+tag +
         ",width="+width+",height="+height;
   }

   /**
    * Wait for the loading thread to read line y.
    *
    * @param y  the line number.
    *
    * @return the data of the y-th row or null if the loading is aborted.
    */
   private final byte[] waitForRow(int y) {
      // Also null while height is still -1.
      if (y >= height) {
         return null;
      }
      for (;;) {
         // Local copy, because an aborted load sets the field to null.
         byte[][] rows = this.rows;
         if (read > y) {
            return rows == null ? null : rows[y];
         }
         // Busy-waits with yield. Thread.interrupted clears the caller's interrupt flag.
         Thread.yield();
         if (status == STATUS_ERROR || Thread.interrupted()) {
            return null;
         }
      }
   }

}
