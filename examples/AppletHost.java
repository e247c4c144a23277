import javax.swing.JFrame;

/**
 * Stands in for an applet host, which JDK 17 no longer has: it does the host's part and no more.
 * Start it on the built classes: xvfb-run -a java -cp target/classes examples/AppletHost.java
 */
public class AppletHost {

	public static void main(String[] args) {
		NoREM applet = new NoREM();
		JFrame f = new JFrame("NoREM applet");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.add(applet);
		applet.init();
		applet.start();
		f.pack();
		f.setVisible(true);
	}
}
