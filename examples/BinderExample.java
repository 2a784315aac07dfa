/*
 * Drives each binder service stub two ways: as a local object, and through a wrapping Binder that
 * forwards every transaction, so that asInterface must build a Proxy that carries calls in
 * Parcels. The app, storage and CA loader services are called through their typed interfaces. The
 * barcode and fingerprint callbacks are reached by writing raw Parcels by hand: interface token
 * first, then the arguments. remote() is the only shared helper, and each service keeps its own
 * in-memory state for the whole run.
 */
import android.binder.aidl.IBarcodeCallback$Stub;
import android.binder.aidl.ICaLoaderRemote;
import android.binder.aidl.ICaLoaderRemote$Stub;
import android.binder.aidl.IExtraApp;
import android.binder.aidl.IExtraApp$Stub;
import android.binder.aidl.IExtraStorage;
import android.binder.aidl.IExtraStorage$Stub;
import android.binder.aidl.IFPCallback$Stub;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays a terminal service behind each binder interface and a client calling it, locally and through the Proxy. */
@RunWith(RobolectricTestRunner.class)
public class BinderExample {

	/** A binder in another process: it owns no local interface, so asInterface hands back a Proxy. */
	static IBinder remote(Binder service) {
		// The anonymous Binder never has an interface attached, so queryLocalInterface finds
		// nothing on it and asInterface falls back to a Proxy. Every incoming transaction is
		// passed unchanged to the real service's transact.
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				return service.transact(code, data, reply, flags);
			}
		};
	}

	@Test
	public void run() throws Exception {
		IExtraApp$Stub apps = new IExtraApp$Stub() {
			// Maps an app id to whether it is running; an id stays in the map after stop, with the
			// value false.
			final Map<String, Boolean> running = new HashMap<>();
			public int start(String id) { running.put(id, true); return 0; }
			// Map.put returns the previous value, so -1 comes only for an id never started or
			// already uninstalled; stopping an id twice still answers 0.
			public int stop(String id) { return running.put(id, false) == null ? -1 : 0; }
			// Removing the entry is what makes a second uninstall of the same id return -1.
			public int uninstall(String id) { return running.remove(id) == null ? -1 : 0; }
			public int transaction(int cmd, String id, byte[] in, int inLength, byte[] out, int bufferLength, int[] outLengths) {
				// Writes the first inLength input bytes in reverse order, each plus cmd. With cmd
				// 1 and input {1, 2, 3}, the output is {4, 3, 2}.
				for (int i = 0; i < inLength; i++)
					out[i] = (byte) (in[inLength - 1 - i] + cmd);
				outLengths[0] = inLength;
				// The output is filled for any id; only the return code depends on the id being
				// marked running.
				return Boolean.TRUE.equals(running.get(id)) ? 0 : -1;
			}
		};
		// The println compares this result with the stub itself, and shows which class asInterface
		// returned for the forwarding binder.
		IExtraApp local = IExtraApp$Stub.asInterface(apps);
		IExtraApp proxy = IExtraApp$Stub.asInterface(remote(apps));
		System.out.println("IExtraApp local is the service: " + (local == apps) + ", proxy: " + proxy.getClass().getSimpleName());
		System.out.println("start(pay) = " + proxy.start("pay"));
		byte[] out = new byte[8];
		int[] outLengths = new int[1];
		// out has room for 8 bytes; outLengths[0] reports how many the service wrote, and the
		// println copies just that many.
		int rc = proxy.transaction(1, "pay", new byte[] { 1, 2, 3 }, 3, out, out.length, outLengths);
		System.out.println("transaction = " + rc + ", out " + Arrays.toString(Arrays.copyOf(out, outLengths[0])));
		// The calls run left to right: stop keeps pay in the map, so the first uninstall returns 0
		// and the second returns -1.
		System.out.println("stop(pay) = " + proxy.stop("pay") + ", uninstall(pay) = " + proxy.uninstall("pay")
				+ ", uninstall(pay) again = " + proxy.uninstall("pay"));

		IExtraStorage$Stub storage = new IExtraStorage$Stub() {
			final Map<String, byte[]> store = new HashMap<>();
			public int extraStorageWrite(String key, byte[] value, int[] lens, int len, int offset) {
				// Stores a copy of value from offset up to offset + len, so later changes to the
				// caller's array do not reach the store. lens[0] gets the key length and lens[1]
				// the stored byte count.
				store.put(key, Arrays.copyOfRange(value, offset, offset + len));
				lens[0] = key.length();
				lens[1] = len;
				return 0;
			}
			public int extraStorageRead(String key, byte[] value, int[] lens, int len, int offset) {
				byte[] v = store.get(key);
				if (v == null)
					return -1;
				// Copies at most len bytes. For the 11 ASCII bytes of terminal-42 and a 16-byte
				// buffer, n is 11, and the caller cuts the string with lens[1] = 11.
				int n = Math.min(len, v.length);
				System.arraycopy(v, 0, value, offset, n);
				lens[0] = key.length();
				lens[1] = n;
				return 0;
			}
		};
		IExtraStorage store = IExtraStorage$Stub.asInterface(remote(storage));
		byte[] value = "terminal-42".getBytes(StandardCharsets.US_ASCII);
		int[] lens = new int[2];
		System.out.println("extraStorageWrite(id) = " + store.extraStorageWrite("id", value, lens, value.length, 0) + ", lengths " + Arrays.toString(lens));
		byte[] read = new byte[16];
		rc = store.extraStorageRead("id", read, lens, read.length, 0);
		System.out.println("extraStorageRead(id) = " + rc + ", value " + new String(read, 0, lens[1], StandardCharsets.US_ASCII));
		// An unknown key returns -1 before the buffer or lens are touched.
		System.out.println("extraStorageRead(none) = " + store.extraStorageRead("none", read, lens, read.length, 0));

		ICaLoaderRemote$Stub loader = new ICaLoaderRemote$Stub() {
			// Answers 1 only for paths ending in .cap, otherwise 0.
			public int apkIsCapSignal(String apkPath) { return apkPath.endsWith(".cap") ? 1 : 0; }
			public void pmWakeLock(boolean enable) { System.out.println("  service: wake lock " + (enable ? "held" : "released")); }
		};
		IBinder loaderBinder = remote(loader);
		ICaLoaderRemote caLoader = ICaLoaderRemote$Stub.asInterface(loaderBinder);
		caLoader.pmWakeLock(true);
		caLoader.pmWakeLock(false);
		// Goes around the typed proxy: transactString sends code 1 with the descriptor and a
		// single string, then reads back the int in the reply.
		System.out.println("apkIsCapSignal(app.cap) = " + transactString(loaderBinder, "android.binder.aidl.ICaLoaderRemote", 1, "app.cap"));
		System.out.println("apkIsCapSignal(app.apk) = " + transactString(loaderBinder, "android.binder.aidl.ICaLoaderRemote", 1, "app.apk"));

		IBarcodeCallback$Stub barcode = new IBarcodeCallback$Stub() {
			public void onDecodeComplete(int symbology, int length, String code) {
				System.out.println("  callback: decoded symbology " + symbology + ", " + length + " chars: " + code);
			}
		};
		// Writes the token and then symbology, length and code, the parameter order of
		// onDecodeComplete. The reply is never read.
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		data.writeInterfaceToken("android.binder.aidl.IBarcodeCallback");
		data.writeInt(13);
		data.writeInt(13);
		data.writeString("4006381333931");
		// Parcels from Parcel.obtain come from a pool, so both are recycled once the one-way call
		// is done.
		remote(barcode).transact(1, data, reply, 0);
		data.recycle();
		reply.recycle();

		IFPCallback$Stub fingerprint = new IFPCallback$Stub() {
			public void callBack_AC(int result, String realId) { System.out.println("  callback: AC " + result + " " + realId); }
			public void callBack_AF(int result, int quality, String id, int[] bmp, int w, int h) {
				System.out.println("  callback: AF " + result + " quality " + quality + " id " + id + " image " + w + "x" + h + " " + bmp.length + " pixels");
			}
			public void callBack_GC(int result, String realId) { System.out.println("  callback: GC " + result + " " + realId); }
			public void callBack_GI(int[] bmp, int w, int h, int format) { System.out.println("  callback: GI " + w + "x" + h + " format " + format); }
			public void callBack_EC(int result, String realId) { System.out.println("  callback: EC " + result + " " + realId); }
			public void callBack_EP(int module) { System.out.println("  callback: EP module " + module); }
			public void callBack_AFail() { System.out.println("  callback: AFail"); }
		};
		IBinder fp = remote(fingerprint);
		data = Parcel.obtain();
		reply = Parcel.obtain();
		data.writeInterfaceToken("android.binder.aidl.IFPCallback");
		// Six values follow the parameters of callBack_AF in order: result 0, quality 87, the id,
		// a 4-pixel bmp, and width and height 2.
		data.writeInt(0);
		data.writeInt(87);
		data.writeString("finger-1");
		data.writeIntArray(new int[4]);
		data.writeInt(2);
		data.writeInt(2);
		fp.transact(2, data, reply, 0);
		data.recycle();
		reply.recycle();
		// Codes 3 and 5 are sent with only the token, plus one int for code 5. Which callback each
		// code reaches is decided by the stub.
		for (int code : new int[] { 3, 5 }) {
			data = Parcel.obtain();
			reply = Parcel.obtain();
			data.writeInterfaceToken("android.binder.aidl.IFPCallback");
			if (code == 5)
				data.writeInt(1);
			fp.transact(code, data, reply, 0);
			data.recycle();
			reply.recycle();
		}
	}

	/**
	 * Writes the interface token and one string, then transacts synchronously with flags 0.
	 * readException rethrows any exception the service wrote into the reply, and the next int is
	 * returned. The finally block recycles both Parcels even when transact or readException
	 * throws.
	 */
	static int transactString(IBinder binder, String descriptor, int code, String arg) throws Exception {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(descriptor);
			data.writeString(arg);
			binder.transact(code, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
