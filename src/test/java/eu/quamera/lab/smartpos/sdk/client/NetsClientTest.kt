/*
 * Checks that NetsClient holds one client at a time. create holds it until disposed, and a
 * constructor or create call while one is held throws ClientNotDisposedException. The Before step
 * disposes whatever an earlier test left.
 */
package eu.quamera.lab.smartpos.sdk.client

import org.junit.Before
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class NetsClientTest {
	private val host = Host()

	@Before
	fun dispose() {
		NetsClient.get().dispose()
	}

	@Test
	fun createHoldsOneClientUntilDisposed() {
		assertThrows(ClientNotCreatedException::class.java) { NetsClient.getInstance() }
		val client = NetsClient.create(host)
		assertSame(client, NetsClient.getInstance())
		assertThrows(ClientNotDisposedException::class.java) { NetsClient(host) }
		// Closing through use releases the held client as dispose does.
		client.use { }
		assertThrows(ClientNotCreatedException::class.java) { NetsClient.getInstance() }
		NetsClient.create(host).dispose()
	}

	@Test
	fun getReplacesTheHeldClientAndHasNoCaller() {
		NetsClient.create(host)
		val client = NetsClient.get()
		assertSame(client, NetsClient.getInstance())
		// A client from get has no caller or context, so these throw, while a manager given host
		// works.
		assertThrows(IllegalStateException::class.java) { client.paymentManager }
		assertThrows(IllegalStateException::class.java) { client.context }
		assertSame(host, client.reversalManager(host).resultCaller)
		assertThrows(ClientNotDisposedException::class.java) { NetsClient.create(host) }
		assertSame(host, NetsClient.get(host).context)
	}
}
