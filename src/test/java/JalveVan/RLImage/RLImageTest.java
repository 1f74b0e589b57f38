/*
 * Tests RLImageFile and RLImageSource against run-length image files built in memory. The file
 * helper encodes rows of {index, length} runs for each of the four tags in either byte order, and
 * load polls the parsed file until its status is no longer negative. The tests then read pixels
 * back, or feed them through a source to consumers. The consumer classes record pixels and
 * completions, and Held stalls a production thread on a semaphore so the tests can order
 * productions against colour-model changes and consumer removal, failing if those calls hold each
 * other up.
 */
package JalveVan.RLImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RLImageTest {

	/** A file of the tag and byte order holding one row per array of {index, length} runs. */
	private static byte[] file(int tag, boolean lilend, int width, int[][]... rows) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int[] lengths = new int[rows.length];
		for (int r = 0; r < rows.length; r++) {
			int size = data.size();
			for (int[] run : rows[r]) {
				// Lengths are cut to four bits for TAG04 and TAG12 and to a byte otherwise, so a
				// run of 16 or 256 is written as length 0, which aZeroLengthRunIsTheLongest relies
				// on.
				int i = run[0], n = run[1] & (tag == RLImageFile.TAG04 || tag == RLImageFile.TAG12 ? 15 : 255);
				// TAG04 packs length in the high nibble and index in the low; TAG08 is index then
				// length; TAG12 puts the length above a 12-bit index in one word; TAG16 writes a
				// length byte, then the 16-bit index. Only the pairs follow the byte order.
				if (tag == RLImageFile.TAG04) data.write(n << 4 | i);
				else if (tag == RLImageFile.TAG08) { pair(data, lilend, i, n); }
				else if (tag == RLImageFile.TAG12) { pair(data, lilend, n << 4 | i >> 8, i & 255); }
				else { data.write(n); pair(data, lilend, i >> 8, i & 255); }
			}
			// Each row's encoded byte count goes into the header's row table.
			lengths[r] = data.size() - size;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The magic names the byte order: RUN for little-endian, RLI for big-endian.
		out.writeBytes((lilend ? "RUN" : "RLI").getBytes());
		out.write(tag);
		// After magic and tag come the row count, the width, a zero word and one length per row,
		// each a 16-bit pair; for width 5 big-endian the width reads 00 05.
		pair(out, lilend, rows.length >> 8, rows.length & 255);
		pair(out, lilend, width >> 8, width & 255);
		pair(out, lilend, 0, 0);
		for (int length : lengths) pair(out, lilend, length >> 8, length & 255);
		out.writeBytes(data.toByteArray());
		return out.toByteArray();
	}

	/** Writes a high and a low byte in the file's order. */
	private static void pair(ByteArrayOutputStream out, boolean lilend, int high, int low) {
		// Big-endian writes high first and little-endian reverses it, so pair(out, true, 0x12,
		// 0x34) gives 34 12.
		out.write(lilend ? low : high);
		out.write(lilend ? high : low);
	}

	private static RLImageFile load(byte[] bytes) throws InterruptedException {
		RLImageFile file = new RLImageFile(new ByteArrayInputStream(bytes));
		// Waits up to about two seconds (200 polls of 10 ms) while the status is negative; a file
		// still loading after that is returned as it is.
		for (int i = 0; i < 200 && file.getStatus() < 0; i++) Thread.sleep(10);
		return file;
	}

	/**
	 * Reads row y pixel by pixel across the file's width.
	 */
	private static int[] row(RLImageFile file, int y) {
		int[] pixels = new int[file.getWidth()];
		for (int x = 0; x < pixels.length; x++) pixels[x] = file.getPixelValue(x, y);
		return pixels;
	}

	@Test
	public void everyTagReadsInBothByteOrders() throws Exception {
		// Each entry is a tag and two indices sized to its widest field, such as the 12-bit 0x567
		// and 0xabc for TAG12.
		int[][] tags = {
			{RLImageFile.TAG04, 3, 15}, {RLImageFile.TAG08, 200, 7},
			{RLImageFile.TAG12, 0x567, 0xabc}, {RLImageFile.TAG16, 0x1234, 0xfedc}};
		for (int[] t : tags)
			for (boolean lilend : new boolean[] {false, true}) {
				// Width 5: row 0 is two pixels of the first index, then three of the second; row 1
				// is five of the second.
				RLImageFile file = load(file(t[0], lilend, 5,
					new int[][] {{t[1], 2}, {t[2], 3}}, new int[][] {{t[2], 5}}));
				String what = Integer.toHexString(t[0]) + (lilend ? " little" : " big");
				assertEquals(what, RLImageFile.STATUS_COMPLETE, file.getStatus());
				assertEquals(what, Arrays.toString(new int[] {t[1], t[1], t[2], t[2], t[2]}),
					Arrays.toString(row(file, 0)));
				// x 4 is the last column; x 5 lies past the width and reads -1.
				assertEquals(what, t[2], file.getPixelValue(4, 1));
				assertEquals(what, -1, file.getPixelValue(5, 1));
			}
	}

	@Test
	public void aZeroLengthRunIsTheLongest() throws Exception {
		// The 256 run is written with length byte 0, so pixels 0 to 255 are 9 and the next run
		// starts at 256; TAG04 likewise turns 16 into 0.
		RLImageFile wide = load(file(RLImageFile.TAG08, false, 258, new int[][] {{9, 256}, {4, 2}}));
		assertEquals(9, wide.getPixelValue(255, 0));
		assertEquals(4, wide.getPixelValue(256, 0));
		RLImageFile narrow = load(file(RLImageFile.TAG04, false, 17, new int[][] {{9, 16}, {4, 1}}));
		assertEquals(9, narrow.getPixelValue(15, 0));
		assertEquals(4, narrow.getPixelValue(16, 0));
	}

	@Test
	public void shortFilesAndUnknownMagicOrTagAreErrors() throws Exception {
		byte[] good = file(RLImageFile.TAG08, false, 2, new int[][] {{1, 2}});
		// Bad cases: the magic alone, the data one byte short, the magic changed to RLX, and a tag
		// byte of 0x85.
		byte[] magic = good.clone(), tag = good.clone();
		magic[2] = 'X';
		tag[3] = (byte)0x85;
		for (byte[] bad : new byte[][] {Arrays.copyOf(good, 3), Arrays.copyOf(good, good.length - 1), magic, tag}) {
			RLImageFile file = load(bad);
			assertEquals(RLImageFile.STATUS_ERROR, file.getStatus());
			// A failed load answers -1 even for an in-range pixel.
			assertEquals(-1, file.getPixelValue(0, 0));
		}
	}

	/** A consumer that takes what a source sends and does nothing with it. */
	private static class Quiet implements ImageConsumer {
		public void setDimensions(int width, int height) {}
		public void setProperties(Hashtable<?, ?> props) {}
		public void setColorModel(ColorModel model) {}
		public void setHints(int hints) {}
		public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] p, int off, int scan) {}
		public void setPixels(int x, int y, int w, int h, ColorModel model, int[] p, int off, int scan) {}
		public void imageComplete(int status) {}
	}

	/** Collects the pixels and the completions a source sends. */
	private static final class Consumer extends Quiet {
		final int[] pixels = new int[4];
		volatile int frames;

		public synchronized void setPixels(int x, int y, int w, int h, ColorModel model, int[] p, int off, int scan) {
			// Assumes a 2 by 2 image: pixel (x, y) lands at y*2+x, stored as the model's ARGB
			// value.
			for (int i = 0; i < w; i++) pixels[y * 2 + x + i] = model.getRGB(p[off + i]);
		}
		public synchronized void imageComplete(int status) {
			// Every completion must report a single finished frame.
			assertEquals(SINGLEFRAMEDONE, status);
			frames++;
		}
	}

	@Test
	public void sourceSendsPixelsThroughItsColourModelAndAgainAfterAChange() throws Exception {
		// 2 by 2: row 0 is index 0 twice, row 1 is indices 1 and 2.
		RLImageFile file = load(file(RLImageFile.TAG08, false, 2, new int[][] {{0, 2}}, new int[][] {{1, 1}, {2, 1}}));
		byte[] r = {10, 20, 30}, g = {0, 0, 0};
		// first puts 10, 20, 30 in red and second puts the same values in green, both at full
		// alpha, so index 2 gives ff1e0000 and then ff001e00.
		ColorModel first = new IndexColorModel(8, 3, r, g, g), second = new IndexColorModel(8, 3, g, r, g);
		RLImageSource source = new RLImageSource(file, first, true);
		Consumer consumer = new Consumer();
		source.startProduction(consumer);
		for (int i = 0; i < 200 && consumer.frames < 1; i++) Thread.sleep(10);
		assertEquals("[ff0a0000, ff0a0000, ff140000, ff1e0000]", hex(consumer.pixels));
		// A changed model makes the source send the image again, counted as a second frame.
		source.changeColorModel(second);
		for (int i = 0; i < 200 && consumer.frames < 2; i++) Thread.sleep(10);
		assertEquals("[ff000a00, ff000a00, ff001400, ff001e00]", hex(consumer.pixels));
	}

	@Test
	public void aConsumerMayRemoveItselfWhenTheImageIsComplete() throws Exception {
		RLImageFile file = load(file(RLImageFile.TAG08, false, 2, new int[][] {{0, 2}}));
		RLImageSource source = new RLImageSource(file, ColorModel.getRGBdefault());
		CountDownLatch removed = new CountDownLatch(1);
		source.startProduction(new Quiet() {
			public void imageComplete(int status) {
				// meanwhile another thread asks the source about its consumers
				Thread asking = new Thread(() -> source.isConsumer(new Quiet()));
				asking.start();
				while (asking.isAlive() && asking.getState() != Thread.State.BLOCKED) Thread.onSpinWait();
				source.removeConsumer(this);
				removed.countDown();
			}
		});
		// The 5-second timeout turns a deadlock into a failure instead of a hung test.
		assertTrue("the production and the asking thread hold each other up", removed.await(5, TimeUnit.SECONDS));
	}

	/** A consumer whose first row waits until it is let go; counts the frames it gets. */
	private static final class Held extends Quiet {
		final Semaphore gate = new Semaphore(0);
		final CountDownLatch entered = new CountDownLatch(1);
		volatile Thread production;
		volatile int frames;

		public void setPixels(int x, int y, int w, int h, ColorModel model, int[] p, int off, int scan) {
			// Only the first row stalls: the delivering thread is recorded, entered is signalled,
			// and the gate, which starts with no permits, holds it until released.
			if (production == null) {
				production = Thread.currentThread();
				entered.countDown();
				gate.acquireUninterruptibly();
			}
		}
		public void imageComplete(int status) { frames++; }
	}

	@Test
	public void aColourChangeStopsEveryProductionWhileTheyEnd() throws Exception {
		RLImageFile file = load(file(RLImageFile.TAG08, false, 2, new int[][] {{0, 2}}, new int[][] {{1, 2}}));
		RLImageSource source = new RLImageSource(file, ColorModel.getRGBdefault(), true);
		Held first = new Held(), second = new Held();
		source.startProduction(first);
		source.startProduction(second);
		// Both productions are now stalled in their first row.
		first.entered.await();
		second.entered.await();
		Thread changing = Thread.currentThread();
		new Thread(() -> {
			// while the change waits for the second production, both productions end
			while (changing.getState() != Thread.State.WAITING) Thread.onSpinWait();
			first.gate.release();
			// Joining the first production thread before freeing the second makes them end one
			// after the other.
			try { first.production.join(); } catch (InterruptedException e) { return; }
			second.gate.release();
		}).start();
		// Returns only after both productions end; each then gets a second frame.
		source.changeColorModel(ColorModel.getRGBdefault());
		for (int i = 0; i < 200 && (first.frames < 2 || second.frames < 2); i++) Thread.sleep(10);
		// Exactly two frames each: the first send and one resend after the change.
		assertEquals("both sent again", "2 2", first.frames + " " + second.frames);
	}

	private static String hex(int[] values) {
		String[] s = new String[values.length];
		// toHexString drops leading zeros, so full-alpha colours show eight digits.
		for (int i = 0; i < s.length; i++) s[i] = Integer.toHexString(values[i]);
		return Arrays.toString(s);
	}

}
