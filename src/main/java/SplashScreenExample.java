/*
 * Waits 1.5 seconds and then shows a small window with a centred greeting on a red label. All of
 * this runs inside a Runnable posted to the event dispatch thread, so the sleep also happens on
 * that thread before the frame exists. Closing the window exits the program.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class SplashScreenExample {

	public static void main(String[] args) {
		// We should not create Swing GUI on non-Swing threads
		Runnable r = new Runnable() {
			@Override
			public void run() {
	            try {
	                // Our simulated delay, our application is loading
	                Thread.sleep( 1500 );
	            }
	            catch( InterruptedException e ) { System.out.println(e.getMessage()); }
	            JFrame frame = new JFrame( "Splash Screen Example!" );
	            frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
	            JLabel label = new JLabel( "Welcome to JavaJazzUp", JLabel.CENTER );
	            label.setBackground( Color.RED );
	            // A JLabel is not opaque by default, so without this its red background would not
	            // be painted.
	            label.setOpaque( true );
	            frame.add( label, BorderLayout.CENTER );
	            frame.setSize( 200, 100 );
	            frame.setVisible( true );				
			}
		};
		EventQueue.invokeLater(r);
	}

}
