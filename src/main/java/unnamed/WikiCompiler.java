package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Converts wiki markup into HTML files under rootDir. Parser state is kept in fields, so one
 * instance converts one body at a time.
 */
public class WikiCompiler {

	String rootDir;
	String cssHref;

	// Parser state
	int lineNumber = -1;
	int olDepth = 0;
	int ulDepth = 0;
	/**
	 * -99 marks "no table row yet". Since -98 never equals a line number, the first row always
	 * opens a table.
	 */
	int lastTableRow = -99;
	boolean boldOpen = false;
	boolean italicOpen = false;
	String outputBuffer;
	String pendingText;
	boolean resizeImages = false;
	int imageMaxWidth;

	public WikiCompiler(String rootDir, String cssHref) {

		this.rootDir = rootDir;
		this.cssHref = cssHref;

		// Directory must exist
		File dir = new File(rootDir);
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * Expands [Target] and [Label|Target] links and images.
	 */
	private String expandLinks(String path, String buffer) {

		// Each pass rewrites the first [...] pair. Stops at an unmatched '[' or at empty brackets,
		// leaving the rest as text.
		while (true) {
			int left = buffer.indexOf("[");
			if (left < 0)
				break;

			int right = buffer.indexOf("]", left);
			if (right < 0 || right <= left)
				break;

			// Extract URL, ensure its non-zero sized
			String url = buffer.substring(left + 1, right);
			if (url.length() == 0)
				break;

			// See if we have description
			String text;
			int pipePos = url.indexOf("|");
			// pipePos > 0, so a leading '|' is not a separator. Before the pipe is the label
			// (url), after it is the target (text).
			if (pipePos > 0) {
				text = url.substring(pipePos + 1);
				url = url.substring(0, pipePos);
			} else
				text = url;

			
			// Image? Link?
			String img;
			// Image test uses the target's extension and is case-sensitive.
			if (text.endsWith(".png") || text.endsWith(".jpg") || text.endsWith(".gif")) {
				img = text;
				
				// http link? Insert as-is
				if (text.indexOf(':') > 0) {
					buffer = buffer.substring(0, left) +
					"<img src=\"" + text + "\">" +
					buffer.substring(right + 1);
					continue;
				}
			} else {

				// http link? Insert as-is
				if (text.indexOf(':') > 0 && !isScriptUrl(text)) {
					buffer = buffer.substring(0, left) +
					"<a href=\"" + escapeAttribute(text) + "\">" + url + "</a>" +
					buffer.substring(right + 1);
					continue;
				}

				// Local link. Expand to anchor name
				String anchor = toAnchorName(text);
				buffer = buffer.substring(0, left) +
				"<a href=\"" + escapeAttribute(anchor) + ".html\">" + url + "</a>" +
				buffer.substring(right + 1);
				
				continue;
			}
			
			// Extract image extension
			String ending = img.substring(img.lastIndexOf('.'));
			
			// First numbered attachment file
			String targetName =
				path + "-att/" + img + "-dir/1" + ending;
			
			// Clear up previous files
			for (int v = 2; v < 99; ++v) {
				
				String source =				
					path + "-att/" + img + "-dir/" + v + ending;
				
				// Exists? Remove previous target
				String name1 = rootDir + File.separatorChar + source.replace('/', File.separatorChar);
				File f1 = new File(name1);
				if (!f1.exists())
					break;
				
				String name2 = rootDir + File.separatorChar + targetName.replace('/', File.separatorChar);
				File f2 = new File(name2);
				f2.delete();
				
				// Target is now source
				targetName = source;
			}

			// Use the latest attachment version
			String name2 = rootDir + File.separatorChar + targetName.replace('/', File.separatorChar);
			File f = new File(name2);
			// Missing attachment ends expansion for the whole line, not just this link.
			if (!f.exists())
				break;

			// Resize flag enabled?
			if (resizeImages) {
				String fileName1 = name2;
				// Drops 4 characters, which fits ".png", ".jpg" and ".gif". A ".jpg" source is
				// rewritten in place and kept.
				String fileName2 = fileName1.substring(0, fileName1.length() - 4) + ".jpg";
				
				// Resize file : JPEG
				resizeImage(fileName1, fileName2, imageMaxWidth);
				if (new File(fileName2).exists()) {
					targetName = targetName.substring(0, targetName.length() - 4) + ".jpg";
					
					// Original file must be deleted
					if (!fileName1.equals(fileName2))
						new File(fileName1).delete();
				}
			}
			
			// Add image with appropriate link
			String tag;
			// Images prefixed "sp_" are drawn at fixed height 22.
			if (img.startsWith("sp_"))
				tag = "height=\"22\" ";
			else
				tag = "";
			
			// Reference comparison: url and img are the same object only when there was no pipe,
			// so this branch means "labelled image".
			if (url != img && !isScriptUrl(url)) {
				buffer = buffer.substring(0, left) +
				"<a href=\"" + escapeAttribute(url) + ".html\"><img " + tag + " border=0 src=\"" + targetName + "\"></a>" +
				buffer.substring(right + 1);			
			} else {
				buffer = buffer.substring(0, left) +
				"<img " + tag + " src=\"" + targetName + "\">" +
				buffer.substring(right + 1);
			}
			
		}
		return buffer;
	}
	
	/**
	 * Escapes &lt;, &gt; and double quotes as HTML entities.
	 */
	private String escapeHtml(String text) {
		// '&' is left alone here; escapeAttribute handles it and keeps these entities.
		return text.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Escapes ampersands for use inside an attribute value, keeping the
	 * entities produced by escapeHtml.
	 */
	private String escapeAttribute(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			if (c == '&' && !value.startsWith("&lt;", i) && !value.startsWith("&gt;", i)
					&& !value.startsWith("&quot;", i))
				sb.append("&amp;");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Detects link targets with a script or inline data scheme.
	 */
	private boolean isScriptUrl(String url) {
		int colon = url.indexOf(':');
		if (colon < 0)
			return false;
		StringBuilder scheme = new StringBuilder();
		for (int i = 0; i < colon; ++i) {
			char c = url.charAt(i);
			// Characters at or below space are dropped and case is folded, so "Java\tScript:x"
			// counts as "javascript".
			if (c > ' ')
				scheme.append(Character.toLowerCase(c));
		}
		String s = scheme.toString();
		return s.equals("javascript") || s.equals("vbscript") || s.equals("data");
	}
	
	private String formatPreBlocks(String text) {
		return text.replace("{{{", "<pre>").replace("}}}", "</pre>");
	}
	
	
	/**
	 * boldOpen carries across lines, so "__" may close on a later line. convertBody resets it per
	 * page.
	 */
	private String formatBold(String text) {
		
		while (true) {
			// Do we have any double underlined?
			int index = text.indexOf("__");
			if (index < 0)
				break;
			
			// Bold open/close
			if (boldOpen) {
				text = text.substring(0, index) +
				"</strong>" + text.substring(index + 2);
				
				boldOpen = false;
			} else {
				text = text.substring(0, index) +
				"<strong>" + text.substring(index + 2);
				
				boldOpen = true;
			}
		}
		
		return text;
	}
	
	private String formatItalic(String text) {
		
		while (true) {
			// Do we have any double apostrophes?
			int index = text.indexOf("''");
			if (index < 0)
				break;
			
			// Italic open/close
			if (italicOpen) {
				text = text.substring(0, index) +
				"</i>" + text.substring(index + 2);
				
				italicOpen = false;
			} else {
				text = text.substring(0, index) +
				"<i>" + text.substring(index + 2);
				
				italicOpen = true;
			}
		}
		
		return text;
	}
	
	
	/**
	 * Detects and replaces \\ with &lt;br&gt;.
	 */
	private String lineBreaks(String text) {
		return text.replace("\\\\", "<br>");
	}
	
	
	/**
	 * Detects and replaces ---- with &lt;hr&gt;.
	 */
	private String horizontalRules(String text) {
		return text.replace("----", "<hr>");
	}
	

	/**
	 * Converts table headers.
	 */
	private String tableHeader(String text) {
		
		// "||a||b" becomes "<tr><th>a</th><th>b</th></tr>", prefixed with <table> unless the
		// previous line was a table row.
		if (text.startsWith("||")) {
			// Convert to table
			String header = "<tr><th>" +
			text.substring(2).replace("||", "</th><th>").replace("|", "</th><th>") + 
			"</th></tr>";
			
			// If this is first table row - open table
			if ((lastTableRow + 1) != lineNumber)
				header = "<table>" + header;
			
			lastTableRow = lineNumber;
			text = header;
		}
		
		return text;
	}
	
	
	/**
	 * Converts table rows.
	 */
	private String tableRow(String text) {
		
		if (text.startsWith("|")) {
			// Convert to table
			String row = "<tr><td>" +
			text.substring(1).replace("|", "</td><td>") + 
			"</td></tr>";
			
			// If this is first table row - open table
			if ((lastTableRow + 1) != lineNumber)
				row = "<table>" + row;
			
			lastTableRow = lineNumber;
			text = row;
		} else {
			// If this is last table row - close table
			if (lastTableRow != -99 && (lastTableRow + 1) == lineNumber)
				outputBuffer += "</table>";
		}
		
		return text;
	}
	

	/**
	 * Converts ordered list.
	 */
	private String orderedList(String text) {

		// Count how many instances of # we have
		int pos;
		int count = 0;
		for (pos = 0; pos < text.length(); ++pos) {
			if (text.charAt(pos) == '#')
				count++;
			else
				break;
		}
		
		// Open/close list
		int diff = count - olDepth;
		olDepth = count;
		
		// Open enough tags
		if (diff > 0) {
			// Open tags
			for (int v = 0; v < diff; ++v)
				outputBuffer += "<ol>";
		} else {
			// Close tags
			for (int v = 0; v < -diff; ++v)
				outputBuffer += "</ol>";
		}
		
		// If we have no depth - stop processing
		if (count == 0)
			return text;
		
		return "<li>" + text.substring(count) + "</li>";
	}
	

	/**
	 * Converts unordered list.
	 */
	private String unorderedList(String text) {

		// Count how many instances of * we have
		int pos;
		int count = 0;
		for (pos = 0; pos < text.length(); ++pos) {
			if (text.charAt(pos) == '*')
				count++;
			else
				break;
		}
		
		// Open/close list
		int diff = count - ulDepth;
		ulDepth = count;
		
		// Open enough tags
		if (diff > 0) {
			// Open tags
			for (int v = 0; v < diff; ++v)
				outputBuffer += "<ul>";
		} else {
			// Close tags
			for (int v = 0; v < -diff; ++v)
				outputBuffer += "</ul>";
		}
		
		// If we have no depth - stop processing
		if (count == 0)
			return text;
		
		return "<li>" + text.substring(count) + "</li>";
	}

	
	/**
	 * Processes !!! heading.
	 */
	private String heading2(String text) {
		if (text.startsWith("!!!")) {
			return "<h2>" + text.substring(3) + "</h2>";
		}
		else
			return text;
	}

	
	/**
	 * Processes !! heading.
	 */
	private String heading3(String text) {
		if (text.startsWith("!!")) {
			return "<h3>" + text.substring(2) + "</h3>";
		}
		else
			return text;
	}

	
	/**
	 * Processes ! heading.
	 */
	private String heading4(String text) {
		if (text.startsWith("!")) {
			return "<h4>" + text.substring(1) + "</h4>";
		}
		else
			return text;
	}

	
	/**
	 * Generated page footer.
	 */
	String pageFooter() {
		return "</body></html>";
	}

	
	/**
	 * Converts string into valid CapitalizedString.
	 */
	String toAnchorName(String str) {
		// Each run of allowed characters starts upper-case; other characters are dropped and split
		// runs.
		boolean isUpper = false;
		String result = "";
		for (int v = 0; v < str.length(); ++v) {
			
			char c = str.charAt(v);
			if (Character.isLetterOrDigit(c) || 
					c == '_' ||	c == '.' ||	c == '&' ||
					c == '=' ||	c == '?' ||	c == '%' ||
					c == '-' ||	c == '#' ||	c == '$' ||
					c =='~') {
				if (!isUpper) {
					isUpper = true;
					result += Character.toUpperCase(c);
				} else
					result += c;
			} else
				isUpper = false;
		}
		return result;
	}
	
	
	/**
	 * Compiles wiki page to HTML
	 * @param path name of page to compile
	 * @return path of the generated file or null if failed
	 */
	public String compilePage(String path, String wikiText) {
	
		// path goes straight into the file name under rootDir.
		String fileName = rootDir + File.separatorChar + path + ".html";
		FileWriter writer = null;
		try {
			// Prepare output
			writer = new FileWriter(fileName);
		
			// Generate header, output to file
			writer.write(pageHeader(path));
			
			// Render body, output to a file
			writer.write(convertBody(path, wikiText));
			
			// Render footer
			writer.write(pageFooter());
			writer.close();
			
		} catch (IOException e) {
			Log.e("Run.GPS", "WikiCompiler.Compile", e);
			// IOException yields null instead of a path.
			fileName = null;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e("Run.GPS", "WikiCompiler.Compile", e);
				}
			}
		}
			
		return fileName;
	}
	
	
	public void resizeImage(String fileNameBefore, String fileNameAfter, int newWidth)
	{
		try {
			
			Bitmap bmp = BitmapFactory.decodeFile(fileNameBefore);
			if (bmp == null)
				return;
			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();
			
			// Scales down only, keeping the aspect ratio: 1600x1200 at width 800 gives 800x600.
			// Multiplying first avoids integer truncation.
			if (bmpWidth > newWidth) {
				bmpHeight = bmpHeight * newWidth / bmpWidth;
				bmpWidth = newWidth;
			}
			
			Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
	
			FileOutputStream out = new FileOutputStream(fileNameAfter);
			// Always JPEG at quality 80, whatever the target extension.
			try {
				if (!scaledBmp.compress(Bitmap.CompressFormat.JPEG, 80, out))
					throw new IOException("Error writing " + fileNameAfter);
			} finally {
				out.close();
			}
	
		} catch (IOException e) {
			Log.e("Run.GPS", "WikiCompiler.ResizeImage", e);
			if (!fileNameAfter.equals(fileNameBefore))
				new File(fileNameAfter).delete();
		}
	}
		
	
	String nextLine() {
		
		String line;
		// Null only once all text is consumed. Splits on '\n' only; a '\r' is removed later by
		// trim().
		if (pendingText.length() == 0) {
			line = null;
		} else {
			int crlf = pendingText.indexOf('\n');
			if (crlf < 0) {
				line = pendingText;
				pendingText = "";
			} else {
				line = pendingText.substring(0, crlf);
				pendingText = pendingText.substring(crlf + 1);
			}
			lineNumber++;
		}
		return line;
	}
	
	
	/**
	 * Generated page header.
	 * @param path name to put in title tag
	 */
	String pageHeader(String path) {
		
			String title = path;
			return 
			"<html><head><title>" + title + "</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
			"<link rel=\"stylesheet\" href=\"" + cssHref + "\" /></head><body>";
	}
	
	
	/*
	 * Converts body to HTML 
	 */
	public String convertBody(String path, String wikiText) {
		
		StringBuilder result = new StringBuilder();
		int whiteCount;
	
		// Append wiki text and a trailing blank line to ensure we don't miss single-line tables
		pendingText = wikiText + "\n\n";

		// Init processor
		ulDepth = 0;
		olDepth = 0;
		lastTableRow = -99;
		lineNumber = -1;
		boldOpen = false;
		italicOpen = false;

		for (whiteCount = 0;;) {

			String line = nextLine();
			if (line == null)
				break;

			// Strip spaces & control chars
			line = line.trim();

			// Replace empty lines with <br/>, but no more than one
			if (line.length() == 0) {
				// Runs of blank lines give one <br/>. Blank lines still go through the steps
				// below, which close lists and tables.
				if (whiteCount == 0)
					result.append("<br/>\n");
				whiteCount = 1;
			} else
				whiteCount = 0;
			
			outputBuffer = "";
			// Escaping comes before markup so the tags inserted below stay intact.
			String formatted = escapeHtml(line);
			
			// Process headings
			formatted = heading2(formatted);
			formatted = heading3(formatted);
			formatted = heading4(formatted);
			
			// Process lists
			formatted = unorderedList(formatted);
			formatted = orderedList(formatted);
			
			formatted = horizontalRules(formatted);
			formatted = lineBreaks(formatted);
			
			// Bold and italic can span across multiple lines
			formatted = formatBold(formatted);
			formatted = formatItalic(formatted);
			
			formatted = expandLinks(path, formatted);

			// Process tables
			formatted = tableHeader(formatted);
			formatted = tableRow(formatted);

			// Process multi-line preformatted blocks
			formatted = formatPreBlocks(formatted);

			// Add current line to the result
			result.append(outputBuffer + formatted);
			result.append('\n');
		}

		String ret = result.toString();
		
		return ret;
	}
	
	
	public String getExtension(String img)
	{
		// Includes the dot; "" when there is no dot.
		int lastDotIndex = img.lastIndexOf('.');
		if (lastDotIndex < 0)
			return "";
		
		return img.substring(lastDotIndex);
	}
}
