/*
 * Lists the trainings in the shared TrainingProfileRegistry by their summaries. When the list is
 * non-empty it adds a comparison choice and a compare button, and a training-log button always
 * comes last. OK removes the selected training from the registry and replaces this screen with a
 * fresh one, because the items are built only once in the constructor. Compare builds a report by
 * briefly making the first listed training the app's session and then restoring the previous one.
 */
package unnamed;

import android.view.KeyEvent;
import java.util.Iterator;

public class TrainingListScreen extends ItemListPanel {
	
	TrainingProfileRegistry trainingList;
	LabelCell compareButton;
	LabelCell logButton;
	Choice comparisonSelector;
	
	public TrainingListScreen(){
		super("", Translations.getString(340), "-", Translations.getString(133), Translations.getString(73));
		trainingList = TrainingProfileRegistry.getInstance();
		compareButton = new LabelCell("", "redl", "<" + Translations.getString(341) + ">");
		logButton = new LabelCell("goToTrainingLog", "tldl", "<" + Translations.getString(347) + ">");
		comparisonSelector = new Choice("", Translations.getString(251), new String[]{
			Translations.getString(252), Translations.getString(253)
		}, 0);
		buildItems();
	}
	
	@Override
	public void onSample(Region2 region){
		if (region == okButton){
			// Index 0 is the header line, so training i sits at selectedIndex i+1; for example,
			// selectedIndex 1 removes the first training.
			if (selectedIndex > 0 && selectedIndex <= trainingList.size() && trainingList.size() > 0){
				TrainingProfile session = (TrainingProfile)trainingList.elementAt(selectedIndex - 1);
				String deletedDir = session.getTrainingDir();
				trainingList.removeByName(deletedDir);
				// A new screen with this screen's parent is shown so the removed entry disappears;
				// this screen itself is not rebuilt.
				TrainingListScreen screen = new TrainingListScreen();
				screen.setParent(getParent());
				ScreenRenderer.getInstance().setScreen(screen);
			}
		}
		else if (region == logButton){
			ProgressHelper.show();
			new RefreshThread(this).start();
		}
		else if (region == compareButton){
			if (trainingList.size() != 0){
				TrainingProfile currentProfile = AppContext.getInstance().getSession();
				// Refused with a message while the active session's timer runs.
				if (currentProfile.getTimer().isRunning()){
					StartTrainingScreen messageScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(195), Translations.getString(639));
					messageScreen.setParent(this);
					ScreenRenderer.getInstance().setScreen(messageScreen);
				}
				else {
					ReportTask reportTask = new ReportTask();
					ScreenRenderer.getInstance().setScreen(reportTask);
					// the comparison report is built from the first listed training as the session
					AppContext.getInstance().setSession((TrainingProfile)trainingList.elementAt(0));
					reportTask.start("trainingComparison", comparisonSelector.getSelectedIndex() == 1);
					// Restored as soon as start returns, so the swapped session lasts only for
					// that call.
					AppContext.getInstance().setSession(currentProfile);
				}
			}
		}
		else if (region == cancelButton && getParent() != null){
			ScreenRenderer.getInstance().setScreen(getParent());
		}
		else if (!(region instanceof LabelCell)) super.onSample(region);
	}
	
	@Override
	public boolean onKeyUp(char ch, int keyCode, boolean longPress){
		// Back behaves like cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK && cancelButton != null){
			cancelButton.notifyListener();
			return true;
		}
		return super.onKeyUp(ch, keyCode, longPress);
	}
	
	void buildItems(){
		// The header is added first so the trainings start at index 1, which matches the OK
		// handler's offset.
		HorizontalLineWidget itemA = new HorizontalLineWidget("", null, Translations.getString(345) + ":");
		addItem(itemA);
		for (Iterator i = trainingList.iterator(); i.hasNext();){
			TrainingProfile session = (TrainingProfile)i.next();
			LabelCell item = new LabelCell("", null, session.getSummary());
			addItem(item);
		}
		// With no trainings, a translated notice replaces the comparison controls.
		if (trainingList.size() > 0){
			HorizontalLineWidget itemB = new HorizontalLineWidget("", null, "");
			addItem(itemB);
			HorizontalLineWidget itemC = new HorizontalLineWidget("", null, Translations.getString(346) + ":");
			addItem(itemC);
			addItem(comparisonSelector);
			addItem(compareButton);
		}
		else {
			LabelCell vm = new LabelCell("", null, Translations.getString(342));
			addItem(vm);
		}
		HorizontalLineWidget itemE = new HorizontalLineWidget("", null, "");
		addItem(itemE);
		addItem(logButton);
	}

}
