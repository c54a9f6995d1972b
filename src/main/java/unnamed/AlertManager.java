/*
 * Turns the current route and training state into spoken and vibration alerts each time
 * checkAlerts is polled. One shared instance keeps timestamps and the last announced values
 * between calls, so each call compares against earlier ones to decide whether to speak again.
 * checkAlerts walks from the app context to the track manager, route segment, session and last
 * point, and does nothing if any of them is null. It then handles the route end, the clock
 * direction, the off-route distance and the turn warnings, in that order. logAlert speaks through
 * the settings engine and records when it spoke.
 */
package unnamed;

import java.util.Calendar;

public class AlertManager {
	static AlertManager instance;
	/**
	 * Minimum gap between clock-direction alerts, and between off-route alerts when the distance
	 * changes sharply.
	 */
	final long shortIntervalMs = 10000;
	/**
	 * How long a new clock direction must stay unchanged before it is spoken.
	 */
	final long alertGapMs = 2000;
	final int hrWindowSize = 200;
	/**
	 * Together with hrZoneMargin, sets the distance bands for turn warnings in checkAlerts: under
	 * 35, between 65 and 100, and between 165 and 200.
	 */
	final int hrZoneSize = 100;
	final int hrZoneMargin = 35;
	/**
	 * Ratio between the last spoken off-route distance and the current one above which the short
	 * interval applies instead of the full timeout.
	 */
	final double distanceFactor = 1.5;
	/**
	 * Default repeat interval for off-route alerts (300000 ms = 5 minutes), used when the
	 * configured interval works out negative.
	 */
	final long alertTimeoutMs = 300000;
	TalkingInformationEngine settings = TalkingInformationEngine.getInstance();
	/**
	 * lastHrAlertTime throttles the clock-direction alert, not a heart-rate alert.
	 */
	long lastLogTime = 0, lastHrAlertTime = 0, lastDistanceAlertTime = 0;
	double lastDistanceValue = 0.0;
	/**
	 * lastCadence is the last spoken clock hour (-1 = none yet), cadenceValue is the hour being
	 * watched, and cadenceChangeTime is when that hour was first seen.
	 */
	int lastCadence = -1;
	long cadenceChangeTime = 0;
	int cadenceValue = 0;
	/**
	 * Flags for the current turn recording which distance bands were already announced; a closer
	 * band also sets the farther flags so a farther warning is not spoken afterwards.
	 */
	boolean zoneAlertSent = false, rangeAlertSent = false, distanceAlertSent = false;
	/**
	 * Turn index the flags belong to; it starts at -1 so the first real index resets them.
	 */
	int lastRange = -1;
	
	/**
	 * Created lazily; synchronized so concurrent first calls still produce a single instance.
	 */
	public static synchronized AlertManager getInstance() {
		if (instance == null) {
			instance = new AlertManager();
		}
		return instance;
	}
	
