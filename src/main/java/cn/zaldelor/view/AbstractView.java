/*
 * Base for a tree of views. Each view holds two lazily created lists. "childs" are opened views,
 * announced with VIEW_OPEN and VIEW_CLOSE events. "components" are the parts updated and rendered
 * every frame. Events climb the parent links, set when a view is added. Every input callback
 * reports the input as unhandled unless a subclass overrides it.
 */
package cn.zaldelor.view;

import com.badlogic.gdx.InputProcessor;

import java.util.Collection;

import javolution.util.FastList;

public abstract class AbstractView implements IView, InputProcessor 
{
	private boolean fullScreen = false;
	private AbstractView parent;
	/**
	 * Both lists stay null until the first add, so getChilds can return null.
	 */
	private Collection<IView> childs;
	private Collection<IView> components;
	private boolean focus = true;
	
	/**
	 * Passes the event to the parent, so it climbs to the root view. There it stops unless a
	 * subclass overrides this method.
	 */
	@Override
	public void event( int type, Object data, Object context ) {
		if( null != parent ) {
			parent.event( type, data, context );
		}
	}

	/**
	 * Only components are updated. Children must be driven by whoever holds them.
	 */
	@Override
	public void update(float delta) {
		if( null != components ) {
			for( IView view : components ) {
				view.update(delta);
			}
		}
	}

	@Override
	public void render(float delta) {
		if( null != components ) {
			for( IView view : components ) {
				view.render(delta);
			}
		}
	}

	@Override
	public void removeAll() {
		if( null != childs ) {
			for( IView view : childs ) {
				view.removeAll(); //first remove all child.
				view.dispose();
				view.event( EVT_VIEW, this, new Integer(VIEW_CLOSE) );
			}
			childs.clear();
		}
		if( null != components ) {
			for( IView view : components ) {
				view.dispose();
			}
			components.clear();
		}
	}
	
	@Override
	public void addComponent( IView view ) {
		if( null == components ) {
			components = new FastList<IView>().shared();
		}
		// Any IView that is not an AbstractView throws ClassCastException here, before it is
		// added.
		AbstractView v = (AbstractView)view;
		v.parent = this;
		components.add( view );
	}
	

	@Override
	public void add( IView view ) {
		if( null == childs ) {
			childs = new FastList<IView>().shared();
		}
		childs.add(view);
		// In add the cast comes after childs.add, so a non-AbstractView is already stored when the
		// exception is thrown.
		AbstractView v = (AbstractView)view;
		v.parent = this;
		// Fired on this view, so the open notice travels up from here with the new child as data.
		event( EVT_VIEW, view, new Integer(VIEW_OPEN) );
	}


	@Override
	public boolean contains(IView view) {
		return null == childs ? false : childs.contains( view );
	}
	

	@Override
	public void removeComponent( IView view ) {
		if( null != components && view != null ) {
			if( components.remove( view ) ) {
				view.dispose();
			}
		}
	}

	/**
	 * Does nothing without a parent. If this view is one of the parent's children, it is removed,
	 * disposed and reported closed. Otherwise the parent's removeComponent disposes it only if it
	 * is found there.
	 */
	@Override
	public void close() {
		if( null != parent ) {
			AbstractView view = parent;
			boolean isChild = false;
			if( null != view.childs ) {
				isChild = view.childs.remove(this);
				if( isChild ) {
					dispose();
				}
			}
			if( isChild ) {
				parent.event( EVT_VIEW, this, new Integer(VIEW_CLOSE) );
			} else {
				parent.removeComponent(this);
			}
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean isFullScreen() {
		return fullScreen;
	}

	@Override
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	@Override
	public Collection<IView> getChilds() {
		return childs;
	}

	@Override
	public boolean isFocus() {
		return focus;
	}

	@Override
	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	/**
	 * Disposal only tears down the subtree. It does not detach this view from its parent.
	 */
	@Override
	public void dispose() {
		removeAll();
	}

	@Override
	public void onInputListen() {
	}

}
