/*
 * Pairs this Java Printer subclass with a managed Bluetooth printer type. The type is registered
 * once at class load, with no methods of its own. It also holds references that the mono.android
 * runtime passes in until the runtime clears them.
 */
package fenmelin;

public class Printer
	extends crc64b3cfd440c5fb7cb4.Printer
	implements
		mono.android.IGCUserPeer
{

	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Infrastructure.Devices.Printer.LinkOS.Bluetooth.Printer, Infrastructure.Devices.Printer.LinkOS.Bluetooth", Printer.class, __md_methods);
	}


	public Printer ()
	{
		super ();
		// Only an exact Printer activates this managed type; subclasses skip this step so they can
		// activate their own.
		if (getClass () == Printer.class)
			mono.android.TypeManager.Activate ("Infrastructure.Devices.Printer.LinkOS.Bluetooth.Printer, Infrastructure.Devices.Printer.LinkOS.Bluetooth", "", this, new java.lang.Object[] {  });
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
