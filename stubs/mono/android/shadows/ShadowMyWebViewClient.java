/*
 * Stand-in for the managed side of lanlatix.MyWebViewClient's native callbacks (the Mono runtime binds them to
 * C# on a device): a Robolectric shadow that hands each forwarded call to mono.android.Runtime.dispatch.
 */
package mono.android.shadows;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import lanlatix.MyWebViewClient;
import mono.android.Runtime;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Each callback here only records its arguments: the HttpAuthHandler, SslErrorHandler and
 * ClientCertRequest it receives are never proceeded, cancelled or ignored, whatever the managed
 * handlers would do with them on a device.
 */
@Implements(value = MyWebViewClient.class, isInAndroidSdk = false)
public class ShadowMyWebViewClient {
	@RealObject
	private MyWebViewClient peer;

	@Implementation
	protected void n_onPageStarted(WebView view, String url, Bitmap favicon) {
		Runtime.dispatch(peer, "onPageStarted", view, url, favicon);
	}

	@Implementation
	protected void n_onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		Runtime.dispatch(peer, "onReceivedHttpAuthRequest", view, handler, host, realm);
	}

	@Implementation
	protected void n_onPageFinished(WebView view, String url) {
		Runtime.dispatch(peer, "onPageFinished", view, url);
	}

	@Implementation
	protected void n_onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		Runtime.dispatch(peer, "onReceivedClientCertRequest", view, request);
	}

	@Implementation
	protected void n_onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		Runtime.dispatch(peer, "onReceivedError", view, request, error);
	}

	@Implementation
	protected void n_onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		Runtime.dispatch(peer, "onReceivedSslError", view, handler, error);
	}
}
