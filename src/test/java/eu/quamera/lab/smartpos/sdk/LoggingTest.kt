/*
 * Checks that Log builds a message only when its tag is loggable at that level, counted through
 * built. Also checks that a Logging subclass or companion logs under its class name, with package
 * segments cut to initials.
 */
package eu.quamera.lab.smartpos.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class LoggingTest {
	class Sub : Logging()

	class Owner {
		companion object : Logging()
	}

	@Test
	fun messagesAreBuiltOnlyForLoggableLevels() {
		var built = 0
		Log.d("Nets.Test") { "debug ${++built}" }
		Log.i("Nets.Test") { "info ${++built}" }
		ShadowLog.setLoggable("Nets.Test", android.util.Log.DEBUG)
		Log.d("Nets.Test") { "debug ${++built}" }
		assertEquals(2, built)
		assertEquals(listOf("info 1", "debug 2"), ShadowLog.getLogsForTag("Nets.Test").map { it.msg })
	}

	@Test
	fun loggingTagsAreShortenedClassNames() {
		Sub().logger.i { "from sub" }
		Owner.logger.i { "from companion" }
		// Both tags are 23 characters, and the longer Owner name keeps one fewer package initial.
		assertEquals(listOf("q.l.s.s.LoggingTest\$Sub" to "from sub", "l.s.s.LoggingTest\$Owner" to "from companion"),
			ShadowLog.getLogs().filter { it.msg.startsWith("from") }.map { it.tag to it.msg })
	}
}
