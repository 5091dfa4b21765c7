/*
 * Implements the executable tree the compiler builds. Each node has a static type and evaluates
 * its children against one shared Frame, which carries the receiver, the local-variable slots, a
 * pending jump and a returned value. Assignable nodes split evaluation into ref, load and store so
 * that a container is evaluated only once. Control flow works by flags: Jump sets the frame's jump
 * and result, Block stops at a pending jump, Loop consumes break and continue, and a return stays
 * set for the enclosing code. Runtime faults are reported as OpenLRuntimeException through fail.
 */
package org.openl.binding.impl;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.openl.binding.IBoundNode;
import org.openl.binding.OpenLRuntimeException;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;
import org.openl.types.impl.DynamicObject;
import org.openl.types.java.JavaOpenClass;
import org.openl.vm.IRuntimeEnv;

/**
 * The bound nodes of compiled code; each evaluates itself directly in a Frame.
 */
final class BoundNodes {

	static final Node[] NONE = {};

	static abstract class Node extends ABoundNode {

		final IOpenClass type;

		Node(IOpenClass type, Node... children) {
			super(null, children);
			this.type = type;
		}

		public IOpenClass getType() {
			return type;
		}

		/**
		 * Casts the environment to Frame, so these nodes evaluate only in a Frame.
		 */
		public Object evaluateRuntime(IRuntimeEnv env) {
			return eval((Frame) env);
		}

		abstract Object eval(Frame f);

		static Object[] evalAll(Node[] nodes, Frame f) {
			Object[] res = new Object[nodes.length];
			for (int i = 0; i < nodes.length; i++) {
				res[i] = nodes[i].eval(f);
			}
			return res;
		}
	}

	/**
	 * Something that can be assigned: ref evaluates the container once, load and store use it.
	 */
	static abstract class LNode extends Node {

		LNode(IOpenClass type, Node... children) {
			super(type, children);
		}

		/**
		 * Evaluates whatever locates the storage (the receiver, or the array and the index)
		 * exactly once; with load and store this lets x[i++] += 1 evaluate i++ only once.
		 */
		abstract Object ref(Frame f);

		abstract Object load(Object ref, Frame f);

		abstract void store(Object ref, Object v, Frame f);

		Object eval(Frame f) {
			return load(ref(f), f);
		}
	}

	static OpenLRuntimeException fail(String msg, Throwable cause) {
		return new OpenLRuntimeException(msg, cause);
	}

	/**
	 * A condition must be a Boolean when it runs; null or any other value fails here, which is how
	 * conditions typed Object are checked.
	 */
	static boolean truth(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		throw fail("Boolean expected, got " + v, null);
	}

	/**
	 * An expression or statement that stands for a type name (before a static member).
	 */
	static class TypeRef extends Node {

		TypeRef(IOpenClass type) {
			super(type);
		}

		/**
		 * Never a value: postfix and call use a TypeRef only as the owner of a static member, and
		 * a bare one is rejected while compiling.
		 */
		Object eval(Frame f) {
			throw new IllegalStateException(type.getName() + " is a type");
		}
	}

	static class Const extends Node {

		final Object value;

		Const(IOpenClass type, Object value) {
			super(type);
			this.value = value;
		}

		Object eval(Frame f) {
			return value;
		}
	}

	static class This extends Node {

		This(IOpenClass type) {
			super(type);
		}

		Object eval(Frame f) {
			return f.target;
		}
	}

	static class Local extends LNode {

		final int slot;

		Local(IOpenClass type, int slot) {
			super(type);
			this.slot = slot;
		}

		Object ref(Frame f) {
			return null;
		}

		Object load(Object ref, Frame f) {
			return f.vars[slot];
		}

		void store(Object ref, Object v, Frame f) {
			f.vars[slot] = v;
		}
	}

	/**
	 * A field of a value, a static Java field (target null) or a module field (read on the module
	 * instance).
	 */
	static class Field extends LNode {

		final IOpenField field;

		final Node target;

		final boolean module;

