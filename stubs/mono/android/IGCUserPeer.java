/*
 * Stand-in for the Xamarin.Android (Mono) runtime's IGCUserPeer, which the runtime SDK supplies on a device:
 * the interface every callable wrapper implements so that the GC bridge can keep its references.
 */
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
