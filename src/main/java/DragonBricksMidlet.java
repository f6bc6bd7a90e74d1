/*
 * Boots the game as a MIDlet. The constructor builds, initialises and starts one GameCanvas before
 * the platform calls startApp, which then only shows that canvas. pauseApp forwards to it, and
 * destroyApp collects garbage, waits 200 ms and reports destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// === 主程序 ===
public class DragonBricksMidlet extends MIDlet
{

	public DragonBricksMidlet()
	{
		instance = this; 
                gameCanvas = new GameCanvas();             
                gameCanvas.init();                           
                gameCanvas.start();                           
	}
        
	protected void startApp()
	{
		Display.getDisplay(this).setCurrent(gameCanvas);
	}

	protected void pauseApp()
	{
                gameCanvas.pause();
	}

	protected synchronized void destroyApp(boolean unconditional)
	{
		System.gc();
		try
		{
			Thread.sleep(200L);
		} catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}
		notifyDestroyed();
	}
    
	static DragonBricksMidlet instance;           
	private GameCanvas gameCanvas;                
        
}
