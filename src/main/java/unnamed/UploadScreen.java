/*
 * Uploads either one training or every training from the last three months to a destination picked
 * on this screen, using a background thread. The left button starts run(), which saves the
 * destination, validates the login for destinations other than OSM, and uploads through
 * TrackUploader. After a successful upload it clears that destination's not-uploaded flag and
 * saves the profile. The right button cancels through the cancelled flag, the current uploader and
 * a thread interrupt, then leaves the screen. In single mode the t field is set by the
 * constructor; in batch mode run() reassigns it for each training.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class UploadScreen extends MapScreen implements Runnable {

    
    Thread uploadThread;
    MultiLineTextView statusLabel = new MultiLineTextView("");
    CheckBoxItem scanImagesBox = new CheckBoxItem("scanImages", Translations.getString(421));
    Choice destinationChoice = new Choice("", Translations.getString(477), Translations.getString(539).split("\\|"), 0);
    ProgressBar progressWidget = new ProgressBar();
    boolean allTrainings;
    MultiLineTextView uploadLabel = new MultiLineTextView(Translations.getString(422));
    /**
     * Latest uploader created by run(), kept so the right button can cancel it; null until the
     * first upload starts.
     */
    TrackUploader uploader = null;
    
    
    /** Creates a new upload screen. */
    public UploadScreen(boolean allTrainings, TrainingProfile t) {
        super("", allTrainings ? Translations.getString(500) : Translations.getString(423), Translations.getString(424), Translations.getString(88), new ChildContainer());

        this.allTrainings = allTrainings;
        statusLabel.setText(allTrainings ? Translations.getString(503) : Translations.getString(502));
        
        setColor(ScreenRenderer.highlightColor);
        
        parentScreen.addChild(statusLabel);

        destinationChoice.setListener(this);
        destinationChoice.setListener(this);
        scanImagesBox.setListener(this);
        scanImagesBox.setListener(this);
        parentScreen.addChild(scanImagesBox);
        parentScreen.addChild(uploadLabel);
        
        // A stored destination is preselected by name; with none, index 0 stays selected.
        String uploadTo = AppContext.getInstance().getSettings().getParameter("uploadDestination", null);
        
        if (uploadTo != null) {
            
            destinationChoice.selectByName(uploadTo);
            
        } 
        
        parentScreen.addChild(destinationChoice);
        
        parentScreen.addChild(progressWidget);
        
        // In batch mode t stays null until run() assigns it. In single mode a null argument falls
        // back to the current session.
        if (!allTrainings) {
            
            if (t == null) {
                this.t = AppContext.getInstance().getSession();
            } else {
                this.t = t;
            }
        }
        
    }
    
    
    @Override
    public void setBounds(int x, int y, int width, int height) {
        
        super.setBounds(x, y, width, height);

        int padding = ScreenRenderer.scale(4);
        // Widgets stack top-down at full width minus two paddings: status 24, the destination
        // choice directly under it, and the checkbox three paddings lower. The label of 70 and the
        // progress bar of 30 follow.
        statusLabel.setBounds(parentScreen.getX()+padding, parentScreen.getY() + padding, parentScreen.getWidth()-padding*2, ScreenRenderer.scale(24));
        destinationChoice.setBounds(parentScreen.getX()+padding, statusLabel.getY()+statusLabel.getHeight(), parentScreen.getWidth()-padding*2, ScreenRenderer.scale(22));
        scanImagesBox.setBounds(parentScreen.getX()+padding, destinationChoice.getY() + destinationChoice.getHeight() + padding*3, parentScreen.getWidth()-padding*2, ScreenRenderer.scale(19));
        uploadLabel.setBounds(parentScreen.getX()+padding, scanImagesBox.getY() + scanImagesBox.getHeight(), parentScreen.getWidth()-padding*2, ScreenRenderer.scale(70));
        progressWidget.setBounds(parentScreen.getX()+padding, uploadLabel.getY() + uploadLabel.getHeight(), parentScreen.getWidth()-padding*2, ScreenRenderer.scale(30));
    }
    

    /**
     * Volatile because the UI thread writes these and the upload thread reads them.
     */
    volatile boolean running = false;
    volatile boolean cancelled = false;
    TrainingProfile t;
    
    @Override
    public void onSample(Region2 e) {

        // Any event clears the selection state of both widgets first.
        scanImagesBox.setSelected(false);
        destinationChoice.setSelected(false);
        
        if (e == leftButton) {
            
            if (!running) {
                
                leftButton.setEnabled(false);
                running = true;
                uploadThread = new Thread(this);
                uploadThread.setName("upload");
                uploadThread.start();
            }
        }
        
        // Acts only when a listener is set. The thread is interrupted only once an uploader
        // exists.
        if (e == rightButton) {
            
            if (listener != null) {
                
                if (running) {
                    
                    cancelled = true;
                    // The new widget is never added to the screen, so batch progress that run()
                    // writes to this field afterwards is not shown.
                    progressWidget = new ProgressBar();                    
                    if (uploader != null) {
                        uploader.cancel();
                        if (uploadThread != null) {
                            try {
                                uploadThread.interrupt();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                
                // Batch mode, or a missing training, returns with an empty key. Otherwise the
                // training's info screen is reopened by its directory.
                if (allTrainings || t == null) {
                    listener.onFlagChanged("", true);
                } else {
                    listener.onFlagChanged("trainingInfo:" + t.getTrainingDir(), true);
                }
            }
        }
        
        
    }
    
    @Override
    public boolean onKeyUp(char chr, int key, boolean longPress) {

        boolean handled = true;
        
        if (key == 23) {
            scanImagesBox.setChecked(!scanImagesBox.isChecked());
            
        } else if (key == 22 || key == 21) {
            destinationChoice.onKeyUp(chr, key, longPress);
            
            
        } else if (key == 4 && rightButton != null) {
            rightButton.notifyListener();
            
        } else {
            handled = super.onKeyUp(chr, key, longPress);
        }
        
        return handled;
        
    }
    
    
    @Override
    public void run() {
        
        running = true;

        // Index 1 selects GPSIES and index 2 selects OSM; any other index keeps GPSSPORT.
        RouteProvider destination = RouteProvider.GPSSPORT;
        
        if (destinationChoice.getSelectedIndex() == 1) {
            destination = RouteProvider.GPSIES;
        }

        if (destinationChoice.getSelectedIndex() == 2) {
            destination = RouteProvider.OSM;
        }
        
        // Saved so the constructor preselects the same destination next time.
        if (AppContext.getInstance().getSettings().getParameter("uploadDestination", null) != destinationChoice.getSelectedItem()) {
            
            AppContext.getInstance().getSettings().setParameter("uploadDestination", destinationChoice.getSelectedItem());
        }
        
        if (destination != RouteProvider.OSM && !cancelled) {
            
            // validate the login
            String username = AppContext.getInstance().getSettings().userName;
            String password = AppContext.getInstance().getSettings().password;

            if (destination == RouteProvider.GPSIES) {
                username = AppContext.getInstance().getSettings().gpsiesUserName;
                password = AppContext.getInstance().getSettings().gpsiesPassword;
            }

            // Missing credentials end the run with a message and running reset; the left button is
            // not re-enabled here.
            if (username == null || password == null || username.length() == 0
                    || password.length() == 0) {
                ScreenRenderer.getInstance().showMessage(Translations.getString(205),
                        Translations.getString(206));
                running = false;
                return;
            }
            
            // A non-null result is the error text to show, unless the user has already cancelled.
            String loginError = (new LoginValidator()).validateLogin(username, password, destination);

            if (loginError != null) {
                if (!cancelled) {
                    ScreenRenderer.getInstance().showMessage(Translations.getString(205),
                        loginError);
                }
                running = false;
                return;
            }
        }
        
        if (this.allTrainings) {
            
            
            // The batch covers trainings from three months ago up to tomorrow.
            Calendar c3m = Calendar.getInstance();
            c3m.add(Calendar.MONTH, -3);

            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);

            Vector list = TrainingFileUtil.listTrainingsBetween(c3m, tomorrow);
            TrainingProfile current = AppContext.getInstance().getSession();
            
            //always fresh progress widget for upload
            ProgressBar uploadProgress = new ProgressBar();
            boolean error = false;
            int uploaded = 0;
            int current_count = 0;
            int failed = 0;
            
            for (TrainingProfile t : (Vector<TrainingProfile>) list) {
                
                if (cancelled) {
                    error = true;
                    break;
                }
                
                current_count++;
                // Shows the share of trainings processed: for example, the 3rd of 4 gives 75. An
                // empty list never enters the loop, so no division by zero occurs.
                progressWidget.setProgress(current_count * 100 / list.size());
                
                // The live session object is used when directories match, so its in-memory state
                // is uploaded instead of a separately loaded copy.
                if (current.getTrainingDir() != null && current.getTrainingDir().equals(t.getTrainingDir())) {
                    this.t = current;
                } else {
                    this.t = t;
                }
                
                // The training is stopped under its own lock before anything is loaded or changed.
                synchronized (this.t) {
                    
                    this.t.stopTraining();
                    
                    // Skips trainings whose XML fails to load and those already uploaded to this
                    // destination.
                    if (!this.t.loadTrainingXml(null)) {
                        continue;
                    }
                    
                    if (destination == RouteProvider.GPSSPORT && !this.t.notUploaded) {
                        continue;
                    }

                    if (destination == RouteProvider.GPSIES && !this.t.notUploadedGpsies) {
                        continue;
                    }

                    if (destination == RouteProvider.OSM && !this.t.notUploadedOsm) {
                        continue;
                    }

                    if (this.t.getPoints().size() == 0) {
                        this.t.loadData();
                    }
                    
                    // The flag is only changed in memory here; saveProfile is called only after a
                    // successful upload.
                    if(!this.t.isWorthSaving()) {
                        //mark non interesting session as not uploaded to avoid further processing.
                        if (destination == RouteProvider.GPSSPORT) {
                            this.t.notUploaded = false;
                        } else if (destination == RouteProvider.GPSIES) {
                            this.t.notUploadedGpsies = false;
                        } else if (destination == RouteProvider.OSM) {
                            this.t.notUploadedOsm = false;
                        }
                        continue;
                    }
                    
                    this.t.updateAverageSpeeds(new Date().getTime());
                    // The gpsies user name is passed for GPSIES and null for the other
                    // destinations.
                    this.t.saveTrainingXml(destination == RouteProvider.GPSIES ? AppContext.getInstance().getSettings().gpsiesUserName : null);
                    
                    // Each upload reports to uploadProgress, which is not on the screen, while
                    // progressWidget shows the overall count.
                    uploader = new TrackUploader(this.t, uploadProgress, scanImagesBox.isChecked(), destination);

                    boolean uploadResult = uploader.upload();

                    if (uploadResult) {

                        uploaded++;

                        if (destination == RouteProvider.GPSSPORT) {
                            this.t.notUploaded = false;
                        } else if (destination == RouteProvider.GPSIES) {
                            this.t.notUploadedGpsies = false;
                        } else if (destination == RouteProvider.OSM) {
                            this.t.notUploadedOsm = false;
                        }
                        
                        this.t.saveProfile();
                    } else {
                        failed++;
                    }

                    // Point data of trainings other than the live session is released after use.
                    if (this.t != current) {
                        this.t.getPoints().clear();
                        this.t.getPoints().trimToSize();
                    }
                    
                }
            }
            

            // For example, 5 listed trainings with 2 uploaded, 1 failed and 2 skipped give $u=2,
            // $n=5 and $f=1; skipped trainings count only in $n.
            if (!error && !cancelled) {
                
                ScreenRenderer.getInstance().showMessage("", Translations.getString(500),
                        Translations.getString(501)
                        .replace("$u", uploaded + "")
                        .replace("$n", list.size() + "")
                        .replace("$f", failed + ""));
                return;
            }
            
        } else {

            synchronized (t) {
                
                t.stopTraining();
                
                if (t.getPoints().size() == 0) {
                    t.loadData();
                }
                
                long ts = TimeUtil.now();
                
                t.updateAverageSpeeds(ts);
                t.saveTrainingXml(destination == RouteProvider.GPSIES ? AppContext.getInstance().getSettings().gpsiesUserName : null);

                // In single mode the on-screen widget receives the uploader's progress directly.
                uploader = new TrackUploader(t, progressWidget, scanImagesBox.isChecked(), destination);
                
                boolean result = uploader.upload();
                
                if (result) {
                    
                    if (destination == RouteProvider.GPSSPORT) {
                        t.notUploaded = false;
                    } else if (destination == RouteProvider.GPSIES) {
                        t.notUploadedGpsies = false;
                    } else if (destination == RouteProvider.OSM) {
                        t.notUploadedOsm = false;
                    }
                    
                    t.saveProfile();
                    
                }

                // After a cancel no message is shown; otherwise the message uses the same
                // trainingInfo key that the back button uses.
                if (!cancelled) {
                    
                    if (!result) {
                        
                        ScreenRenderer.getInstance().showMessage("trainingInfo:" + t.getTrainingDir(), 
                                Translations.getString(424),
                                Translations.getString(425) + ": " + uploader.getErrorMessage() );
                        
                        return;
                    } else {
                        
                        ScreenRenderer.getInstance().showMessage("trainingInfo:" + t.getTrainingDir(), 
                                Translations.getString(424),
                                Translations.getString(426).replace("$d", destinationChoice.getSelectedItem()));
                    }
                }
            }
        }
      
    }
}
