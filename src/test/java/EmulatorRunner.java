import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the MIDlet jar in MicroEmulator's headless device, then runs the test class inside the
 * MIDlet's own class loader, so that the test sees the game's classes as the emulator loaded them.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner
{
	/** what the tests use from outside the MIDlet, shared with this runner rather than loaded again */
	private static final String[] shared = { "org.junit.Test", "org.junit.Before", "org.junit.Assert",
			"org.junit.runner.RunWith", "org.junit.FixMethodOrder", "org.junit.runners.MethodSorters",
			"org.microemu.MIDletBridge", "org.microemu.app.Common" };
	
	
	public EmulatorRunner( Class<?> test ) throws Exception
	{
		super( midletClassLoader().loadClass( test.getName() ) );
	}
	
	
	static synchronized MIDletClassLoader midletClassLoader()
	{
		if ( MIDletBridge.getCurrentMIDlet() == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals( "GMidlet" ) )
		{
			Headless.main( new String[] { "--device", "siemens/device.xml", "--appclassloader", "delegating",
					"--appclasspath", System.getProperty( "test.classes" ), System.getProperty( "midlet.jar" ) } );
		}
		MIDletClassLoader loader = ( MIDletClassLoader )MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		for ( int i = 0; i < shared.length; ++i )
			loader.disableClassPreporcessing( shared[i] );
		return loader;
	}
}
