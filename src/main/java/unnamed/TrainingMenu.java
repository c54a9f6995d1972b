/*
 * Training menu with four fixed items. Two more, upload and interval training, are added only when
 * AppState.retryCount is not 4.
 */
package unnamed;

public class TrainingMenu extends MenuScreen {

	public TrainingMenu() {
		super(Translations.getString(137));
		addItemFromSpec("newTrainingConfirm", "newDoc",
				Translations.getString(416));
		addItemFromSpec("editTrainingTitle", "edti",
				Translations.getString(417));
		addItemFromSpec("selectTrainingSport",
				"selectSport", Translations.getString(418));
		addItemFromSpec("editTrainingDescription", "edde",
				Translations.getString(419));
		// With retryCount 4, StopTrainingThread opens the UploadScreen directly.
		if (AppState.retryCount != 4) {
			addItemFromSpec("trainingUpload", "updl",
					Translations.getString(420));
			addItemFromSpec("intervalTraining", "itvl",
					Translations.getString(566));
		}
	}
}
