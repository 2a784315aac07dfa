/*
 * Lets JavaScript in a WebView, and WebView value callbacks, reach managed code. ProcessHtml and
 * onReceiveValue each forward their argument unchanged to a native method bound by the class-load
 * registration. The two constructors activate the matching managed constructor, and the second
 * passes the context and view along.
 */
package lanlatix;

public class MyJSInterface
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		android.webkit.ValueCallback
{

	public static final String __md_methods;
	static {
		// ProcessHtml's entry is marked __export__, while onReceiveValue's names an interface
		// handler; only the latter implements a ValueCallback member.
		__md_methods = 
			"n_ProcessHtml:(Ljava/lang/String;)V:__export__\n" +
			"n_onReceiveValue:(Ljava/lang/Object;)V:GetOnReceiveValue_Ljava_lang_Object_Handler:Android.Webkit.IValueCallbackInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("LSRetail.Omni.GUIExtensions.Android.Widget.Central.MyJSInterface, GUIExtensions", MyJSInterface.class, __md_methods);
	}


	public MyJSInterface ()
	{
		super ();
		if (getClass () == MyJSInterface.class)
			mono.android.TypeManager.Activate ("LSRetail.Omni.GUIExtensions.Android.Widget.Central.MyJSInterface, GUIExtensions", "", this, new java.lang.Object[] {  });
	}


	public MyJSInterface (android.content.Context context, android.webkit.WebView view)
	{
		super ();
		if (getClass () == MyJSInterface.class)
			mono.android.TypeManager.Activate ("LSRetail.Omni.GUIExtensions.Android.Widget.Central.MyJSInterface, GUIExtensions", "Android.Content.Context, Mono.Android:Android.Webkit.WebView, Mono.Android", this, new java.lang.Object[] { context, view });
	}


	/**
	 * This annotation is what lets page script call the method once the object is added with
	 * addJavascriptInterface; such calls arrive on a WebView background thread, not the UI thread.
	 */
	@android.webkit.JavascriptInterface

	public void ProcessHtml (java.lang.String html)
	{
		n_ProcessHtml (html);
	}

	private native void n_ProcessHtml (java.lang.String html);


	@Override
	public void onReceiveValue (java.lang.Object value)
	{
		n_onReceiveValue (value);
	}

	private native void n_onReceiveValue (java.lang.Object value);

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