		Field(IOpenField field, Node target, boolean module) {
			super(field.getType() == null ? JavaOpenClass.OBJECT : field.getType(), target == null ? NONE
					: new Node[] { target });
			this.field = field;
			this.target = target;
			this.module = module;
		}

		/**
		 * Module fields use the frame's target; a null target node means a static Java field
		 * accessed with a null receiver; otherwise the receiver is evaluated once, and a null
		 * receiver fails before get or set is called.
		 */
		Object ref(Frame f) {
			if (module) {
				return f.target;
			}
			if (target == null) {
				return null;
			}
			Object t = target.eval(f);
			if (t == null) {
				throw fail("Null value when accessing field " + field.getName(), new NullPointerException());
			}
			return t;
		}

		Object load(Object ref, Frame f) {
			return field.get(ref, f);
		}

		void store(Object ref, Object v, Frame f) {
			field.set(ref, v, f);
		}
	}

	static class Index extends LNode {

		Index(IOpenClass type, Node array, Node index) {
			super(type, array, index);
		}

		Object ref(Frame f) {
			return new Object[] { children[0].evaluate(f), children[1].evaluate(f) };
		}

		Object load(Object ref, Frame f) {
			Object[] r = (Object[]) ref;
			// Any runtime failure of the read, such as a null array, an index out of bounds or a
			// non-numeric index, is rewrapped with the index in the message.
			try {
				return Array.get(r[0], ((Number) r[1]).intValue());
			} catch (RuntimeException e) {
				throw fail("Cannot read element " + r[1] + " of an array: " + e, e);
			}
		}

		void store(Object ref, Object v, Frame f) {
			Object[] r = (Object[]) ref;
			try {
				// The value goes through JavaOpenClass.convert to the component class of the
				// actual array object, not of the static type.
				Array.set(r[0], ((Number) r[1]).intValue(), JavaOpenClass.convert(v, r[0].getClass().getComponentType()));
			} catch (RuntimeException e) {
				throw fail("Cannot set element " + r[1] + " of an array: " + e, e);
			}
		}
	}

	static class Length extends Node {

		Length(Node array) {
			super(JavaOpenClass.INT, array);
		}

		Object eval(Frame f) {
			Object a = children[0].evaluate(f);
			if (a == null) {
				throw fail("Null array when reading length", new NullPointerException());
			}
			return Array.getLength(a);
		}
	}

	/**
	 * Assignment, compound assignment (op != 0) and ++/-- (postfix returns the old value).
	 */
	static class Assign extends Node {

		final LNode lhs;

		final Node rhs;

		final char op;

		final boolean postfix;

		Assign(LNode lhs, Node rhs, char op, boolean postfix) {
			super(lhs.type, lhs, rhs);
			this.lhs = lhs;
			this.rhs = rhs;
			this.op = op;
			this.postfix = postfix;
		}

		/**
		 * Locate once, read the old value only for compound forms, compute, convert, store.
		 * Example i++ with i == 5: op '+', rhs the constant 1, old 5, arith gives 6, 6 is stored
		 * and 5 is returned because postfix is set; ++i returns 6. Compound forms pass the target
		 * type as forType, so s += x concatenates when s is a String.
		 */
		Object eval(Frame f) {
			Object ref = lhs.ref(f);
			Object old = op == 0 ? null : lhs.load(ref, f);
			Object v = op == 0 ? rhs.eval(f) : Binary.arith(op, old, rhs.eval(f), null, lhs.type);
			v = JavaOpenClass.convert(v, type.getInstanceClass());
			lhs.store(ref, v, f);
			return postfix ? old : v;
		}
	}

	/**
	 * Arithmetic (on the promoted class, or on the classes of the values when it is not known
	 * statically), String concatenation, comparison and equality.
	 */
	static class Binary extends Node {

		final String op;

		Binary(IOpenClass type, String op, Node a, Node b) {
			super(type, a, b);
			this.op = op;
		}

