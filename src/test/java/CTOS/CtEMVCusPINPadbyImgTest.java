/*
 * Tests that show the virtual PIN pad on a 360x640dp xhdpi screen and check what it reports and
 * draws. They cover the key rectangles, the 147-byte packed form of those rectangles, the key
 * images, the PIN-digit text, and the checks on key order and moving range. Calls that wait for
 * the UI run on a worker thread through offMainThread, while the test thread drives the main
 * looper; if both ran on one thread, each would wait on the other. JUnit builds a new instance for
 * each test, so every test gets its own pad and packed buffer. screen() then gives four keys their
 * image files.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CtEMVCusPINPadbyImgTest {
	private Activity activity;
	private ViewGroup content;
	private final CtEMVCusPINPadbyImg pad = new CtEMVCusPINPadbyImg();
	/**
	 * 147 bytes are a 3-byte header plus 16 rows of 9 bytes, as unpacked() reads them.
	 */
	private final byte[] packed = new byte[147];

	@Before
	public void screen() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		// Only keys 1, ENTER and CANCEL, plus function key 3 below, get image files. images()
		// therefore counts 4 when every key is drawn, and 3 when function key 3 is hidden.
		for (CtEMVCusPINPadbyImg.VKBD k : new CtEMVCusPINPadbyImg.VKBD[] { pad.VKBD_1, pad.VKBD_ENTER, pad.VKBD_CANCEL })
			k.filepath = new File("examples/pinpad/" + (k == pad.VKBD_1 ? "1" : k == pad.VKBD_ENTER ? "enter" : "cancel") + ".png");
		pad.VKBD_EX_FUNCTIONKEY3.filepath = new File("examples/pinpad/f3.png");
	}

	/** Runs a call that waits for the UI on a worker thread while the main looper runs. */
	private static <T> T offMainThread(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		new Thread(task).start();
		// Each pass moves simulated time on by 50 ms, and the short real sleep gives the worker
		// time to run between passes.
		while (!task.isDone()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// If the job threw, get() rethrows its exception wrapped in an ExecutionException, which
		// fails the test.
		return task.get();
	}

	/** Lets the UI thread draw and lay the pad out, so that its views stay where they are while they are read. */
	private static void shown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The 16 rows {left, top, right, bottom, key} packed after the 3-byte header. */
	private int[][] unpacked() {
		// 0x10 matches the 16 rows, and 0x00 0x90 read big-endian is 144, which is 16 rows times 9
		// bytes.
		assertArrayEquals(new byte[] { 0x10, 0x00, (byte) 0x90 }, Arrays.copyOf(packed, 3));
		int[][] rows = new int[16][5];
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 5; j++)
				rows[i][j] = j < 4 ? (packed[3 + 9 * i + 2 * j] & 0xFF) << 8 | packed[4 + 9 * i + 2 * j] & 0xFF : packed[3 + 9 * i + 8];
		return rows;
	}

	/** How many key views under v show an image read from examples/pinpad/. */
	private static int images(View v) {
		// String.valueOf turns a bitmap with no source path into "null", so such a bitmap is not
		// counted.
		int n = v instanceof ImageView i && i.getDrawable() instanceof BitmapDrawable d
				&& String.valueOf(shadowOf(d.getBitmap()).getCreatedFromPath()).contains("/examples/pinpad/") ? 1 : 0;
		if (v instanceof ViewGroup g)
			for (int c = 0; c < g.getChildCount(); c++)
				n += images(g.getChildAt(c));
		return n;
	}

	@Test
	public void imageStyleDrawsTheKeysAndReportsWhereTheyAre() throws Exception {
		// showPINPAD waits for the UI, so it runs off the main thread; 0 means the pad was shown.
		assertEquals(0, (int) offMainThread(() -> pad.showPINPAD(activity)));
		shown();
		// The array form of getPINPadLocation is compared with the packed form, which fills
		// packed, at the final assertions.
		int[][] keys = offMainThread(pad::getPINPadLocation);
		offMainThread(() -> {
			pad.getPINPadLocation(packed);
			return null;
		});
		int[] origin = new int[2];
		content.getLocationOnScreen(origin);
		// Keys are 140 px squares. On-screen corners are the key's x and y plus the content view's
		// screen origin, and row 0 holds key '1'.
		assertArrayEquals(new int[] { pad.VKBD_1.x + origin[0], pad.VKBD_1.y + origin[1], pad.VKBD_1.x + 140 + origin[0], pad.VKBD_1.y + 140 + origin[1], '1' }, keys[0]);
		assertArrayEquals(new int[] { pad.VKBD_CANCEL.x + origin[0], pad.VKBD_CANCEL.y + origin[1], pad.VKBD_CANCEL.x + 140 + origin[0], pad.VKBD_CANCEL.y + 140 + origin[1], 'C' }, keys[12]);
		assertEquals('I', keys[15][4]);
		assertArrayEquals(keys, unpacked());
		assertEquals(4, images(content));
	}

	@Test
	public void kmsStyleReportsEachKeyOnceInThePackedForm() throws Exception {
		// With the KMS style and random buttons the key positions are shuffled, so the checks look
		// only at which keys are present and how wide they are.
		assertEquals(0, pad.SetVirtualPINPadStyle(CtEMVCusPINPadbyImg.d_PINPAD_STYLE_KMS_2));
		pad.BtnRandom(true);
		assertEquals(0, (int) offMainThread(() -> pad.showPINPAD(activity, packed)));
		int[][] keys = unpacked();
		StringBuilder seen = new StringBuilder();
		// Sorting the key bytes of the first 13 rows makes the check independent of order: every
		// digit and A, C and R must appear exactly once.
		for (int i = 0; i < 13; i++) {
			seen.append((char) keys[i][4]);
			assertEquals(140, keys[i][2] - keys[i][0]);
		}
		char[] sorted = seen.toString().toCharArray();
		Arrays.sort(sorted);
		assertEquals("0123456789ACR", new String(sorted));
		assertEquals('R', keys[12][4]);
		assertEquals('S', keys[15][4]);
	}

	@Test
	public void pinDigitsAreShownAndTheViewsRemoved() throws Exception {
		// Three digits are shown with the mask set here, under the label text given to
		// showPINDigits.
		pad.SetPINDigits("•");
		offMainThread(() -> pad.showPINPAD(activity));
		offMainThread(() -> {
			pad.showPINDigits(3, "Enter PIN");
			return null;
		});
		StringBuilder texts = new StringBuilder();
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof TextView t)
				texts.append('[').append(t.getText()).append(']');
		assertEquals("[Enter PIN][•••]", texts.toString());
		offMainThread(() -> {
			pad.removeAllView(activity);
			return null;
		});
		// removeAllView takes every view the pad added back out of the content view.
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void pinDigitsDoNotWaitForAPadRefusedForItsMovingRange() throws Exception {
		// With this range showPINPAD returns 1 instead of 0.
		pad.setMovingRange(true, 600, 0, 100, 1280, 10, 10);
		assertEquals(1, (int) offMainThread(() -> pad.showPINPAD(activity)));
		// The daemon worker must finish within 5 seconds. If showPINDigits waited for the refused
		// pad, get would throw TimeoutException, and the hung thread would not keep the JVM alive.
		FutureTask<Void> digits = new FutureTask<>(() -> pad.showPINDigits(2, "Enter PIN"), null);
		Thread worker = new Thread(digits);
		worker.setDaemon(true);
		worker.start();
		digits.get(5, TimeUnit.SECONDS);
		pad.setMovingRange(true, 0, 300, 720, 1280, 0, 10);
		assertEquals(0, (int) offMainThread(() -> pad.showPINPAD(activity)));
		shown();
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		// After the accepted range, the last child shows the two digits asked for earlier; no mask
		// was set in this test, so they appear as '*'.
		assertEquals("**", ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString());
	}

	@Test
	public void aFunctionKeyHiddenWithFFIsNotDrawn() throws Exception {
		// With value 0xFF, function key 3 is left undrawn (3 images), yet its row is still
		// reported, with key byte 0xFF.
		pad.VKBD_EX_FUNCTIONKEY3.value = (byte) 0xFF;
		assertEquals(0, (int) offMainThread(() -> pad.showPINPAD(activity)));
		shown();
		offMainThread(() -> {
			pad.getPINPadLocation(packed);
			return null;
		});
		assertEquals(3, images(content));
		assertEquals((byte) 0xFF, unpacked()[15][4]);
	}

	@Test
	public void keyOrderAndMovingRangeAreChecked() throws Exception {
		int x1 = pad.VKBD_1.x, xEnter = pad.VKBD_ENTER.x;
		// The first order uses 10, 11 and 12 in place of key characters, and the second has only
		// 12 entries. Key 1 staying where it was shows that both were not applied.
		pad.SetVKBD_Order(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 10, 11, 12 });
		pad.SetVKBD_Order(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 'R', 'A' });
		assertEquals(x1, pad.VKBD_1.x);
		// Swapping 1 and 2 moves key 2 into key 1's old place and leaves ENTER where it was.
		pad.SetVKBD_Order(new int[] { 0, 2, 1, 3, 4, 5, 6, 7, 8, 9, 'R', 'A', 'C' });
		assertEquals(x1, pad.VKBD_2.x);
		assertEquals(xEnter, pad.VKBD_ENTER.x);

		pad.setMovingRange(true, 600, 0, 100, 1280, 10, 10);
		assertEquals(1, (int) offMainThread(() -> pad.showPINPAD(activity)));
		pad.setMovingRange(true, 0, 300, 720, 1280, 0, 10);
		assertEquals(0, (int) offMainThread(() -> pad.showPINPAD(activity)));
		shown();
		int[][] keys = offMainThread(pad::getPINPadLocation);
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		for (int[] k : keys) {
			left = Math.min(left, k[0]);
			top = Math.min(top, k[1]);
		}
		int[] origin = new int[2];
		content.getLocationOnScreen(origin);
		// The leftmost key edge sits at the content's left origin. The top is 300 plus a multiple
		// of 10 pixels below the content origin, such as 300, 310 or 320.
		assertEquals(origin[0], left);
		assertEquals(0, (top - origin[1] - 300) % 10);
	}
}
