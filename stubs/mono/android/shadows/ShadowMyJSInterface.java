/*
 * Stand-in for the managed side of lanlatix.MyJSInterface's native callbacks (the Mono runtime binds them to
 * C# on a device): a Robolectric shadow that hands each forwarded call to mono.android.Runtime.dispatch.
 */
package mono.android.shadows;

import lanlatix.MyJSInterface;
import mono.android.Runtime;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = MyJSInterface.class, isInAndroidSdk = false)
public class ShadowMyJSInterface {
	@RealObject
	private MyJSInterface peer;

	@Implementation
	protected void n_ProcessHtml(String html) {
		Runtime.dispatch(peer, "ProcessHtml", html);
	}

	@Implementation
	protected void n_onReceiveValue(Object value) {
		Runtime.dispatch(peer, "onReceiveValue", value);
	}
}
