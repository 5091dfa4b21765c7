/*
 * Compiles rule source in one pass. The constructor tokenizes the whole code into a list that ends
 * with an end token, and a recursive descent parser walks it with the index p, resolving names,
 * overloads and operator types as soon as each is parsed and returning BoundNodes directly. Names
 * are tried as locals in the scope stack, then as context variables or methods, then as types.
 * method() first reads the code as one expression and, on a SyntaxErrorException, resets state
 * through begin and reads it as statements; the local slot count goes with the body into
 * CompositeMethod.
 */
package org.openl.binding.impl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.openl.IOpenSourceCodeModule;
import org.openl.binding.IBindingContext;
import org.openl.binding.impl.BoundNodes.*;
import org.openl.syntax.SyntaxErrorException;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenField;
import org.openl.types.IOpenMethod;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.IParameterDeclaration;
import org.openl.types.impl.ArrayOpenClass;
import org.openl.types.impl.CompositeMethod;
import org.openl.types.impl.MethodSignature;
import org.openl.types.impl.OpenMethodHeader;
import org.openl.types.impl.ParameterDeclaration;
import org.openl.types.java.JavaOpenClass;

/**
 * The compiler of rule code: a tokenizer and a recursive descent parser that binds as it parses
 * (names, types, overloads) and builds the BoundNodes tree that is evaluated directly.
 */
public class Compiler {

	/**
	 * All two-character operators; a match at the current position wins over a single character,
	 * so <= is one token while >> is two.
	 */
	static final String[] OPS = { "++", "--", "+=", "-=", "*=", "/=", "%=", "==", "!=", "<=", ">=", "&&", "||" };

	/**
	 * Reserved words can never be identifiers; primitive type names are not here and are resolved
	 * as types through the context.
	 */
	static final List<String> KEYWORDS = Arrays.asList("if", "else", "while", "do", "for", "return", "break",
			"continue", "new", "true", "false", "null", "this");

	/** A token: kind i(dentifier), n(umber), s(tring), c(har), o(perator) or e(nd). */
	static class Tok {
		final char kind;
		final String text;
		final Object value;
		/**
		 * Character offset of the token in the source, used to place error messages.
		 */
		final int pos;

		Tok(char kind, String text, Object value, int pos) {
			this.kind = kind;
			this.text = text;
			this.value = value;
			this.pos = pos;
		}
	}

	static class Var {
		final IOpenClass type;
		final int slot;

		Var(IOpenClass type, int slot) {
			this.type = type;
			this.slot = slot;
		}
	}

	private final IOpenSourceCodeModule src;

	private final IBindingContext cxt;

	/**
	 * Always ends with one end token at the code length; look-ahead is clamped to it.
	 */
	private final List<Tok> toks = new ArrayList<Tok>();

	private int p;

	/**
	 * Innermost scope first: push and peek work at the head, and findLocal searches outward from
	 * there.
	 */
	private LinkedList<Map<String, Var>> scopes = new LinkedList<Map<String, Var>>();

	/**
	 * Locals declared so far in the method; slots are never reused when a scope closes, so each
	 * variable keeps its own slot.
	 */
	private int slots;

	private IOpenClass thisType;

	private IOpenClass returnType;

	public Compiler(IOpenSourceCodeModule src, IBindingContext cxt) {
		this.src = src;
		this.cxt = cxt;
		tokenize(src.getCode() == null ? "" : src.getCode());
	}

	// ---- errors and tokens

	SyntaxErrorException error(String msg, int pos) {
		Tok t = null;
		for (Tok x : toks) {
			if (x.pos <= pos) {
				t = x;
			}
		}
		String near = t == null || t.kind == 'e' ? "end of code" : "'" + t.text + "'";
		return new SyntaxErrorException(src.getUri(pos) + ": " + msg + " (at position " + pos + ", near " + near
				+ ", in: " + src.getCode() + ")", null, src);
	}

	SyntaxErrorException error(String msg) {
		return error(msg, peek().pos);
	}

