/*
 * Remote storage interface whose read and write share one signature: a key, in-out byte and length
 * arrays, a length and an offset, returning an int status.
 */
package android.binder.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IExtraStorage extends IInterface {

	public int extraStorageRead(String key, byte[] value, int[] keyAndValueLen,
			int len, int offset) throws RemoteException;

	public int extraStorageWrite(String key, byte[] value,
			int[] keyAndValueLen, int len, int offset) throws RemoteException;
}
