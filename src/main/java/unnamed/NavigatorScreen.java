/*
 * Lets the user choose a travel mode and whether to reroute dynamically, then computes a route to
 * the waypoint given at construction on a background thread. The left button starts run(), which
 * stores both choices in the settings, configures the rerouting controller and asks the report
 * store to select a route while it updates the progress bar. The right button cancels the
 * controller, interrupts the thread and leaves the screen. The running and cancelled flags are
 * shared between the UI thread and the routing thread.
 */
package unnamed;

public class NavigatorScreen extends MapScreen implements Runnable {
    
    Thread routingThread;
    
    ProgressBar mapPanel = new ProgressBar();
    MultiLineTextView infoLabel = new MultiLineTextView(Translations.getString(619));
    CheckBoxItem dynamicRerouting = new CheckBoxItem("dynRel", Translations.getString(620));
    Choice vehicleChoice = new Choice("vehicle", Translations.getString(154), new String[] {
        Translations.getString(621),
        Translations.getString(622),
        Translations.getString(623)
    }, 0);

    /**
     * Volatile because the UI thread writes it and the routing thread reads it after selectRoute
     * returns.
     */
    volatile boolean cancelled = false;
    boolean running = false;
    
    /**
     * Destination whose position run() passes to selectRoute.
     */
    Waypoint pos;
    
    public NavigatorScreen(Waypoint pos) {
        
        super("", Translations.getString(618), Translations.getString(148), Translations.getString(88), new ChildContainer());
        
        this.pos = pos;
        
        parentScreen.addChild(mapPanel);
        parentScreen.addChild(infoLabel);
        
        setColor(ScreenRenderer.highlightColor);
        
        UserProfile p = AppContext.getInstance().getSettings();
        
        dynamicRerouting.setChecked(p.getBooleanParameter("dynamicRerouting", false));
        dynamicRerouting.setListener(this);
        
        parentScreen.addChild(dynamicRerouting);
        
        // A saved "bicycle" selects index 1 and "motorcar" selects index 2. The default "foot",
        // and any other stored value, selects index 0. run() maps the indexes back to the same
        // names.
        String vehicle = p.getParameter("vehicle", "foot");
        
        int selection = 0;
        
        if (vehicle.equals("bicycle")) {
            selection = 1;
        } else if (vehicle.equals("motorcar")) {
            selection = 2;
        }
        
        vehicleChoice.setSelectedIndex(selection);
        vehicleChoice.setListener(this);
        
        parentScreen.addChild(vehicleChoice);
    }

    
    @Override
    public void setBounds(int x, int y, int width, int height) {
        
        super.setBounds(x, y, width, height);

        int spacing = ScreenRenderer.scale(3);
        
        // In scaled units the block below the label is 30 + 20 + 20 high, plus two gaps of
        // spacing. It starts where the label ends, three gaps above the bottom, so one gap is left
        // under the checkbox.
        int progressTop = parentScreen.getY() + parentScreen.getHeight() - ScreenRenderer.scale(70) - spacing*3;
        
        infoLabel.setBounds(parentScreen.getX()+spacing, parentScreen.getY(), parentScreen.getWidth()-spacing*2, parentScreen.getHeight() - ScreenRenderer.scale(70) - spacing*3);
        mapPanel.setBounds(parentScreen.getX()+spacing, progressTop, parentScreen.getWidth()-spacing*2, ScreenRenderer.scale(30));
        vehicleChoice.setBounds(parentScreen.getX()+spacing, mapPanel.getY() + mapPanel.getHeight() + spacing, parentScreen.getWidth()-spacing*2, ScreenRenderer.scale(20));
        dynamicRerouting.setBounds(parentScreen.getX()+spacing, vehicleChoice.getY() + vehicleChoice.getHeight() + spacing, parentScreen.getWidth()-spacing*2, ScreenRenderer.scale(20));
    }
    
    
    @Override
    public void onSample(Region2 e) {
        
        if (e == leftButton) {
            
            // The guard stops a second press from starting another routing thread while one is
            // still working.
            if (!running) {
                
                running = true;
                routingThread = new Thread(this);
                routingThread.start();

                leftButton.setEnabled(false);
            }
        }
        
        
        if (e == rightButton) {
            
            
            // Cancelling only happens while a route is being computed. Whether or not one is, the
            // listener is then told with an empty key to leave this screen.
            if (running) {
                cancelled = true;
                AppContext.getInstance().getReportStore().getRouteFinder().cancel();
                
                if (routingThread != null) {
                    
                    try {
                        routingThread.interrupt();
                    } catch (Exception ex) {
                        // ignore any exceptions here
                    }
                }
            }
            
            
            listener.onFlagChanged("", true);
            
            
        }
    }
    
    
    @Override
    public boolean onKeyUp(char chr, int key, boolean longPress) {

        boolean handled = true;
        
        // Key 23 toggles the rerouting box, and keys 21 and 22 go to the vehicle choice. Key 4
        // acts like pressing the right button. Every other key goes to the base class, whose
        // result is returned.
        if (key == 23) {
            dynamicRerouting.setChecked(!dynamicRerouting.isChecked());
            
        } else if (key == 21 || key == 22) {
            vehicleChoice.onKeyUp(chr, key, longPress);
            
            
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
        
        ReroutingController reroutingController = AppContext.getInstance().getReportStore().getRouteFinder();
        
        // The checkbox is read once at the start, so toggling it during this run does not reach
        // the controller.
        boolean reroute = dynamicRerouting.isChecked();
        
        reroutingController.setEnabled(reroute);
        
        
        // This default covers index 2 and any index outside 0 and 1.
        String routeProfile = "motorcar";
        
        switch (vehicleChoice.getSelectedIndex()) {
            
            case 0 : 
                
                routeProfile = "foot";
                break;
                
            case 1 : 
                
                routeProfile = "bicycle";
                break;
        }
        
        
        UserProfile p = AppContext.getInstance().getSettings();
        
        p.setParameter("vehicle", routeProfile);
        // Stored as the text "true" or "false", which the constructor reads back with
        // getBooleanParameter.
        p.setParameter("dynamicRerouting", dynamicRerouting.isChecked() + "");
        
        reroutingController.setProfile(routeProfile);
        
        // Blocks this thread until routing ends. A null result means success, and any other value
        // is error text.
        String message = AppContext.getInstance().getReportStore().selectRoute(pos.position, mapPanel);
        
        
        // A cancelled run returns without notifying or showing anything, because the right button
        // has already left the screen.
        if (cancelled) {
            return;
        }
        
        
        // On success, running stays true and the left button stays disabled while the listener is
        // notified. On failure both are reset so the user can retry.
        if (message == null) {

            if (listener != null) {
                listener.onFlagChanged("navigatorScreen", true);
            }
            
        } else {
            running = false;
            leftButton.setEnabled(true);
            ScreenRenderer.getInstance().showMessage(Translations.getString(618), Translations.getString(628) + " " + message);
        }
        
        
    }

}
