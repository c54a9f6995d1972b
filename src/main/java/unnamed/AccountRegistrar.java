/*
 * Registers an account with a remote service and checks user name, password and e-mail input
 * locally. register posts the Base64-encoded fields plus a hash of name and password, then reads
 * an integer code out of the reply. The three isValid methods are independent string checks.
 */
package unnamed;

import java.util.regex.Pattern;

public class AccountRegistrar{
	/**
	 * returns the numeric code from the server response, 0: no response
	 */
	public int register(String name, String pwd, String email) {
		HttpRequester requester=new HttpRequester(new ProgressBar());
		String script="https://www.tracker-portal.example/services/registerV1.jsp";
		StringBuilder postData=new StringBuilder();
		postData.append("usr="+Base64.encode(name.getBytes())+"&");
		postData.append("pwd="+Base64.encode(pwd.getBytes())+"&");
		postData.append("email="+Base64.encode(email.getBytes())+"&");
		LicenseManager lc=new LicenseManager();
		String hash=lc.computeHash(name+pwd, 8, 33);
		postData.append("m="+Base64.encode(hash.getBytes()));
		String response=requester.fetchWithBody(script, postData.toString());
		if(response==null)return 0;
		//expect [1] or the like
		int startIndex=response.indexOf('[');
		if(startIndex>=0){
			response=response.substring(startIndex+1);
		}
		int endIndex=response.indexOf(']');
		if(endIndex>=0){
			response=response.substring(0,endIndex);
		}
		int result=0;
		try{
			result=Integer.parseInt(response);
		}
		catch (NumberFormatException nfe){}
		return result;
		
	}
	
	public boolean isValidUsername(String username) {
		if(username.length()<3)return false;
		return Pattern.matches("^[a-zA-Z0-9\\-_\\.]*$", username);
	}

	public boolean isValidPassword(String pwd) {
		if(pwd.length()<6)return false;
		return Pattern.matches("^[a-zA-Z0-9\\-_\\.\\$\\§\\(\\):\\=\\?,]*$", pwd);
	}

	public boolean isValidEmail(String email){
		if(email==null)return false;
		if(email.equals(""))return false;
		
		int pos0=email.indexOf("@");
		if(pos0<0)return false;
		int pos=email.indexOf("@",pos0+1);
		if(pos>=0){
			return false;
		}
		int pos2=email.lastIndexOf(".");
		return (email.length()-pos2)<=5;
		
	}
}
