/* Plain stand-in for the SMSSDK event handler (see SMSSDK). */
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
