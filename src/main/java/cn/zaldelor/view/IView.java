/*
 * Contract for the view tree: sizing and focus flags, child and component management, per-frame
 * update and render, and an event call carrying a type, data and context.
 */
package cn.zaldelor.view;

import java.util.Collection;

public interface IView
{
	/**
	 * Event type used for view lifecycle notices. The data is the view concerned.
	 */
	public static final byte EVT_VIEW = 0;
	
	/**
	 * Context values for EVT_VIEW, passed as Integer objects.
	 */
	public static final int VIEW_CLOSE = 0;
	public static final int VIEW_OPEN = 1;
	
	
	public boolean					isFullScreen			();
    public void						setFullScreen			( boolean full );
    
    public void                     setFocus                ( boolean focus );
    public boolean                  isFocus                 ();
	
    public Collection<IView>		getChilds				();
    public boolean					contains				( IView view );
    
    public void						update					( float delta );
    public void						render					( float delta );
    public void						add                     ( IView view );
    public void						addComponent            ( IView view );
    public void						removeComponent         ( IView view );
    public void						dispose                 ();
    public void						removeAll               ();
    public void						close                 	();
    public void						onInputListen             ();
 
    /**
     * Implementations may handle an event or forward it to their parent.
     */
    public void						event                   ( int type, Object data, Object context );
}
