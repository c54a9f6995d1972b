/*
 * Parses a text packet that must start with "FRWD" and be longer than 92 characters. Each
 * character after the first 12 is halved into a decoded string. Fixed positions in that string
 * give an ID, power, ratio and temperature. Parse errors leave any field not yet set at 0.
 */
package unnamed;

public class FrwdPacket extends BaseWidget {
	
public FrwdPacket(String data2)
{
  this.data=data2;
  if (isValid())
  {
	  parseFields();	  
  }
}

private void parseFields() {

	String packetId="";
	String power="";
	String ratio="";
	String temperature="";
	
	String decoded="";
	
	// Every payload character is stored doubled.
	String dec = data.substring(4+8);
	for (int i=0;i<dec.length();i++)
	{
	  char c=dec.charAt(i);
	  c=(char)((int)c/2);
	  decoded=decoded+c;
	}
	
	packetId=decoded.substring(0, 1)+decoded.substring(1, 2)+decoded.substring(2, 3);
	
	power=decoded.substring(39, 40)+decoded.substring(40, 41)+decoded.substring(41, 42)+decoded.substring(42, 43)+decoded.substring(43, 44)+decoded.substring(44, 45);
	
	ratio=decoded.substring(62, 63)+decoded.substring(63, 64)+decoded.substring(64, 65)+decoded.substring(65, 66)+decoded.substring(66, 67)+decoded.substring(67, 68);
	
	temperature=decoded.substring(68, 69)+decoded.substring(69, 70)+decoded.substring(70, 71)+decoded.substring(71, 72);
	
	try {
	  this.packetId=Integer.parseInt(packetId);
	  this.power=Integer.parseInt(power.replace("+",""));
	  // Six digits are divided by 100, so "001250" gives 12.5; the four temperature characters are
	  // divided by 10, so "+215" gives 21.5.
	  this.ratio=new Float(Integer.parseInt(ratio)/100.0f);
	  this.temperature=new Float((float)Integer.parseInt(temperature.replace("+",""))/10);
	}
	catch (Exception x)
	{
	}
}

private String data;
public int packetId;
public float ratio;
public float temperature;

public int power;

public boolean isValid() {
	// More than 92 characters leaves at least 81 decoded ones, which is enough for the last read
	// at index 71.
	return data.startsWith("FRWD") && (data.length()>92);
}	

}