		Object eval(Frame f) {
			Object a = children[0].evaluate(f), b = children[1].evaluate(f);
			try {
				switch (op) {
				case "==":
					return eq(a, b);
				case "!=":
					return !eq(a, b);
				case "<":
					return cmp(a, b) < 0;
				case ">":
					return cmp(a, b) > 0;
				case "<=":
					return cmp(a, b) <= 0;
				case ">=":
					return cmp(a, b) >= 0;
				default:
					return arith(op.charAt(0), a, b, type, null);
				}
			} catch (ArithmeticException | NullPointerException | ClassCastException e) {
				throw fail("Cannot compute " + a + " " + op + " " + b + ": " + e, e);
			}
		}

		static boolean numeric(Object v) {
			return v instanceof Number || v instanceof Character;
		}

		static Number num(Object v) {
			return v instanceof Character ? Integer.valueOf((Character) v) : (Number) v;
		}

		/**
		 * Same reference is equal and a single null is not; numbers and chars compare by value
		 * across classes, so 1 == 1.0 and 'a' == 97 hold; Strings and Booleans use equals; any
		 * other pair is equal only when it is the same reference.
		 */
		static boolean eq(Object a, Object b) {
			if (a == b) {
				return true;
			}
			if (a == null || b == null) {
				return false;
			}
			if (numeric(a) && numeric(b)) {
				return cmp(a, b) == 0;
			}
			if (a instanceof String || a instanceof Boolean) {
				return a.equals(b);
			}
			return false;
		}

		/**
		 * Primitive numbers and chars by value; other values (BigDecimal, String, Date ...) by
		 * compareTo.
		 */
		static int cmp(Object a, Object b) {
			// Example: cmp(2, 3L) promotes to long and compares 2 with 3; cmp(1, 1.5) compares as
			// doubles; for two Strings promote gives null and compareTo decides.
			Class p = numeric(a) && numeric(b) ? promote(a.getClass(), b.getClass()) : null;
			if (p == null) {
				return ((Comparable) a).compareTo(b);
			}
			return p == double.class || p == float.class ? Double.compare(num(a).doubleValue(), num(b).doubleValue())
					: Long.compare(num(a).longValue(), num(b).longValue());
		}

		/**
		 * The class binary numeric promotion gives (int, long, float, double); null when a class is
		 * not numeric.
		 */
		static Class promote(Class a, Class b) {
			Class pa = JavaOpenClass.unbox(a), pb = JavaOpenClass.unbox(b);
			if (pa == null || pb == null || pa == boolean.class || pb == boolean.class || pa == void.class
					|| pb == void.class) {
				return null;
					}
			if (pa == double.class || pb == double.class) {
				return double.class;
			}
			if (pa == float.class || pb == float.class) {
				return float.class;
			}
			if (pa == long.class || pb == long.class) {
				return long.class;
			}
			return int.class;
		}

		/**
		 * a op b; the class is the one of type when numeric (or String for concatenation), else of
		 * the values. forType, when given, is the class the result is stored in (compound
		 * assignment): String concatenates.
		 */
		static Object arith(char op, Object a, Object b, IOpenClass type, IOpenClass forType) {
			Class c = (forType != null ? forType : type).getInstanceClass();
			if (op == '+' && (c == String.class || a instanceof String || b instanceof String)) {
				return String.valueOf(a) + String.valueOf(b);
			}
			// For an expression the static class decides; for compound assignment, or when the
			// static class is Object or boolean, the runtime classes of the two values decide
			// through promote.
			Class p = forType == null ? JavaOpenClass.unbox(c) : null;
			if (p == null || p == boolean.class) {
				p = promote(a.getClass(), b.getClass());
			}
			if (p == null) {
				throw new ClassCastException("not numbers");
			}
			Number x = num(a), y = num(b);
			// Floating classes compute in double and narrow to float when the class is float, so
			// division by zero gives infinity or NaN instead of an exception.
			if (p == double.class || p == float.class) {
				double d1 = x.doubleValue(), d2 = y.doubleValue();
				double r = op == '+' ? d1 + d2 : op == '-' ? d1 - d2 : op == '*' ? d1 * d2 : op == '/' ? d1 / d2 : d1 % d2;
				return p == float.class ? (Object) (float) r : (Object) r;
			}
			long l1 = x.longValue(), l2 = y.longValue();
			// Integer classes compute in long and narrow to int when the class is int, so int
			// overflow wraps: 2147483647 + 1 gives long 2147483648, cast to -2147483648. Division
			// or remainder by zero throws ArithmeticException.
			long r = op == '+' ? l1 + l2 : op == '-' ? l1 - l2 : op == '*' ? l1 * l2 : op == '/' ? l1 / l2 : l1 % l2;
			return p == long.class ? (Object) r : (Object) (int) r;
		}
	}

