/*
 * Stand-in for the terminal's magnetic stripe reader service "android.binder.msr" (a device, not rebuilt): the host
 * swipes a card into it with swipe(track1, track2, track3); read() hands back that card's tracks and lengths and
 * checks each track's ISO 7811 framing (start and end sentinel, character set, length), so a damaged track is not
 * returned and getLastErr() tells per track what went wrong. Register it with
 * ShadowServiceManager.addBinderService("android.binder.msr", IMSRAPI.class, service).
 */
package terminal.services;

import android.binder.aidl.IMSRAPI;
import java.nio.charset.StandardCharsets;

public class MSRService extends IMSRAPI.Stub {
	/** read() results. */
	public static final int OK = 0, NO_CARD = 1, READ_ERROR = 2;
	/** getLastErr() per track: read, no data on the track, bad framing or characters. */
	public static final byte TRACK_OK = 0, TRACK_BLANK = 1, TRACK_BAD = 2;

	private String[] card;
	private final byte[] lastErr = new byte[3];

	public void swipe(String track1, String track2, String track3) {
		card = new String[] { track1, track2, track3 };
	}

	/** Track 1 is alphanumeric (0x20-0x5F) between % and ?, up to 79 characters; tracks 2 and 3 are numeric (0x30-0x3F) between ; and ?, up to 40 and 107. */
	static byte check(int track, String data) {
		if (data == null || data.isEmpty())
			return TRACK_BLANK;
		char start = track == 0 ? '%' : ';', low = track == 0 ? ' ' : '0', high = track == 0 ? '_' : '?';
		int max = track == 0 ? 79 : track == 1 ? 40 : 107;
		if (data.length() < 3 || data.length() > max || data.charAt(0) != start || data.charAt(data.length() - 1) != '?')
			return TRACK_BAD;
		for (int i = 1; i < data.length() - 1; i++)
			if (data.charAt(i) < low || data.charAt(i) > high || data.charAt(i) == '?' || data.charAt(i) == start)
				return TRACK_BAD;
		return TRACK_OK;
	}

	public int read(byte[] track1, byte[] track2, byte[] track3, int[] len) {
		if (card == null)
			return NO_CARD;
		byte[][] out = { track1, track2, track3 };
		int read = 0, bad = 0;
		for (int i = 0; i < 3; i++) {
			int room = Math.min(len[i], out[i].length);
			len[i] = 0;
			lastErr[i] = check(i, card[i]);
			if (lastErr[i] == TRACK_OK) {
				byte[] data = card[i].getBytes(StandardCharsets.US_ASCII);
				len[i] = Math.min(data.length, room);
				System.arraycopy(data, 0, out[i], 0, len[i]);
				read++;
			} else if (lastErr[i] == TRACK_BAD)
				bad++;
		}
		card = null;
		return read > 0 && bad == 0 ? OK : READ_ERROR;
	}

	public int getLastErr(byte[] err) {
		System.arraycopy(lastErr, 0, err, 0, 3);
		return OK;
	}
}