	void tokenize(String s) {
		int i = 0, n = s.length();
		while (true) {
			while (i < n && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			// Comments are skipped before the end check: a line comment stops at the newline, and
			// an unclosed block comment consumes the rest of the code.
			if (s.startsWith("//", i)) {
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
				continue;
			}
			if (s.startsWith("/*", i)) {
				int e = s.indexOf("*/", i + 2);
				i = e < 0 ? n : e + 2;
				continue;
			}
			if (i >= n) {
				break;
			}
			int st = i;
			char c = s.charAt(i);
			if (Character.isJavaIdentifierStart(c)) {
				while (i < n && Character.isJavaIdentifierPart(s.charAt(i))) {
					i++;
				}
				toks.add(new Tok('i', s.substring(st, i), null, st));
			} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
				boolean dbl = false;
				while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
					dbl |= s.charAt(i++) == '.';
				}
				if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
					dbl = true;
					i++;
					if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
						i++;
					}
					while (i < n && Character.isDigit(s.charAt(i))) {
						i++;
					}
				}
				String num = s.substring(st, i);
				// L gives a Long unless there is a dot or exponent, D or F gives a Double (there
				// are no float literals), and no suffix gives an int: 10L is Long 10, 2f is Double
				// 2.0, and 3000000000 without a suffix is a bad number.
				char suffix = i < n ? Character.toLowerCase(s.charAt(i)) : ' ';
				Object v;
				try {
					if (suffix == 'l' && !dbl) {
						i++;
						v = Long.parseLong(num);
					} else if (dbl || suffix == 'd' || suffix == 'f') {
						if (suffix == 'd' || suffix == 'f') {
							i++;
						}
						v = Double.parseDouble(num);
					} else {
						v = Integer.parseInt(num);
					}
				} catch (NumberFormatException e) {
					throw error("Bad number " + num, st);
				}
				toks.add(new Tok('n', s.substring(st, i), v, st));
			} else if (c == '"' || c == '\'') {
				StringBuilder sb = new StringBuilder();
				for (i++; i < n && s.charAt(i) != c; i++) {
					char ch = s.charAt(i);
					if (ch == '\\' && i + 1 < n) {
						ch = s.charAt(++i);
						int k = "ntrbf0".indexOf(ch);
						if (k >= 0) {
							ch = "\n\t\r\b\f\0".charAt(k);
						} else if (ch == 'u' && i + 4 < n) {
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						}
					}
					sb.append(ch);
				}
				if (i >= n) {
					throw error("Unterminated literal", st);
				}
				i++;
				// A char literal must decode to exactly one character, so '' and 'ab' are
				// rejected.
				if (c == '\'' && sb.length() != 1) {
					throw error("Bad character literal", st);
				}
				toks.add(c == '"' ? new Tok('s', s.substring(st, i), sb.toString(), st)
						: new Tok('c', s.substring(st, i), sb.charAt(0), st));
			} else {
				// A lone & or | is outside the allowed set and is rejected; only && and || are
				// operators.
				String op = String.valueOf(c);
				for (String o : OPS) {
					if (s.startsWith(o, i)) {
						op = o;
					}
				}
				if (op.length() == 1 && "+-*/%<>=!?:;,.()[]{}".indexOf(c) < 0) {
					throw error("Unexpected character '" + c + "'", st);
				}
				i += op.length();
				toks.add(new Tok('o', op, null, st));
			}
		}
		toks.add(new Tok('e', "", null, n));
	}

	Tok peek() {
		return toks.get(p);
	}

	/**
	 * Past the end this keeps returning the end token, so look-ahead never overruns.
	 */
	Tok peek(int k) {
		return toks.get(Math.min(p + k, toks.size() - 1));
	}

	boolean is(String op) {
		return is(0, op);
	}

	boolean is(int k, String text) {
		Tok t = peek(k);
		// Operators and identifiers, keywords included, match by text; literal tokens never do, so
		// a string "if" is not the keyword.
		return (t.kind == 'o' || t.kind == 'i') && t.text.equals(text);
	}

	boolean accept(String op) {
		if (!is(op)) {
			return false;
		}
		p++;
		return true;
	}

	void expect(String op) {
		if (!accept(op)) {
			throw error("'" + op + "' expected");
		}
	}

	String ident() {
		Tok t = peek();
		if (t.kind != 'i' || KEYWORDS.contains(t.text)) {
			throw error("Identifier expected");
		}
		p++;
		return t.text;
	}

	boolean isIdent(int k) {
		return peek(k).kind == 'i' && !KEYWORDS.contains(peek(k).text);
	}

	// ---- types and headers

	IOpenClass findType(String name) {
		return cxt.findType(IBindingContext.THIS_NAMESPACE, name);
	}

	/**
	 * The number of tokens of a syntactic type (Name(.Name)*([])*) at offset k, 0 if none.
	 */
	int typeLength(int k) {
		// Only the shape is checked, not whether the type exists; for a.b.C[][] x it returns 9.
		int i = k;
		if (!isIdent(i)) {
			return 0;
		}
		for (i++; is(i, ".") && isIdent(i + 1); i += 2) {
			;
		}
		for (; is(i, "[") && is(i + 1, "]"); i += 2) {
			;
		}
		return i - k;
	}

	IOpenClass type() {
		int pos = peek().pos;
		StringBuilder name = new StringBuilder(ident());
		while (is(".") && isIdent(1)) {
			p++;
			name.append('.').append(ident());
		}
		// The whole dotted name is resolved at once, then wrapped in one array level per [].
		IOpenClass t = findType(name.toString());
		if (t == null) {
			throw error("Type not found: " + name, pos);
		}
		while (is("[") && is(1, "]")) {
			p += 2;
			t = ArrayOpenClass.arrayOf(t);
		}
		return t;
	}

	/**
	 * Parses "RetType name(Type1 p1, Type2 p2)".
	 */
	public IOpenMethodHeader header() {
		// Parameters are comma separated and any token after the closing parenthesis is an error;
		// the declaring class is left null.
		IOpenClass ret = type();
		String name = ident();
		expect("(");
		List<IParameterDeclaration> params = new ArrayList<IParameterDeclaration>();
		while (!accept(")")) {
			if (!params.isEmpty()) {
				expect(",");
			}
			IOpenClass t = type();
			params.add(new ParameterDeclaration(t, ident()));
		}
		if (peek().kind != 'e') {
			throw error("Unexpected text after the header");
		}
		return new OpenMethodHeader(name, ret, new MethodSignature(params.toArray(new IParameterDeclaration[0])), null);
	}

	// ---- method bodies

	/**
	 * Compiles the code for the header: one expression (its value is returned) or statements.
	 */
	public CompositeMethod method(IOpenMethodHeader header) {
		thisType = header.getDeclaringClass() == null ? JavaOpenClass.OBJECT : header.getDeclaringClass();
		returnType = header.getType();
		Node body;
		try {
			// The expression's value is coerced to the return type below. Any
			// SyntaxErrorException, binding errors such as an unknown method included, falls back
			// to statements, whose own errors propagate: x = 1; return x; fails at the semicolon
			// and then parses as two statements.
			begin(header);
			body = expression();
			if (peek().kind != 'e') {
				throw error("Unexpected " + peek().text);
			}
		} catch (SyntaxErrorException e) {
			// begin resets the position, scopes and slot count, so locals declared by the failed
			// attempt are dropped.
			begin(header);
			List<Node> stmts = new ArrayList<Node>();
			while (peek().kind != 'e') {
				stmts.add(statement());
			}
			body = new Block(header.getType(), stmts.toArray(new Node[0]));
			// A single plain statement, such as one declaration or expression, is used as the body
			// without its Block.
			if (stmts.size() == 1 && !(stmts.get(0) instanceof Block || stmts.get(0) instanceof Jump
					|| stmts.get(0) instanceof If || stmts.get(0) instanceof Loop)) {
				body = stmts.get(0);
					}
			return new CompositeMethod(header, body, slots);
		}
		return new CompositeMethod(header, returned(body, 0), slots);
	}

	/**
	 * Parameters are declared first, so parameter i always gets slot i.
	 */
	void begin(IOpenMethodHeader header) {
		p = 0;
		slots = 0;
		scopes = new LinkedList<Map<String, Var>>();
		scopes.push(new HashMap<String, Var>());
		IParameterDeclaration[] params = header.getSignature().getParameters();
		for (IParameterDeclaration pd : params) {
			declare(pd.getName(), pd.getType());
		}
	}

	Var declare(String name, IOpenClass type) {
		Var v = new Var(type == null ? JavaOpenClass.OBJECT : type, slots++);
		scopes.peek().put(name, v);
		return v;
	}

	Var findLocal(String name) {
		for (Map<String, Var> s : scopes) {
			if (s.containsKey(name)) {
				return s.get(name);
			}
		}
		return null;
	}

	// ---- statements

	Node statement() {
		int pos = peek().pos;
		if (accept("{")) {
			// A block opens its own scope, so its locals are invisible after the closing brace.
			scopes.push(new HashMap<String, Var>());
			List<Node> stmts = new ArrayList<Node>();
			while (!accept("}")) {
				if (peek().kind == 'e') {
					throw error("'}' expected");
				}
				stmts.add(statement());
			}
			scopes.pop();
			return new Block(JavaOpenClass.VOID, stmts.toArray(new Node[0]));
		}
		if (accept(";")) {
			return new Block(JavaOpenClass.VOID, BoundNodes.NONE);
		}
		if (accept("if")) {
			Node c = parenCondition();
			Node then = statement();
			return new If(c, then, accept("else") ? statement() : null);
		}
		if (accept("while")) {
			Node c = parenCondition();
			return new Loop(c, statement(), null, false);
		}
		if (accept("do")) {
			Node body = statement();
			expect("while");
			Node c = parenCondition();
			expect(";");
			return new Loop(c, body, null, true);
		}
		if (accept("for")) {
			expect("(");
			// The for scope holds the init variables for the condition, updates and body; the
			// result is Block{init, Loop}, so init runs once, and the updates form a Block even
			// when there are none.
			scopes.push(new HashMap<String, Var>());
			Node init = is(";") ? null : isDeclaration() ? declaration() : expression();
			expect(";");
			Node c = is(";") ? null : condition(expression(), pos);
			expect(";");
			List<Node> updates = new ArrayList<Node>();
			while (!accept(")")) {
				if (!updates.isEmpty()) {
					expect(",");
				}
				updates.add(expression());
			}
			Node loop = new Loop(c, statement(), new Block(JavaOpenClass.VOID, updates.toArray(new Node[0])), false);
			scopes.pop();
			return new Block(JavaOpenClass.VOID, init == null ? new Node[] { loop } : new Node[] { init, loop });
		}
		if (accept("return")) {
			int vpos = peek().pos;
			// The value is coerced like an assignment to the return type; a bare return; has no
			// value.
			Node v = is(";") ? null : returned(expression(), vpos);
			expect(";");
			return new Jump(Frame.RETURN, v);
		}
		if (accept("break") || accept("continue")) {
			boolean brk = toks.get(p - 1).text.equals("break");
			expect(";");
			return new Jump(brk ? Frame.BREAK : Frame.CONTINUE, null);
		}
		// A declaration is recognised by look-ahead; anything else is an expression followed by ;.
		Node n = isDeclaration() ? declaration() : expression();
		expect(";");
		return n;
	}

	/**
	 * A returned value converted to the method's type, as an assignment to a variable of that type.
	 */
	Node returned(Node v, int pos) {
		return returnType == JavaOpenClass.VOID ? v : coerce(v, returnType, pos);
	}

	Node parenCondition() {
		expect("(");
		int pos = peek().pos;
		Node c = condition(expression(), pos);
		expect(")");
		return c;
	}

	Node condition(Node c, int pos) {
		Class k = c.type.getInstanceClass();
		// Object is accepted here and checked to be a Boolean when the code runs.
		if (k != boolean.class && k != Boolean.class && k != Object.class) {
			throw error("Boolean expected, found " + c.type.getName(), pos);
		}
		return c;
	}

	boolean isDeclaration() {
		int n = typeLength(0);
		// Type tokens, then an identifier, then = ; or , : int x = 1 and Foo[] a; qualify, while
		// a.b = 1 does not because = follows the type-like tokens.
		return n > 0 && isIdent(n) && (is(n + 1, "=") || is(n + 1, ";") || is(n + 1, ","));
	}

	/**
	 * Type name [= init] (, name [= init])*: locals get their value (or the type's default) each
	 * time the declaration runs.
	 */
	Node declaration() {
		IOpenClass t = type();
		List<Node> inits = new ArrayList<Node>();
		do {
			int pos = peek().pos;
			String name = ident();
			// Any visible local, a parameter or a variable of an enclosing block included, makes
			// the name a duplicate, so shadowing never happens.
			if (findLocal(name) != null) {
				throw error("Duplicate local variable " + name, pos);
			}
			Node init;
			if (accept("=")) {
				// The initializer is parsed before declare, so the variable is not visible in its
				// own initializer; a brace starts an array initializer of the declared type.
				init = is("{") ? arrayInit(t) : coerce(expression(), t, pos);
			} else {
				Class c = t.getInstanceClass();
				init = new Const(t, c != null && c.isPrimitive() ? JavaOpenClass.convert(null, c) : null);
			}
			Var v = declare(name, t);
			// Every declaration compiles to an assignment, so the variable is reset each time it
			// runs, for example on each pass of a loop.
			inits.add(new Assign(new Local(t, v.slot), init, (char) 0, false));
		} while (accept(","));
		return inits.size() == 1 ? inits.get(0) : new Block(JavaOpenClass.VOID, inits.toArray(new Node[0]));
	}

	// ---- expressions, by precedence

	Node expression() {
		int pos = peek().pos;
		Node lhs = conditional();
		Tok t = peek();
		// Assignment is right associative because the right side is another expression(); == != <=
		// >= are not caught since their first char is not an arithmetic operator.
		if (t.kind == 'o' && (t.text.equals("=") || t.text.length() == 2 && t.text.charAt(1) == '='
				&& "+-*/%".indexOf(t.text.charAt(0)) >= 0)) {
			p++;
			LNode target = target(lhs, pos);
			int rpos = peek().pos;
			Node rhs = expression();
			if (t.text.equals("=")) {
				return new Assign(target, coerce(rhs, lhs.type, rpos), (char) 0, false);
			}
			char op = t.text.charAt(0);
			// Compound forms are only type-checked (String += anything is allowed); the right side
			// is not coerced and the result is converted when the code runs.
			if (!(op == '+' && lhs.type == JavaOpenClass.STRING)) {
				arithType(op, lhs, rhs, t.pos);
			}
			return new Assign(target, rhs, op, false);
		}
		return lhs;
	}

	/**
	 * The node as the target of an assignment: a local, an array element or a writable field.
	 */
	LNode target(Node n, int pos) {
		if (!(n instanceof LNode)) {
			throw error("Cannot assign to this expression", pos);
		}
		if (n instanceof Field && !((Field) n).field.isWritable()) {
			throw error("Field " + ((Field) n).field.getName() + " is read-only", pos);
		}
		return (LNode) n;
	}

	Node conditional() {
		int pos = peek().pos;
		Node c = binary(0);
		if (!accept("?")) {
			return c;
		}
		condition(c, pos);
		// The middle is a full expression and the else part recurses into conditional, so a ? b :
		// c ? d : e groups to the right.
		Node a = expression();
		expect(":");
		Node b = conditional();
		// Equal types stay; numeric branches promote (c ? 1 : 2.5 is double); null with anything
		// gives the other type boxed; if one branch converts to the other's type, that type boxed;
		// otherwise Object.
		Class pr = Binary.promote(a.type.getInstanceClass(), b.type.getInstanceClass());
		IOpenClass t = a.type.equals(b.type) ? a.type : pr != null ? JavaOpenClass.getOpenClass(pr)
				: a.type == JavaOpenClass.NULL ? boxed(b.type) : b.type == JavaOpenClass.NULL ? boxed(a.type)
				: JavaOpenClass.distance(b.type, a.type) >= 0 ? boxed(a.type)
				: JavaOpenClass.distance(a.type, b.type) >= 0 ? boxed(b.type) : JavaOpenClass.OBJECT;
		return new Cond(t, c, a, b);
	}

	static IOpenClass boxed(IOpenClass t) {
		Class c = t.getInstanceClass();
		return c != null && c.isPrimitive() ? JavaOpenClass.getOpenClass(JavaOpenClass.box(c)) : t;
	}

	/**
	 * Binary precedence from lowest to highest; unary and postfix bind tighter than all of them.
	 */
	static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=" }, { "<", ">", "<=", ">=" }, { "+", "-" },
			{ "*", "/", "%" } };

	Node binary(int level) {
		if (level == LEVELS.length) {
			return unary();
		}
		Node a = binary(level + 1);
		// The loop makes each level left associative: a - b - c is (a - b) - c.
		while (true) {
			Tok t = peek();
			if (t.kind != 'o' || !Arrays.asList(LEVELS[level]).contains(t.text)) {
				return a;
			}
			p++;
			Node b = binary(level + 1);
			String op = t.text;
			if (level < 2) {
				condition(a, t.pos);
				condition(b, t.pos);
				a = new Logic(op.equals("&&"), a, b);
			} else if (level == 2) {
				a = new Binary(JavaOpenClass.BOOLEAN, op, a, b);
			} else if (level == 3) {
				// Ordering needs numeric operands, an operand of dynamic type, or two Comparable
				// types; equality above accepts any types.
				if (Binary.promote(a.type.getInstanceClass(), b.type.getInstanceClass()) == null
						&& !(dynamic(a.type) || dynamic(b.type)) && !(Comparable.class.isAssignableFrom(
								a.type.getInstanceClass()) && Comparable.class.isAssignableFrom(b.type.getInstanceClass()))) {
					throw error("Operator " + op + " cannot compare " + a.type.getName() + " and " + b.type.getName(),
							t.pos);
								}
				a = new Binary(JavaOpenClass.BOOLEAN, op, a, b);
			} else {
				a = new Binary(arithType(op.charAt(0), a, b, t.pos), op, a, b);
			}
		}
	}

	/**
	 * Object, Number and the like: the operation is chosen on the values when the code runs.
	 */
	static boolean dynamic(IOpenClass t) {
		Class c = t.getInstanceClass();
		// True for classes that can hold an Integer but are not box classes, such as Object,
		// Number or Comparable.
		return c != null && !c.isPrimitive() && JavaOpenClass.unbox(c) == null && c.isAssignableFrom(Integer.class);
	}

	IOpenClass arithType(char op, Node a, Node b, int pos) {
		// String + int is String, int * long is long, Integer + Number is Object (promote fails on
		// Number, so the value classes decide at run time), and boolean + int is an error.
		if (op == '+' && (a.type == JavaOpenClass.STRING || b.type == JavaOpenClass.STRING)) {
			return JavaOpenClass.STRING;
		}
		Class pr = Binary.promote(a.type.getInstanceClass(), b.type.getInstanceClass());
		if (pr != null) {
			return JavaOpenClass.getOpenClass(pr);
		}
		if ((dynamic(a.type) || numericPrimitive(a) != null) && (dynamic(b.type) || numericPrimitive(b) != null)) {
			return JavaOpenClass.OBJECT;
		}
		throw error("Operator " + op + " cannot be applied to " + a.type.getName() + " and " + b.type.getName(), pos);
	}

	static Class numericPrimitive(Node n) {
		Class p = JavaOpenClass.unbox(n.type.getInstanceClass());
		return p == boolean.class || p == void.class ? null : p;
	}

	Node unary() {
		Tok t = peek();
		int pos = t.pos;
		if (accept("!")) {
			return new Not(condition(unary(), pos));
		}
		if (accept("-") || accept("+")) {
			// Unary minus is typed as 0 - a, which checks the operand even for unary plus, which
			// then returns it unchanged.
			Node a = unary();
			Node zero = new Const(JavaOpenClass.INT, 0);
			IOpenClass type = arithType('-', zero, a, pos);
			if (t.text.equals("+")) {
				return a;
			}
			// A negated literal is folded: -5 becomes the int constant -5 instead of 0 - 5 at run
			// time.
			if (a instanceof Const && type != JavaOpenClass.OBJECT) {
				return new Const(type, Binary.arith('-', 0, ((Const) a).value, type, null));
			}
			return new Binary(type, "-", zero, a);
		}
		if (accept("++") || accept("--")) {
			Node a = unary();
			return increment(a, t, false);
		}
		if (is("(") && isCast()) {
			p++;
			IOpenClass type = type();
			expect(")");
			Node a = unary();
			// Allowed: between numeric classes, such as (int) 2.5, where either type converts to
			// the other, from a dynamic type to a reference type, or from Object.
			boolean ok = Binary.promote(type.getInstanceClass(), a.type.getInstanceClass()) != null
					|| JavaOpenClass.distance(a.type, type) >= 0 || JavaOpenClass.distance(type, a.type) >= 0
					|| dynamic(a.type) && !type.getInstanceClass().isPrimitive() || a.type == JavaOpenClass.OBJECT;
			if (!ok) {
				throw error("Cannot cast " + a.type.getName() + " to " + type.getName(), pos);
			}
			return new Cast(type, a);
		}
		return postfix(primary());
	}

	Node increment(Node a, Tok t, boolean postfix) {
		if (numericPrimitive(a) == null) {
			throw error("Cannot apply " + t.text + " to " + a.type.getName(), t.pos);
		}
		// ++ and -- become a compound assignment of the int constant 1 with op taken from their
		// first char; the operand must be numeric and assignable.
		return new Assign(target(a, t.pos), new Const(JavaOpenClass.INT, 1), t.text.charAt(0), postfix);
	}

	boolean isCast() {
		// Tells (T) x from a parenthesized operand: one primitive type name is always a cast;
		// otherwise the token after ) must start an operand, and a one-name type must not also be
		// a local or context variable, so (x) - 1 is an operand while (Foo) y is a cast.
		int n = typeLength(1);
		if (n == 0 || !is(n + 1, ")")) {
			return false;
		}
		Tok first = peek(1), next = peek(n + 2);
		IOpenClass t = findType(first.text);
		if (t != null && t.getInstanceClass() != null && t.getInstanceClass().isPrimitive() && n == 1) {
			return true;
		}
		boolean operand = next.kind == 'n' || next.kind == 's' || next.kind == 'c' || next.kind == 'i'
				|| next.text.equals("(") || next.text.equals("!");
		return operand && (n > 1 || findLocal(first.text) == null && var(first.text) == null);
	}

	IOpenField var(String name) {
		return cxt.findVar(IBindingContext.THIS_NAMESPACE, name);
	}

	Node postfix(Node n) {
		while (true) {
			Tok t = peek();
			if (accept(".")) {
				int pos = peek().pos;
				String name = ident();
				if (is("(")) {
					n = call(n, name, pos);
					continue;
				}
				IOpenClass type = n.type;
				// length on an array value becomes a Length node; on a type name it is looked up
				// as a field.
				if (!(n instanceof TypeRef) && name.equals("length") && type.getInstanceClass() != null
						&& type.getInstanceClass().isArray()) {
					n = new Length(n);
					continue;
				}
				// Field lookup order: the static type, then its Java class for non-Java types,
				// then, only after this, a context variable of the module.
				IOpenField f = type.getField(name);
				if (f == null && !(type instanceof JavaOpenClass) && type.getInstanceClass() != null) {
					f = JavaOpenClass.getOpenClass(type.getInstanceClass()).getField(name);
				}
				if (f == null && n instanceof This && (f = var(name)) != null) {
					n = new Field(f, null, true);
					continue;
				}
				if (f == null) {
					throw error("Field not found: " + name + " in " + type.getName(), pos);
				}
				// Through a type name only static Java fields are allowed, and the receiver
				// becomes null.
				if (n instanceof TypeRef && !(f instanceof JavaOpenClass.JavaField && ((JavaOpenClass.JavaField) f)
						.isStatic())) {
					throw error("Field " + name + " is not static", pos);
						}
				n = new Field(f, n instanceof TypeRef ? null : n, false);
			} else if (accept("[")) {
				Node index = coerce(expression(), JavaOpenClass.INT, t.pos);
				expect("]");
				n = new Index(componentType(n.type, t.pos), n, index);
			} else if (accept("++") || accept("--")) {
				n = increment(n, t, true);
			} else {
				// A type name that ends the chain without a member is an error, since a type is
				// not a value.
				if (n instanceof TypeRef) {
					throw error("Field not found: " + n.type.getName(), t.pos);
				}
				return n;
			}
		}
	}

	IOpenClass componentType(IOpenClass t, int pos) {
		if (t instanceof ArrayOpenClass) {
			return ((ArrayOpenClass) t).getComponentType();
		}
		Class c = t.getInstanceClass();
		if (c == null || !c.isArray()) {
			throw error("Not an array: " + t.getName(), pos);
		}
		return JavaOpenClass.getOpenClass(c.getComponentType());
	}

	Node[] args() {
		expect("(");
		List<Node> args = new ArrayList<Node>();
		while (!accept(")")) {
			if (!args.isEmpty()) {
				expect(",");
			}
			args.add(expression());
		}
		return args.toArray(new Node[0]);
	}

	static IOpenClass[] types(Node[] nodes) {
		IOpenClass[] res = new IOpenClass[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			res[i] = nodes[i].type;
		}
		return res;
	}

	static String signature(String name, IOpenClass[] types) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < types.length; i++) {
			sb.append(i > 0 ? ", " : "").append(types[i] == JavaOpenClass.NULL ? "null" : types[i].getName());
		}
		return sb.append(')').toString();
	}

	/**
	 * target.name(args) (target null: a module method, TypeRef: a static method).
	 */
	Node call(Node target, String name, int pos) {
		Node[] args = args();
		IOpenClass[] types = types(args);
		IOpenMethod m;
		// No target means a module method from the context; otherwise the target type, then its
		// Java class, then for this a module method, in which case the target is dropped so the
		// call runs on the frame's target.
		if (target == null) {
			m = cxt.findMethodCaller(IBindingContext.THIS_NAMESPACE, name, types);
		} else {
			m = target.type.getMatchingMethod(name, types);
			if (m == null && !(target.type instanceof JavaOpenClass) && target.type.getInstanceClass() != null) {
				m = JavaOpenClass.getOpenClass(target.type.getInstanceClass()).getMatchingMethod(name, types);
			}
			if (m == null && target instanceof This
					&& (m = cxt.findMethodCaller(IBindingContext.THIS_NAMESPACE, name, types)) != null) {
				target = null;
					}
		}
		if (m == null) {
			throw error("Method not found: " + signature(name, types)
					+ (target == null ? "" : " in " + target.type.getName()), pos);
		}
		if (target instanceof TypeRef && !(m instanceof JavaOpenClass.JavaMethod && ((JavaOpenClass.JavaMethod) m)
				.isStatic())) {
			throw error("Method " + name + " is not static", pos);
				}
		IOpenClass[] pt = m.getSignature().getParameterTypes();
		// Packing happens only when the arguments do not match as they are: m(String, int...)
		// called as m(s, 1, 2) coerces 1 and 2 to int and passes (s, int[]{1, 2}); m(s) gets an
		// empty array after copyOf pads args.
		if (m instanceof JavaOpenClass.JavaMethod && ((JavaOpenClass.JavaMethod) m).isVarArgs()
				&& JavaOpenClass.distance(types, pt) < 0) {
			int n = pt.length - 1;
			Node[] rest = Arrays.copyOfRange(args, n, args.length);
			for (int i = 0; i < rest.length; i++) {
				rest[i] = coerce(rest[i], componentType(pt[n], pos), pos);
			}
			args = Arrays.copyOf(args, pt.length);
			args[n] = new ArrayInit(pt[n], rest);
		}
		for (int i = 0; i < args.length; i++) {
			args[i] = coerce(args[i], pt[i], pos);
		}
		return new Call(m, target, args);
	}

	/**
	 * The node converted to type: numeric conversions get a Cast; incompatible types are an error
	 * (values of unknown static type are converted when the code runs).
	 */
	Node coerce(Node n, IOpenClass type, int pos) {
		// Cast nodes are added only for primitive or box targets and for dynamic sources;
		// reference widening, such as String to Object, keeps the node unchanged, and a dynamic
		// source passes whatever its distance.
		if (type == null || n.type.equals(type)) {
			return n;
		}
		if (JavaOpenClass.distance(n.type, type) < 0 && !dynamic(n.type)) {
			throw error("Cannot convert " + n.type.getName() + " to " + type.getName(), pos);
		}
		Class c = type.getInstanceClass();
		return c != null && JavaOpenClass.unbox(c) != null || dynamic(n.type) ? new Cast(type, n) : n;
	}

	Node primary() {
		Tok t = peek();
		p++;
		switch (t.kind) {
		case 'n':
			return new Const(JavaOpenClass.getOpenClass(JavaOpenClass.unbox(t.value.getClass())), t.value);
		case 's':
			return new Const(JavaOpenClass.STRING, t.value);
		case 'c':
			return new Const(JavaOpenClass.getOpenClass(char.class), t.value);
		case 'e':
			p--;
			throw error("Unexpected end of code");
		}
		switch (t.text) {
		case "(":
			Node n = expression();
			expect(")");
			return n;
		case "true":
		case "false":
			return new Const(JavaOpenClass.BOOLEAN, Boolean.valueOf(t.text));
		case "null":
			return new Const(JavaOpenClass.NULL, null);
		case "this":
			return new This(thisType);
		case "new":
			return newExpression();
		}
		p--;
		String name = ident();
		// Resolution order: a module call when ( follows, then a local, then a context variable,
		// then a type.
		if (is("(")) {
			return call(null, name, t.pos);
		}
		Var v = findLocal(name);
		if (v != null) {
			return new Local(v.type, v.slot);
		}
		IOpenField f = var(name);
		if (f != null) {
			return new Field(f, null, true);
		}
		IOpenClass type = findType(name);
		// A dotted type name is extended one segment at a time until it resolves; if it never
		// does, the position is restored and the error names the first segment.
		for (int k = p; type == null && is(".") && isIdent(1); ) {
			p += 2;
			type = findType(name = name + "." + toks.get(p - 1).text);
			if (type == null && !is(".")) {
				p = k;
				break;
			}
		}
		if (type == null) {
			throw error("Field not found: " + t.text, t.pos);
		}
		return new TypeRef(type);
	}

	Node newExpression() {
		int pos = peek().pos;
		StringBuilder name = new StringBuilder(ident());
		while (accept(".")) {
			name.append('.').append(ident());
		}
		IOpenClass type = findType(name.toString());
		if (type == null) {
			throw error("Type not found: " + name, pos);
		}
		if (is("(")) {
			Node[] args = args();
			IOpenClass[] types = types(args);
			if (!(type instanceof JavaOpenClass)) {
				if (args.length > 0) {
					throw error("Constructor not found: " + signature(type.getName(), types), pos);
				}
				return new New(type, null, args);
			}
			Constructor best = null;
			int cost = Integer.MAX_VALUE;
			// Among the public constructors the smallest non-negative distance wins, the first
			// found on a tie; the arguments are then coerced to its parameter types.
			for (Constructor c : type.getInstanceClass().getConstructors()) {
				IOpenClass[] pt = types(c.getParameterTypes());
				int d = JavaOpenClass.distance(types, pt);
				if (d >= 0 && d < cost) {
					best = c;
					cost = d;
				}
			}
			if (best == null) {
				throw error("Constructor not found: " + signature(type.getName(), types), pos);
			}
			IOpenClass[] pt = types(best.getParameterTypes());
			for (int i = 0; i < args.length; i++) {
				args[i] = coerce(args[i], pt[i], pos);
			}
			return new New(type, best, args);
		}
		List<Node> dims = new ArrayList<Node>();
		int empty = 0;
		// Sized dimensions must come before empty ones: new int[3][] is accepted and new int[][3]
		// is not; with no sized dimension an initializer must follow, as in new int[]{1, 2}.
		while (accept("[")) {
			if (accept("]")) {
				empty++;
			} else if (empty > 0) {
				throw error("']' expected");
			} else {
				dims.add(coerce(expression(), JavaOpenClass.INT, pos));
				expect("]");
			}
		}
		if (dims.isEmpty() && empty == 0) {
			throw error("'(' or '[' expected");
		}
		// Empty brackets nest the component and each sized dimension adds a level: new int[2][3][]
		// has component int[] and type int[][][].
		IOpenClass component = type;
		for (int i = 0; i < empty; i++) {
			component = ArrayOpenClass.arrayOf(component);
		}
		IOpenClass arrayType = component;
		for (int i = 0; i < dims.size(); i++) {
			arrayType = ArrayOpenClass.arrayOf(arrayType);
		}
		if (dims.isEmpty()) {
			return arrayInit(arrayType);
		}
		return new NewArray(arrayType, component.getInstanceClass(), dims.toArray(new Node[0]));
	}

	Node arrayInit(IOpenClass arrayType) {
		int pos = peek().pos;
		IOpenClass component = componentType(arrayType, pos);
		expect("{");
		List<Node> elements = new ArrayList<Node>();
		// A trailing comma before } is allowed, as is an empty {}; nested braces give inner
		// initializers of the component type.
		while (!accept("}")) {
			if (!elements.isEmpty()) {
				expect(",");
				if (accept("}")) {
					break;
				}
			}
			int epos = peek().pos;
			elements.add(is("{") ? arrayInit(component) : coerce(expression(), component, epos));
		}
		return new ArrayInit(arrayType, elements.toArray(new Node[0]));
	}

	static IOpenClass[] types(Class[] classes) {
		IOpenClass[] res = new IOpenClass[classes.length];
		for (int i = 0; i < classes.length; i++) {
			res[i] = JavaOpenClass.getOpenClass(classes[i]);
		}
		return res;
	}
}
