package JalveVan.awt;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
*
* <p>A class that makes a JButton to be repeatable
*/
public class ButtonRepeater
{
	/**
	 * Maps each registered button to its repeatStarter. A button therefore gets at most one repeat
	 * listener, and that listener can be found again for removal.
	 */
	private static Hashtable buttons;
	
	static
	{
		buttons = new Hashtable();
	}
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * H I D D E N   C O N S T R U C T O R
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	private ButtonRepeater()
	{
		// Throwing here stops even reflection from creating an instance; every entry point is
		// static.
		throw new AbstractMethodError();
	}
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * P U B L I C   S T A T I C   F U N C T I O N S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public static void addRepeatableButton(JButton button)
	{
		synchronized (buttons)
		{
			// Registering a button that is already registered does nothing.
			if (!(buttons.containsKey(button)))
			{
				repeatStarter rs=new repeatStarter(button);
				
				buttons.put(button, rs);
				button.addMouseListener(rs);
			}
		}
	}
	
	public static void removeRepeatableButton(JButton button)
	{
		synchronized (buttons)
		{
			// Removing a button that was never registered does nothing.
			if (buttons.containsKey(button))
				button.removeMouseListener((repeatStarter)(buttons.remove(button)));
		}
	}
	
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * N E S T E D   C L A S S   repeatStarter
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   static class repeatStarter extends MouseAdapter
   {
   	/**
   	 * Idle worker threads shared by all buttons. A thread never ends: after a release it is parked
   	 * here, and the next press on any button reuses it. Daemon threads, so they never keep the VM
   	 * running.
   	 */
   	private static Stack buttonThreads;
   	private buttonListener listener;
   	private JButton button;
   	
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * S T A T I C   I N I T I A L I Z E D
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */ 
   	static
   	{
   		buttonThreads=new Stack();
   	}
   
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * C O N S T R U C T O R
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */ 
   	public repeatStarter(JButton button)
   	{
   		this.button=button;
   	}
   	
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * P U B L I C   O V E R R I D E N   F U N C T I O N S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */     	
   	public void mousePressed(MouseEvent event)
   	{
   		synchronized (buttonThreads)
   		{
   			// A new thread is started only when no idle thread is waiting in the pool.
   			if (buttonThreads.empty())
   			{
   				listener=new buttonListener(this);
   				listener.setDaemon(true);
   				listener.start();
   			}
   			else
   				listener=(buttonListener)buttonThreads.pop();
   				
   			// The button is set before the press wakes the thread, so the first repeated click
   			// goes to this button.
   			listener.setButton(button);
   			listener.mousePressed(event);
   		}
   	}

   	public void mouseReleased(MouseEvent event)
   	{
   		synchronized (buttonThreads)
   		{
   			listener.mouseReleased(event);
   			// Clearing the button under the thread's lock before pooling it means a click still
   			// queued for this thread finds null and is skipped.
   			listener.setButton(null);
   			buttonThreads.push(listener);
   		}
   	}
   	
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * N E S T E D   C L A S S   buttonListener
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   	static class buttonListener extends Thread
   	{
   		private final repeatStarter owner;
   		
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * C O N S T A N T S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */ 
      private static final int BUTTON_TIME=15;
   		/**
   		 * After this many repeats, both the press time and the pause drop to 0. Before that, each
   		 * cycle is about 15 ms pressed plus 85 ms asleep, roughly ten clicks a second.
   		 */
   		private static final int FAST_COUNT=10;
   		private static final int REPEAT_TIME=85;
   
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * A T T R I B U T E S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */ 
   		private boolean held;
   		int count;
   		JButton button;
   		Object lock;
   

   		
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * C O N S T R U C T O R
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   		public buttonListener(repeatStarter owner)
   		{
   			this.owner=owner;
   			lock=new Object();
   			held=false;
   			count=0;
   		}
   		
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * A C C E S S O R   F U N C T I O N S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
   		public void mousePressed(MouseEvent event)
		{
			synchronized (lock)
			{
				held=true;
				count=0;
				lock.notifyAll();
			}
			
		}
		 		
		public void mouseReleased(MouseEvent event)
		{
			synchronized (lock)
			{
				held=false;
				count=0;
			}
		}
		
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * P U B L I C   O V E R R I D E N   F U N C T I O N S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
		public void run() throws IllegalThreadStateException
		{
			// The click runs under the same lock as setButton, so a button cannot be cleared
			// partway through a click.
			Runnable helper = new Runnable()
			{
				public void run()
				{
					synchronized (lock)
					{
						if (button != null)
							button.doClick(count >= FAST_COUNT ? 0 : BUTTON_TIME);
					}
				}
			};
			
			// The loop blocks in invokeAndWait, which may not be called from the event dispatch
			// thread.
			if (EventQueue.isDispatchThread())
				throw new IllegalThreadStateException();
			
			while (true)
			{
				// held is read here without the lock. The idle branch checks it again under the
				// lock before waiting, so a press that arrives in between is not lost.
				if (held)
				{
					synchronized (lock)
					{
						count++;
					}
						
					try{SwingUtilities.invokeAndWait(helper);}
					catch (Exception e){e.printStackTrace();}
				}
				else
				{
					synchronized (lock)
					{
						count = 0;
						try{if (!held) lock.wait();}
						catch (Exception e){}
					}
				}
				
				// This sleep also runs after waking from wait with count 0, so the first repeat
				// comes about REPEAT_TIME after the press.
				try{Thread.sleep(count >= FAST_COUNT ? 0 : REPEAT_TIME);}
				catch (Exception e){}
			}
		}
		
/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
 * P U B L I C   F U N C T I O N S
 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
		public void setButton(JButton button)
		{
			synchronized (lock)
			{
				this.button=button;
			}
		}
   }
   
   }
}
