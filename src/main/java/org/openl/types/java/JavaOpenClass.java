package org.openl.types.java;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openl.binding.OpenLRuntimeException;
import org.openl.types.IAggregateInfo;
import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;
import org.openl.types.IParameterDeclaration;
import org.openl.types.impl.AOpenField;
import org.openl.types.impl.DynamicArrayAggregateInfo;
import org.openl.types.impl.MethodSignature;
import org.openl.types.impl.ParameterDeclaration;
import org.openl.vm.IRuntimeEnv;

/**
 * A Java class as a type of the language: fields are bean properties and public fields, methods are
 * the public methods. Also holds the conversion rules (boxing, widening) used to match arguments.
 */
public class JavaOpenClass implements IOpenClass {

	/**
	 * One JavaOpenClass per Class, so they compare by identity; a concurrent map because
	 * getOpenClass is not synchronized.
	 */
	private static final Map<Class, JavaOpenClass> cache = new ConcurrentHashMap<Class, JavaOpenClass>();

	/**
	 * These constants call getOpenClass during static initialization, so they must stay below
	 * cache.
	 */
	public static final JavaOpenClass STRING = getOpenClass(String.class);

	public static final JavaOpenClass VOID = getOpenClass(void.class);

	public static final JavaOpenClass INT = getOpenClass(int.class);

	public static final JavaOpenClass BOOLEAN = getOpenClass(boolean.class);

	public static final JavaOpenClass OBJECT = getOpenClass(Object.class);

	/**
	 * The static type of the literal null: converts to every reference type.
	 */
	public static final JavaOpenClass NULL = new JavaOpenClass(Object.class);

	private final Class instanceClass;

	/**
	 * fields and methodList are built on first use under this object's lock.
	 */
	private Map<String, IOpenField> fields;

	private List<IOpenMethod> methodList;

	private JavaOpenClass(Class c) {
		this.instanceClass = c;
	}

	public static JavaOpenClass getOpenClass(Class c) {
		// Two threads may both build one, but putIfAbsent makes the first stored the only one ever
		// returned.
		JavaOpenClass oc = cache.get(c);
		if (oc == null) {
			oc = new JavaOpenClass(c);
			JavaOpenClass old = cache.putIfAbsent(c, oc);
			if (old != null) {
				oc = old;
			}
		}
		return oc;
	}

	/**
	 * Class.getName(), except arrays which read "int[]", "java.lang.String[]".
	 */
	public String getName() {
		// e.g. int[][] reads "int[][]" rather than "[[I".
		return instanceClass.isArray() ? getOpenClass(instanceClass.getComponentType()).getName() + "[]"
				: instanceClass.getName();
	}

	public Class getInstanceClass() {
		return instanceClass;
	}

	public IOpenField getField(String name) {
		return getFields().get(name);
	}

