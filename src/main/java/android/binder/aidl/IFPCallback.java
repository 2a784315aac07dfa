/*
 * Marker binder interface for IFPCallback; it declares no methods of its own.
 */
package android.binder.aidl;

import android.os.IInterface;

public interface IFPCallback extends IInterface {
	
}