	static class Logic extends Node {

		final boolean and;

		Logic(boolean and, Node a, Node b) {
			super(JavaOpenClass.BOOLEAN, a, b);
			this.and = and;
		}

		/**
		 * Short circuit: for && a false left side is returned without evaluating the right; for ||
		 * a true left side is; otherwise the right side decides.
		 */
		Object eval(Frame f) {
			boolean a = truth(children[0].evaluate(f));
			if (a != and) {
				return a;
			}
			return truth(children[1].evaluate(f));
		}
	}

	static class Not extends Node {

		Not(Node a) {
			super(JavaOpenClass.BOOLEAN, a);
		}

		Object eval(Frame f) {
			return !truth(children[0].evaluate(f));
		}
	}

	static class Cond extends Node {

		Cond(IOpenClass type, Node c, Node a, Node b) {
			super(type, c, a, b);
		}

		Object eval(Frame f) {
			// Only the chosen branch is evaluated; its value is converted to the node's type,
			// which the compiler derives from both branches.
			Object v = children[truth(children[0].evaluate(f)) ? 1 : 2].evaluate(f);
			return JavaOpenClass.convert(v, type.getInstanceClass());
		}
	}

	/**
	 * Explicit casts and implicit numeric conversions.
	 */
	static class Cast extends Node {

		Cast(IOpenClass type, Node a) {
			super(type, a);
		}

		Object eval(Frame f) {
			Object v = children[0].evaluate(f);
			Class c = type.getInstanceClass(), p = JavaOpenClass.unbox(c);
			// A null cast to a reference or boxed class yields null; to a primitive class it
			// fails.
			if (v == null && !c.isPrimitive()) {
				return null;
			}
			// Primitive or boxed targets accept a Boolean for boolean and any Number or Character
			// otherwise; reference targets need an instance of the class, and a DynamicObject must
			// also have a type accepted by a non-Java target type.
			if (p != null ? (p == boolean.class ? v instanceof Boolean : Binary.numeric(v))
					: c.isInstance(v) && (!(v instanceof DynamicObject) || type instanceof JavaOpenClass
							|| type.isAssignableFrom(((DynamicObject) v).getType()))) {
				return JavaOpenClass.convert(v, c);
							}
			throw fail("Cannot cast " + v + " to " + type.getName(), new ClassCastException());
		}
	}

	/**
	 * A call of a module method (on the module instance), a Java method or a static method.
	 */
	static class Call extends Node {

		final IOpenMethod method;

		final Node target;

		Call(IOpenMethod method, Node target, Node[] args) {
			super(method.getType() == null ? JavaOpenClass.OBJECT : method.getType(), args);
			this.method = method;
			this.target = target;
		}

		Object eval(Frame f) {
			// No target node means a module call on the frame's target; a TypeRef means a static
			// call with a null receiver; otherwise the receiver is evaluated before the arguments
			// and must not be null.
			Object t = target == null ? f.target : target instanceof TypeRef ? null : target.eval(f);
			if (t == null && target != null && !(target instanceof TypeRef)) {
				throw fail("Null value when calling " + method.getName(), new NullPointerException());
			}
			return method.invoke(t, evalAll((Node[]) children, f), f);
		}
	}

	static class New extends Node {

		final Constructor ctor;

		New(IOpenClass type, Constructor ctor, Node[] args) {
			super(type, args);
			this.ctor = ctor;
		}

