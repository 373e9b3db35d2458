/*
 * An AssetManager with the engine's loaders registered for Animation, ImageModule and Map,
 * resolving paths as internal files. It adds blocking loads and unloads that tolerate unknown
 * assets.
 */
package cn.zaldelor.engine;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;

public class ResManager extends AssetManager {
	
	ResManager() {
		InternalFileHandleResolver intFileHandleResolver = new InternalFileHandleResolver();
        setLoader(Animation.class, new AnimationLoader(intFileHandleResolver));
        setLoader(ImageModule.class, new ImageModuleLoader(intFileHandleResolver));
        setLoader(Map.class, new MapLoader(intFileHandleResolver));
	}
	
	/**
	 * Blocks by pumping update, yielding between steps, until the queue drains or this path is
	 * loaded; other queued assets may still be pending when it returns.
	 */
	public <T> T loadSync(String path, Class<T> type) {
		load(path, type);
		while (!update()) {
			Thread.yield();
			if (isLoaded(path)) {
				break;
			}
		}
		return get(path, type);
	}

	public <T> T loadSync(String path, Class<T> type, AssetLoaderParameters<T> param) {
		load(path, type, param);
		while (!update()) {
			Thread.yield();
			if (isLoaded(path)) {
				break;
			}
		}
		return get(path, type);
	}
	
	public void resume() {
		Animation.unloadTextures();
	}

	/**
	 * Looks up the asset's path first; an asset this manager does not know is ignored.
	 */
	public <T> void unload(T asset) {
		if (asset != null) {
			String fileName = getAssetFileName(asset);
			if (fileName != null) {
				super.unload(fileName);
			}
		}
	}
	
	@Override
	public void unload(String fileName) {
		if (isLoaded(fileName)) {
			super.unload(fileName);
		}
	}
}
