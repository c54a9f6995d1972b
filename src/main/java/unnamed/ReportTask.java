/*
 * Runs one report build on a background thread while showing a title and a progress bar, then
 * opens the result. start() stores the report id and flag and launches the worker. run() fills in
 * missing settings from the parent ReportSettings screen, builds the chosen report with a
 * ReportBuilder tied to the progress bar, loads the result file and shows a prompt screen. The
 * left button, or key 4, cancels: it sets the flag, stops the builder, interrupts and waits for
 * the worker, then returns to the parent.
 */
package unnamed;

import java.util.Calendar;

public class ReportTask extends MapScreen implements Runnable {
	ReportBuilder analyzer;
	Calendar startDate;
	Calendar endDate;
	String reportType;
	boolean includeAll;
	Thread worker;
	boolean useDateRange = false;
	ProgressBar progressBar = new ProgressBar();
	MultiLineTextView titleLabel = new MultiLineTextView(Translations.getString(274));
	boolean running = false;
	volatile boolean cancelled = false;

	public ReportTask()
	{
		super("returnToParent", Translations.getString(273), Translations.getString(88), null, new ChildContainer());
		setListener(ScreenRenderer.instance);
		parentScreen.addChild(titleLabel);
		parentScreen.addChild(progressBar);
	}
	

	public String getSummary() {
		// Before run() creates the builder, this returns error text instead of a zipped report.
		return (analyzer == null) ? "ERROR_analyzer null" : analyzer.zipReport();
	} 

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y,width,height);
		// The title sits below the top bar, indented by a scaled 3 pixels on each side; the
		// progress bar takes the title's width just below it.
		int indent = ScreenRenderer.scale(3);
		
		titleLabel.setBounds(x + indent, topBar.getHeight() + y + indent, width - 2*indent, ScreenRenderer.scale(40));
		progressBar.setBounds(x + indent, indent + (titleLabel.getY() + titleLabel.getHeight()), titleLabel.getWidth(), ScreenRenderer.scale(30));
	}

	/**
	 * run() reads the report and period from the settings screen, and cancel returns to it.
	 */
	public void setSettings(ReportSettings rs)
	{
		setParent(rs);
	}

	public void start(String reportId, boolean includeAll)
	{
		this.reportType = reportId;
		this.includeAll = includeAll;
		// Cleared so that a cancel from an earlier build does not suppress this build's result.
		cancelled = false;
		
		worker = new Thread(this);
		worker.start();
	}
	
	@Override
	public void onSample(Region2 source)
	{
		// A cancel is only acted on once run() has started and set running.
		if (source == leftButton && running) {
			cancelled = true;
			
			if (analyzer != null) {
				analyzer.cancel();
				
				if (worker != null) {
					try {
						worker.interrupt();
						// Waits at most 5 seconds for the worker to end before changing screens;
						// exceptions from interrupt or join are ignored.
						worker.join(5000L);
					} catch (Exception e) {				
					}
				}
			}
			
			if (parent != null)
				ScreenRenderer.getInstance().setScreen(parent);
		}
	}
	
	@Override
	public boolean onKeyUp(char c, int keyCode, boolean longPress)
	{
		if (keyCode == 4 && leftButton != null) {
			leftButton.notifyListener();
			return true;
		}
		
		return super.onKeyUp(c, keyCode, longPress);
	}
		
	@Override
	public void run()
	{
		running = true;
		
		// With no report id given, every setting comes from the parent, which must then be a
		// ReportSettings or the cast throws.
		if (reportType == null) {
			ReportSettings settings = (ReportSettings) parent;

			reportType = settings.getReportId();
	  		useDateRange = settings.isIndividualPeriod();

	  		startDate = settings.getStartDate();
	  		endDate = settings.getEndDate();
		}
		
		analyzer = new ReportBuilder(progressBar);
		String result = null;
		
		// Without an individual period the whole range is used
		if (!useDateRange) {
			startDate = ReportBuilder.minDate;
			endDate = ReportBuilder.maxDate;
		}
	
		// valueOf throws IllegalArgumentException for an id that names no ReportType constant.
		switch (ReportType.valueOf(reportType)) {
			case caloriesReport:
				result = analyzer.buildCaloriesReport(startDate, endDate);
				break;
			case sportsReport:
				result = analyzer.buildSportsReport(startDate, endDate);
				break;
			case monthsReport:
				result = analyzer.buildMonthsReport(startDate, endDate);
				break;
			case weeksReport:
				result = analyzer.buildWeeksReport(startDate, endDate);
				break;
			case trainingComparison:
				result = analyzer.buildTrainingComparison(includeAll);
				break;
			default:
				break;
		}
		
		// A cancelled build, or a type that produced no file, opens nothing and shows no prompt.
		if (cancelled || result == null)
			return;

		// The result is a file path, loaded as a file URL.
		AssetViewer.loadAsset("file://" + result, true);

		// Show prompt
		StartTrainingScreen panel = new StartTrainingScreen(2, "exportGeneralReportAsZip", Translations.getString(222), Translations.getString(255));
		panel.setParent(this);
		ScreenRenderer.getInstance().setScreen(panel);
	}
}