		Object eval(Frame f) {
			// Without a Java constructor the type creates the instance itself; an exception thrown
			// inside a constructor is unwrapped by JavaOpenClass.unwrap, and other reflective
			// failures are wrapped with the type name.
			if (ctor == null) {
				return type.newInstance(f);
			}
			try {
				return ctor.newInstance(evalAll((Node[]) children, f));
			} catch (InvocationTargetException e) {
				throw JavaOpenClass.unwrap(e);
			} catch (Exception e) {
				throw fail("Cannot create " + type.getName(), e);
			}
		}
	}

	/**
	 * new T[n][m]...: arrays of component class, with the sized dimensions given.
	 */
	static class NewArray extends Node {

		final Class component;

		NewArray(IOpenClass type, Class component, Node[] dims) {
			super(type, dims);
			this.component = component;
		}

		/**
		 * Each sized dimension is evaluated in order and taken as int; the component class may
		 * itself be an array class, so new int[2][] gives two null int[] rows.
		 */
		Object eval(Frame f) {
			int[] dims = new int[children.length];
			for (int i = 0; i < dims.length; i++) {
				dims[i] = ((Number) children[i].evaluate(f)).intValue();
			}
			try {
				return Array.newInstance(component, dims);
			} catch (NegativeArraySizeException e) {
				throw fail("Negative array size", e);
			}
		}
	}

	static class ArrayInit extends Node {

		ArrayInit(IOpenClass type, Node[] elements) {
			super(type, elements);
		}

		Object eval(Frame f) {
			Class c = type.getInstanceClass().getComponentType();
			Object a = Array.newInstance(c, children.length);
			for (int i = 0; i < children.length; i++) {
				Array.set(a, i, JavaOpenClass.convert(children[i].evaluate(f), c));
			}
			return a;
		}
	}

	static class Block extends Node {

		Block(IOpenClass type, Node[] statements) {
			super(type, statements);
		}

		Object eval(Frame f) {
			// Statements run in order until one leaves a pending jump, which stays set for the
			// enclosing loop or method; a block's value is always null.
			for (IBoundNode s : children) {
				((Node) s).eval(f);
				if (f.jump != Frame.NONE) {
					break;
				}
			}
			return null;
		}
	}

	static class If extends Node {

		If(Node c, Node then, Node otherwise) {
			super(JavaOpenClass.VOID, c, then, otherwise);
		}

		Object eval(Frame f) {
			Node n = (Node) children[truth(children[0].evaluate(f)) ? 1 : 2];
			return n == null ? null : n.eval(f);
		}
	}

	/**
	 * while, do-while and the loop of for (update runs after each pass).
	 */
	static class Loop extends Node {

		final boolean doWhile;

		Loop(Node c, Node body, Node update, boolean doWhile) {
			super(JavaOpenClass.VOID, c, body, update);
			this.doWhile = doWhile;
		}

		Object eval(Frame f) {
			Node c = (Node) children[0], body = (Node) children[1], update = (Node) children[2];
			// first starts true for do-while so the body runs once before the condition; a null
			// condition, as in for(;;), loops until break or return.
			for (boolean first = doWhile; first || c == null || truth(c.eval(f)); first = false) {
				body.eval(f);
				// Break is consumed here and ends the loop; return ends it but stays set so
				// enclosing blocks stop too.
				if (f.jump == Frame.BREAK || f.jump == Frame.RETURN) {
					if (f.jump == Frame.BREAK) {
						f.jump = Frame.NONE;
					}
					break;
				}
				// Continue, or no jump at all, is cleared and the update still runs, as in a Java
				// for loop.
				f.jump = Frame.NONE;
				if (update != null) {
					update.eval(f);
				}
			}
			return null;
		}
	}

	/**
	 * return, break and continue.
	 */
	static class Jump extends Node {

		final int jump;

		Jump(int jump, Node value) {
			super(JavaOpenClass.VOID, value == null ? NONE : new Node[] { value });
			this.jump = jump;
		}

		Object eval(Frame f) {
			// A return value is stored in the frame before the jump flag is set; break and
			// continue carry no value.
			if (children.length > 0) {
				f.result = children[0].evaluate(f);
			}
			f.jump = jump;
			return null;
		}
	}
}