	/**
	 * Properties go in first, then public fields, which replace a property of the same name.
	 */
	public synchronized Map<String, IOpenField> getFields() {
		if (fields == null) {
			Map<String, IOpenField> map = new LinkedHashMap<String, IOpenField>();
			try {
				BeanInfo info = Introspector.getBeanInfo(instanceClass);
				for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
					// Write-only properties are skipped, and so is "class" from getClass().
					if (pd.getReadMethod() != null && !pd.getName().equals("class")) {
						map.put(pd.getName(), new BeanField(pd));
					}
				}
			} catch (Exception e) {
				// no bean properties
			}
			for (Field f : instanceClass.getFields()) {
				map.put(f.getName(), new JavaField(f));
			}
			fields = map;
		}
		return fields;
	}

	/**
	 * Picks the method of that name with the lowest total conversion cost, returning null when
	 * none applies. Null params match the first method by name alone.
	 */
	public IOpenMethod getMatchingMethod(String name, IOpenClass[] params) {
		IOpenMethod best = null;
		int bestCost = Integer.MAX_VALUE;
		for (IOpenMethod m : methodList()) {
			if (!m.getName().equals(name)) {
				continue;
			}
			if (params == null) {
				return m;
			}
			int cost = distance(params, m.getSignature().getParameterTypes());
			// Varargs is tried only when fixed arity fails, e.g. f(String...) called with two
			// Strings.
			if (cost < 0 && ((JavaMethod) m).method.isVarArgs()) {
				cost = varArgsDistance(params, m.getSignature().getParameterTypes());
			}
			// Strict < keeps the earlier method when costs tie.
			if (cost >= 0 && cost < bestCost) {
				best = m;
				bestCost = cost;
			}
		}
		return best;
	}

	/**
	 * The cost of passing the arguments to a varargs method, the last ones packed into its array;
	 * more than any fixed-arity match.
	 */
	static int varArgsDistance(IOpenClass[] from, IOpenClass[] to) {
		// n fixed parameters precede the varargs array; at least n arguments are needed, and zero
		// extra ones are allowed.
		int n = to.length - 1;
		if (from.length < n) {
			return -1;
		}
		int sum = distance(java.util.Arrays.copyOf(from, n), java.util.Arrays.copyOf(to, n));
		// The array's element type, e.g. String for String...; each extra argument must convert to
		// it.
		IOpenClass component = getOpenClass(to[n].getInstanceClass().getComponentType());
		for (int i = n; i < from.length && sum >= 0; i++) {
			int d = distance(from[i], component);
			sum = d < 0 ? -1 : sum + d;
		}
		// The +1000 ranks every varargs match after fixed arity: two Strings to (String...) cost
		// 0+0+1000.
		return sum < 0 ? -1 : sum + 1000;
	}

	private synchronized List<IOpenMethod> methodList() {
		if (methodList == null) {
			methodList = new ArrayList<IOpenMethod>();
			// getMethods includes inherited public methods but omits Object's for interfaces, so
			// they are added to allow toString or equals on interface types.
			List<Method> all = new ArrayList<Method>(Arrays.asList(instanceClass.getMethods()));
			if (instanceClass.isInterface()) {
				all.addAll(Arrays.asList(Object.class.getMethods()));
			}
			for (Method m : all) {
				// A bridge is dropped when a real method of the same name and arity exists, so an
				// override is not listed twice.
				if (!m.isBridge() || !hasTwin(m, all)) {
					methodList.add(new JavaMethod(m));
				}
			}
		}
		return methodList;
	}

	/**
	 * Whether another method than the bridge m has its name and parameter count (a generic or
	 * covariant override); a bridge without one makes public a method of a non-public superclass.
	 */
	private static boolean hasTwin(Method m, List<Method> all) {
		for (Method o : all) {
			if (!o.isBridge() && o.getName().equals(m.getName()) && o.getParameterCount() == m.getParameterCount()) {
				return true;
			}
		}
		return false;
	}

	public Object newInstance(IRuntimeEnv env) {
		try {
			// Needs a no-argument constructor; an exception it throws is rethrown via unwrap, and
			// other failures are wrapped with the class name.
			return instanceClass.getDeclaredConstructor().newInstance();
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		} catch (Exception e) {
			throw new OpenLRuntimeException("Cannot create " + getName(), e);
		}
	}

	public IAggregateInfo getAggregateInfo() {
		return DynamicArrayAggregateInfo.aggregateInfo;
	}

	public boolean isAssignableFrom(IOpenClass c) {
		// Convertible without a cast, widening and boxing included, e.g. INT accepts Short at cost
		// 10+2.
		return distance(c, this) >= 0;
	}

	public String toString() {
		return getName();
	}

	/**
	 * The cause of a failed reflective call: as it is when unchecked, wrapped otherwise.
	 */
	public static RuntimeException unwrap(InvocationTargetException e) {
		Throwable t = e.getCause();
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		return new OpenLRuntimeException(t);
	}

	/**
	 * A type widens only to a higher index; char widens only to int and above, and nothing widens
	 * to char.
	 */
	static final Class[] NUMERIC = { byte.class, short.class, char.class, int.class, long.class, float.class,
			double.class };

	static int rank(Class c) {
		for (int i = 0; i < NUMERIC.length; i++) {
			if (NUMERIC[i] == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Paired by index with BOXES; box and unbox depend on the same order.
	 */
	static final Class[] PRIMITIVES = { boolean.class, byte.class, short.class, char.class, int.class, long.class,
			float.class, double.class };

	static final Class[] BOXES = { Boolean.class, Byte.class, Short.class, Character.class, Integer.class,
			Long.class, Float.class, Double.class };

	public static Class box(Class c) {
		for (int i = 0; i < PRIMITIVES.length; i++) {
			if (PRIMITIVES[i] == c) {
				return BOXES[i];
			}
		}
		// Non-primitives and void come back unchanged.
		return c;
	}

	/**
	 * The primitive of a primitive or box class, null for other classes.
	 */
	public static Class unbox(Class c) {
		for (int i = 0; i < BOXES.length; i++) {
			if (BOXES[i] == c || PRIMITIVES[i] == c) {
				return PRIMITIVES[i];
			}
		}
		return null;
	}

	/**
	 * The cost of boxing or unboxing: more than any primitive or reference widening, as Java
	 * prefers those.
	 */
	static final int BOXING = 10;

	/**
	 * The cost of converting a value of class from to class to: 0 same, larger for primitive
	 * widening, reference widening, then boxing and unboxing; -1 when not convertible without a cast.
	 */
	public static int distance(Class from, Class to) {
		if (from == to) {
			return 0;
		}
		if (to.isPrimitive()) {
			Class p = unbox(from);
			// void accepts nothing, and a reference that is not a box, such as String, cannot
			// become a primitive.
			if (p == null || to == void.class) {
				return -1;
			}
			int extra = p == from ? 0 : BOXING;
			if (p == to) {
				return extra;
			}
			int rf = rank(p), rt = rank(to);
			// Rejects non-numerics, narrowing and any conversion to char, e.g. long to int or
			// short to char.
			if (rf < 0 || rt < 0 || rf > rt || p == char.class && rt < 3 || to == char.class) {
				return -1;
			}
			// e.g. Integer to long: unboxing 10 plus widening 1 gives 11.
			return extra + rt - rf;
		}
		if (from.isPrimitive()) {
			if (from == void.class) {
				return -1;
			}
			// Boxing, then reference widening: int to Number costs 10+1 and to Object 10+3, but
			// int never converts to Long.
			return to.isAssignableFrom(box(from)) ? BOXING + distance(box(from), to) : -1;
		}
		if (to.isAssignableFrom(from)) {
			// Object costs more than any closer supertype, so f(Number) beats f(Object) for an
			// Integer.
			return to == Object.class ? 3 : 1;
		}
		return -1;
	}

	public static int distance(IOpenClass from, IOpenClass to) {
		// Dynamic classes may be equal without being identical, e.g. two ArrayOpenClass of the
		// same component.
		if (from == to || from.equals(to)) {
			return 0;
		}
		if (from == NULL) {
			// null converts to any reference type at cost 1 and to no primitive.
			return to.getInstanceClass() != null && to.getInstanceClass().isPrimitive() ? -1 : 1;
		}
		if (!(to instanceof JavaOpenClass)) {
			// Non-Java targets judge assignability themselves, at no cost.
			return to.isAssignableFrom(from) ? 0 : -1;
		}
		return distance(from.getInstanceClass(), to.getInstanceClass());
	}

	/**
	 * The total cost of passing arguments of these types; -1 when some does not convert.
	 */
	public static int distance(IOpenClass[] from, IOpenClass[] to) {
		// Arity must match exactly; varArgsDistance handles varargs.
		if (from.length != to.length) {
			return -1;
		}
		int sum = 0;
		for (int i = 0; i < from.length; i++) {
			int d = distance(from[i], to[i]);
			if (d < 0) {
				return -1;
			}
			sum += d;
		}
		return sum;
	}

	/**
	 * Converts a value for a slot of class to: numbers and chars to the primitive (or its box), null
	 * to the default of a primitive. Other values are returned as they are.
	 */
	public static Object convert(Object v, Class to) {
		// Object and unknown targets take values as they are.
		if (to == null || to == Object.class) {
			return v;
		}
		if (v == null) {
			if (!to.isPrimitive() || to == void.class) {
				return null;
			}
			// null for a primitive becomes its zero: false for boolean, otherwise Integer 0,
			// converted below, e.g. to 0.0 for double.
			v = to == boolean.class ? Boolean.FALSE : Integer.valueOf(0);
		}
		Class p = unbox(to);
		// Already the right box, a non-numeric target, or boolean: nothing to convert.
		if (p == null || p == boolean.class || box(p) == v.getClass()) {
			return v;
		}
		if (v instanceof Character) {
			// A char counts as its code, so 'A' to int gives 65.
			v = Integer.valueOf(((Character) v).charValue());
		}
		if (!(v instanceof Number)) {
			return v;
		}
		Number n = (Number) v;
		// Narrowing truncates like a Java cast, e.g. 3.9 to int gives 3 and 300 to byte gives 44.
		if (p == int.class) {
			return n.intValue();
		}
		if (p == long.class) {
			return n.longValue();
		}
		if (p == double.class) {
			return n.doubleValue();
		}
		if (p == float.class) {
			return n.floatValue();
		}
		if (p == short.class) {
			return n.shortValue();
		}
		if (p == byte.class) {
			return n.byteValue();
		}
		if (p == char.class) {
			return (char) n.intValue();
		}
		return v;
	}

	static IMethodSignature signature(Class[] types) {
		IParameterDeclaration[] params = new IParameterDeclaration[types.length];
		for (int i = 0; i < types.length; i++) {
			params[i] = new ParameterDeclaration(getOpenClass(types[i]), "p" + i);
		}
		return new MethodSignature(params);
	}

	/**
	 * A public Java method; static methods ignore the target.
	 */
	public static class JavaMethod implements IOpenMethod {

		private final Method method;

		private final IMethodSignature signature;

		JavaMethod(Method method) {
			this.method = method;
			// The signature is built once; the return and declaring types are looked up in the
			// cache on each call.
			this.signature = signature(method.getParameterTypes());
		}

		public boolean isStatic() {
			return Modifier.isStatic(method.getModifiers());
		}

		public boolean isVarArgs() {
			return method.isVarArgs();
		}

		public String getName() {
			return method.getName();
		}

		public IOpenClass getType() {
			return getOpenClass(method.getReturnType());
		}

		public IMethodSignature getSignature() {
			return signature;
		}

		public IOpenClass getDeclaringClass() {
			return getOpenClass(method.getDeclaringClass());
		}

		public Object invoke(Object target, Object[] params, IRuntimeEnv env) {
			try {
				// Static methods get a null target, so any target passed is ignored.
				return method.invoke(isStatic() ? null : target, params);
			} catch (InvocationTargetException e) {
				// Unchecked exceptions thrown by the method surface unchanged; access and argument
				// failures are wrapped with the method.
				throw unwrap(e);
			} catch (Exception e) {
				throw new OpenLRuntimeException("Cannot call " + method, e);
			}
		}

		public String toString() {
			return method.toString();
		}
	}

	/**
	 * A public Java field.
	 */
	public static class JavaField extends AOpenField {

		private final Field field;

		JavaField(Field f) {
			super(f.getName(), getOpenClass(f.getType()));
			this.field = f;
		}

		public boolean isStatic() {
			return Modifier.isStatic(field.getModifiers());
		}

		public Object get(Object target, IRuntimeEnv env) {
			try {
				// Field.get ignores target for static fields; an instance field needs a non-null
				// target.
				return field.get(target);
			} catch (IllegalAccessException e) {
				throw new OpenLRuntimeException(e);
			}
		}

		public void set(Object target, Object value, IRuntimeEnv env) {
			try {
				// The value is converted first, e.g. a Double 2.5 is stored in an int field as 2.
				field.set(target, convert(value, field.getType()));
			} catch (IllegalAccessException e) {
				throw new OpenLRuntimeException(e);
			}
		}

		public boolean isWritable() {
			// Final fields stay read-only even when public.
			return !Modifier.isFinal(field.getModifiers());
		}
	}

	/**
	 * A bean property read by its getter and written by its setter.
	 */
	public static class BeanField extends AOpenField {

		private final PropertyDescriptor pd;

		BeanField(PropertyDescriptor pd) {
			super(pd.getName(), getOpenClass(pd.getPropertyType()));
			this.pd = pd;
		}

		public Object get(Object target, IRuntimeEnv env) {
			return call(pd.getReadMethod(), target);
		}

		public void set(Object target, Object value, IRuntimeEnv env) {
			// Needs a setter; isWritable tells whether there is one.
			call(pd.getWriteMethod(), target, convert(value, pd.getPropertyType()));
		}

		static Object call(Method m, Object target, Object... args) {
			try {
				// args is empty for getters and one converted value for setters.
				return m.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw unwrap(e);
			} catch (Exception e) {
				throw new OpenLRuntimeException("Cannot call " + m, e);
			}
		}

		public boolean isWritable() {
			return pd.getWriteMethod() != null;
		}
	}
}
