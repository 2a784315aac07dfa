/*
 * Java peer of a managed printer type, bound through the mono.android runtime. The static block
 * registers the type when the class loads, and the constructor activates the managed side. refList
 * keeps handed-over objects reachable until monodroidClearReferences empties it.
 */
package crc64b3cfd440c5fb7cb4;

public class Printer
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{

	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Infrastructure.Devices.Printer.LinkOS.Printer, Infrastructure.Devices.Printer.LinkOS", Printer.class, __md_methods);
	}


	public Printer ()
	{
		super ();
		// Only an exact Printer activates here; subclasses do their own.
		if (getClass () == Printer.class)
			mono.android.TypeManager.Activate ("Infrastructure.Devices.Printer.LinkOS.Printer, Infrastructure.Devices.Printer.LinkOS", "", this, new java.lang.Object[] {  });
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
