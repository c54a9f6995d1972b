/*
 * Checks a user name and password against a route provider's login endpoint and returns null on
 * success or a translated error message. validateStoredLogin reads the stored credentials and
 * delegates to validateLogin, which encodes them, posts them through HttpRequester and looks for
 * an authenticated marker in the reply. formEncode supplies the percent-encoding of the login for
 * the form used by providers other than GPSSPORT.
 */
package unnamed;

/**
 * check user credentials at the route services
 */
public class LoginValidator
{
    final String sportsUrl="https://www.login-service.example/authenticate.jsp";

    final String gpsiesUrl="https://www.gpsies.com/validateLogin.do";

    /**
     * @return an error message from a failed validation
     */
    public String validateStoredLogin(RouteProvider provider)
    {
        UserProfile settings = AppContext.getInstance().getSettings();
        return validateLogin(settings.userName, settings.password, provider);
    }

    /**
     * @return an error message from a failed validation
     */
    public String validateLogin(String login, String password, RouteProvider provider)
    {
        // Stays null when the login is accepted, so a null result means success.
        String errorString = null;
        if (login != null && password != null)
        {
            HttpRequester http;
            String response;
            String encodedPassword;
            String encodedLogin;
            try
            {
                // The try covers both the encoding and the request, so any exception from either
                // becomes a message built from the translated prefix and the exception text.
                encodedLogin = Base64.encode(login.getBytes("UTF-8"));
                encodedPassword = Base64.encode(password.getBytes("UTF-8"));
                http = new HttpRequester(new ProgressBar());
                
                // GPSSPORT gets both login and password Base64-encoded. Other providers get the
                // login form-encoded and the password Base64-encoded.
                response = http.fetchWithBody(provider==RouteProvider.GPSSPORT?
                        sportsUrl:gpsiesUrl,
                        provider==RouteProvider.GPSSPORT?
                                "usr=" + encodedLogin + "&pwd=" + encodedPassword:
                                "user=" + formEncode(login) + "&password=" + encodedPassword);


            }
            catch (Exception e)
            {
                return Translations.getString(210)+": "+e.getMessage();
            }

            // A null reply, or one containing neither "<AUTHENTICATED/>" nor "<AUTHENTICATED>",
            // counts as rejected.
            if (response == null || (response.indexOf("<AUTHENTICATED/>") < 0
                    && response.indexOf("<AUTHENTICATED>") < 0))
            {
                errorString = Translations.getString(206);
            }
        }
        else
        {
            // A missing login or password is reported without sending any request.
            errorString = Translations.getString(455);
        }
        return errorString;
    }

    /**
     * Percent-encodes the UTF-8 bytes and keeps only letters, digits and - _ . * as they are, so a
     * space becomes %20 rather than +. For example, "a b@" gives "a%20b%40", and "é" (bytes C3 A9)
     * gives "%C3%A9".
     */
    private static String formEncode(String s) throws java.io.UnsupportedEncodingException
    {
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF makes bytes above 0x7F non-negative, so b >> 4 indexes the hex
            // digits 8 to F.
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*')
            {
                sb.append((char) b);
            }
            else
            {
                sb.append('%');
                sb.append("0123456789ABCDEF".charAt(b >> 4));
                sb.append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return sb.toString();
    }

}
