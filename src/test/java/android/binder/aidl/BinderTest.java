/*
 * Checks that the Stub and Proxy of each binder interface here carry calls through Parcels and
 * back. remote wraps a service in a Binder with no local interface, so asInterface gives a Proxy
 * and every call crosses onTransact. call writes a transaction by hand to reach a Stub by its
 * transaction code. Services append to seen, and each test compares that list with the order of
 * its calls.
 */
package android.binder.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {
	/**
	 * New for each test, as JUnit builds a new instance per test method, so it starts empty.
	 */
	private final List<String> seen = new ArrayList<>();

	/** A binder of another process: no local interface, so asInterface gives the Proxy. */
	private static IBinder remote(Binder service) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Passing the same Parcels on lets the Stub read what the Proxy wrote and answer
				// where the Proxy reads.
				return service.transact(code, data, reply, flags);
			}
		};
	}

	/**
	 * Writes arguments in order: an Integer by writeInt, an int[] by writeIntArray, anything else
	 * cast to String. The reply comes back positioned at the return value.
	 */
	private static Parcel call(IBinder binder, String descriptor, int code, Object... args) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken("android.binder.aidl." + descriptor);
		for (Object a : args) {
			if (a instanceof Integer i)
				data.writeInt(i);
			else if (a instanceof int[] ints)
				data.writeIntArray(ints);
			else
				data.writeString((String) a);
		}
		// transact returns false for a code the Stub does not know, so a wrong code fails here.
		assertTrue(binder.transact(code, data, reply, 0));
		data.recycle();
		reply.readException();
		return reply;
	}

	private final IExtraApp$Stub apps = new IExtraApp$Stub() {
		public int start(String id) { seen.add("start " + id); return 0; }
		public int stop(String id) { seen.add("stop " + id); return 1; }
		public int uninstall(String id) { seen.add("uninstall " + id); return 2; }
		// Doubles the first inLength bytes into out: in {1,2,3} with a 4-byte out gives {2,4,6,0}
		// and outLengths[0] = 3. The caller sees these only because both arrays come back in the
		// reply.
		public int transaction(int cmd, String id, byte[] in, int inLength, byte[] out, int bufferLength, int[] outLengths) {
			seen.add("transaction " + cmd + " " + id + " " + bufferLength);
			for (int i = 0; i < inLength; i++)
				out[i] = (byte) (in[i] * 2);
			outLengths[0] = inLength;
			return 7;
		}
	};

	@Test
	public void extraAppProxyMarshalsEachCallToItsService() throws RemoteException {
		assertSame(apps, IExtraApp$Stub.asInterface(apps));
		assertNull(IExtraApp$Stub.asInterface(null));
		IExtraApp proxy = IExtraApp$Stub.asInterface(remote(apps));
		byte[] out = new byte[4];
		int[] outLengths = new int[1];
		assertEquals(7, proxy.transaction(3, "pay", new byte[] { 1, 2, 3 }, 3, out, out.length, outLengths));
		assertArrayEquals(new byte[] { 2, 4, 6, 0 }, out);
		assertEquals(3, outLengths[0]);
		assertEquals(0, proxy.start("pay"));
		assertEquals(1, proxy.stop("pay"));
		assertEquals(2, proxy.uninstall("pay"));
		assertEquals(Arrays.asList("transaction 3 pay 4", "start pay", "stop pay", "uninstall pay"), seen);
	}

	@Test
	public void extraStorageProxyCarriesInOutArraysBothWays() throws RemoteException {
		// Writing {9,8,7,6} with len 2 and offset 1 keeps {8,7}. Reading into three bytes at
		// offset 1 then gives {0,8,7}, and both calls set lens[1] to 2. Read returns -1 for any
		// key but "id".
		IExtraStorage store = IExtraStorage$Stub.asInterface(remote(new IExtraStorage$Stub() {
			byte[] kept;
			public int extraStorageWrite(String key, byte[] value, int[] lens, int len, int offset) {
				kept = Arrays.copyOfRange(value, offset, offset + len);
				lens[1] = len;
				return 0;
			}
			public int extraStorageRead(String key, byte[] value, int[] lens, int len, int offset) {
				System.arraycopy(kept, 0, value, offset, kept.length);
				lens[1] = kept.length;
				return key.equals("id") ? 0 : -1;
			}
		}));
		int[] lens = new int[2];
		assertEquals(0, store.extraStorageWrite("id", new byte[] { 9, 8, 7, 6 }, lens, 2, 1));
		byte[] read = new byte[3];
		assertEquals(0, store.extraStorageRead("id", read, lens, 3, 1));
		assertArrayEquals(new byte[] { 0, 8, 7 }, read);
		assertEquals(2, lens[1]);
	}

	@Test
	public void caLoaderTakesWakeLockThroughProxyAndAnswersCapSignalByCode() throws RemoteException {
		IBinder binder = remote(new ICaLoaderRemote$Stub() {
			public int apkIsCapSignal(String apkPath) { return apkPath.length(); }
			public void pmWakeLock(boolean enable) { seen.add("wake " + enable); }
		});
		ICaLoaderRemote$Stub.asInterface(binder).pmWakeLock(true);
		ICaLoaderRemote$Stub.asInterface(binder).pmWakeLock(false);
		assertEquals(Arrays.asList("wake true", "wake false"), seen);
		// Raw code 1 reaches apkIsCapSignal, and "app.cap" has length 7.
		assertEquals(7, call(binder, "ICaLoaderRemote", 1, "app.cap").readInt());
	}

	@Test
	public void callbacksAreDeliveredByTransactionCode() throws RemoteException {
		IBinder barcode = remote(new IBarcodeCallback$Stub() {
			public void onDecodeComplete(int symbology, int length, String code) { seen.add(symbology + " " + length + " " + code); }
		});
		call(barcode, "IBarcodeCallback", 1, 13, 8, "96385074");
		IBinder fp = remote(new IFPCallback$Stub() {
			public void callBack_AC(int result, String realId) { seen.add("AC " + result + realId); }
			public void callBack_AF(int result, int quality, String id, int[] bmp, int w, int h) {
				bmp[0] = quality;
				seen.add("AF " + result + " " + id + " " + w + "x" + h);
			}
			public void callBack_GC(int result, String realId) { seen.add("GC " + result + realId); }
			public void callBack_GI(int[] bmp, int w, int h, int format) { seen.add("GI " + bmp.length + " " + format); }
			public void callBack_EC(int result, String realId) { seen.add("EC " + result + realId); }
			public void callBack_EP(int module) { seen.add("EP " + module); }
			public void callBack_AFail() { seen.add("AFail"); }
		});
		// Code 2 reaches callBack_AF, which sets bmp[0] to the quality 80. The reply carries bmp
		// back, so it reads {80, 0}.
		assertArrayEquals(new int[] { 80, 0 }, call(fp, "IFPCallback", 2, 0, 80, "f1", new int[2], 1, 2).createIntArray());
		// The seen list below pins the other codes: 1 AC, 3 AFail, 4 EC, 5 EP, 6 GC and 7 GI.
		call(fp, "IFPCallback", 1, 0, "a");
		call(fp, "IFPCallback", 3);
		call(fp, "IFPCallback", 4, 1, "e");
		call(fp, "IFPCallback", 5, 2);
		call(fp, "IFPCallback", 6, 3, "g");
		call(fp, "IFPCallback", 7, new int[3], 3, 1, 5);
		assertEquals(Arrays.asList("13 8 96385074", "AF 0 f1 1x2", "AC 0a", "AFail", "EC 1e", "EP 2", "GC 3g", "GI 3 5"), seen);
	}

	@Test
	public void stubLeavesUnknownCodesToBinder() throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("android.binder.aidl.IExtraApp");
		// 99 is no code of this Stub, so it falls to Binder, which answers false and calls no
		// method.
		assertFalse(apps.transact(99, data, Parcel.obtain(), 0));
		assertTrue(seen.isEmpty());
	}
}
