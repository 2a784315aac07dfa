/*
 * Checks wrapper classes that tie Java objects to managed types through Runtime and TypeManager.
 * Loading a wrapper registers its managed type name. Constructing exactly that class records an
 * activation of the managed peer. Each callback is recorded by Runtime as a call with its
 * arguments. The static activation and call lists are cleared before each test.
 */
package lanlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebView;
import androidx.test.core.app.ApplicationProvider;
import java.util.Arrays;
import java.util.List;
import mono.android.Runtime;
import mono.android.TypeManager;
import mono.android.shadows.ShadowMyJSInterface;
import mono.android.shadows.ShadowMyWebChromeClient;
import mono.android.shadows.ShadowMyWebViewClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMyJSInterface.class, ShadowMyWebChromeClient.class, ShadowMyWebViewClient.class })
public class MonoWrappersTest {

	@Before
	public void clear() {
		// Registrations are not cleared, since they come from class loading and registered matches
		// them by class.
		TypeManager.activations.clear();
		Runtime.calls.clear();
	}

	// Class.forName with initialize true runs the wrapper's static setup. The managed types
	// registered for exactly that class are joined with "|", or give "none" if there are none, so
	// a double registration fails the equality checks.
	private static String registered(Class<?> c) throws ClassNotFoundException {
		Class.forName(c.getName(), true, c.getClassLoader());
		return Runtime.registrations.stream().filter(r -> r.javaClass() == c).map(Runtime.Registration::managedType)
				.reduce((a, b) -> a + "|" + b).orElse("none");
	}

	@Test
	public void eachWrapperRegistersItsManagedTypeOnce() throws Exception {
		assertEquals("Infrastructure.Devices.Printer.LinkOS.Bluetooth.Printer, Infrastructure.Devices.Printer.LinkOS.Bluetooth",
				registered(fenmelin.Printer.class));
		assertEquals("Infrastructure.Devices.Printer.LinkOS.Wifi.Printer, Infrastructure.Devices.Printer.LinkOS.Wifi",
				registered(rentavan.Printer.class));
		assertEquals("Infrastructure.Devices.Printer.EpsonEpos.Bluetooth.Printer, Infrastructure.Devices.Printer.EpsonEpos.Bluetooth",
				registered(velroren.Printer.class));
		assertEquals("LSRetail.Omni.GUIExtensions.Android.Widget.Central.MyWebViewClient, GUIExtensions", registered(MyWebViewClient.class));
		// These classes are checked only by the prefix of their managed type.
		assertTrue(registered(crc64b3cfd440c5fb7cb4.Printer.class).startsWith("Infrastructure.Devices.Printer.LinkOS."));
		assertTrue(registered(crc648f84d5e9bab6c2d1.EposPrinter.class).startsWith("Infrastructure.Devices.Printer.EpsonEpos."));
	}

	@Test
	public void onlyTheExactClassActivatesItsManagedPeer() {
		new rentavan.Printer();
		new crc648f84d5e9bab6c2d1.EposPrinter();
		// Anonymous subclasses record no activation, so only the two exact classes appear, in
		// construction order.
		new velroren.Printer() {
		};
		new MyWebViewClient() {
		};
		assertEquals(Arrays.asList("Infrastructure.Devices.Printer.LinkOS.Wifi.Printer, Infrastructure.Devices.Printer.LinkOS.Wifi",
				"Infrastructure.Devices.Printer.EpsonEpos.EposPrinter, Infrastructure.Devices.Printer.EpsonEpos"),
				TypeManager.activations.stream().map(TypeManager.Activation::typeName).toList());
	}

	@Test
	public void jsInterfaceActivatesWithContextThenView() {
		Context context = ApplicationProvider.getApplicationContext();
		WebView view = new WebView(context);
		MyJSInterface js = new MyJSInterface(context, view);
		TypeManager.Activation a = TypeManager.activations.get(0);
		assertEquals(js, a.instance());
		// The signature lists the managed parameter types in order, joined by ":", and the
		// arguments follow the same order.
		assertEquals("Android.Content.Context, Mono.Android:Android.Webkit.WebView, Mono.Android", a.signature());
		assertEquals(Arrays.asList(context, view), a.arguments());
	}

	@Test
	public void everyCallbackIsForwardedToTheManagedSideWithItsArguments() {
		WebView view = new WebView(ApplicationProvider.getApplicationContext());
		MyWebViewClient client = new MyWebViewClient();
		client.onPageStarted(view, "u1", null);
		client.onReceivedHttpAuthRequest(view, null, "host", "realm");
		client.onPageFinished(view, "u2");
		client.onReceivedClientCertRequest(view, null);
		client.onReceivedError(view, null, null);
		client.onReceivedSslError(view, null, null);
		MyWebChromeClient chrome = new MyWebChromeClient();
		// onJsBeforeUnload answers false without a JsResult and true with one.
		assertFalse(chrome.onJsBeforeUnload(view, "u3", "leave?", null));
		assertTrue(chrome.onJsBeforeUnload(view, "u4", "leave?", new JsResult(r -> { })));
		MyJSInterface js = new MyJSInterface();
		js.ProcessHtml("<p>");
		js.onReceiveValue(42);
		assertEquals(Arrays.asList("onPageStarted", "onReceivedHttpAuthRequest", "onPageFinished", "onReceivedClientCertRequest",
				"onReceivedError", "onReceivedSslError", "onJsBeforeUnload", "onJsBeforeUnload", "ProcessHtml", "onReceiveValue"),
				Runtime.calls.stream().map(Runtime.Call::method).toList());
		// Index 1 is onReceivedHttpAuthRequest with its null handler kept, and 6 is the first
		// onJsBeforeUnload. 9 is onReceiveValue, with 42 boxed and js as peer.
		assertEquals(Arrays.asList(view, null, "host", "realm"), Runtime.calls.get(1).args());
		assertEquals(Arrays.asList(view, "u3", "leave?", null), Runtime.calls.get(6).args());
		assertEquals(List.of(42), Runtime.calls.get(9).args());
		assertEquals(js, Runtime.calls.get(9).peer());
	}
}
