/*
 * Starts the Swing application framework and holds the shared static state: properties, the
 * Translate dictionary, the device driver, the communication engine, its thread and the main view.
 * startup loads properties and the dictionary, builds serial settings, creates the engine and
 * view, and loads the device. It then runs the engine on its own minimum-priority thread and calls
 * startEngine. configure repeats the settings and device steps for the existing engine, so it
 * relies on startup having created engine and mainView first.
 */
package modbusmaster;

import java.awt.Window;
import java.io.File;
import java.util.Iterator;

import net.wimpi.modbus.util.SerialParameters;

import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import solve.util.FileSystemDialogs;
import solve.util.PersistentProperties;
import solve.util.Translate;

/**
 * The main class of the application.
 */
public class ModbusMasterApp extends SingleFrameApplication 
{
    
    public static PersistentProperties props = PersistentProperties.getInstance();
    public static Translate lang = new Translate();
    public static Device device = null;
    /**
     * One SerialParameters object is reused; applySerialParamsConf overwrites its fields, and the
     * same object is handed to the engine each time.
     */
    public SerialParameters serialParameters = new SerialParameters();
    public static CommEngine engine = null;
    public static ModbusMasterView mainView = null;
    public static Thread engineThread = null;
    
    /**
     * Returns true only when the driver file exists. The static device is then replaced, its
     * details and parameter names are logged, the process-variable view is filled and the device's
     * log file is shown in the logger. Without properties or a view it returns false before
     * logging anything.
     */
    public boolean loadDevice()
    {
    	boolean ret = false; 
    	if (props==null||mainView==null) return ret;
    	mainView.log(StrDep.loadingDeviceDriver);
    	File fl = new File(props.getProperty("device.driverFileName"));
    	if (fl.exists())
    	{
    		String fn = fl.getPath(); 
    		mainView.log(StrDep.loc(StrDep.driverFileIs), fn);
    		device = new Device(fn);
    		device.load();
    		// Uses device id 1 when the property is absent.
    		device.setCommId(props.getProperty("device.idDevice", 1));
    		mainView.log(StrDep.loc(StrDep.driverName), device.getDriverName());
    		mainView.log(StrDep.loc(StrDep.driverVersion), device.getDriverVersion());
    		mainView.log(StrDep.loc(StrDep.driverDate), device.getDriverDate());
    		mainView.log(StrDep.loc(StrDep.driverLanguage), device.getDriverLanguage());
    		mainView.log(StrDep.loc(StrDep.parametersFound), device.params.size());
    		Iterator<String> li = device.params.keySet().iterator();
    		while (li.hasNext()) mainView.log("->"+li.next()); 
    		
    		mainView.populateProcVars(device);
    		
    		String logContent = "";
    		try {
    			logContent = FileSystemDialogs.textFileToString(device.getLogFileName());
    		} catch (Exception ex) {};
    		// If reading the device log fails, logContent stays empty, so the logger is cleared
    		// rather than keeping old text.
    		mainView.txtLogger.setText(logContent);
    		
    		ret = true;
    	}
    	else
    	{
    		mainView.log(StrDep.fileNotFound, fl.getPath());
    	}
    	return ret;
    }
    
    /**
     * Saved values win. Otherwise the defaults are COM1, 9600 baud, 8 data bits, no parity and 1
     * stop bit.
     */
    public void applySerialParamsConf()
    {
    	serialParameters.setPortName(props.getProperty("com.comPort", "COM1"));
    	serialParameters.setBaudRate(props.getProperty("com.baudRate", 9600));
    	serialParameters.setDatabits(props.getProperty("com.dataBits", 8));
    	serialParameters.setParity(props.getProperty("com.parity", "None"));
    	serialParameters.setStopbits(props.getProperty("com.stopBits", 1));
    }
    
    public boolean configure()
    {
    	boolean ret = true;
    	applySerialParamsConf();
    	// When the driver file is missing, device keeps its earlier value, so the engine receives
    	// the previously loaded device or null.
    	loadDevice();
    	engine.setDevice(device);
		engine.setParams(serialParameters);
		mainView.requestCurrentPage();
    	return ret;
    }   
    
    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() 
    {
    	// Properties are loaded before any getProperty call, so the language and serial settings
    	// below use saved values.
    	props.load();
    	lang.setFileName("lang/" + props.getProperty("language.FileName", "english") + ".dic");
    	lang.setNotFoundMarker(props.getProperty("language.NotFoundMarker"));
    	StrDep.translateAll();
    	
    	applySerialParamsConf();
    	
    	// The engine and view are created before loadDevice, which returns false while mainView is
    	// null.
    	engine = new CommEngine();
        mainView = new ModbusMasterView(this);
        show(mainView);
        mainView.log(StrDep.startup);
        mainView.log(StrDep.dictionaryFileIs, lang.getFileName());
        
        loadDevice();
    	engine.setDevice(device);
		engine.setParams(serialParameters);
		
    	// The view is registered as an observer before the engine thread starts.
    	engine.addObserver(mainView);    	
    	engineThread = new Thread(engine);
    	engineThread.setName("engine");
    	engineThread.setPriority(Thread.MIN_PRIORITY);
    	engineThread.start();
    	mainView.log(StrDep.loc(StrDep.startCommEngine), lang.getFileName());
    	
    	// If startEngine fails, the engine's last exception is logged, or an unknown-error text
    	// when there is none. The current page is requested only when the engine started.
    	if (!engine.startEngine())
    	{
    		Exception ex = engine.getLastException(); 
    		if (ex!=null) mainView.log(StrDep.loc(StrDep.commEngineError), ex.toString()); 
    		else mainView.log(StrDep.loc(StrDep.commEngineError), StrDep.loc(StrDep.unknown));
    	}
    	else mainView.requestCurrentPage();
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of ModbusMasterApp
     */
    public static ModbusMasterApp getApplication() {
        return Application.getInstance(ModbusMasterApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) 
    {
        // we need to configure things before the app starts up 
        String osName = System.getProperty("os.name").toUpperCase(); 
        // On macOS the menu-bar and about-name system properties are set before launch creates any
        // window, so they take effect for the whole session.
        if (osName.contains("MAC OS")) { 
            ApplicationContext context = Application.getInstance().getContext(); 
            ResourceMap res = context.getResourceMap(ModbusMasterApp.class); 
            String appName = res.getString("Application.title") + " " + res.getString("Application.version"); 
  
            System.setProperty("apple.laf.useScreenMenuBar", "true"); 
            System.setProperty( "com.apple.mrj.application.apple.menu.about.name", appName); 
            System.setProperty( "com.apple.mrj.application.growbox.intrudes", "false"); 
        } 
  
        // set up the application 

        launch(ModbusMasterApp.class, args);
    }
    
    
}
