/*
 * Builds a list screen of account actions and sends taps on its cells to other screens. The
 * constructor always adds the add cell. The account name row and the manage and atpi cells are
 * added only when AppState.retryCount is at least 6. onSample matches the tapped widget by
 * identity against these fields and the inherited okButton, and onKeyUp turns key code 4 into an
 * OK press.
 */
package unnamed;

public class AccountsScreen extends ItemListPanel implements SampleListener {

    LabelCell addButton = new LabelCell("", "add", "<" + Translations.getString(96) + ">");
    HorizontalLineWidget accountLabel = new HorizontalLineWidget("", null, "");
    LabelCell manageButton = new LabelCell("", "manage", "<" + Translations.getString(138) + ">");
    LabelCell atpiButton = new LabelCell("", "atpi", "<" + Translations.getString(105) + ">");

    public AccountsScreen() {
        super("", Translations.getString(439) + " " + Translations.getString(592), "-", Translations.getString(73), null);

        addItem(new HorizontalLineWidget("", null, Translations.getString(137) + ":"));
        addItem(addButton);

        if (AppState.retryCount >= 6) {
            addItem(new HorizontalLineWidget("", null, ""));
            addItem(new HorizontalLineWidget("", null, Translations.getString(98) + ":"));
            TrainingPlan sensors = AppContext.getInstance().getSensors();
            String aName = sensors.title;
            // A null or empty sensors title falls back to translated string 74, so the label is
            // never blank.
            String aLabel = (aName == null || aName.length() == 0) ? Translations.getString(74) : aName;
            accountLabel.setText(aLabel);
            accountLabel.setTextStyle(2);
            addItem(accountLabel);
            addItem(manageButton);
            addItem(atpiButton);
        }
    }

    @Override
    public void onSample(Region2 widget) {
        if (widget == addButton) {
            ScreenRenderer.getInstance().setScreen(new ManualTrainingProfileDialog(null));
        } else if (widget == manageButton) {
            ScreenRenderer.getInstance().setScreen(new TrainingLogDialog());
        } else if (widget == okButton) {
            TrainingCalendar calendar = TrainingCalendar.getInstance();
            ScreenRenderer.getInstance().setScreen(calendar);
            ProgressHelper.show();
            InitThread initThread = new InitThread(this);
            initThread.start();
        } else if (widget == atpiButton) {
            ScreenRenderer.getInstance().setScreen(new TrainingPlanItemScreen(null));
        } else {
            super.onSample(widget);
        }
    }

    @Override
    public boolean onKeyUp(char c, int keyCode, boolean isCharacter) {
        // Key code 4 goes through okButton.notifyListener and returns true without calling the
        // base handler. With a null okButton the key falls through to the base handler.
        if (keyCode == 4 && okButton != null) {
            okButton.notifyListener();
            return true;
        }
        return super.onKeyUp(c, keyCode, isCharacter);
    }
}
