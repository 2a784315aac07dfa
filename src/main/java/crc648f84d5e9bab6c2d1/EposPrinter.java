/*
 * Java peer of a managed printer type registered with the mono.android runtime. Loading the class
 * registers its type name, and constructing it activates the managed object. It holds references
 * the managed side hands it, so they stay reachable until cleared.
 */
package crc648f84d5e9bab6c2d1;

public class EposPrinter
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{

	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Infrastructure.Devices.Printer.EpsonEpos.EposPrinter, Infrastructure.Devices.Printer.EpsonEpos", EposPrinter.class, __md_methods);
	}


	public EposPrinter ()
	{
		super ();
		// Skipped for subclasses, which activate their own managed type.
		if (getClass () == EposPrinter.class)
			mono.android.TypeManager.Activate ("Infrastructure.Devices.Printer.EpsonEpos.EposPrinter, Infrastructure.Devices.Printer.EpsonEpos", "", this, new java.lang.Object[] {  });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
