// Stand-in for the app's WCF services (not part of the app): a tiny XML element builder for the
// SOAP answers. Written without whitespace between elements; the app's KvmSerializer reads child
// elements by position.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Xml {
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	final String ns;
	final String name;
	final String text;
	final boolean nil;
	final List<Xml> children = new ArrayList<>();

	private Xml(String ns, String name, String text, boolean nil) {
		this.ns = ns;
		this.name = name;
		this.text = text;
		this.nil = nil;
	}

	/** An element with child elements; null children are skipped. */
	public static Xml el(String ns, String name, Object... children) {
		Xml x = new Xml(ns, name, null, false);
		for (Object c : children)
			x.add(c);
		return x;
	}

	/** A simple-valued element; a null value gives xsi:nil="true". */
	public static Xml val(String ns, String name, Object value) {
		return value == null ? new Xml(ns, name, null, true) : new Xml(ns, name, String.valueOf(value), false);
	}

	public static Xml nil(String ns, String name) {
		return new Xml(ns, name, null, true);
	}

	@SuppressWarnings("unchecked")
	public Xml add(Object c) {
		if (c instanceof Xml)
			children.add((Xml) c);
		else if (c instanceof Iterable)
			for (Object o : (Iterable<Object>) c)
				add(o);
		return this;
	}

	void write(StringBuilder sb, String parentNs) {
		sb.append('<').append(name);
		if (ns != null && !ns.equals(parentNs))
			sb.append(" xmlns=\"").append(escape(ns)).append('"');
		if (nil) {
			sb.append(" i:nil=\"true\"/>");
			return;
		}
		if (text == null && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (text != null)
			sb.append(escape(text));
		for (Xml c : children)
			c.write(sb, ns);
		sb.append("</").append(name).append('>');
	}

	public static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			case '\r': b.append("&#13;"); break;
			default: b.append(ch);
			}
		}
		return b.toString();
	}
}
