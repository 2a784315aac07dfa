/*
 * Robolectric test, with three shadow classes installed, that constructs each wrapper class and
 * prints what Runtime.registrations and TypeManager.activations hold afterwards. It then attaches
 * the view client, chrome client and a JavaScript interface to one WebView, drives their callbacks
 * through the ShadowWebView, and prints Runtime.calls.
 */
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebView;
import androidx.test.core.app.ApplicationProvider;
import lanlatix.MyJSInterface;
import lanlatix.MyWebChromeClient;
import lanlatix.MyWebViewClient;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.android.shadows.ShadowMyJSInterface;
import mono.android.shadows.ShadowMyWebChromeClient;
import mono.android.shadows.ShadowMyWebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Plays the managed app: creates each callable wrapper, wires the web clients to a WebView and drives their callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMyJSInterface.class, ShadowMyWebChromeClient.class, ShadowMyWebViewClient.class })
public class MonoWrappersExample {

	@Test
	public void run() {
		Context context = ApplicationProvider.getApplicationContext();
		WebView view = new WebView(context);
		// Created only for their effect on the runtime lists; the objects are not kept.
		new fenmelin.Printer();
		new rentavan.Printer();
		new velroren.Printer();
		MyJSInterface js = new MyJSInterface();
		MyJSInterface bound = new MyJSInterface(context, view);
		MyWebChromeClient chrome = new MyWebChromeClient();
		MyWebViewClient client = new MyWebViewClient();
		System.out.println("Registered with the runtime:");
		for (Runtime.Registration r : Runtime.registrations)
			System.out.println("  " + r.javaClass().getName() + " -> " + r.managedType() + ", "
					+ (r.methods().isEmpty() ? 0 : r.methods().split("\n").length) + " native callbacks");
		System.out.println("Activated managed peers:");
		for (TypeManager.Activation a : TypeManager.activations)
			System.out.println("  " + a.instance().getClass().getName() + " as " + a.typeName()
					+ (a.signature().isEmpty() ? "" : " (" + a.signature() + ") with " + a.arguments().size() + " arguments"));

		view.setWebViewClient(client);
		view.setWebChromeClient(chrome);
		view.addJavascriptInterface(bound, "host");
		ShadowWebView web = Shadows.shadowOf(view);
		String url = "https://shop.example/checkout";
		// Set before loadUrl so the load drives the client's page callbacks; idling the main
		// looper then runs what the load posted.
		web.performSuccessfulPageLoadClientCallbacks();
		view.loadUrl(url);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		web.getWebViewClient().onReceivedHttpAuthRequest(view, null, "shop.example", "staff");
		web.getWebViewClient().onReceivedClientCertRequest(view, null);
		web.getWebViewClient().onReceivedError(view, null, null);
		web.getWebViewClient().onReceivedSslError(view, null, null);
		// The receiver prints the answer the chrome client gives the page; the second call passes
		// no result object.
		JsResult dialog = new JsResult(r -> System.out.println("  the page is told: leave = " + r.getResult()));
		System.out.println("onJsBeforeUnload returned " + web.getWebChromeClient().onJsBeforeUnload(view, url, "Leave the basket?", dialog));
		System.out.println("onJsBeforeUnload returned " + web.getWebChromeClient().onJsBeforeUnload(view, url, "Leave the basket?", null));
		((MyJSInterface) web.getJavascriptInterface("host")).ProcessHtml("<html><body>Receipt 1042</body></html>");
		// js serves as the ValueCallback; the shadow stores it instead of running script, so the
		// next line delivers a JSON-encoded result, quotes included.
		view.evaluateJavascript("document.title", js);
		web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Checkout\"");
		System.out.println("Calls that reached the managed side:");
		for (Runtime.Call c : Runtime.calls)
			System.out.println("  " + c.peer().getClass().getSimpleName() + "." + c.method() + " "
					+ c.args().stream().map(a -> a == view ? "webView" : String.valueOf(a)).toList());
	}
}
