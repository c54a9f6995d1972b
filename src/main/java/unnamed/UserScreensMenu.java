/*
 * Menu listing the user's configurable dashboard screens, each entry titled "userScreenN" and
 * labelled with either a stored custom name or a default from getScreenLabel. Screens 1 to 5
 * always appear. Screens 6 to 15 appear when AppState.retryCount is at least 6; otherwise only
 * screen 6 is added.
 */
package unnamed;

public class UserScreensMenu extends MenuScreen{
	public UserScreensMenu(){
		super(Translations.getString(535));
		UserProfile settings = AppContext.getInstance().getSettings();
		this.addItemFromSpec("userScreen1","scr1",getScreenLabel(settings, "userScreen1"));
		this.addItemFromSpec("userScreen2","scr2",getScreenLabel(settings, "userScreen2"));
		this.addItemFromSpec("userScreen3","scr3",getScreenLabel(settings, "userScreen3"));
		this.addItemFromSpec("userScreen4","scr4",getScreenLabel(settings, "userScreen4"));
		this.addItemFromSpec("userScreen5","scr5",getScreenLabel(settings, "userScreen5"));
		if (AppState.retryCount >= 6){
			this.addItemFromSpec("userScreen6","scr6",getScreenLabel(settings, "userScreen6"));
			this.addItemFromSpec("userScreen7","scr7",getScreenLabel(settings, "userScreen7"));
			this.addItemFromSpec("userScreen8","scr8",getScreenLabel(settings, "userScreen8"));
			this.addItemFromSpec("userScreen9","scr9",getScreenLabel(settings, "userScreen9"));
			this.addItemFromSpec("userScreen10","scr10",getScreenLabel(settings, "userScreen10"));
			this.addItemFromSpec("userScreen11","scr11",getScreenLabel(settings, "userScreen11"));
			this.addItemFromSpec("userScreen12","scr12",getScreenLabel(settings, "userScreen12"));
			this.addItemFromSpec("userScreen13","scr13",getScreenLabel(settings, "userScreen13"));
			this.addItemFromSpec("userScreen14","scr14",getScreenLabel(settings, "userScreen14"));
			this.addItemFromSpec("userScreen15","scr15",getScreenLabel(settings, "userScreen15"));
		}
		else{
			this.addItemFromSpec("userScreen6","scr6",getScreenLabel(settings, "userScreen6"));
		}
		
	}
	
	/**
	 * Only names starting with "userScreen" get a default label; any other name gets null unless n
	 * + "_name" is stored.
	 */
	public static String getScreenLabel(UserProfile s,String n){
		String n1 = null;
		if (n.startsWith("userScreen")){
			// The ten-character prefix is stripped; a non-numeric remainder makes Integer.parseInt
			// throw NumberFormatException.
			String num = n.substring(10);
			switch(Integer.parseInt(num)){
				case 1:n1 = Translations.getString(410);break;
				case 2:n1 = Translations.getString(237);break;
				case 3:n1 = Translations.getString(172);break;
				case 4:n1 = Translations.getString(58);break;
				case 5:n1 = Translations.getString(415);break;
				case 6:n1 = Translations.getString(607);break;
				case 7:n1 = Translations.getString(413);break;
				case 8:n1 = Translations.getString(384);break;
				case 9:n1 = Translations.getString(606);break;
				case 10:n1 = Translations.getString(240);break;
				default:
					// Screens 11 and up get a bracketed generic label. With retryCount at 6,
					// "userScreen12" gives "<" + string 576 + " 12>"; below 6, the number is left
					// out.
					n1 = "<" + Translations.getString(576);
					n1 += (AppState.retryCount >= 6?(" " + num):"") + ">";
			}
		}
		// A stored n + "_name" parameter wins over the default label.
		return s.getParameter(n+"_name",n1);
	}

	@Override
	public void onSample(Region2 r){
		String title = r.getTitle();
		// Switches the dashboard to the chosen screen before normal menu handling.
		if (title != null && title.startsWith("userScreen")){
			Feedback.getInstance().switchScreen(Feedback.parseScreen(title));
		}
		super.onSample(r);
	}
	
}
