/*
 * Builds a report on a background thread while a status label in the dialog shows progress.
 * startReport stores the type and detail flag, then starts a worker that executes run. When no
 * type was given, run reads the type and date range from the ReportParameters held in data. run
 * calls the ReportGenerator method matching the type's name, opens the result file in the browser
 * and dispatches an export Request with this dialog as listener. handleCancel marks the run
 * cancelled, stops the generator and waits up to five seconds for the worker.
 */
package de.alsanor.rungps.CoreUV.gui.dialogs;

import java.util.Calendar;

import unnamed.BaseDialog;
import unnamed.Browser;
import unnamed.ComponentEvent;
import unnamed.PanelLayout;
import unnamed.ReportGenerator;
import unnamed.ReportParameters;
import unnamed.Request;
import unnamed.StatusLabel;
import unnamed.Strings;
import unnamed.TitleLabel;
import unnamed.UI;

public class ReportMakerDialog extends BaseDialog implements Runnable {

	/**
	 * Stays null until run creates it, so getReportText returns an error string before then.
	 */
	ReportGenerator generator;
	Calendar startDate;
	Calendar endDate;
	String reportType;
	boolean detailed;
	Thread worker;
	/**
	 * While true, run replaces any start and end dates with ReportGenerator.DEFAULT_START and
	 * DEFAULT_END.
	 */
	boolean useDefaultRange = true;
	StatusLabel statusLabel = new StatusLabel();
	TitleLabel titleLabel = new TitleLabel(Strings.get(274));
	boolean running = false;
	boolean cancelled = false;

	public enum ReportType {
		caloriesReport,
		sportsReport,
		monthsReport,
		weeksReport,
		trainingComparison
	}

	public ReportMakerDialog() {
		super("returnToParent", Strings.get(273), Strings.get(88), null, new PanelLayout());
		setLayout(UI.LAYOUT);
		panel.setLayout(UI.LAYOUT);
		panel.add(titleLabel);
		panel.add(statusLabel);
	}

	@Override
	public void layoutComponents(int x, int y, int ww, int wh) {
		super.layoutComponents(x, y, ww, wh);
		final int BORDER = UI.getPixels(3);
		titleLabel.setBounds(x + BORDER, y + header.getHeight() + BORDER,
				ww - 2 * BORDER, UI.getPixels(40));
		statusLabel.setBounds(x + BORDER, titleLabel.getY() + titleLabel.getHeight()
				+ BORDER, titleLabel.getWidth(), UI.getPixels(30));
	}

	/**
	 * Each call starts a new thread. A null reportType makes run take its settings from data
	 * instead.
	 */
	public void startReport(String reportType, boolean detailed) {
		this.reportType = reportType;
		this.detailed = detailed;
		worker = new Thread(this);
		worker.start();
	}

	@Override
	public void handleCancel(ComponentEvent ce) {
		// Presses are ignored until run has set running.
		if (ce != cancelButton || !running)
			return;
		cancelled = true;
		if (generator != null) {
			generator.cancel();
			if (worker != null) {
				try {
					worker.interrupt();
					// Waits at most 5000 ms; any exception from interrupt or join is swallowed.
					worker.join(5000);
				} catch (Exception e) {
				}
			}
		}
		if (data != null)
			UI.getDispatcher().dispatch(data);
	}

	@Override
	public boolean onKeyPressed(char key, int keyCode, boolean up) {
		// Key code 4 is handled as a cancel-button press, so it goes through handleCancel.
		if (keyCode == 4 && cancelButton != null) {
			cancelButton.press();
			return true;
		}

		return super.onKeyPressed(key, keyCode, up);
	}

	public String getReportText() {
		if (generator == null)
			return "ERROR_analyzer null";
		return generator.getText();
	}

	@Override
	public void run() {
		running = true;
		if (reportType == null) {
			// data must hold a ReportParameters here, otherwise the cast throws on the worker
			// thread.
			ReportParameters parameters = (ReportParameters) data;
			this.reportType = parameters.getReportType();
			this.useDefaultRange = parameters.isUseDefaultRange();
			this.startDate = parameters.getStartDate();
			this.endDate = parameters.getEndDate();
		}
		generator = new ReportGenerator(statusLabel);
		String fileName = null;
		if (useDefaultRange) {
			startDate = ReportGenerator.DEFAULT_START;
			endDate = ReportGenerator.DEFAULT_END;
		}
		try {
			// An unknown type name makes valueOf throw IllegalArgumentException, and run then
			// returns without opening anything.
			switch(ReportType.valueOf(reportType)){
			case caloriesReport:
				fileName = generator.caloriesReport(startDate, endDate);
				break;
			case sportsReport:
				fileName = generator.sportsReport(startDate, endDate);
				break;
			case monthsReport:
				fileName = generator.monthsReport(startDate, endDate);
				break;
			case weeksReport:
				fileName = generator.weeksReport(startDate, endDate);
				break;
			case trainingComparison:
				// Only this report ignores the date range and uses the detailed flag.
				fileName = generator.trainingComparison(detailed);
				break;
				default:
					break;
			}
		} catch (IllegalArgumentException e) {
			return;
		}
		// The browser opens before the export request is dispatched, and neither happens after a
		// cancel.
		if (!cancelled && fileName != null) {
			Browser.open("file://" + fileName, true);
			Request request = new Request(2, "exportGeneralReportAsZip",
					Strings.get(222), Strings.get(255));
			request.setListener(this);
			UI.getDispatcher().dispatch(request);
		}
	}

}
