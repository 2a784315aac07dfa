/*
 * Routes the WebView's before-unload JavaScript dialog to managed code. It is the only
 * WebChromeClient callback overridden here, so every other callback keeps the platform default.
 */
package lanlatix;

public class MyWebChromeClient
	extends android.webkit.WebChromeClient
	implements
		mono.android.IGCUserPeer
{

	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onJsBeforeUnload:(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Landroid/webkit/JsResult;)Z:GetOnJsBeforeUnload_Landroid_webkit_WebView_Ljava_lang_String_Ljava_lang_String_Landroid_webkit_JsResult_Handler\n" +
			"";
		mono.android.Runtime.register ("LSRetail.Omni.GUIExtensions.Android.Widget.Central.MyWebChromeClient, GUIExtensions", MyWebChromeClient.class, __md_methods);
	}


	public MyWebChromeClient ()
	{
		super ();
		// The activation signature is empty because only the parameterless managed constructor is
		// invoked.
		if (getClass () == MyWebChromeClient.class)
			mono.android.TypeManager.Activate ("LSRetail.Omni.GUIExtensions.Android.Widget.Central.MyWebChromeClient, GUIExtensions", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Returning true means the managed side takes over the dialog and must call confirm or cancel
	 * on result; false lets the WebView show its own dialog.
	 */
	@Override
	public boolean onJsBeforeUnload (android.webkit.WebView view, java.lang.String url, java.lang.String message, android.webkit.JsResult result)
	{
		return n_onJsBeforeUnload (view, url, message, result);
	}

	private native boolean n_onJsBeforeUnload (android.webkit.WebView view, java.lang.String url, java.lang.String message, android.webkit.JsResult result);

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
