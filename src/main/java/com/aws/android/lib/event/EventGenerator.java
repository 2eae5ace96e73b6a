package com.aws.android.lib.event;

import java.util.Vector;

/** 
 * singleton pattern, so the only EventGenerator instance that exists is the one returned 
 * by static call to getGenerator()
 */
public class EventGenerator {

	

	//=========================================================================
	// singleton pattern section
	//=========================================================================
	private static EventGenerator 	instance = new EventGenerator();
	private Vector<EventReceiver>  receivers = new Vector<EventReceiver>();
	private Object					lock = new Object();

	/**
	 * get singleton instance of event generator
	 * @return			  singleton instance of event generator
	 */
	public static EventGenerator getGenerator() {
		return instance;
	}
	
	private EventGenerator() {
	}
	//=========================================================================
	
	public void addEventReceiver(EventReceiver aReceiver) {
		synchronized (lock) {
			// Null and already registered receivers are ignored, so each receiver is held once and
			// gets each event once.
			if (aReceiver != null && !receivers.contains(aReceiver))  {
				receivers.addElement(aReceiver);
			}
		}
	}
	
	public void removeAll() {
		synchronized (lock) {
			receivers.removeAllElements();
		}
	}
	
	//-------------------------------------------------------------------------
	// Removes all receivers except for those in the array passed in as an argument
	//-------------------------------------------------------------------------	
	public void removeAll(@SuppressWarnings("rawtypes") Class[] exceptions){
		Class c; boolean isException;
		synchronized (lock) {
			for(int i = 0; i<receivers.size();i++){
				isException=false;
				for(int j = 0; j<exceptions.length;j++){
					c = exceptions[j];
					// Classes must match exactly; a subclass of a listed class is still removed.
					if(c.equals(receivers.elementAt(i).getClass())) {
						isException = true;
						break;
					}
				}
				if (!isException){
					receivers.removeElementAt(i);
					// Removal shifts the next receiver into slot i, so i steps back to check it.
					// Removing index 2 moves the old index 3 into 2.
					i--;
				} 
			}
		}
	}
	

	
	public void removeEventReceiver(EventReceiver aReceiver) {
		synchronized (lock) {
			if (aReceiver != null ) {
				receivers.remove(aReceiver);
			}
		}
	}
	
	public boolean checkEventReceiver(EventReceiver aReceiver){
		synchronized (lock) {
			for(int i=0;i<receivers.size();i++){
				// Compares identity, not equals(), unlike contains() used elsewhere.
				if(receivers.elementAt(i)==aReceiver){
					return true;
				}
			}
			return false;
		}
	}
	
	public void invokeSubscribers(Event anEvent) {
		synchronized (lock) {
			// Handlers run on a snapshot so one that adds or removes receivers cannot disturb this
			// loop. The lock is reentrant, so such calls from the same thread still get through.
			Vector <EventReceiver> copiedReceivers = new Vector<EventReceiver>(receivers);
			for (EventReceiver aReceiver : copiedReceivers)  {
				// Skips receivers that an earlier handler removed during this same dispatch.
				if (aReceiver != null && receivers.contains(aReceiver)) {
					aReceiver.handleEvent(anEvent);
				}
			}
		}
	}
}
