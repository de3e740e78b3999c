// Stand-in for the browser page that hosts an applet, and no more: a window of the applet's size,
// code base and document base at the folder it runs in, the page's parameters given as name=value
// arguments, init() and start(), and stop() and destroy() when the window closes.
// Usage: java AppletPage CLASS [name=value ...]   (host, port, session, welcome)

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletPage implements AppletStub {

	static final int width = 735, height = 525;

	private final Map<String, String> parameters = new HashMap<>();
	private final URL base;

	private AppletPage() throws MalformedURLException {
		base = new File("").getAbsoluteFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		open(args);
	}

	/** Opens the page for the applet class args[0] with the parameters in the other arguments. */
	static Applet open(String... args) throws Exception {
		AppletPage page = new AppletPage();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			page.parameters.put(pair[0], pair[1]);
		}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(page);
		applet.setSize(width, height);
		applet.setPreferredSize(applet.getSize());
		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return parameters.get(name); }
	/**
	 * Null here, unlike a browser, which gives the applet a context for showing documents and
	 * finding other applets.
	 */
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) { }
}
