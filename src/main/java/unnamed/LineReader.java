/*
 * Extracts one complete element with a given tag from a character stream. It reads 1024-character
 * chunks into a buffer until "<tag", a later "</tag" and the closing ">" are all present, then
 * parses that span. It returns null when the stream ends, or when the buffer exceeds maxSpan while
 * still lacking a full element.
 */
package unnamed;

import java.io.IOException;
import java.io.LineNumberReader;

public class LineReader {

	LineNumberReader reader;
	StringBuilder buffer;
	char[] chunk;

	public LineReader(LineNumberReader reader) {
		buffer = new StringBuilder();
		chunk = new char[1024];
		this.reader = reader;
	}

	public XmlElement readElement(String tag, int maxSpan) throws IOException {
		// Each missing piece triggers one chunk read and a recursive retry from the start. Text
		// before the opening tag is deleted together with the returned element.
		int first = buffer.indexOf("<" + tag);
		if (first < 0) {
			if (buffer.length() > maxSpan) {
				return null;
			}
			if (!fill()) {
				return null;
			}
			return readElement(tag, maxSpan);
		}
		int second = buffer.indexOf("</" + tag, tag.length() + first);
		if (second < 0) {
			if (buffer.length() > maxSpan) {
				return null;
			}
			if (!fill()) {
				return null;
			}
			return readElement(tag, maxSpan);
		}
		int third = buffer.indexOf(">", second);
		if (third < 0) {
			if (buffer.length() > maxSpan) {
				return null;
			}
			if (!fill()) {
				return null;
			}
			return readElement(tag, maxSpan);
		}
		String s = buffer.substring(first, third + 1);
		XmlElement e = new XmlElement();
		e.parse(s);
		buffer.delete(0, third + 1);
		return e;
	}

	boolean fill() throws IOException {
		int i = reader.read(chunk, 0, chunk.length);
		if (i <= 0) {
			return false;
		}
		buffer.append(chunk, 0, i);
		return true;
	}
}
