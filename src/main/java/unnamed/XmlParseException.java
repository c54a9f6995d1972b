package unnamed;

public class XmlParseException extends RuntimeException {

	private int lineNumber;

	public XmlParseException(String logicalElement,int lineNumber,String message){
		// A null logicalElement yields "the XML definition" in place of "a <name> element".
		super("XML Parse Exception during parsing of "
				+ ( logicalElement == null ? "the XML definition" : "a "+logicalElement+" element" )
				+ " at line "+lineNumber
				+": "+message
		);
		this.lineNumber = lineNumber;
	}
}
