/*
 * Routes six WebViewClient callbacks to native methods bound by the class-load registration: page
 * start and finish, HTTP auth, client certificates, resource errors and SSL errors. Each override
 * forwards its arguments unchanged and never calls super. As a result, the platform's default
 * handling for these events does not run, and the managed side decides the outcome. Objects the
 * runtime passes in stay reachable through the reference list until it is cleared.
 */
package lanlatix;

public class MyWebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{

	public static final String __md_methods;
	static {
		// Each entry pairs a native method name and its JNI signature with the handler name the
		// managed side uses to connect it.
		__md_methods = 
			"n_onPageStarted:(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V:GetOnPageStarted_Landroid_webkit_WebView_Ljava_lang_String_Landroid_graphics_Bitmap_Handler\n" +
			"n_onReceivedHttpAuthRequest:(Landroid/webkit/WebView;Landroid/webkit/HttpAuthHandler;Ljava/lang/String;Ljava/lang/String;)V:GetOnReceivedHttpAuthRequest_Landroid_webkit_WebView_Landroid_webkit_HttpAuthHandler_Ljava_lang_String_Ljava_lang_String_Handler\n" +
			"n_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_onReceivedClientCertRequest:(Landroid/webkit/WebView;Landroid/webkit/ClientCertRequest;)V:GetOnReceivedClientCertRequest_Landroid_webkit_WebView_Landroid_webkit_ClientCertRequest_Handler\n" +
			"n_onReceivedError:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;Landroid/webkit/WebResourceError;)V:GetOnReceivedError_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Landroid_webkit_WebResourceError_Handler\n" +
			"n_onReceivedSslError:(Landroid/webkit/WebView;Landroid/webkit/SslErrorHandler;Landroid/net/http/SslError;)V:GetOnReceivedSslError_Landroid_webkit_WebView_Landroid_webkit_SslErrorHandler_Landroid_net_http_SslError_Handler\n" +
			"";
		mono.android.Runtime.register ("LSRetail.Omni.GUIExtensions.Android.Widget.Central.MyWebViewClient, GUIExtensions", MyWebViewClient.class, __md_methods);
	}


	public MyWebViewClient ()
	{
		super ();
		if (getClass () == MyWebViewClient.class)
			mono.android.TypeManager.Activate ("LSRetail.Omni.GUIExtensions.Android.Widget.Central.MyWebViewClient, GUIExtensions", "", this, new java.lang.Object[] {  });
	}


	/**
	 * favicon may be null and is passed through as is.
	 */
	@Override
	public void onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon)
	{
		n_onPageStarted (view, url, favicon);
	}

	private native void n_onPageStarted (android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon);


	/**
	 * The handler must get proceed or cancel from the managed side. Because super is not called,
	 * the base class's cancel does not happen here, so the request stays open until managed code
	 * answers it.
	 */
	@Override
	public void onReceivedHttpAuthRequest (android.webkit.WebView view, android.webkit.HttpAuthHandler handler, java.lang.String host, java.lang.String realm)
	{
		n_onReceivedHttpAuthRequest (view, handler, host, realm);
	}

	private native void n_onReceivedHttpAuthRequest (android.webkit.WebView view, android.webkit.HttpAuthHandler handler, java.lang.String host, java.lang.String realm);


	@Override
	public void onPageFinished (android.webkit.WebView view, java.lang.String url)
	{
		n_onPageFinished (view, url);
	}

	private native void n_onPageFinished (android.webkit.WebView view, java.lang.String url);


	/**
	 * ClientCertRequest likewise needs proceed, ignore or cancel. The base implementation's cancel
	 * is bypassed.
	 */
	@Override
	public void onReceivedClientCertRequest (android.webkit.WebView view, android.webkit.ClientCertRequest request)
	{
		n_onReceivedClientCertRequest (view, request);
	}

	private native void n_onReceivedClientCertRequest (android.webkit.WebView view, android.webkit.ClientCertRequest request);


	/**
	 * This overload takes a WebResourceRequest. WebView calls it from API level 23, for
	 * subresources as well as the main page.
	 */
	@Override
	public void onReceivedError (android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error)
	{
		n_onReceivedError (view, request, error);
	}

	private native void n_onReceivedError (android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error);


	/**
	 * The default would cancel the load; here the SslErrorHandler goes to managed code, which
	 * alone chooses proceed or cancel.
	 */
	@Override
	public void onReceivedSslError (android.webkit.WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error)
	{
		n_onReceivedSslError (view, handler, error);
	}

	private native void n_onReceivedSslError (android.webkit.WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error);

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
