/*
 * Stand-in for the managed side of lanlatix.MyWebChromeClient's native callback (the Mono runtime binds it to
 * C# on a device): a Robolectric shadow that hands the call to mono.android.Runtime.dispatch and answers as the
 * wrapper's comment asks: given a JsResult it handles the dialog, confirming through it, and answers true; without
 * one it answers false so the WebView keeps its default.
 */
package mono.android.shadows;

import android.webkit.JsResult;
import android.webkit.WebView;
import lanlatix.MyWebChromeClient;
import mono.android.Runtime;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = MyWebChromeClient.class, isInAndroidSdk = false)
public class ShadowMyWebChromeClient {
	@RealObject
	private MyWebChromeClient peer;

	@Implementation
	protected boolean n_onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		Runtime.dispatch(peer, "onJsBeforeUnload", view, url, message, result);
		if (result == null)
			return false;
		result.confirm();
		return true;
	}
}
