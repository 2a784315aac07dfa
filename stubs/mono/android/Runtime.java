/*
 * Stand-in for the Xamarin.Android (Mono) runtime's mono.android.Runtime, which is native on a device.
 * register binds each method of a callable wrapper that its method list names (name and JNI signature), as
 * RegisterNatives does, and records the registration; dispatch is where the managed side (the shadows in
 * mono.android.shadows) receives a forwarded callback, recorded with its arguments.
 */
package mono.android;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Runtime {
	public record Registration(String managedType, Class<?> javaClass, String methods) {
	}

	public record Call(Object peer, String method, List<Object> args) {
	}

	public static final List<Registration> registrations = new ArrayList<>();
	public static final List<Call> calls = new ArrayList<>();

	private Runtime() {
	}

	/** Each line of methods is name:JNI signature:handler[:declaring type]; an empty line ends the list. */
	public static void register(String managedType, Class<?> javaClass, String methods) {
		for (String line : methods.split("\n")) {
			if (line.isEmpty())
				break;
			String[] part = line.split(":");
			if (Arrays.stream(javaClass.getDeclaredMethods())
					.noneMatch(m -> m.getName().equals(part[0]) && signature(m).equals(part[1])))
				throw new NoSuchMethodError(javaClass.getName() + "." + part[0] + part[1]);
		}
		registrations.add(new Registration(managedType, javaClass, methods));
	}

	public static void dispatch(Object peer, String method, Object... args) {
		calls.add(new Call(peer, method, Arrays.asList(args)));
	}

	static String signature(Method m) {
		StringBuilder sb = new StringBuilder("(");
		for (Class<?> p : m.getParameterTypes())
			sb.append(descriptor(p));
		return sb.append(')').append(descriptor(m.getReturnType())).toString();
	}

	private static String descriptor(Class<?> c) {
		if (c.isArray())
			return c.getName().replace('.', '/');
		if (!c.isPrimitive())
			return "L" + c.getName().replace('.', '/') + ";";
		return switch (c.getName()) {
		case "void" -> "V";
		case "boolean" -> "Z";
		case "long" -> "J";
		default -> c.getName().substring(0, 1).toUpperCase();
		};
	}
}
