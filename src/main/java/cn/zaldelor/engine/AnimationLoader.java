/*
 * Plugs Animation into the libGDX AssetManager in two phases: getDependencies parses the file and
 * requests its named ImageModule, and loadSync attaches that module once it is loaded, building
 * outlines if requested.
 */
package cn.zaldelor.engine;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class AnimationLoader extends
		AsynchronousAssetLoader<Animation, AnimationLoader.AnimationParameter> {

	public static class AnimationParameter extends
			AssetLoaderParameters<Animation> {
		/**
		 * When true, loadSync builds per-action outlines; a null parameter means none.
		 */
		final boolean buildOutlines;

		public AnimationParameter(boolean buildOutlines) {
			this.buildOutlines = buildOutlines;
		}
	}

	/**
	 * Animation parsed in getDependencies and finished in loadSync, so this loader carries one
	 * animation between those two calls.
	 */
	private Animation animation;

	public AnimationLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
			AnimationParameter parameter) {
		Array<AssetDescriptor> array = new Array<AssetDescriptor>();
		animation = new Animation(fileName);

		array.add(new AssetDescriptor<ImageModule>(animation.getName(),
				ImageModule.class));
		return array;
	}

	@Override
	public void loadAsync(AssetManager am, String fileName, FileHandle file, AnimationParameter parameter) {
		
	}

	@Override
	public Animation loadSync(AssetManager am, String fileName, FileHandle file, AnimationParameter parameter) {

		// The manager has already loaded this dependency, so get returns it.
		animation.setImageModule(am.get(animation.getName(), ImageModule.class));
		
		if(parameter!=null&&parameter.buildOutlines)
			animation.createOutlines();
		
		return animation;
	}

}
