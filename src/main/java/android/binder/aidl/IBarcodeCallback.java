/*
 * Marker binder interface for barcode callbacks; it declares no methods of its own.
 */
package android.binder.aidl;

import android.os.IInterface;

public interface IBarcodeCallback extends IInterface {
	
}
