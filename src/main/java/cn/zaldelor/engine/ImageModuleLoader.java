/*
 * Lets an AssetManager load ImageModule files in two phases. getDependencies parses the frame
 * table and asks for its texture as a dependency. loadSync, run once that texture is loaded,
 * attaches the texture and returns the module. The parsed module waits in a field between the two
 * calls, so they must come in that order for the same file.
 */
package cn.zaldelor.engine;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

public class ImageModuleLoader extends AsynchronousAssetLoader<ImageModule, ImageModuleLoader.ImageModuleParameter>{

	private ImageModule imageModule;
	
	public ImageModuleLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	/**
	 * Nothing to do here, since parsing already happened in getDependencies.
	 */
	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, ImageModuleParameter parameter) {
		
	}
	
	@Override
	public ImageModule loadSync(AssetManager manager, String fileName, FileHandle file, ImageModuleParameter parameter) {
		imageModule.setBaseTexture(manager.get(imageModule.getFileName(), Texture.class));
		return imageModule;
	}


	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ImageModuleParameter parameter) {
		Array<AssetDescriptor> deps = new Array<AssetDescriptor>();
		imageModule = new ImageModule(fileName);
		deps.add(new AssetDescriptor<Texture>(imageModule.getFileName(), Texture.class));
		return deps;
	}
	
	static public class ImageModuleParameter extends AssetLoaderParameters<ImageModule> {
		
	}
}
