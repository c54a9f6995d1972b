package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One element of an XML document: name, attributes, text value and child elements in document
 * order. parse reads a whole document into this element (the root); toString writes the element
 * and its subtree back, with the XML special characters escaped so that the text reads back.
 */
public class XmlElement {

	private String name;
	private String value;
	private LinkedHashMap attributes = new LinkedHashMap();
	private Vector children = new Vector();

	public XmlElement() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The text of the element; null when it has none (written and read as <k/>).
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setAttribute(String key, String val) {
		attributes.put(key, val);
	}

	public void addChild(XmlElement child) {
		children.add(child);
	}

	/**
	 * The direct child elements in document order; empty when there are none.
	 */
	public Vector getChildren() {
		return children;
	}

	/**
	 * The first direct child with the given name, or null.
	 */
	public XmlElement findChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			XmlElement child = (XmlElement) children.elementAt(i);
			if (childName.equals(child.name))
				return child;
		}
		return null;
	}

	/**
	 * Maps each XML attribute and each direct child element to an XmlElement by name. An
	 * attribute becomes a leaf whose value is the attribute text; of several children with the
	 * same name the last one is kept.
	 */
	public Map getAttributes() {
		HashMap map = new HashMap();
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			XmlElement leaf = new XmlElement();
			leaf.setName((String) entry.getKey());
			leaf.setValue((String) entry.getValue());
			map.put(entry.getKey(), leaf);
		}
		for (int i = 0; i < children.size(); i++) {
			XmlElement child = (XmlElement) children.elementAt(i);
			map.put(child.name, child);
		}
		return map;
	}

	public void parse(String xmlText) throws IOException {
		parse(new StringReader(xmlText));
	}

	/**
	 * Reads a whole document; this element becomes its root. Malformed XML or a document
	 * without a root element throws XmlParseException.
	 */
	public void parse(Reader reader) throws IOException {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e) {
			throw new XmlParseException(null, 0, e.getMessage());
		}
		try {
			parser.setInput(reader);
			int event = parser.next();
			while (event != XmlPullParser.START_TAG) {
				if (event == XmlPullParser.END_DOCUMENT)
					throw new XmlParseException(null, parser.getLineNumber(), "no root element");
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new XmlParseException(null, parser.getLineNumber(), e.getMessage());
		}
		read(parser);
	}

	/**
	 * Reads the element whose start tag the parser stands on, up to its end tag. Whitespace
	 * between child elements is dropped; a leaf keeps its text exactly: <k></k> reads as the
	 * empty text, <k/> (as toString writes a null value) as null.
	 */
	private void read(XmlPullParser parser) throws IOException {
		name = parser.getName();
		value = null;
		attributes.clear();
		children.clear();
		try {
			boolean emptyTag = parser.isEmptyElementTag();
			for (int i = 0; i < parser.getAttributeCount(); i++)
				attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			StringBuilder text = new StringBuilder();
			int event = parser.next();
			while (event != XmlPullParser.END_TAG) {
				if (event == XmlPullParser.START_TAG) {
					XmlElement child = new XmlElement();
					child.read(parser);
					children.add(child);
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new XmlParseException(name, parser.getLineNumber(), "unexpected end of document");
				}
				event = parser.next();
			}
			if (text.length() > 0 && (children.isEmpty() || text.toString().trim().length() > 0))
				value = text.toString();
			else if (children.isEmpty() && !emptyTag)
				value = "";
		} catch (XmlPullParserException e) {
			throw new XmlParseException(name, parser.getLineNumber(), e.getMessage());
		}
	}

	/**
	 * The element and its subtree as XML text, without an XML declaration. Children stand on
	 * their own lines, indented by tabs, unless the element also has text.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb, 0);
		return sb.toString();
	}

	private void write(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++)
			sb.append('\t');
		sb.append('<').append(name);
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sb.append(' ').append(entry.getKey()).append("=\"");
			escape(sb, (String) entry.getValue(), true);
			sb.append('"');
		}
		if (value == null && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (value != null) {
			escape(sb, value, false);
			for (int i = 0; i < children.size(); i++)
				((XmlElement) children.elementAt(i)).write(sb, 0);
		} else {
			for (int i = 0; i < children.size(); i++) {
				sb.append('\n');
				((XmlElement) children.elementAt(i)).write(sb, depth + 1);
			}
			sb.append('\n');
			for (int i = 0; i < depth; i++)
				sb.append('\t');
		}
		sb.append("</").append(name).append('>');
	}

	/**
	 * Appends the text with &, <, >, quotes and carriage returns written as references; in an
	 * attribute also tabs and line feeds, which a parser would otherwise turn into spaces.
	 */
	private static void escape(StringBuilder sb, String s, boolean inAttribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\n': sb.append(inAttribute ? "&#10;" : "\n"); break;
			case '\t': sb.append(inAttribute ? "&#9;" : "\t"); break;
			default: sb.append(c);
			}
		}
	}
}
