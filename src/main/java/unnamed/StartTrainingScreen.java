/*
 * Confirmation screen for starting a training, built on MapScreen with either a scrolling text
 * pane or a plain multi-line text view in the parent container. Button texts for types 1 and 2
 * come from static strings that setStrings shares across every instance, so setStrings must be
 * called before such a screen is constructed. Touch and key events go to the scrolling pane first
 * and then to MapScreen, whose result is returned.
 */
package unnamed;

public class StartTrainingScreen extends MapScreen implements SampleListener{
	/**
	 * Shared by all instances and null until setStrings assigns it.
	 */
	static String titleText;
	static String bodyText;
	static String footerText;
	MultiLineTextView pane;
	ScrollPanel mapPane;
	public StartTrainingScreen(int type,String caption, String startLabel, String msg){
		super(caption,startLabel,"",null,new ChildContainer());
		init(type, caption, startLabel, msg, true);
	}
	public StartTrainingScreen(int type,String caption, String startLabel, String msg,boolean usePane){
		super(caption,startLabel,"",null,new ChildContainer());
		init(type, caption, startLabel, msg, usePane);
	}

	public static void setStrings(String caption, String startLabel, String msg){
		titleText = caption;
		bodyText = startLabel;
		footerText = msg;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Both views are sized to the parent container rather than to the rectangle passed in.
		if (pane!=null) pane.setBounds(parentScreen.getX(), parentScreen.getY(),
				this.parentScreen.getWidth(), parentScreen.getHeight());
        if (mapPane!=null) mapPane.setBounds(parentScreen.getX(), parentScreen.getY(),
                this.parentScreen.getWidth(), parentScreen.getHeight());
	}
	
	void init(int type,String caption, String startLabel, String msg, boolean usePane){
    if (usePane){
        this.mapPane = new ScrollPanel(msg);
        mapPane.setColor(this.color);
        this.parentScreen.addChild(mapPane);
    }
    else {
        // Set before the view is created, so the text view picks up the highlight colour.
        this.setColor(ScreenRenderer.highlightColor);
        this.pane = new MultiLineTextView(msg);
        pane.setColor(this.color);
        this.parentScreen.addChild(pane);
    }

		// Any type other than 1 or 2 keeps the button texts passed to the MapScreen constructor.
		if (type==2){
			this.setButtonTexts(titleText, bodyText);
		}
		if (type==1){
			this.setButtonTexts(footerText, null);
		}

	}
	@Override
	public boolean onTouchUp(int x, int y) {
		// The pane's own result is ignored; only MapScreen decides whether the touch counts as
		// handled.
		if (mapPane!=null) this.mapPane.onTouchUp(x, y);
		return super.onTouchUp(x, y);
	}	
	@Override
	public boolean onKeyDown(char c, int code, boolean longPress) {
		if (this.mapPane!=null) this.mapPane.onKeyDown(c, code, longPress);
		return super.onKeyDown(c, code, longPress);
	}
	@Override
	public boolean onTouchDown(int x, int y) {
		if (this.mapPane!=null) this.mapPane.onTouchDown(x, y);
		return super.onTouchDown(x, y);
	}
	@Override
	public boolean onTouchMove(int x, int y) {
		if (mapPane!=null) this.mapPane.onTouchMove(x, y);
		return super.onTouchMove(x, y);
	}

	
	
}
