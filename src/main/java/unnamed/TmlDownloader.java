package unnamed;

import java.io.File;
import java.io.FileInputStream;

/**
 * Downloads a training plan of the stored user from the gps-sport service into a plan file.
 */
public class TmlDownloader {

	final String planUrl = "https://www.login-service.example/services/downloadTrainingPlan.jsp";

	HttpRequester http;
	String errorMessage;
	volatile boolean cancelled = false;

	public TmlDownloader(ProgressBar progress) {
		http = new HttpRequester(progress);
	}

	/**
	 * Plan id -1 asks for the user's current plan. The plan is loaded into a temporary file
	 * first, so a failed download leaves an existing plan file untouched. Returns true when the
	 * file holds a plan.
	 */
	public boolean download(int planId, String fileName, String dir) {
		UserProfile settings = AppContext.getInstance().getSettings();
		String body = "usr=" + settings.getEncodedUserName() + "&pwd=" + settings.getEncodedPassword() + "&id=" + planId;
		File target = new File(dir + File.separatorChar + fileName);
		File temp = new File(target.getPath() + ".part");
		String result = http.transferToFile(planUrl, body, temp.getPath());
		if (result == null && !cancelled && isPlanFile(temp)) {
			target.delete();
			if (temp.renameTo(target))
				return true;
		}
		// An error text from the server or the connection is shown as it is.
		errorMessage = result != null ? result : Translations.getString(210);
		temp.delete();
		return false;
	}

	/**
	 * A plan file is XML, so it must start with '<'.
	 */
	boolean isPlanFile(File file) {
		if (!file.exists() || file.length() == 0)
			return false;
		try {
			FileInputStream in = new FileInputStream(file);
			int first = in.read();
			in.close();
			return first == '<';
		} catch (Exception e) {
			return false;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void cancel() {
		cancelled = true;
		http.setProgressListener(new ProgressBar()); // Dummy.
	}
}
