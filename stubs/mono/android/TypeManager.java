/*
 * Stand-in for the Xamarin.Android (Mono) runtime's mono.android.TypeManager, which creates the managed peer
 * of a callable wrapper on a device. Here it records each activation: the managed type, the constructor's
 * type list and the arguments, checking that the list names one type per argument.
 */
package mono.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TypeManager {
	public record Activation(String typeName, String signature, Object instance, List<Object> arguments) {
	}

	public static final List<Activation> activations = new ArrayList<>();

	private TypeManager() {
	}

	public static void Activate(String typeName, String sig, Object instance, Object[] parameterList) {
		int types = sig.isEmpty() ? 0 : sig.split(":").length;
		if (types != parameterList.length)
			throw new IllegalArgumentException(typeName + ": " + types + " types for " + parameterList.length + " arguments");
		activations.add(new Activation(typeName, sig, instance, Arrays.asList(parameterList)));
	}
}