	void logAlert(String msg) {
		settings.speak(msg, true);
		lastLogTime = Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * True once duration ms have passed since start; a start of 0 makes it true at once, so the
	 * first alert is not held back.
	 */
	boolean isIntervalElapsed(long start, long duration) {
		return start + duration <= Calendar.getInstance().getTimeInMillis();
	}
	

	public void checkAlerts() {
		AppContext app = AppContext.getInstance();
		if (app != null) {
			TrackManager guidance = app.getReportStore();
			if (guidance != null) {
				Segment segment = guidance.getRoute();
				if (segment != null) {
					TrainingProfile session = app.getSession();
					if (session != null) {
						TrackPoint point = session.getLastPoint();
						if (point != null) {
							boolean training = session.getTimer().isRunning() && !session.getTimer().isPaused();
							// Alerts run only while the timer runs unpaused, unless
							// settings.isOnlyDuringTraining() is false.
							if (!settings.isOnlyDuringTraining() || training) {
								// The setting counts half-minutes, e.g. 4 gives 4 * 30 * 1000 =
								// 120000 ms.
								long alertTimeoutMs = settings.getIntervalHalfMinutes() * 30L * 1000L;
								if (alertTimeoutMs < 0) {
									alertTimeoutMs = AlertManager.this.alertTimeoutMs;
								}
								
								// Route finished.
								if (settings.isSpeakEnabled() && segment.reachedEnd && !segment.initialized) {
									// Setting initialized marks the end as announced, so it is
									// spoken only once per segment.
									segment.initialized = true;
									logAlert(Strings.getLine(757));
								}
								
								// Clock direction of the route, announced once it stays stable.
								if (settings.isSpeakEnabled() && settings.isSpeakDirection() &&
										(!settings.isSpeakDirectionOnlyOffRoute() || segment != null && segment.isOffRoute() ||
												segment != null && segment.getPointCount() == 1)) {
									// Maps the bearing to a clock hour, with +15 rounding to the
									// nearest 30-degree sector: 44 gives 59/30 = 1, 350 gives
									// 365/30 = 12, and 10 gives 25/30 = 0, which becomes 12.
									int mod = (int) ((guidance.getBearing() + 15) / 30);
									if (mod == 0) mod = 12;
									// A changed hour only restarts the watch; an unchanged hour is
									// spoken after alertGapMs, once per hour value and no more
									// often than shortIntervalMs.
									if (mod != cadenceValue) {
										cadenceValue = mod;
										cadenceChangeTime = Calendar.getInstance().getTimeInMillis();
									} else if (isIntervalElapsed(cadenceChangeTime, alertGapMs)) {
										if (lastCadence != mod) {
											if (isIntervalElapsed(lastHrAlertTime, shortIntervalMs)) {
												logAlert(Strings.getLine(758) + " " + mod);
												lastCadence = mod;
												lastHrAlertTime = Calendar.getInstance().getTimeInMillis();
											}
										}
									}
								}
								
								double dist = segment.getDeviation();
								// Off-route and turn alerts need a route of more than one point;
								// single-point routes only get the clock direction.
								if (segment.getPointCount() > 1) {
									// Off-route alerts.
									if (settings.isSpeakNaviRoute()) {
										// When back on route the alert time is reset to 0, so the
										// next departure is reported at once.
										if (segment.isOffRoute()) {
											double ratio = 1.0;
											boolean ding = false;
											// The ratio is flipped so it is at least 1, and ding
											// marks a growing distance: last 40, now 80 gives 0.5,
											// flipped to 2.0 with ding set; 2.0 > 1.5 allows an
											// alert after 10 s.
											if (lastDistanceValue != 0.0 && dist != 0.0) {
												ratio = lastDistanceValue / dist;
												if (ratio < 1.0) {
													ratio = 1.0 / ratio;
													ding = true;
												}
											}
											if (isIntervalElapsed(lastDistanceAlertTime, alertTimeoutMs) ||
													ratio > distanceFactor && isIntervalElapsed(lastDistanceAlertTime, shortIntervalMs)) {
												if (AppContext.getInstance().getRecorder().isVibrationEnabled()) {
													VibratorHelper.vibrate();
												}
												if (settings.isSpeakEnabled()) {
													logAlert( ((settings.isPlaySounds() && ding)?"[ding] ":"") +
													Strings.getLine(368) + " " + UnitFormat.formatAltitudeDefault(dist) + " " + UnitFormat.altitudeUnitName());
												}
												lastDistanceAlertTime = Calendar.getInstance().getTimeInMillis();
												lastDistanceValue = dist;
											}
										} else lastDistanceAlertTime = 0;
									}
									
									// Turn announcements.
									if (settings.isSpeakEnabled() && settings.isSpeakNaviRoute() && !segment.isRecentlyOnRoute()) {
										// A new turn index clears all three band flags, so each
										// turn gets its own set of warnings.
										int mod2 = segment.getCurrentTurnIndex();
										if (lastRange != mod2) {
											lastRange = mod2;
											zoneAlertSent = rangeAlertSent = distanceAlertSent = false;
										}
										// In feet the spoken band edge is multiplied by 3, e.g.
										// 100 is spoken as 300.
										int divider = 1;
										if (UnitFormat.altitudeUnit == AltitudeUnit.FEET) {
											divider = 3;
										}
										GeoPoint pos = point.position;
										double dir = point.pace;
										int delta = segment.getTurnAngle(pos, dir);
										int cornerDistance = (int) segment.getDistanceFromRoute(pos, dir);
										if (Segment.isCorner(delta)) {
											// A positive angle picks one direction phrase and any
											// other angle picks the opposite one.
											String cornerDirection = delta > 0 ? Strings.getLine(759) : Strings.getLine(760);
											String turnType = "";
											if (Segment.isGentle(delta)) turnType = Strings.getLine(761);
											if (Segment.isUturn(delta)) turnType = Strings.getLine(762);
											
											// Adds the next turn if it follows closely.
											int nextAngle, distanceBetweenCorners;
											String distanceInfo = "";

											distanceBetweenCorners = (int) segment.getCornerSpacing();
											
											nextAngle = segment.getNextTurnAngle();										
											String nextTurnDirection = nextAngle > 0 ? Strings.getLine(759) : Strings.getLine(760);

											String nextTurnType = "";
											
											if (Segment.isGentle(nextAngle)) nextTurnType = Strings.getLine(761);
											if (Segment.isUturn(nextAngle)) nextTurnType = Strings.getLine(762);									
											
											// The next turn is appended only when the corners are
											// between 6 and 99 apart and a next angle exists.
											if (distanceBetweenCorners < 100 && distanceBetweenCorners > 5 && nextAngle != 0) {
												distanceInfo = " " + Strings.getLine(764) + " " + Strings.getLine(763) + " " + nextTurnType + " " + nextTurnDirection + " ";
											}
											
											// Bands are tested closest first and are exclusive at
											// both ends; a distance of exactly 0, 35, 65 or 100
											// triggers none of them.
											if (!distanceAlertSent && cornerDistance < hrZoneMargin && cornerDistance > 0) {									
												distanceAlertSent = rangeAlertSent = zoneAlertSent = true;
												logAlert(" " + Strings.getLine(763) + " " + turnType + " " + cornerDirection + distanceInfo);
											}
											if (!rangeAlertSent && cornerDistance < hrZoneSize && cornerDistance > hrZoneSize - hrZoneMargin) {
												rangeAlertSent = zoneAlertSent = true;
												logAlert(Strings.getLine(765) + " " + (hrZoneSize * divider) +
														" " + UnitFormat.altitudeUnitName() + " " + Strings.getLine(763) + " " + turnType + " " + cornerDirection + distanceInfo);
											}
											if (!zoneAlertSent && cornerDistance < hrZoneSize * 2 && cornerDistance > hrZoneSize * 2 - hrZoneMargin) {
												zoneAlertSent = true;
												logAlert(Strings.getLine(765) + " " + (hrZoneSize * 2 * divider) +
														" " + UnitFormat.altitudeUnitName() + " " + Strings.getLine(763) + " " + turnType + " " + cornerDirection + distanceInfo);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	
}
