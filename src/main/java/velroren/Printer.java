/*
 * Pairs this Java subclass of an EposPrinter base with a managed Bluetooth printer type. The
 * registration's method table is empty, so the class overrides nothing and only adds activation
 * and the reference list.
 */
package velroren;

public class Printer
	extends crc648f84d5e9bab6c2d1.EposPrinter
	implements
		mono.android.IGCUserPeer
{

	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Infrastructure.Devices.Printer.EpsonEpos.Bluetooth.Printer, Infrastructure.Devices.Printer.EpsonEpos.Bluetooth", Printer.class, __md_methods);
	}


	public Printer ()
	{
		super ();
		if (getClass () == Printer.class)
			mono.android.TypeManager.Activate ("Infrastructure.Devices.Printer.EpsonEpos.Bluetooth.Printer, Infrastructure.Devices.Printer.EpsonEpos.Bluetooth", "", this, new java.lang.Object[] {  });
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
		// Clearing drops the held objects but keeps the list for reuse; before any reference is
		// added, this does nothing.
		if (refList != null)
			refList.clear ();
	}
}
