// Stand-in for the GL renderer (libGDX GL20 and javax GL10): draws nothing. Shaders and programs
// report success, glGen and glCreate calls give fresh ids, strings are empty, all else is 0 or false.
package host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class GlStandIn {
	private static int ids;

	public static <T> T of(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(GlStandIn.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String name = method.getName();
			Class<?> r = method.getReturnType();
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
				((IntBuffer) args[2]).put(0, 1);
			if (r == int.class)
				return name.startsWith("glGen") || name.startsWith("glCreate") ? ++ids : 0;
			if (r == boolean.class)
				return false;
			if (r == String.class)
				return "";
			return null;
		}));
	}
}
